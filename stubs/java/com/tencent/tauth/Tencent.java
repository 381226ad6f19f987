// Stand-in for the QQ connect SDK's entry point. There is no QQ account or service here: no session is ever valid;
// login completes with an empty answer (no openid, no access token: no QQ account is signed in), and Qzone sharing
// is answered with onCancel(), as when the user backs out (nothing is shared).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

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
		listener.onComplete(new JSONObject());
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
