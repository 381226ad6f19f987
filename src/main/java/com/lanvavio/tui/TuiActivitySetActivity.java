/*
 * Lets the user attach an activity setting to the order being edited and then returns to
 * AddTuiActivity. Tapping one of four category rows records its tag as pending and opens a
 * settings dialog. In that dialog, the two time fields open a second dialog with date and time
 * pickers. Finish checks that at least one participation type is ticked and encodes every choice
 * into actOpt. Submit stores actTag plus actOpt in AppConst.tuiEditState, but only when a setting
 * was finished.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.box.CommonDialog;

/**
 * 活动设置
 */
public class TuiActivitySetActivity extends ActivityBase {
	/**
	 * Kept so dialogs and inflaters get this activity as their context without writing
	 * TuiActivitySetActivity.this.
	 */
	private final Context context = this;

	private ImageView backBtnView;
	private Button submitView;
	
	private RelativeLayout act0WrapView;
	private TextView act0OptView;
	private RelativeLayout act1WrapView;
	private TextView act1OptView;
	private RelativeLayout act2WrapView;
	private TextView act2OptView;
	private RelativeLayout act3WrapView;
	private TextView act3OptView;
	
	// 活动设置弹出框布局
	private CommonDialog actSetDialogView;
	
	// 活动时间设置弹出框布局
	private CommonDialog actTimeSetDialogView;
	
	// 对应元素选择的类别
	private int actTag = 0;
	// 点击时选中的类别，完成设置后才写入 actTag
	private int pendingActTag = 0;
	/**
	 * The option text of the row clicked last; finishing the dialog writes the chosen
	 * participation types into it.
	 */
	private TextView actOptView;
	
	// 活动设置
	private String actOpt = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tui_activity_set);
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		submitView = (Button) findViewById(R.id.submit);
		submitView.setOnClickListener(activityListener);
		
		act0WrapView = (RelativeLayout) findViewById(R.id.act0Wrap);
		act0WrapView.setOnClickListener(activityListener);
		act0OptView = (TextView) findViewById(R.id.act0Opt);
		
		act1WrapView = (RelativeLayout) findViewById(R.id.act1Wrap);
		act1WrapView.setOnClickListener(activityListener);
		act1OptView = (TextView) findViewById(R.id.act1Opt);
		
		act2WrapView = (RelativeLayout) findViewById(R.id.act2Wrap);
		act2WrapView.setOnClickListener(activityListener);
		act2OptView = (TextView) findViewById(R.id.act2Opt);
		
		act3WrapView = (RelativeLayout) findViewById(R.id.act3Wrap);
		act3WrapView.setOnClickListener(activityListener);
		act3OptView = (TextView) findViewById(R.id.act3Opt);
	}
	
	/**
	 * 活动设置弹框
	 */
	private void popupActSetDialog() {
		View actSetView = LayoutInflater.from(context).inflate(R.layout.act_set_popup_box, null);
		// The dialog is built on the first call and reused afterwards; the listeners below are
		// bound again on each opening.
		if (null == actSetDialogView) {
			actSetDialogView = new CommonDialog(context, actSetView);
		}
		Button finishBtnView = (Button) actSetDialogView.findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		
		EditText actTime1View = (EditText) actSetDialogView.findViewById(R.id.actTime1);
		actTime1View.setOnClickListener(activityListener);
		
		EditText actTime2View = (EditText) actSetDialogView.findViewById(R.id.actTime2);
		actTime2View.setOnClickListener(activityListener);
		
		actSetDialogView.show();
	}
	
	/**
	 * 活动时间设置弹框
	 */
	private void popupActTimeSetDialog(String timeSource) {
		View timeSetView = LayoutInflater.from(context).inflate(R.layout.act_time_set_popup_box, null);
		if (null == actTimeSetDialogView) {
			actTimeSetDialogView = new CommonDialog(context, timeSetView);
		}
		Button confirmBtnView = (Button) actTimeSetDialogView.findViewById(R.id.confirmBtn);
		// The time dialog is shared by both time fields, so the confirm button carries the field's
		// tag ("0" or "1") and the confirm branch reads it back to know which field to fill.
		confirmBtnView.setTag(timeSource);
		confirmBtnView.setOnClickListener(activityListener);
		actTimeSetDialogView.show();
	}
	
	/**
	 * One listener serves the page and both dialogs and branches on the clicked view's id.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				// 返回按钮
				back();
			} else if (R.id.act0Wrap == v.getId() || R.id.act1Wrap == v.getId() || R.id.act2Wrap == v.getId() || R.id.act3Wrap == v.getId()) {
				// 活动类别选择
				pendingActTag = LesDealer.toIntValue(v.getTag());
				// Takes the row's third child as the text view that will show the participation
				// summary, so this depends on the child order in each act*Wrap layout.
				actOptView = (TextView) ((RelativeLayout) v).getChildAt(2);
				popupActSetDialog();
			} else if (R.id.finishBtn == v.getId()) {
				// 完成活动设置
				CheckBox respTypeChk0View = (CheckBox) actSetDialogView.findViewById(R.id.respTypeChk0);
				CheckBox respTypeChk1View = (CheckBox) actSetDialogView.findViewById(R.id.respTypeChk1);
				CheckBox respTypeChk2View = (CheckBox) actSetDialogView.findViewById(R.id.respTypeChk2);
				CheckBox respTypeChk3View = (CheckBox) actSetDialogView.findViewById(R.id.respTypeChk3);
				// With no type ticked, only a toast is shown and the dialog stays open, so actTag
				// and actOpt keep their earlier values.
				if (!respTypeChk0View.isChecked() && !respTypeChk1View.isChecked() && !respTypeChk2View.isChecked() && !respTypeChk3View.isChecked()) {
					Toast.makeText(TuiActivitySetActivity.this, "请选择参与方式", Toast.LENGTH_LONG).show();
				} else {
					String respText = "";
					// actOpt becomes space-separated "key:value" parts: "1:" followed by the
					// ticked checkbox tags joined by '-', then "2:" with the code, "3:" with the
					// start time and "4:" with the end time.
					actOpt = "1:";
					if (respTypeChk0View.isChecked()) {
						actOpt += respTypeChk0View.getTag() + "-";
						respText += respText(LesDealer.toIntValue(respTypeChk0View.getTag())) + " ";
					}
					if (respTypeChk1View.isChecked()) {
						actOpt += respTypeChk1View.getTag() + "-";
						respText += respText(LesDealer.toIntValue(respTypeChk1View.getTag())) + " ";
					}
					if (respTypeChk2View.isChecked()) {
						actOpt += respTypeChk2View.getTag() + "-";
						respText += respText(LesDealer.toIntValue(respTypeChk2View.getTag())) + " ";
					}
					if (respTypeChk3View.isChecked()) {
						actOpt += respTypeChk3View.getTag() + "-";
						respText += respText(LesDealer.toIntValue(respTypeChk3View.getTag())) + " ";
					}
					// Drops the '-' left after the last tag; when boxes 0 and 2 are ticked,
					// "1:t0-t2-" becomes "1:t0-t2".
					if (actOpt.endsWith("-")) {
						actOpt = actOpt.substring(0, actOpt.length() - 1);
					}
					actOpt += " 2:";
					EditText actCodeView = (EditText) actSetDialogView.findViewById(R.id.actCode);
					actOpt += actCodeView.getText().toString();
					actOpt += " 3:";
					EditText actTime1View = (EditText) actSetDialogView.findViewById(R.id.actTime1);
					// Spaces and colons are replaced so the time cannot break the space-separated
					// layout; "08:05:00" becomes "08_05_00" and the space before it becomes '#'.
					actOpt += actTime1View.getText().toString().replace(" ", "#").replace(":", "_");
					actOpt += " 4:";
					EditText actTime2View = (EditText) actSetDialogView.findViewById(R.id.actTime2);
					actOpt += actTime2View.getText().toString().replace(" ", "#").replace(":", "_");
					
					// Clears all four rows so that only the row whose category is stored in actTag
					// shows a summary.
					act0OptView.setText("");
					act1OptView.setText("");
					act2OptView.setText("");
					act3OptView.setText("");
					if (null != actOptView) {
						actOptView.setText(respText.trim());
					}
					// The category is committed only here, so closing the dialog without finishing
					// leaves the earlier actTag in place.
					actTag = pendingActTag;
					actSetDialogView.cancel();
				}
			} else if (R.id.actTime1 == v.getId() || R.id.actTime2 == v.getId()) {
				// 活动时间设置
				String timeSource = v.getTag().toString();
				popupActTimeSetDialog(timeSource);
			} else if (R.id.confirmBtn == v.getId()) {
				// 设置活动时间确定函数
				String timeSource = v.getTag().toString();
				DatePicker datePicker1View = (DatePicker) actTimeSetDialogView.findViewById(R.id.datePicker1);
				TimePicker timePicker1View = (TimePicker) actTimeSetDialogView.findViewById(R.id.timePicker1);
				String actTime = "";
				// DatePicker months are zero-based, hence the +1. Month and day are not
				// zero-padded.
				String date1 = datePicker1View.getYear() + "-" + (datePicker1View.getMonth() + 1) + "-" + datePicker1View.getDayOfMonth();
				actTime += date1;
				int hour = timePicker1View.getCurrentHour();
				int min = timePicker1View.getCurrentMinute();
				// Pads the hour and minute to two digits and always sets seconds to zero; 8 h and
				// 5 min give "08:05:00".
				String time1 = (hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min) + ":00";
				actTime += " " + time1;
				// 显示到界面
				if ("0".equals(timeSource)) {
					EditText actTime1View = (EditText) actSetDialogView.findViewById(R.id.actTime1);
					actTime1View.setText(actTime);
				} else if ("1".equals(timeSource)) {
					EditText actTime2View = (EditText) actSetDialogView.findViewById(R.id.actTime2);
					actTime2View.setText(actTime);
				}
				actTimeSetDialogView.cancel();
			} else if (R.id.submit == v.getId()) {
				// 设置修改推单的活动
				if (!LesDealer.isNullOrEmpty(actOpt)) {
					// The category tag and the encoded options are joined with LesConst.OBJECT_SP.
					// When actOpt is empty, the shared state keeps whatever it held before.
					AppConst.tuiEditState.setActOpt(actTag + LesConst.OBJECT_SP + actOpt);
				}
				Intent addTuiActivity = new Intent(TuiActivitySetActivity.this, AddTuiActivity.class);
				startActivity(addTuiActivity);
				finish();// 销毁此Activity
			}
		}
	};
}
