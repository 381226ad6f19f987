/*
 * Posts a target user id and the current user's id to "/ws/lik_user" and returns the reply string,
 * or null when the request throws.
 */
package com.lanvavio.tui.webservice.endpoint.profile;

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

public class LikeUserWS {
	public String request(Context context, String uid) {
		String message = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// uid is the other user's id as given by the caller, while log_ui always comes from
			// the shared AppConst.userState, so both ids travel in one request.
			nameValuePairs.add(new BasicNameValuePair("uid", uid));

			nameValuePairs.add(new BasicNameValuePair("log_ui", ""
					+ AppConst.userState.getUserId()));

			StringBuilder requestUri = new StringBuilder();

			// The path begins with "/", so it is appended straight to WEB_SERVICE_ROOT with no
			// separator added.
			requestUri.append(LesConst.WEB_SERVICE_ROOT).append("/ws/lik_user");
			message = UrlLinker.doPost(context, requestUri.toString(),
					nameValuePairs, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
}
