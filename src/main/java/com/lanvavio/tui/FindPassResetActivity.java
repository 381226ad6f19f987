/*
 * Last step of password recovery: it receives the verification code and user name from
 * FindPassCodeActivity, collects the new password twice, and sends all four values to
 * FindPassResetWS on a worker thread. The thread posts the wrapped reply to postHandler. On
 * success the handler shows a confirmation and opens LoginActivity with a redir extra of "home".
 * Otherwise it shows the server's error text or a connection message.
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
import com.lanvavio.tui.webservice.endpoint.FindPassResetWS;
import com.lanvavio.util.Validator;

public class FindPassResetActivity extends ActivityBase {

	private final Context context = this;

	private String userName;
	/**
	 * The code already accepted on the previous screen; it is sent again with the new password
	 * rather than re-entered here.
	 */
	private String code;

	private ImageView backBtnView;
	private EditText newPassInpView;
	private EditText newPassInpConfirmView;
	private Button submitBtnView;

	private Handler postHandler;

	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.submitBtn == v.getId()) {
				resetPass();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass_reset);

		Intent i = getIntent();
		if (i != null) {
			code = LesDealer.toStringValue(i.getStringExtra("code"),
					null);
			userName = LesDealer.toStringValue(
					i.getStringExtra("user_name"), null);
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		newPassInpView = (EditText) findViewById(R.id.newPassInp);
		newPassInpConfirmView = (EditText) findViewById(R.id.newPassInpConfirm);
		submitBtnView = (Button) findViewById(R.id.submitBtn);
		submitBtnView.setOnClickListener(activityListener);

		// Runs the UI side of the reset reply; any exception while building the toast or intent
		// falls back to the POST_FAILED toast.
		postHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {

				try {

					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(FindPassResetActivity.this,
								LesConst.PASS_RESETED, Toast.LENGTH_SHORT)
								.show();
						Bundle bundle = new Bundle();
						bundle.putString("redir", "home");
						Intent redir = new Intent(FindPassResetActivity.this,
								LoginActivity.class);
						redir.putExtras(bundle);
						startActivity(redir);
					} else {

						Bundle bundle = msg.getData();
						String msgErr500 = bundle.getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(msgErr500)) {
							Toast.makeText(FindPassResetActivity.this,
									msgErr500, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FindPassResetActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ex) {
					Toast.makeText(FindPassResetActivity.this,
							LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void resetPass() {

		// Passwords are read untrimmed, so leading or trailing spaces count as characters in the
		// checks below and are sent as typed.
		final String newPass = newPassInpView.getText().toString();
		final String newPassConfirm = newPassInpConfirmView.getText().toString();
		// Checks run in order and stop at the first failure: empty, then Validator's format rule,
		// then equality with the confirmation. For example, an empty password with a non-empty
		// confirmation only gets the enter-new-password toast.
		if (newPass != null && newPass.equals("")) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Validator.validatePassword(newPass)) {
			Toast.makeText(this, "密码必须5-15位的数字、字母或'_'组合", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!newPass.equals(newPassConfirm)) {
			Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
			return;
		}

		try {

			// newPass and newPassConfirm are final so the anonymous thread can capture them; both
			// are sent along with code and userName.
			Thread t = new Thread() {

				public void run() {

					FindPassResetWS ws = new FindPassResetWS();
					String res = ws.request(context, code, userName, newPass,
							newPassConfirm);

					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					postHandler.sendMessage(msg);
				}
			};
			t.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
