/*
 * Hands the user id, start, limit and the session user id to UrlLinker.doPost for "/ws/thumb_user"
 * under LesConst.WEB_SERVICE_ROOT in UTF-8, and returns the string it gives back, or null when any
 * exception is caught.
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

public class ShowUserThumbWS {
	public String request(Context context, String userId, int start, int limit) {
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Unlike the numeric variants, the String id is added without concatenation, so a null
			// userId becomes a pair with a null value rather than the text "null".
			nvps.add(new BasicNameValuePair("uid", userId));
			nvps.add(new BasicNameValuePair("s", start + ""));
			nvps.add(new BasicNameValuePair("l", limit + ""));
			nvps.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/thumb_user", nvps, LesConst.UTF_8);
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
