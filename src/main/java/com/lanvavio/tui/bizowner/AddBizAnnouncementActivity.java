/*
 * Edits an announcement text for the business whose id comes in the launching intent and posts it
 * through a web service. onCreate reads the biz_id and biz_anno extras, fills the input with the
 * existing text and builds postHandler. A submit click checks the text and sends it to
 * AddBizAnnoWS on a new thread. The result comes back to postHandler as a Message, and the handler
 * then opens BizActivity or LoginActivity or shows a toast.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.bizowner.AddBizAnnoWS;

public class AddBizAnnouncementActivity extends ActivityBase {
	private final Context context = this;

	private ImageView backBtnView;
	private Button submitView; 

	private EditText bizAnnoInpView;
	
	/**
	 * Set only from the biz_id extra and null when the intent lacks it; it is sent with the post
	 * and passed on to BizActivity after a success.
	 */
	private String bizId;
	
	private String bizAnno;

	private Handler postHandler;

	/** 页面监听器 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.submit == v.getId()) {
				submitData();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_biz_anno);
		
		Intent intent = getIntent();
		if (intent !=null) {
			bizId = intent.getStringExtra("biz_id");
			// A missing extra leaves bizAnno null, and setText below then shows an empty field.
			bizAnno = intent.getStringExtra("biz_anno");
		}

		// 页面监听绑定
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		submitView = (Button) findViewById(R.id.submit);
		submitView.setOnClickListener(activityListener);

		
		bizAnnoInpView = (EditText) findViewById(R.id.bizAnnoInp);
		bizAnnoInpView.setText(bizAnno);
		
		postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					// The worker thread stores the call's outcome in msg.what through MsgWrapper,
					// and any value other than LesConst.YES takes the failure branch.
					if (res == LesConst.YES) {
						Toast.makeText(AddBizAnnouncementActivity.this,
								LesConst.DATA_SAVED, Toast.LENGTH_SHORT).show();
						
						Bundle extras = new Bundle();
						extras.putString("biz_id", bizId);
						
						Intent bizActivity = new Intent(
								AddBizAnnouncementActivity.this,
								BizActivity.class);
						bizActivity.putExtras(extras);
						startActivity(bizActivity);
					} else {
						Bundle bundle = msg.getData();
						// On failure, a non-empty LOGGED_IN value in the message data sends the
						// user to LoginActivity with a prompt, while an empty one is reported as a
						// connection problem.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (LesDealer.isNullOrEmpty(loginMsg)) {
							Toast.makeText(AddBizAnnouncementActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						} else {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(
									AddBizAnnouncementActivity.this,
									LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}
					}
				} catch (Exception e) {
					// Any exception while handling the reply ends in the posting-failed toast, so
					// it does not propagate.
					Toast.makeText(AddBizAnnouncementActivity.this,
							LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	private void submitData() {
		String detail = bizAnnoInpView.getText().toString();

		// The checks run on the raw input: empty text or more than 500 characters (501, say) shows
		// a toast, refocuses the field and posts nothing.
		if (LesDealer.isNullOrEmpty(detail)) {
			Toast.makeText(this, "请输入商家动态", Toast.LENGTH_SHORT).show();
			bizAnnoInpView.requestFocus();
			return;
		} else if (detail.length() > 500) {
			Toast.makeText(this, "商家动态最多500 字符", Toast.LENGTH_SHORT).show();
			bizAnnoInpView.requestFocus();
			return;
		}

		// Filtering happens after the length check, so the 500 limit applies to the text as typed,
		// not as sent.
		detail = LesDealer.filterText(detail, "");

		final String detailTemp = detail;

		// The web service call runs off the UI thread, and its result reaches the screen only
		// through postHandler, which onCreate has already created.
		new Thread() {
			@Override
			public void run() {
				AddBizAnnoWS addBizWS = new AddBizAnnoWS();
				String res = addBizWS.request(context, bizId, detailTemp);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				postHandler.sendMessage(msg);
			}
		}.start();
		
	}

}
