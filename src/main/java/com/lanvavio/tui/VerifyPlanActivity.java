/*
 * Shows the verification plan screen and routes its three clickable views through one shared
 * listener. The back icon leaves the screen, the verify-now text opens the first business
 * verification step, and the feedback button opens the feedback screen.
 */
package com.lanvavio.tui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.tui.bizowner.BizVerify1Activity;

/**
 * 验证规划页
 */
public class VerifyPlanActivity extends ActivityBase {

	private ImageView backBtnView;
    private TextView verifyNowView;
    private Button feedbackBtnView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_verify_plan);
		
	    backBtnView = (ImageView) findViewById(R.id.backBtn);
	    backBtnView.setOnClickListener(activityListener);
	    
	    verifyNowView = (TextView) findViewById(R.id.verifyNow);
	    verifyNowView.setOnClickListener(activityListener);
	    
	    feedbackBtnView = (Button) findViewById(R.id.feedbackBtn);
	    feedbackBtnView.setOnClickListener(activityListener);
	}

	/**
	 * Created as a field initializer, before onCreate runs, so it already exists when the views
	 * register it. It dispatches on the clicked view's id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			if (R.id.backBtn == view.getId()) {
				
				back();
			}
			else if (R.id.verifyNow == view.getId()) {
				
				// Starts the verification step on top of this screen without finishing it, so
				// returning from that step lands here again.
				Intent intent = new Intent(VerifyPlanActivity.this, BizVerify1Activity.class);
				startActivity(intent);
			}
			else if (R.id.feedbackBtn == view.getId()) {
				
				Intent intent = new Intent(VerifyPlanActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
		}
	};
}
