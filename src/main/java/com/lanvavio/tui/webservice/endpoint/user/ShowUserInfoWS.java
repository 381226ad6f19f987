/*
 * Sends only the target user id and the session user id, with no start or limit, through
 * UrlLinker.doPost to "/ws/user_info" under LesConst.WEB_SERVICE_ROOT in UTF-8; any exception is
 * printed and yields null.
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

public class ShowUserInfoWS {
	public String request(Context context, String userId) {
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// userId is a String here, and concatenation turns a null id into the literal text
			// "null" rather than dropping the pair.
			nvps.add(new BasicNameValuePair("uid", userId + ""));
			nvps.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/user_info", nvps, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
