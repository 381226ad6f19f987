/*
 * Stores the three fields of a Weibo Oauth2AccessToken (uid, token, expiry time) in one private
 * SharedPreferences file. writeAccessToken and readAccessToken must use the same keys.
 */
package com.lanvavio.util.api.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's private preferences.
 */
public class AccessTokenKeeper {
	private static final String PREFS_NAME = "weibo_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit writes synchronously, so a read right after sees the new values.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime())
				.commit();
	}

	/**
	 * An empty token when none was written.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Any missing entry keeps its default, so a token that was never written comes back with
		// no uid, no token and expiry 0.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(prefs.getString("uid", ""));
		token.setToken(prefs.getString("access_token", ""));
		token.setExpiresTime(prefs.getLong("expires_time", 0));
		return token;
	}
}
