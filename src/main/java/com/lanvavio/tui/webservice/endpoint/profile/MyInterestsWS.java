/*
 * Posts s, l and the logged-in user's id to "/ws/tui/my_interests" and returns the reply text from
 * UrlLinker.doPost, or null when any exception is caught.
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

public class MyInterestsWS {
	public String request(Context context, long s, int l) {
		String message = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("s", s + ""));
			nameValuePairs.add(new BasicNameValuePair("l", l + ""));
			// If AppConst.userState is null, the NullPointerException falls to the final catch and
			// the method returns null without posting.
			nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			StringBuilder requestUri = new StringBuilder();

			requestUri.append(LesConst.WEB_SERVICE_ROOT).append("/ws/tui/my_interests");
			message = UrlLinker.doPost(context, requestUri.toString(), nameValuePairs, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means the request threw, and the printed stack trace is the only record of why.
		return message;
	}
}
