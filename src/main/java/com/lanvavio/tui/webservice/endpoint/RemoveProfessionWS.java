/*
 * Removes one profession through /ws/tui/minus_prof by sending the profession id as profession,
 * the user as user_id when given, and the AppConst.userState id as log_ui. The string from
 * UrlLinker.doPost is returned, or null if any exception was caught and printed.
 */
package com.lanvavio.tui.webservice.endpoint;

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

public class RemoveProfessionWS {

	public String request(Context context, String userId, String specifiedProfesionId) {
		String responseXml = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// When userId is null no user_id pair is sent, which leaves only profession and
			// log_ui. The userFullName variable holds the profession pair.
			if (userId != null) {
				NameValuePair uid = new BasicNameValuePair("user_id", userId);
				params.add(uid);
			}
			NameValuePair userFullName = new BasicNameValuePair("profession", specifiedProfesionId);
			params.add(userFullName);
			
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			responseXml = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/minus_prof", params, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseXml;
	}
}
