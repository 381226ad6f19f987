/*
 * Sends uid, start, limit and the current session user id through UrlLinker.doPost to "/ws/user"
 * under LesConst.WEB_SERVICE_ROOT in UTF-8, returning the string result, or null when any
 * exception is caught and printed.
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

public class ShowUserWS {
	public String request(Context context, String uid, int start, int limit) {
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The uid String is added unchanged, so a null uid yields a pair with a null value
			// instead of being skipped or turned into text.
			nvps.add(new BasicNameValuePair("uid", uid));
			nvps.add(new BasicNameValuePair("s", start + ""));
			nvps.add(new BasicNameValuePair("l", limit + ""));
			nvps.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/user", nvps, LesConst.UTF_8);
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
