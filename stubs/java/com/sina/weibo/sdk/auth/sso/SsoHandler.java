// Stand-in for the Weibo SDK's single sign-on: there is no Weibo client or account here, so authorisation completes
// with a grant for no account (uid 0); users/show then finds no one (see UsersAPI).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorizeClientSso(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", "0");
		values.putString("access_token", "no-account");
		values.putString("expires_in", "3600");
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
