// Stand-in for the Weibo open API's users/show: there is no Weibo service or account, so the profile read has no
// fields ("{}").
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void show(long uid, RequestListener listener) {
		listener.onComplete("{}");
	}
}
