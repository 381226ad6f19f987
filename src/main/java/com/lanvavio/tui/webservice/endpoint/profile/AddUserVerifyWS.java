/*
 * Submits a verification description, the value AppConst.T_ANDROID and the current user's id to
 * "/ws/tui/add_user_verify", returning the posted reply text or null when the call throws.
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

public class AddUserVerifyWS {
	public String request(Context context, String verifyDesc) {
		String message = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("v_desc", verifyDesc));

			// Among these requests, only this one sends an "app" field, taken from
			// AppConst.T_ANDROID.
			nameValuePairs.add(new BasicNameValuePair("app", AppConst.T_ANDROID));
			
			nameValuePairs.add(new BasicNameValuePair("log_ui", ""
					+ AppConst.userState.getUserId()));

			StringBuilder requestUri = new StringBuilder();

			requestUri.append(LesConst.WEB_SERVICE_ROOT).append(
					"/ws/tui/add_user_verify");
			message = UrlLinker.doPost(context, requestUri.toString(),
					nameValuePairs, LesConst.UTF_8);	
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null here means an exception was caught and printed above; no error details reach the
		// caller.
		return message;
	}
}
