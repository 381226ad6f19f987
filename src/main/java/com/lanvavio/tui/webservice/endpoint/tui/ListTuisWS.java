/*
 * Sends one request to list tuis. It posts the form pairs with UrlLinker.doPost to
 * WEB_SERVICE_ROOT plus /ws/tui/lst_tuis in UTF-8 and returns that call's String. Any exception is
 * printed and the method returns null.
 */
package com.lanvavio.tui.webservice.endpoint.tui;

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

public class ListTuisWS {

	public String request(Context context, String keyword, String type,
			int start, int length) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			 // keyword and type are optional and are left out only when null.
			 if (keyword != null) {
				 nameValuePairs.add(new BasicNameValuePair("k", keyword));
			 }
			 if (type != null) {
				 nameValuePairs.add(new BasicNameValuePair("type", type));
			 }
			 // Paging goes as decimal text, so start 20 with length 10 sends s=20 and l=10.
			 nameValuePairs.add(new BasicNameValuePair("s",
			 start + ""));
			 nameValuePairs.add(new BasicNameValuePair("l", length
			 + ""));
			 nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState
			 .getUserId() + ""));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/lst_tuis", nameValuePairs, LesConst.UTF_8);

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
