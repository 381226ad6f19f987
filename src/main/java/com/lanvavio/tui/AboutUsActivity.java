/*
 * Shows the about-us screen: it loads its layout, sends back-arrow taps to back() through the
 * listener below, and adds the bottom navigation bar into homeTabsWrap.
 */
package com.lanvavio.tui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvavio.activity.base.ActivityBase;

public class AboutUsActivity extends ActivityBase {
	
    private ImageView backBtnView;
    private LinearLayout homeTabsWrapView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about_us);
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
	    inflateBottomNavBar(0, homeTabsWrapView);
		
	}
	
	/**
	 * Handles only the backBtn id, the one view given this listener.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (R.id.backBtn == v.getId()) {
                back();
                
            } 
        }
    };
}
