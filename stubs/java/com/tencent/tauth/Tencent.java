// Stand-in for the QQ connect SDK's entry point. There is no QQ account or service here: no session is ever valid,
// and login and Qzone sharing are answered with onCancel(), as when the user backs out (nothing was signed in or shared).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private final QQToken qqToken = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
