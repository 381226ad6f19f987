/*
 * Posts an optional category filter, s, l and the current user's id to "/ws/my_favs" and returns
 * the reply text, or null on failure.
 */
package com.lanvavio.tui.webservice.endpoint.profile;

import android.content.Context;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class MyFavsWS {
	public String request(Context context, String cats, long s, int l) {
		String message = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// category filter
			if (!LesDealer.isNullOrEmpty(cats)) {
				// The cflt field is added only when LesDealer.isNullOrEmpty(cats) returns false;
				// otherwise the request carries just s, l and log_ui.
				nameValuePairs.add(new BasicNameValuePair("cflt", cats));
			}

			// Fields follow list order, so cflt, when present, comes first.
			nameValuePairs.add(new BasicNameValuePair("s", s + ""));
			nameValuePairs.add(new BasicNameValuePair("l", l + ""));
			nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			StringBuilder requestUri = new StringBuilder();

			requestUri.append(LesConst.WEB_SERVICE_ROOT).append("/ws/my_favs");
			message = UrlLinker.doPost(context, requestUri.toString(), nameValuePairs, LesConst.UTF_8);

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
