/*
 * Posts offset, page size and the signed-in user's id to the profile_reviews endpoint and returns
 * the server's answer as a plain string, or null after any exception.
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

public class ShowUserReviewsWS {
	public String request(Context ctx, int start, int limit) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The int start and limit are written in decimal, e.g. start 40 and limit 10 become
			// s=40 and l=10.
			params.add(new BasicNameValuePair("s", start + ""));
			params.add(new BasicNameValuePair("l", limit + ""));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/profile_reviews";
			String result = UrlLinker.doPost(ctx, url, params,
					LesConst.UTF_8);
			return result;
		} catch (IOException e) {
			// writing exception to log
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exceptions are printed, then swallowed here.
		return null;
	}
}
