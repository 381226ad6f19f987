/*
 * Pages through the list at /ws/bproms for one biz_id, posting start as s and length as l together
 * with the current user id. The path lacks the bo_ prefix used by most neighbouring endpoints, so
 * keep it exactly as written when editing.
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

public class ShowBizPromsWS {

	/**
	 * start and length are ints here, whereas ShowBizOrdersWS takes a long start; the server
	 * receives both as plain decimal strings either way.
	 */
	public String request(Context context, String bizId, int start, int length) {
		String result = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("biz_id", bizId));
			// For example, start 0 and length 10 send s=0 and l=10.
			nameValuePairs.add(new BasicNameValuePair("s", (new StringBuilder(String.valueOf(start))).toString()));
			nameValuePairs.add(new BasicNameValuePair("l", (new StringBuilder(String.valueOf(length))).toString()));
			nameValuePairs.add(new BasicNameValuePair("log_ui", (new StringBuilder(String.valueOf(AppConst.userState.getUserId()))).toString()));

			result = UrlLinker.doPost(
					context,
					(new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/bproms").toString(),
					nameValuePairs, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// null signals that an exception was printed and swallowed before a reply was assigned.
		return result;
	}

}
