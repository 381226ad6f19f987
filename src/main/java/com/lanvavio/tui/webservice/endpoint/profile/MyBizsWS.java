/*
 * Posts s, l and promoteBiz as decimal strings, together with the logged-in user's id, to
 * "/ws/prof_bizs". It returns the reply text, or null on failure.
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

public class MyBizsWS {
	public String request(Context context, long s, int l, int promoteBiz) {
		String message = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("s", s + ""));
			nameValuePairs.add(new BasicNameValuePair("l", l + ""));
			// promoteBiz is passed through as a number, for example 1 becomes "1" and 0 becomes
			// "0"; this method applies no range check.
			nameValuePairs
					.add(new BasicNameValuePair("promote_biz", promoteBiz+""));
			// userState is read at call time, so the id sent belongs to whoever is logged in when
			// request runs.
			nameValuePairs.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));

			StringBuilder requestUri = new StringBuilder();

			requestUri.append(LesConst.WEB_SERVICE_ROOT).append("/ws/prof_bizs");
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
