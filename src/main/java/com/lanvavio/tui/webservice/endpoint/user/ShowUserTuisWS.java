/*
 * Passes the user id, start, limit and current AppConst.userState user id to UrlLinker.doPost with
 * UTF-8; the path "/ws/tui/user_tuis" carries an extra segment compared with the other user
 * requests.
 */
package com.lanvavio.tui.webservice.endpoint.user;

import android.content.Context;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class ShowUserTuisWS {
	public String request(Context context, long userId, int start, int limit) {
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("uid", userId + ""));
			nvps.add(new BasicNameValuePair("s", start + ""));
			nvps.add(new BasicNameValuePair("l", limit + ""));
			nvps.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/user_tuis", nvps, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every caught exception is printed and collapses into this null, so the caller cannot
		// tell a network error from any other failure.
		return null;
	}
}
