/*
 * Final sign-up screen: on creation it starts PullThread, which fetches the top suggested users
 * and circles (LesConst.TOP_5) for userId and posts them to respHandler. respHandler hides the
 * loading box and either fills both lists with pre-checked checkboxes or shows a failure box with
 * a refresh button. The user then picks a gender and adds professions from a reusable picker
 * dialog into a separator-joined text field. finishSignup validates these, joins the ids of the
 * checked boxes, and posts everything through FinishSignupWS on a worker thread while a progress
 * dialog is shown. postHandler closes the dialog and opens ProfileHomeActivity on success.
 */
package com.lanvavio.tui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.profile.ProfileHomeActivity;
import com.lanvavio.tui.webservice.endpoint.FinishSignupWS;
import com.lanvavio.tui.webservice.endpoint.ShowUserConnectionsWS;

import java.util.ArrayList;
import java.util.List;

public class FinishSignupActivity extends ActivityBase {

	private final Context context = this;

	private String userId;

	private ImageView backBtnView;
	private Button finishBtnView;

	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView scrollBoxView;

	private RadioButton genderMaleView;
	private RadioButton genderFemaleView;
	private EditText professionsInpView;
	private RelativeLayout professionsPickerView;

	private LinearLayout noUsersWrapperView;
	private LinearLayout usersWrapperView;
	private LinearLayout noCirclesWrapperView;
	private LinearLayout circlesWrapperView;

	private CommonDialog professionPickerDialogView;
	/**
	 * Shown by finishSignup and dismissed by postHandler when the reply arrives.
	 */
	public ProgressDialog progressDialog;

	private Handler respHandler;
	private Handler postHandler;

	/**
	 * Filled by listInterestUsers and listInterestCircles, one checkbox per suggestion with its id
	 * as tag; finishSignup reads them to build the id lists.
	 */
	List<CheckBox> userChks = new ArrayList<CheckBox>();
	List<CheckBox> circleChks = new ArrayList<CheckBox>();

	/**
	 * Passed as both width and height to loadZoomedImage for user and circle pictures.
	 */
	private final int PHOTO_WIDTH = 60;

	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.finishBtn == v.getId()) {
				finishSignup();
			} else if (R.id.professionsPicker == v.getId()) {
				popupProfessionPickerDialog();
			}

			// 单个opt点击
			else if (R.id.optItem == v.getId()) {

				// Moves the picked profession to the end of the field without duplicating it:
				// existing entries equal to it and empty pieces are dropped, and the rest keep
				// their order. For example, A sep B with A picked becomes B sep A, and an empty
				// field becomes just A. split treats PAIR_SP as a regular expression.
				professionPickerDialogView.hide();

				String professionPicked = v.getTag().toString();
				StringBuffer newOpts = new StringBuffer();
				String oldOpts = professionsInpView.getText().toString();

				String[] oldOptArr = oldOpts.split(LesConst.PAIR_SP);
				for (String oldOpt : oldOptArr) {
					if (!oldOpt.isEmpty() && !oldOpt.equals(professionPicked)) {
						newOpts.append(oldOpt).append(LesConst.PAIR_SP);
					}
				}
				newOpts.append(professionPicked);

				professionsInpView.setText(newOpts.toString());
				professionsInpView.requestFocus();
			}

			// 刷新页面
			else if (R.id.refreshBtn == v.getId()) {
				// Reloads by starting a fresh instance of this activity with the same user_id;
				// this branch does not finish the current one.
				Bundle bundle = new Bundle();
				bundle.putString("user_id", userId);
				Intent redir = new Intent(FinishSignupActivity.this,
						FinishSignupActivity.class);
				redir.putExtras(bundle);
				startActivity(redir);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_signup);

		Intent i = getIntent();
		if (i != null) {
			userId = i.getStringExtra("user_id");
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		finishBtnView = (Button) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);

		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);

		genderMaleView = (RadioButton) findViewById(R.id.genderMale);
		genderFemaleView = (RadioButton) findViewById(R.id.genderFemale);
		professionsInpView = (EditText) findViewById(R.id.professionsInp);
		professionsPickerView = (RelativeLayout) findViewById(R.id.professionsPicker);
		professionsPickerView.setOnClickListener(activityListener);

		noUsersWrapperView = (LinearLayout) findViewById(R.id.noUsersWrapper);
		usersWrapperView = (LinearLayout) findViewById(R.id.usersWrapper);
		noCirclesWrapperView = (LinearLayout) findViewById(R.id.noCirclesWrapper);
		circlesWrapperView = (LinearLayout) findViewById(R.id.circlesWrapper);

		// Handles the PullThread result; the loading box is hidden first so it disappears on both
		// success and failure.
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {

				try {

					// 隐藏进度框
					dataLoadingBoxView.setVisibility(View.GONE);

					Bundle bundle = msg.getData();

					int result = msg.what;
					if (result == LesConst.YES) {

						finishBtnView.setVisibility(View.VISIBLE);

						// A missing user_list or circle_list shows the matching empty-state box
						// instead of rows.
						String interestUsers = bundle.getString("user_list");
						if (interestUsers == null) {
							noUsersWrapperView.setVisibility(View.VISIBLE);
						} else {
							listInterestUsers(interestUsers);
						}

						String interestCircles = bundle.getString("circle_list");
						if (interestCircles == null) {
							noCirclesWrapperView.setVisibility(View.VISIBLE);
						} else {
							listInterestCircles(interestCircles);
						}

						scrollBoxView.setVisibility(View.VISIBLE);
					} else {
						loadFailedBoxView.setVisibility(View.VISIBLE);
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
					}
				} catch (Exception ex) {
					// Reached, for example, when a record has fewer than five fields and a list
					// method indexes past the end; rows added before the failure stay in place.
					loadFailedBoxView.setVisibility(View.VISIBLE);
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
				}
			}
		};

		// Started only after respHandler is assigned, because run() posts to it; postHandler is
		// only needed once finish is clicked.
		PullThread pullThread = new PullThread();
		pullThread.start();

		postHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {

				try {

					// 隐藏进度框
					progressDialog.dismiss();

					int res = msg.what;
					if (res == LesConst.YES) {

						Bundle bundle = new Bundle();
						bundle.putString("user_id", userId);
						Intent redir = new Intent(FinishSignupActivity.this,
								ProfileHomeActivity.class);
						redir.putExtras(bundle);
						startActivity(redir);
					} else {

						Bundle bundle = msg.getData();
						String msgErr500 = bundle.getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(msgErr500)) {
							Toast.makeText(FinishSignupActivity.this,
									msgErr500, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FinishSignupActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ex) {
					Toast.makeText(FinishSignupActivity.this,
							LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	// 线程：拉取数据
	class PullThread extends Thread {

		/**
		 * The message is sent even if pullData caught an exception, so respHandler always gets to
		 * hide the loading box.
		 */
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * Fills msg in place from the ShowUserConnectionsWS reply; on an exception it only prints the
	 * trace, leaving msg unfilled or partly filled.
	 */
	private void pullData(Message msg) {

		try {
			// 执行查询
			ShowUserConnectionsWS ws = new ShowUserConnectionsWS();
			String res = ws.request(context, userId, LesConst.TOP_5);// 一页显示5个被关注者和5个圈子
			// 包装处理结果
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 弹出职业选择框
	private void popupProfessionPickerDialog() {

		// The row container is inflated on every call but only used the first time, when the
		// dialog is created; later calls reuse the existing dialog and its rows.
		LayoutInflater factory = LayoutInflater.from(context);
		View professionPickerBoxView = factory.inflate(R.layout.rows_box, null);
		LinearLayout professionPickerView = (LinearLayout) professionPickerBoxView
				.findViewById(R.id.rowsBox);
		if (professionPickerDialogView == null) {
			// 新建选择框（无需每次都新建，常驻即可）
			professionPickerDialogView = new CommonDialog(context,
					professionPickerBoxView);

			// 分行显示值选择框内容（即需选择的内容）
			String[] commonTags = getResources().getStringArray(
					R.array.professions);
			// One row per entry of R.array.professions; the row's tag holds the profession text,
			// which the optItem branch of activityListener reads when the row is clicked.
			for (int i = 0; i < commonTags.length; i++) {

				String commonTag = commonTags[i];
				LinearLayout optsItemView = (LinearLayout) factory.inflate(
						R.layout.opts_item, null);
				optsItemView.setOnClickListener(activityListener);
				optsItemView.setTag(commonTag);
				TextView optTxtView = (TextView) optsItemView
						.findViewById(R.id.optTxt);
				optTxtView.setText(commonTag);

				professionPickerView.addView(optsItemView, i);
			}
		}

		professionPickerDialogView.show();
	}

	// 列出兴趣用户
	private void listInterestUsers(String interestUsers) {

		// Records are split on OBJECT_SP and fields on VALUE_SP; each record needs at least five
		// fields: id, name passed through decodeUTF8, photo path relative to WEBSITE_ROOT,
		// interest passed through decodeUTF8, and a flag.
		String[] interestUserArr = interestUsers.split(LesConst.OBJECT_SP);

		for (int i = 0; i < interestUserArr.length; i++) {

			String interestUser = interestUserArr[i];
			String[] interestUserInfoArr = interestUser.split(LesConst.VALUE_SP);

			LinearLayout userBoxBox = (LinearLayout) View.inflate(context,
					R.layout.user_conn_col, null);
			FrameLayout userItemBoxView = (FrameLayout) userBoxBox
					.findViewById(R.id.userItemBox1);
			ImageView userPhotoView = (ImageView) userItemBoxView
					.findViewById(R.id.userPhoto1);
			TextView userNameView = (TextView) userItemBoxView
					.findViewById(R.id.userName1);
			TextView interestView = (TextView) userItemBoxView
					.findViewById(R.id.interest1);
			CheckBox checkBoxView = (CheckBox) userItemBoxView
					.findViewById(R.id.checkBox1);

			// 解析并展现数据
			String userId = interestUserInfoArr[0];
			String userName = LesDealer.decodeUTF8(interestUserInfoArr[1]);
			userNameView.setText(userName);
			String userPhoto = interestUserInfoArr[2];
			userPhoto = LesConst.WEBSITE_ROOT + userPhoto;
			loadZoomedImage(userPhotoView, userPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
			String interest = LesDealer.decodeUTF8(interestUserInfoArr[3]).trim();
			interestView.setText(interest);
			int chked = LesDealer.toIntValue(interestUserInfoArr[4]);
			// Every suggestion starts checked; when the flag equals YES the box is also made
			// unclickable, so it stays checked and its id is always sent.
			checkBoxView.setChecked(true);
			if (chked == LesConst.YES) {
				checkBoxView.setClickable(false);
			}
			// The tag carries the id that finishSignup joins into the connected-users list.
			checkBoxView.setTag(userId);
			userChks.add(checkBoxView);

			usersWrapperView.addView(userBoxBox);
		}
	}

	// 列出兴趣圈子
	private void listInterestCircles(String interestCircles) {

		// Same record layout as listInterestUsers, except the fourth field is the follower count,
		// shown with the circle_followers string appended.
		String[] interestCircleArr = interestCircles.split(LesConst.OBJECT_SP);

		for (int i = 0; i < interestCircleArr.length; i++) {

			String interestCircle = interestCircleArr[i];
			String[] interestCircleInfoArr = interestCircle.split(LesConst.VALUE_SP);

			LinearLayout circlesRowBoxBox = (LinearLayout) View.inflate(
					context, R.layout.circle_conn_col, null);
			FrameLayout circleItemBoxView = (FrameLayout) circlesRowBoxBox
					.findViewById(R.id.circleItemBox1);
			ImageView circlePhotoView = (ImageView) circleItemBoxView
					.findViewById(R.id.circlePhoto1);
			TextView circleNameView = (TextView) circleItemBoxView
					.findViewById(R.id.circleName1);
			TextView circleFollowersView = (TextView) circleItemBoxView
					.findViewById(R.id.circleFollowers1);
			CheckBox checkBoxView = (CheckBox) circleItemBoxView
					.findViewById(R.id.checkBox1);

			// 解析并展现数据
			String circleId = interestCircleInfoArr[0];
			String circleName = LesDealer.decodeUTF8(interestCircleInfoArr[1]);
			circleNameView.setText(circleName);
			String circlePhoto = interestCircleInfoArr[2];
			circlePhoto = LesConst.WEBSITE_ROOT + circlePhoto;
			loadZoomedImage(circlePhotoView, circlePhoto, PHOTO_WIDTH,
					PHOTO_WIDTH);
			String circleFollowers = LesDealer.decodeUTF8(interestCircleInfoArr[3]);
			circleFollowersView
					.setText(circleFollowers
							+ getResources()
									.getString(R.string.circle_followers));
			int chked = LesDealer.toIntValue(interestCircleInfoArr[4]);
			checkBoxView.setChecked(true);
			if (chked == LesConst.YES) {
				checkBoxView.setClickable(false);
			}
			checkBoxView.setTag(circleId);
			circleChks.add(checkBoxView);

			circlesWrapperView.addView(circlesRowBoxBox);
		}
	}

	// 完成注册
	private void finishSignup() {

		// 性别
		int gender = -1;
		// Male maps to NO and female to YES; -1 means neither is checked. The female check runs
		// second, so it wins if both report checked.
		if (genderMaleView.isChecked()) {
			gender = LesConst.NO;
		}
		if (genderFemaleView.isChecked()) {
			gender = LesConst.YES;
		}
		if (gender == -1) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_LONG).show();
			genderMaleView.requestFocus();
			return;
		}
		final String genderTemp = gender + "";

		// 职业
		final String professionsText = professionsInpView.getText().toString()
				.trim();
		if (LesDealer.isNullOrEmpty(professionsText)) {
			Toast.makeText(this, "请填写职业", Toast.LENGTH_SHORT).show();
			professionsInpView.requestFocus();
			return;
		}
		// The trimmed text may hold at most 2000 characters; longer input is rejected before any
		// request is made.
		if (professionsText.length() > 2000) {
			Toast.makeText(this, "职业太多，请精简至 2000 字符", Toast.LENGTH_SHORT).show();
			professionsInpView.requestFocus();
			return;
		}

		// 被关注者
		final StringBuffer connUsersBuf = new StringBuffer();
		// Each checked tag is appended after a comma and the leading comma is then removed; for
		// example, tags 12 and 34 give ",12,34" and then "12,34". With nothing checked the result
		// is an empty string.
		for (CheckBox chk : userChks) {
			if (chk.isChecked()) {
				connUsersBuf.append(",").append(chk.getTag());
			}
		}
		if (connUsersBuf.length() > 0) {
			connUsersBuf.deleteCharAt(0);
		}

		// 圈子
		final StringBuffer connCirclesBuf = new StringBuffer();
		for (CheckBox chk : circleChks) {
			if (chk.isChecked()) {
				connCirclesBuf.append(",").append(chk.getTag());
			}
		}
		if (connCirclesBuf.length() > 0) {
			connCirclesBuf.deleteCharAt(0);
		}

		// All values passed to the thread are final locals captured at click time, so later edits
		// to the form do not change the request.
		try {

			Thread t = new Thread() {

				public void run() {

					FinishSignupWS ws = new FinishSignupWS();
					String res = ws.request(context, userId, genderTemp,
							professionsText, connUsersBuf.toString(),
							connCirclesBuf.toString());

					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					postHandler.sendMessage(msg);
				}
			};
			// The progress dialog is only shown after this start call, at the end of the method;
			// postHandler dismisses it before acting on the reply.
			t.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 显示进度窗体
		progressDialog = ProgressDialog.show(this, null, LesConst.DATA_SAVING);
	}
}
