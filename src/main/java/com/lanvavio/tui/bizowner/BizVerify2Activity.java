/*
 * Runs the second verification step: it loads the user record to prefill the interests field, then
 * validates and posts edited interests. PullThread fills a Message through pullData and hands it
 * to respHandler, which fills the input and shows the page. updateInterests starts a thread that
 * calls AddInterestWS and sends the result to postHandler. postHandler closes the progress dialog
 * and either opens BizVerify3Activity or shows an error.
 */
package com.lanvavio.tui.bizowner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.AddInterestWS;
import com.lanvavio.tui.webservice.endpoint.profile.ShowUserWS;

public class BizVerify2Activity extends ActivityBase {
	private final Context context = this;

	private ImageView backBtnView;
	private TextView nextStepBtnView;

	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView scrollBoxView;
	private RelativeLayout highlightBoxView;
	private TextView highlightTextView;

	private EditText interestInpView;

	private LinearLayout homeTabsWrapView;
	
	public ProgressDialog progressDialog;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_biz_verify_2);

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		nextStepBtnView = (TextView) findViewById(R.id.nextStepBtn);
		nextStepBtnView.setOnClickListener(activityListener);
		
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		highlightBoxView = (RelativeLayout) findViewById(R.id.highlightBox);
		highlightTextView = (TextView) findViewById(R.id.highlightText);
		interestInpView = (EditText) findViewById(R.id.interestInp);

		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);

		// On YES, field 16 of the VALUE_SP-split record is decoded, trimmed and placed in the
		// input. A non-empty value adds a note that the user may go on. Next step and the scroll
		// box are shown for any YES, even when the record string is empty.
		this.respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(LinearLayout.GONE);
					int res = msg.what;
					Bundle b = msg.getData(); // 获取消息内容
					if (res == LesConst.YES) { // YES
						String user = b.getString("user");
						if (!LesDealer.isNullOrEmpty(user)) {
							String[] userInfoArr = user.split(LesConst.VALUE_SP);
							String interest = userInfoArr[16];							
							interest = LesDealer.decodeUTF8(interest);
							interest = interest.trim();
							interestInpView.setText(interest);
							
							if (!interest.equals("")) {
								highlightTextView.setText("兴趣已添加，可以直接进入下一步");
								highlightBoxView.setVisibility(RelativeLayout.VISIBLE);
							}
						}

						nextStepBtnView.setVisibility(TextView.VISIBLE);
						scrollBoxView.setVisibility(ScrollView.VISIBLE);
					} else { // NO
						String loggedin = b.getString(LesConst.LOGGED_IN);
						// A non-empty LOGGED_IN entry on failure opens the login screen. Otherwise
						// the load-failed box shows the connection message.
						if (!LesDealer.isNullOrEmpty(loggedin)) {
							Bundle p = new Bundle();
							p.putString("tip", "请先登录你的帐户");
							Intent toLoginIntent = new Intent(BizVerify2Activity.this, LoginActivity.class);
							toLoginIntent.putExtras(p);
							startActivity(toLoginIntent);
						} else {
							loadFailedTextView.setText(LesConst.CONN_UNAVAILABLE);
							loadFailedBoxView.setVisibility(LinearLayout.VISIBLE);
						}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(LinearLayout.VISIBLE);
				}
			}
		};
		new PullThread().start(); // 获取初始记录
		
		// Handles the interest post result. It dismisses the dialog created in updateInterests
		// first. On YES it opens step 3 and finishes this step. Otherwise it shows the server's
		// ERROR_500 text if present, or the connection message.
		this.postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) { 
				try {
					progressDialog.dismiss();	
					int res = msg.what;	
					if (res == LesConst.YES) { // YES
						Intent toBizVerify3Intent = new Intent(BizVerify2Activity.this, BizVerify3Activity.class); 
						startActivity(toBizVerify3Intent);
						finish();
					} else {
						Bundle b = msg.getData();
						String errMessage = b.getString(LesConst.ERROR_500); 
						if (!LesDealer.isNullOrEmpty(errMessage)) {
							Toast.makeText(BizVerify2Activity.this, errMessage, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BizVerify2Activity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(BizVerify2Activity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		}; // Handler
		
	}

	/**
	 * Runs on the worker thread. If the request or wrap throws, msg is still sent, carrying
	 * whatever wrap managed to set.
	 */
	private void pullData(Message msg) {
		try {
			ShowUserWS sw = new ShowUserWS();
			String res = sw.request(context, 0, LesConst.TOP_10);
			MsgWrapper.wrap(res, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateInterests() {
		// Trimmed, so text made only of spaces counts as empty and is rejected below.
		final String interestText = interestInpView.getText().toString().trim();
		if (LesDealer.isNullOrEmpty(interestText)) {
			Toast.makeText(this, "请填写兴趣", Toast.LENGTH_SHORT).show();
		} else {
			// Measured in Java chars, so 201 characters is rejected and 200 passes. The input is
			// focused so the user can shorten the text.
			if (interestText.length() > 200) {
				Toast.makeText(this, "内容过长，请精简至 200 字符", Toast.LENGTH_SHORT).show();
				interestInpView.requestFocus();
			}
			else {
				// update interests
				try {
					// The web service call runs off the main thread, and its wrapped result goes
					// to postHandler rather than being used here.
					new Thread() {
						@Override
						public void run() {
							AddInterestWS ais = new AddInterestWS();
							String res = ais.request(context, null, interestText, LesConst.YES);			
							Message msg = new Message();
							MsgWrapper.wrap(res, msg);	
							postHandler.sendMessage(msg);
						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}	
				// Shown while the post is running. postHandler dismisses it whether the post
				// succeeds or fails.
				progressDialog = ProgressDialog.show(this, null, LesConst.DATA_POSTING);
			}
		}
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				// Back starts step 1 as a new activity without finishing this one, so it reloads
				// the user record.
				Intent toBizVerify1Intent = new Intent(BizVerify2Activity.this, BizVerify1Activity.class);
				startActivity(toBizVerify1Intent);
			} else if (R.id.nextStepBtn == v.getId()) {
				updateInterests();
			} else if (R.id.refreshBtn == v.getId()) {
				Intent toBizVerify2Intent = new Intent(BizVerify2Activity.this, BizVerify2Activity.class);
				startActivity(toBizVerify2Intent);
			}
		}
	};
	
	private Handler respHandler;
	private Handler postHandler;

	/**
	 * Fetches the user record off the main thread. It must start after respHandler is assigned,
	 * because run sends the Message to that field.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

}
