/*
 * Lets the user set a new password. A submit click checks the two inputs locally, then resetPass
 * sends the new password through ResetPasswordWS on a background thread. The wrapped reply goes to
 * postHandler, which opens ProfileHomeActivity on success. On failure it opens the login screen or
 * shows a toast.
 */
package com.lanvavio.tui.profile;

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
import com.lanvavio.tui.webservice.endpoint.profile.ResetPasswordWS;

public class PassActivity extends ActivityBase {
	private Handler postHandler;
	private final Context context = this;
	private EditText passInpView;
	private EditText repassInpView;
	private ImageView backBtnView;
	private Button submitBtnView;
	private Button cancelBtnView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_pass);
		// 返回
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		passInpView = (EditText) findViewById(R.id.passInp);
		repassInpView = (EditText) findViewById(R.id.repassInp);

		submitBtnView = (Button) findViewById(R.id.submit);
		submitBtnView.setOnClickListener(activityListener);
		cancelBtnView = (Button) findViewById(R.id.cancel);
		cancelBtnView.setOnClickListener(activityListener);

		// For a failure, a non-empty LOGGED_IN entry comes first and sends the user to
		// LoginActivity with a "tip" extra. After that come a 404 text, a 500 text and finally the
		// generic connection message.
		postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						Toast.makeText(PassActivity.this, "密码修改成功.", Toast.LENGTH_SHORT)
								.show();
						// Success opens ProfileHomeActivity; this activity is not finished here.
						Intent intent = new Intent(PassActivity.this,
								ProfileHomeActivity.class);
						startActivity(intent);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle b = new Bundle();
							b.putString("tip", "请先登录你的帐户");
							Intent nextActivity = new Intent(PassActivity.this,
									LoginActivity.class);
							nextActivity.putExtras(b);
							startActivity(nextActivity);
						} else {
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(PassActivity.this, notFoundMsg,
										Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(PassActivity.this, errMsg,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(PassActivity.this,
											LesConst.CONN_NOT_AVAILABLE,
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(PassActivity.this, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back and cancel behave the same; neither sends anything.
			if (R.id.backBtn == v.getId() || R.id.cancel == v.getId()) {
				back();
			} else if (R.id.submit == v.getId()) {
				final String pass = passInpView.getText()
						.toString();

				String repass = repassInpView.getText().toString();

				// Validity is checked before the two entries are compared, so an invalid password
				// reports the format rule even when the entries differ. The toast text gives that
				// rule as 5 to 15 digits, letters or underscores.
				if (!LesDealer.validatePassword(pass)) {
					Toast.makeText(PassActivity.this,
							"密码必须为5-15位的数字、字母或'_'组合.", Toast.LENGTH_SHORT)
							.show();
				} else if (!pass.equals(repass)) {
					Toast.makeText(PassActivity.this, "两次密码输入不一致.",
							Toast.LENGTH_SHORT).show();
				} else {
					// Only the first entry is sent; the repeat serves just for the comparison.
					resetPass(pass);
				}
			}
		}
	};

	/**
	 * Only thread start is inside the try; an exception inside run is not caught here, and
	 * postHandler then receives nothing.
	 */
	private void resetPass(final String newPass) {
		try {
			new Thread() {
				@Override
				public void run() {
					ResetPasswordWS resetPassword = new ResetPasswordWS();
					String res = resetPassword.request(context, newPass);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);

					postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
