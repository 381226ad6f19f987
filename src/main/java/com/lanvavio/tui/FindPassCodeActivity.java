/*
 * Second step of password recovery: it takes the user name passed in by the previous screen, lets
 * the user type the verification code, and checks the code with FindPassCodeWS on a worker thread.
 * The worker wraps the raw reply into a Message, attaches the submitted code, and posts it to
 * postHandler, whose handleMessage does all the UI work. On success it opens FindPassResetActivity
 * with both the code and the user name. Otherwise it shows the server's error text or a generic
 * connection message.
 */
package com.lanvavio.tui;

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
import com.lanvavio.tui.webservice.endpoint.FindPassCodeWS;

public class FindPassCodeActivity extends ActivityBase {

	private final Context context = this;

	private String userName;

	private ImageView backBtnView;
	private EditText codeInpView;
	private Button submitBtnView;
	
	/**
	 * Created in onCreate and used by the worker thread in submitCode; clicks are only processed
	 * after onCreate has returned, so it is set by then.
	 */
	private Handler postHandler;

	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.submitBtn == v.getId()) {
				submitCode();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass_code);

		Intent i = getIntent();
		if (i != null) {
			userName = LesDealer.toStringValue(
					i.getStringExtra("user_name"), null);
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		codeInpView = (EditText) findViewById(R.id.codeInp);
		submitBtnView = (Button) findViewById(R.id.submitBtn);
		submitBtnView.setOnClickListener(activityListener);

		postHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {

				try {

					int res = msg.what;
					if (res == LesConst.YES) {

						// The code forwarded is the one that was sent for verification, carried on
						// the message, not the current content of the field.
						String code = (String) msg.obj;

						Bundle bundle = new Bundle();
						bundle.putString("code", code);
						bundle.putString("user_name", userName);
						Intent redir = new Intent(FindPassCodeActivity.this,
								FindPassResetActivity.class);
						redir.putExtras(bundle);
						startActivity(redir);
					} else {

						// Failure path: a non-empty ERROR_500 entry in the message data is shown
						// as it is, and anything else is reported as a connection problem.
						Bundle bundle = msg.getData();
						String msgErr500 = bundle.getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(msgErr500)) {
							Toast.makeText(FindPassCodeActivity.this,
									msgErr500, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FindPassCodeActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ex) {
					Toast.makeText(FindPassCodeActivity.this,
							LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void submitCode() {

		// Trimmed so that a code of only spaces is rejected by the empty check below and stray
		// spaces are not sent.
		final String code = codeInpView.getText().toString().trim();

		if (LesDealer.isNullOrEmpty(code)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}

		try {

			Thread t = new Thread() {

				public void run() {

					FindPassCodeWS ws = new FindPassCodeWS();
					String res = ws.request(context, userName, code);

					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					// Set after wrap so the handler sees the exact code that was checked, even if
					// the field is edited while the request runs.
					msg.obj = code;
					postHandler.sendMessage(msg);
				}
			};
			t.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
