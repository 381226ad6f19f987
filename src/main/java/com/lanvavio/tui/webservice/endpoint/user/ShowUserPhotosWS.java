/*
 * Builds the uid, start, limit and session user id pairs and passes them to UrlLinker.doPost for
 * "/ws/uphotos" under LesConst.WEB_SERVICE_ROOT in UTF-8; the string result is returned, or null
 * after any exception is printed.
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

public class ShowUserPhotosWS {
	public String request(Context context, String userId, int start, int limit) {
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// A null userId leaves the uid pair out entirely, so the request then carries only s,
			// l and log_ui; a non-null id is sent as given.
			if (userId != null)
				nvps.add(new BasicNameValuePair("uid", userId + ""));
			nvps.add(new BasicNameValuePair("s", start + ""));
			nvps.add(new BasicNameValuePair("l", limit + ""));
			nvps.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/uphotos", nvps, LesConst.UTF_8);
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
