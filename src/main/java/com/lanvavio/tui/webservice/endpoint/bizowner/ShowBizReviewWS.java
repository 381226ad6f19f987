/*
 * Looks up one record at /ws/bo_bizreview by its numeric r_id, posting it with the current user's
 * log_ui and returning the server reply, or null on failure.
 */
package com.lanvavio.tui.webservice.endpoint.bizowner;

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

public class ShowBizReviewWS {

	/**
	 * reviewId is a primitive long, so it can never be absent; 0 is sent as "0" rather than
	 * omitted.
	 */
	public String request(Context context, long reviewId) {
		String result = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// String.valueOf converts the id with no grouping, so 9876543210L becomes
			// "9876543210".
			nameValuePairs.add(new BasicNameValuePair("r_id", (new StringBuilder(String.valueOf(reviewId)).toString())));
			nameValuePairs.add(new BasicNameValuePair("log_ui", (new StringBuilder(String.valueOf(AppConst.userState.getUserId()))).toString()));

			result = UrlLinker.doPost(
					context,
					(new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/bo_bizreview").toString(),
					nameValuePairs, LesConst.UTF_8);
		} catch (IOException e) {
			// Exceptions are printed and swallowed, leaving result at its initial null.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
