/*
 * Shows a menu screen whose rows each open a separate information activity, plus a back button and
 * a bottom tab bar. One shared click listener is attached to each view in onCreate and tells the
 * views apart by their resource id. Adding a row therefore means both wiring its listener in
 * onCreate and adding an id branch in onClick.
 */
package com.lanvavio.tui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvavio.activity.base.ActivityBase;

public class MoreActivity extends ActivityBase
{
    private ImageView backBtnView;
    private RelativeLayout aboutUsWrapView;
    private RelativeLayout aboutTuiWrapView;
    private RelativeLayout userGuideWrapView;
    private LinearLayout homeTabsWrapView;
    
    /**
     * Every branch starts a new activity without finishing this one, so pressing back on the
     * opened screen returns here; clicks from views with any other id are ignored.
     */
    View.OnClickListener activityListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            if (R.id.backBtn == v.getId())
            {
                back();
            }
            else if (R.id.aboutUsWrap == v.getId()) 
            {
                Intent aboutUsActivity = new Intent(MoreActivity.this, AboutUsActivity.class);                
                startActivity(aboutUsActivity); 
            }
            else if (R.id.aboutTuiWrap == v.getId()) 
            {
                Intent aboutTuiActivity = new Intent(MoreActivity.this, AboutTuiActivity.class);                
                startActivity(aboutTuiActivity); 
            }
            else if (R.id.userGuideWrap == v.getId()) 
            {
                Intent userGuideActivity = new Intent(MoreActivity.this, UserGuideActivity.class);                
                startActivity(userGuideActivity); 
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null and the
        // setOnClickListener calls fail.
        setContentView(R.layout.activity_more);
        
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        
        aboutUsWrapView = (RelativeLayout) findViewById(R.id.aboutUsWrap);
        aboutUsWrapView.setOnClickListener(activityListener);
        
        aboutTuiWrapView = (RelativeLayout) findViewById(R.id.aboutTuiWrap);
        aboutTuiWrapView.setOnClickListener(activityListener);
        
        userGuideWrapView = (RelativeLayout) findViewById(R.id.userGuideWrap);
        userGuideWrapView.setOnClickListener(activityListener);
        
        homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
        // Passes index 0 and the container to the base class helper that fills the bottom
        // navigation bar.
        inflateBottomNavBar(0, homeTabsWrapView);
    }

}
