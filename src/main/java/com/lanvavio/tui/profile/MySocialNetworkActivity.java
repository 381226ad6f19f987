/*
 * Hub screen for the user's social connections. Each tappable row opens its own list screen
 * (friends, fans, fans-of, followed businesses, promoted businesses) through one shared click
 * listener. Back returns to the previous screen, and a bottom navigation bar is inflated into
 * homeTabsWrap.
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

public class MySocialNetworkActivity extends ActivityBase {
	private ImageView backBtnView;
	private RelativeLayout friendsWrapView;
	private RelativeLayout fansWrapView;
	private RelativeLayout fansOfWrapView;
	private RelativeLayout followingBizsWrapView;
	private RelativeLayout promotingBizsWrapView;
	private LinearLayout homeTabsWrapView;
	
	/**
	 * One listener serves the back button and all five rows. It matches on view id and starts the
	 * matching activity with no extras, so the target screens load their data on their own.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.friendsWrap == v.getId()) {
				Intent myFriendsActivity = new Intent(MySocialNetworkActivity.this, MyFriendsActivity.class);
				startActivity(myFriendsActivity);
			} else if (R.id.fansWrap == v.getId()) {
				Intent myFansActivity = new Intent(MySocialNetworkActivity.this, MyFansActivity.class);
				startActivity(myFansActivity);
			} else if (R.id.fansOfWrap == v.getId()) {
				Intent myFansOfActivity = new Intent(MySocialNetworkActivity.this, MyFansOfActivity.class);
				startActivity(myFansOfActivity);
			} else if (R.id.followingBizsWrap == v.getId()) {
				Intent followingBizListActivity = new Intent(MySocialNetworkActivity.this, FollowingBizListActivity.class);
				startActivity(followingBizListActivity);
			} else if (R.id.promotingBizsWrap == v.getId()) {
				Intent promotingBizListActivity = new Intent(MySocialNetworkActivity.this, PromotingBizListActivity.class);
				startActivity(promotingBizListActivity);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_social_network);

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		friendsWrapView = (RelativeLayout) findViewById(R.id.friendsWrap);
		friendsWrapView.setOnClickListener(activityListener);
		fansWrapView = (RelativeLayout) findViewById(R.id.fansWrap);
		fansWrapView.setOnClickListener(activityListener);
		fansOfWrapView = (RelativeLayout) findViewById(R.id.fansOfWrap);
		fansOfWrapView.setOnClickListener(activityListener);
		followingBizsWrapView = (RelativeLayout) findViewById(R.id.followingBizsWrap);
		followingBizsWrapView.setOnClickListener(activityListener);
		promotingBizsWrapView = (RelativeLayout) findViewById(R.id.promotingBizsWrap);
		promotingBizsWrapView.setOnClickListener(activityListener);
		
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		// Runs after every row listener is bound. It passes index 0 and the tab container to the
		// base class, which fills in the shared navigation bar.
		inflateBottomNavBar(0, homeTabsWrapView);
	}
}
