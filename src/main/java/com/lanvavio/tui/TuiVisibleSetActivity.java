/*
 * Lets the user pick one of five visibility options, stores the choice in AppConst.tuiEditState,
 * and then opens AddTuiActivity. All five option rows share one click listener, which hides every
 * check mark and shows the one in the tapped row. The row's view tag supplies the number held in
 * visibleTag until submit.
 */
package com.lanvavio.tui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.assistant.LesDealer;

public class TuiVisibleSetActivity extends ActivityBase {

	private ImageView backBtnView;
	private Button submitView;
	private RelativeLayout visible0WrapView;
	private ImageView visible0ChkView;
	private RelativeLayout visible1WrapView;
	private ImageView visible1ChkView;
	private RelativeLayout visible2WrapView;
	private ImageView visible2ChkView;
	private RelativeLayout visible3WrapView;
	private ImageView visible3ChkView;
	private RelativeLayout visible4WrapView;
	private ImageView visible4ChkView;

	/**
	 * Stays 0 if submit is pressed before any row is tapped.
	 */
	private int visibleTag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tui_visible_set);

		// 返回按钮
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		submitView = (Button) findViewById(R.id.submit);
		submitView.setOnClickListener(activityListener);

		visible0WrapView = (RelativeLayout) findViewById(R.id.visible0Wrap);
		visible0WrapView.setOnClickListener(activityListener);
		visible0ChkView = (ImageView) findViewById(R.id.visible0Chk);

		visible1WrapView = (RelativeLayout) findViewById(R.id.visible1Wrap);
		visible1WrapView.setOnClickListener(activityListener);
		visible1ChkView = (ImageView) findViewById(R.id.visible1Chk);

		visible2WrapView = (RelativeLayout) findViewById(R.id.visible2Wrap);
		visible2WrapView.setOnClickListener(activityListener);
		visible2ChkView = (ImageView) findViewById(R.id.visible2Chk);

		visible3WrapView = (RelativeLayout) findViewById(R.id.visible3Wrap);
		visible3WrapView.setOnClickListener(activityListener);
		visible3ChkView = (ImageView) findViewById(R.id.visible3Chk);

		visible4WrapView = (RelativeLayout) findViewById(R.id.visible4Wrap);
		visible4WrapView.setOnClickListener(activityListener);
		visible4ChkView = (ImageView) findViewById(R.id.visible4Chk);
	}

	// 页面其它UI元素触发出发事件
	View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (R.id.backBtn == v.getId()) {
				back();
			}
			else if (R.id.visible0Wrap == v.getId()
					|| R.id.visible1Wrap == v.getId()
					|| R.id.visible2Wrap == v.getId()
					|| R.id.visible3Wrap == v.getId()
					|| R.id.visible4Wrap == v.getId()) {
				// The value comes from the row's tag in the layout, with 0 passed as the default.
				visibleTag = LesDealer.toIntValue(v.getTag(), 0);
				visible0ChkView.setVisibility(ImageView.INVISIBLE);
				visible1ChkView.setVisibility(ImageView.INVISIBLE);
				visible2ChkView.setVisibility(ImageView.INVISIBLE);
				visible3ChkView.setVisibility(ImageView.INVISIBLE);
				visible4ChkView.setVisibility(ImageView.INVISIBLE);
				// Relies on the check mark being the third child, index 2, of each row, so the row
				// layouts must keep that child order.
				View chkView = ((RelativeLayout) v).getChildAt(2);
				chkView.setVisibility(ImageView.VISIBLE);
			}
			else if (R.id.submit == v.getId()) {
				// The chosen value is stored before AddTuiActivity starts, and finish removes this
				// screen from the back stack.
				AppConst.tuiEditState.setVisible(visibleTag);
				Intent addTuiActivity = new Intent(TuiVisibleSetActivity.this,
						AddTuiActivity.class);
				startActivity(addTuiActivity);
				finish();
			}
		}

	};
}
