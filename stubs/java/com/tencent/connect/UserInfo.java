// Stand-in for the QQ connect SDK's user-info request: with no QQ session there is no profile to read,
// so the request is answered with onCancel().
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		listener.onCancel();
	}
}
