/*
 * Presents the merchant promotion plan page, whose buttons open the verification flow, the plan
 * details, the list of verified merchants and browsing by product category. A single click
 * listener handles every button by comparing view ids. Starting verification requires a signed-in
 * user, checked through AppConst.userState; otherwise a login popup is shown. The bottom
 * navigation bar is inflated with tab index 0.
 */
package com.lanvavio.tui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.tui.biz.CategoryNavActivity;
import com.lanvavio.tui.bizowner.BizVerify1Activity;

/**
 * 商家推广计划
 *
 */
public class BusinessPlanActivity extends ActivityBase {

	private ImageView backBtnView;
	private Button verifyNowView;
	
	private RelativeLayout verifyPlanWrapView;
	private RelativeLayout verifyWrapView;
	
	private Button browseByProductsView;
	private LinearLayout homeTabsWrapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biz_plan);

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		verifyNowView = (Button) findViewById(R.id.verifyNow);
		verifyNowView.setOnClickListener(activityListener);
		
		verifyPlanWrapView = (RelativeLayout) findViewById(R.id.verifyPlanWrap);
		verifyPlanWrapView.setOnClickListener(activityListener);
		
		verifyWrapView = (RelativeLayout) findViewById(R.id.verifyWrap);
		verifyWrapView.setOnClickListener(activityListener);
		
		browseByProductsView = (Button) findViewById(R.id.browseByProducts);
		browseByProductsView.setOnClickListener(activityListener);
		
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		// Tab index 0 marks this page's tab as the current one in the shared bottom navigation
		// bar.
		inflateBottomNavBar(0, homeTabsWrapView);
	}
	
	
	// Create an anonymous implementation of OnClickListener
	View.OnClickListener activityListener = new View.OnClickListener() {
		// Each branch matches one clickable view registered in onCreate; clicks from any other
		// view do nothing.
		public void onClick(View view) {
			if (R.id.backBtn == view.getId()) {
				back();
			} else if(R.id.verifyNow == view.getId()) {
				
				// 登录校验
				if (AppConst.userState.isLoggedIn()) {
					// Reached only when the login check passes, so the first verification step
					// always opens with a signed-in user.
					Intent i = new Intent(BusinessPlanActivity.this, BizVerify1Activity.class);
					startActivity(i);
				} else {
					// 跳转到登录窗口
					popupLoginWindow(null);
				}
				
			} else if(R.id.verifyPlanWrap == view.getId()) {
				Intent i = new Intent(BusinessPlanActivity.this, VerifyPlanActivity.class);
				startActivity(i);
			} else if(R.id.verifyWrap == view.getId()) {
				Intent i = new Intent(BusinessPlanActivity.this, VerifyListActivity.class);
				startActivity(i);
			} else if(R.id.browseByProducts == view.getId()) {
				Intent i = new Intent(BusinessPlanActivity.this, CategoryNavActivity.class);
				startActivity(i);
			}
		}
	};
}
