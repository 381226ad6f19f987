/*
 * Profile hub screen: tapping one of three rows opens MyOrdersActivity, MyProFavsActivity or
 * MyReviewsActivity, and the back icon calls the base class's back(). onCreate binds each
 * clickable view to one shared listener, which picks the action by view id, and then fills the
 * bottom navigation bar.
 */
package com.lanvavio.tui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.tui.R;

public class MyBizTabsActivity extends ActivityBase {
	
	private ImageView backBtnView;
	private RelativeLayout myOrdersWrapView;
	private RelativeLayout myProFavsWrapView;
	private RelativeLayout myReviewsWrapView;
	private LinearLayout homeTabsWrapView;
	
	/**
	 * Shared by all four clickable views; an id that matches none of the branches does nothing.
	 * Each launch is a plain Intent with no extras, so the target screens get no arguments from
	 * here.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()) {
				MyBizTabsActivity.this.back();
			} else if(R.id.myOrdersWrap == v.getId()) {
		    	Intent myOrdersActivity = new Intent(MyBizTabsActivity.this, MyOrdersActivity.class);
		    	MyBizTabsActivity.this.startActivity(myOrdersActivity);
			} else if(R.id.myProFavsWrap == v.getId()) {
		    	Intent myProFavsActivity = new Intent(MyBizTabsActivity.this, MyProFavsActivity.class);
		    	MyBizTabsActivity.this.startActivity(myProFavsActivity);
			} else if(R.id.myReviewsWrap == v.getId()) {
		    	Intent myReviewsActivity = new Intent(MyBizTabsActivity.this, MyReviewsActivity.class);
		    	MyBizTabsActivity.this.startActivity(myReviewsActivity);
			}
		}
	};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must come before the findViewById calls, which look up ids in this layout; without it
		// they would find no views.
		setContentView(R.layout.activity_profile_biz_tabs);
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		myOrdersWrapView = (RelativeLayout) findViewById(R.id.myOrdersWrap);
		myOrdersWrapView.setOnClickListener(activityListener);
		
		myProFavsWrapView = (RelativeLayout) findViewById(R.id.myProFavsWrap);
		myProFavsWrapView.setOnClickListener(activityListener);

		myReviewsWrapView = (RelativeLayout) findViewById(R.id.myReviewsWrap);
		myReviewsWrapView.setOnClickListener(activityListener);

		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
    	inflateBottomNavBar(0, homeTabsWrapView);
	}
	
}
