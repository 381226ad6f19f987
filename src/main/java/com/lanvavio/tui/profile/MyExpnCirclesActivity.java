/*
 * Screen with two rows: one opens MyExpressActivity, the other MyCirclesActivity, and the back
 * icon calls back(). onCreate attaches a single listener to all three views, and the listener
 * chooses the action by view id.
 */
package com.lanvavio.tui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.tui.R;

public class MyExpnCirclesActivity extends ActivityBase {
	
	private ImageView backBtnView;
	private RelativeLayout expWrapView;
	private RelativeLayout circlesWrapView;
	
	/**
	 * Both Intents carry no extras; MyCirclesActivity loads its own first page in its onCreate.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()) {
				MyExpnCirclesActivity.this.back();
			} else if(R.id.expWrap == v.getId()) {
		    	Intent myExpressActivity = new Intent(MyExpnCirclesActivity.this, MyExpressActivity.class);
		    	MyExpnCirclesActivity.this.startActivity(myExpressActivity);
			} else if(R.id.circlesWrap == v.getId()) {
				Intent myCirclesActivity = new Intent(MyExpnCirclesActivity.this, MyCirclesActivity.class);
				MyExpnCirclesActivity.this.startActivity(myCirclesActivity);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Set before the lookups so that findViewById resolves the ids in this layout.
		setContentView(R.layout.activity_profile_exp_circles);

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		expWrapView = (RelativeLayout) findViewById(R.id.expWrap);
		expWrapView.setOnClickListener(activityListener);
		
		circlesWrapView = (RelativeLayout) findViewById(R.id.circlesWrap);
		circlesWrapView.setOnClickListener(activityListener);
	}
	
}
