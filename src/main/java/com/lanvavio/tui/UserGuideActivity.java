/*
 * Shows a fixed user guide page with a back button and the bottom navigation bar.
 */
package com.lanvavio.tui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvavio.activity.base.ActivityBase;

public class UserGuideActivity extends ActivityBase {

	private ImageView backBtnView;
	private LinearLayout homeTabsWrapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		
		// 返回按钮
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		// 生成底部导航栏控件
		inflateBottomNavBar(0, homeTabsWrapView);
	}
	
	// 页面其它UI元素触发出发事件
	View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only the back button is wired to this listener.
			if (R.id.backBtn == v.getId()) {
				back();
			}
		}

	};
}
