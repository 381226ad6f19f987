/*
 * Sends the finish-signup form by putting gender, profession, user-connection and
 * circle-connection values into name/value pairs, adding the AppConst.userState id, and handing
 * the list to UrlLinker.doPost for /ws/tui/finish_signup. Every exception is printed and
 * swallowed, so a null return means the call threw or doPost itself gave null.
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

public class FinishSignupWS {

	public String request(Context context, String userId, String gengder,
			String professions, String userConns, String circleConns) {
		String responseXml = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// user_id is sent only when userId is non-null, while the other four form values are
			// added every time, even when null.
			if (userId != null) {
				NameValuePair uid = new BasicNameValuePair("user_id", userId);
				params.add(uid);
			}
			NameValuePair gender = new BasicNameValuePair("gender", gengder);
			params.add(gender);

			NameValuePair profession = new BasicNameValuePair("profession", professions);
			params.add(profession);
			
			NameValuePair ucs = new BasicNameValuePair("ucs", userConns);
			params.add(ucs);

			NameValuePair ccs = new BasicNameValuePair("ccs", circleConns);
			params.add(ccs);

			// log_ui is read from the shared AppConst.userState when the call runs and is separate
			// from the userId argument.
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			responseXml = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/finish_signup", params, LesConst.UTF_8);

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
