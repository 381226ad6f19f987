/*
 * Shows the account settings screen and routes taps on its rows. The back button closes it, and
 * the more-info, change-password and update-photo rows start MoreProfileInfoActivity, PassActivity
 * and UPhotoUploadDirsActivity. onCreate binds those four views to one shared listener that picks
 * the action by view id, then fills the bottom navigation bar.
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

public class AccountSettingsActivity extends ActivityBase {
	private ImageView backBtnView;
	private LinearLayout homeTabsWrapView;
	private RelativeLayout moreInfoWrapView;
	private RelativeLayout chgPassWrapView;
	private RelativeLayout updatePhotoWrapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_account);

		// The listener is a field initializer, so it already exists when onCreate attaches it to
		// each view.
		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		moreInfoWrapView = (RelativeLayout) this.findViewById(R.id.moreInfoWrap);
		moreInfoWrapView.setOnClickListener(activityListener);

		updatePhotoWrapView = (RelativeLayout) this.findViewById(R.id.updatePhotoWrap);
		updatePhotoWrapView.setOnClickListener(activityListener);

		chgPassWrapView = (RelativeLayout) this.findViewById(R.id.chgPassWrap);
		chgPassWrapView.setOnClickListener(activityListener);

		// The inherited inflateBottomNavBar builds the bottom navigation into homeTabsWrap, with 0
		// as its first argument.
		homeTabsWrapView = (LinearLayout) this.findViewById(R.id.homeTabsWrap);
		this.inflateBottomNavBar(0, homeTabsWrapView);
	}

	View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ids are compared one branch at a time; a view whose id matches none of the four does
			// nothing.
			if (R.id.backBtn == v.getId()) {
				AccountSettingsActivity.this.back();
			} else if (R.id.moreInfoWrap == v.getId()) {
				Intent userInfoActivity = new Intent(AccountSettingsActivity.this, MoreProfileInfoActivity.class);
				AccountSettingsActivity.this.startActivity(userInfoActivity);
			} else if (R.id.chgPassWrap == v.getId()) {
				Intent passActivity = new Intent(AccountSettingsActivity.this, PassActivity.class);
				AccountSettingsActivity.this.startActivity(passActivity);
			} else if (R.id.updatePhotoWrap == v.getId()) {
				Intent uPhotoUploadDirsActivity = new Intent(AccountSettingsActivity.this, UPhotoUploadDirsActivity.class);
				AccountSettingsActivity.this.startActivity(uPhotoUploadDirsActivity);
			}
		}

	};
}
