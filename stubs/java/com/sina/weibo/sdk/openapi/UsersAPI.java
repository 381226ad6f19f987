// Stand-in for the Weibo open API's users/show: there is no Weibo service, so the request fails with a WeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void show(long uid, RequestListener listener) {
		listener.onWeiboException(new WeiboException("No Weibo service"));
	}
}
