/*
 * Posts a numeric biz_id to /ws/app_v_biz with the current user's id and returns the server reply
 * text, or null if anything throws.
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

public class VerifyBizWS {

	/**
	 * bizId is a long, so it is always present and is sent in decimal form: 15 becomes "15".
	 */
	public String request(Context context, long bizId) {
		String result = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The path for this request uses the app_ prefix instead of the bo_ prefix used by
			// most requests in this package.
			nameValuePairs.add(new BasicNameValuePair("biz_id", (new StringBuilder(String.valueOf(bizId)).toString())));
			nameValuePairs.add(new BasicNameValuePair("log_ui", (new StringBuilder(String.valueOf(AppConst.userState.getUserId()))).toString()));

			result = UrlLinker.doPost(
					context,
					(new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/app_v_biz").toString(),
					nameValuePairs, LesConst.UTF_8);
		} catch (IOException e) {
			// Printed stack traces are the only record of a failure; callers see just null.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
