/*
 * Shows an about screen: it loads the activity_about_tui layout, sends back-arrow taps to back(),
 * lets the links inside one text block be tapped, and adds the bottom navigation bar into
 * homeTabsWrap.
 */
package com.lanvavio.tui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;

public class AboutTuiActivity extends ActivityBase {
	
    private ImageView backBtnView;
    private LinearLayout homeTabsWrapView;
    private TextView desc32View;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about_tui);
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		desc32View = (TextView) findViewById(R.id.desc32);
		// LinkMovementMethod makes link spans in the desc32 text respond to taps; without it they
		// are drawn but do nothing.
		desc32View.setMovementMethod(LinkMovementMethod.getInstance());
		
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
	    inflateBottomNavBar(0, homeTabsWrapView);
	}
	
	/**
	 * Only the back button gets this listener, so every other id is ignored.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (R.id.backBtn == v.getId()) {
                back();
                
            } 
        }
    };
}
