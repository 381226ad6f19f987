// Stand-in for the Weibo open API's statuses/upload: there is no Weibo service, so nothing is posted and the request
// fails with a WeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		listener.onWeiboException(new WeiboException("No Weibo service"));
	}
}
