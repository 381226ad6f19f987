package com.lanvavio.util;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Signs in and keeps the session: the cookies the server sets are held here and sent with every
 * later UrlLinker request.
 */
public class LoginCtrl {

	private static LoginCtrl loginCtrl = null;
	private CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	private LoginCtrl() {
	}

	public static synchronized LoginCtrl getInstance() {
		if (loginCtrl == null) {
			loginCtrl = new LoginCtrl();
		}
		return loginCtrl;
	}

	/**
	 * Posts the credentials and returns the reply; a new login starts a new session.
	 */
	public String login(String url, List<NameValuePair> params, String enc) throws IOException, XmlPullParserException {
		cookies.getCookieStore().removeAll();
		return UrlLinker.post(url, params, enc, cookies);
	}

	CookieManager getCookies() {
		return cookies;
	}
}
