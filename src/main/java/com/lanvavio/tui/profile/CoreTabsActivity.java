/*
 * Shows the profile core-tabs screen, whose rows open the editors for interests, professions and
 * skills, next to a back button and the bottom navigation bar. onCreate wires the four clickable
 * views to one listener, which picks the action from the clicked view's id. Only the interests
 * editor receives an extra, "from" set to "profile"; the profession and skill editors start with
 * none.
 */
package com.lanvavio.tui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.tui.EditInterestActivity;
import com.lanvavio.tui.EditProfessionActivity;
import com.lanvavio.tui.EditSkillActivity;
import com.lanvavio.tui.R;

public class CoreTabsActivity extends ActivityBase {
	private ImageView backBtnView;
	private LinearLayout homeTabsWrapView;
	private RelativeLayout myInterestsWrapView;
	private RelativeLayout myProfessionsWrapView;
	private RelativeLayout mySkillsWrapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_core_tabs);

		// The listener is a field initializer, so it already exists when onCreate attaches it to
		// each view.
		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		myInterestsWrapView = (RelativeLayout) this.findViewById(R.id.myInterestsWrap);
		myInterestsWrapView.setOnClickListener(activityListener);

		myProfessionsWrapView = (RelativeLayout) this.findViewById(R.id.myProfessionsWrap);
		myProfessionsWrapView.setOnClickListener(activityListener);

		mySkillsWrapView = (RelativeLayout) this.findViewById(R.id.mySkillsWrap);
		mySkillsWrapView.setOnClickListener(activityListener);

		homeTabsWrapView = (LinearLayout) this.findViewById(R.id.homeTabsWrap);
		// The bottom navigation is built by the inherited inflateBottomNavBar into homeTabsWrap,
		// with 0 as its first argument.
		this.inflateBottomNavBar(0, homeTabsWrapView);
	}

	View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views whose ids match none of the branches are ignored.
			if (R.id.backBtn == v.getId()) {
				CoreTabsActivity.this.back();
			} else if (R.id.myInterestsWrap == v.getId()) {
				Bundle extras = new Bundle();
				// Marks this launch with "from" = "profile"; the profession and skill editors
				// below get no such extra.
				extras.putString("from", "profile");

				Intent editInterestActivity = new Intent(CoreTabsActivity.this, EditInterestActivity.class);
				editInterestActivity.putExtras(extras);
				CoreTabsActivity.this.startActivity(editInterestActivity);
			} else if (R.id.myProfessionsWrap == v.getId()) {
				Intent editProfessionActivity = new Intent(CoreTabsActivity.this, EditProfessionActivity.class);
				CoreTabsActivity.this.startActivity(editProfessionActivity);
			} else if (R.id.mySkillsWrap == v.getId()) {
				Intent editSkillActivity = new Intent(CoreTabsActivity.this, EditSkillActivity.class);
				CoreTabsActivity.this.startActivity(editSkillActivity);
			}
		}

	};
}
