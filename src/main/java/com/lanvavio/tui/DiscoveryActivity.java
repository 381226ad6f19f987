/*
 * Shows a menu of four discovery entries above the shared bottom navigation bar, with each entry
 * starting a different activity. The first entry needs a logged-in user and otherwise opens the
 * login popup. The search and games entries pass fixed extras to the activity they open.
 */
package com.lanvavio.tui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.tui.product.SearchActivity;
import com.lanvavio.tui.profile.MyMsgsActivity;

public class DiscoveryActivity extends ActivityBase {
	
    private LinearLayout homeTabsWrapView;
    
	private ImageView backBtnView;
	private RelativeLayout discovery1WrapView;
	private RelativeLayout discovery2WrapView;
	private RelativeLayout discovery3WrapView;
	private RelativeLayout discovery4WrapView;
	
    /**
     * One listener serves all five clickable views and picks the branch by view id, so a new entry
     * needs both a view id check here and a setOnClickListener call in onCreate.
     */
    View.OnClickListener activityListener = new View.OnClickListener() {
    	public void onClick(View v) {
        	if(R.id.backBtn == v.getId()) {
        		back();
        	} else if(R.id.discovery1Wrap == v.getId()) {
        		// Login state is read from the shared AppConst.userState. popupLoginWindow gets
        		// null here, as no further action is passed to it.
        		if(AppConst.userState.isLoggedIn()) { //logged in, opening the user messages directly
        			Intent intent = new Intent(DiscoveryActivity.this, MyMsgsActivity.class);
        			startActivity(intent);
        		} else { //not logged in, popup the window to login
            		popupLoginWindow(null);
        		}
        	} else if(R.id.discovery2Wrap == v.getId()) {
        		Intent intent = new Intent(DiscoveryActivity.this, InterestDiscoverActivity.class);
        		startActivity(intent);
        	} else if(R.id.discovery3Wrap == v.getId()) {
        		// SearchActivity receives the seller value as a string, so NO2 is sent in its
        		// String.valueOf form.
        		Bundle b = new Bundle();
        		b.putString("seller", String.valueOf(LesConst.NO2));
        		Intent intent = new Intent(DiscoveryActivity.this, SearchActivity.class);
        		intent.putExtras(b);
        		startActivity(intent);
        	} else if(R.id.discovery4Wrap == v.getId()) {
        		Bundle b = new Bundle();
        		b.putString("g_url", LesConst.GAME1_URL);
        		Intent intent = new Intent(DiscoveryActivity.this, GamesActivity.class);
        		intent.putExtras(b);
        		startActivity(intent);
        	}
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery);
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		discovery1WrapView = (RelativeLayout) findViewById(R.id.discovery1Wrap);
		discovery1WrapView.setOnClickListener(activityListener);
		discovery2WrapView = (RelativeLayout) findViewById(R.id.discovery2Wrap);
		discovery2WrapView.setOnClickListener(activityListener);
		discovery3WrapView = (RelativeLayout) findViewById(R.id.discovery3Wrap);
		discovery3WrapView.setOnClickListener(activityListener);
		discovery4WrapView = (RelativeLayout) findViewById(R.id.discovery4Wrap);
		discovery4WrapView.setOnClickListener(activityListener);
		
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		// The bottom tab bar is built by the base class helper into homeTabsWrap, and this screen
		// passes 3 as its argument.
		inflateBottomNavBar(3, homeTabsWrapView);
	}
}
