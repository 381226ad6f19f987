/*
 * Posts a tui_id with the app source constant and the current user id to /ws/tui/del_tui under
 * WEB_SERVICE_ROOT. It returns UrlLinker.doPost's String, or null once any exception has been
 * printed.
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

public class RemoveTuiWS {

	public String request(Context context, String tui_id) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// tui_id is sent as given, with no null or empty check.
			nameValuePairs.add(new BasicNameValuePair("tui_id", tui_id));
			nameValuePairs.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
			nameValuePairs.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			 

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/del_tui", nameValuePairs,
					LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// This last catch also takes runtime exceptions, such as one thrown while reading
			// AppConst.userState.
			e.printStackTrace();
		}

		return null;
	}
}
