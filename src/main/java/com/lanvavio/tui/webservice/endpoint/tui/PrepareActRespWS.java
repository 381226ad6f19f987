/*
 * Posts tui_id, the app source constant and the current user's id to /ws/tui/pre_act_resp under
 * WEB_SERVICE_ROOT via UrlLinker.doPost in UTF-8, returning that call's String.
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

public class PrepareActRespWS {

	public String request(Context context, String tui_id) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("tui_id", tui_id));
			nameValuePairs.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
			// Appending "" turns the user id into text for the form value.
			nameValuePairs.add(new BasicNameValuePair("log_ui",
					 AppConst.userState.getUserId() + ""));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/pre_act_resp", nameValuePairs,
					LesConst.UTF_8);

		} catch (IOException e) {
			// Failures are only printed; the method then falls through to return null, which
			// callers must check for.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
