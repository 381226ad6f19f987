/*
 * Registers an account through /ws/signup by sending email, full name, password, interests and
 * purposes as uname, rname, pass, interest and purposes, with app set from AppConst.T_ANDROID. It
 * returns the string from UrlLinker.doPost, or null when any exception is caught and printed.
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

public class SignUpWS {

	public String request(Context context, String email, String fullName,
			String pwd, String interests, String purpose) {
		String responseXml = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The email argument is sent under the name uname. Every field is added on each call,
			// even when null.
			NameValuePair signupEmail = new BasicNameValuePair("uname", email);
			params.add(signupEmail);

			NameValuePair userFullName = new BasicNameValuePair("rname", fullName);
			params.add(userFullName);

			NameValuePair password = new BasicNameValuePair("pass", pwd);
			params.add(password);

			NameValuePair interestLikes = new BasicNameValuePair("interest", interests);
			params.add(interestLikes);

			NameValuePair purposes = new BasicNameValuePair("purposes", purpose);
			params.add(purposes);
			
			// No log_ui is added, so this call never reads AppConst.userState.
			NameValuePair isAndroid = new BasicNameValuePair("app", AppConst.T_ANDROID);
			params.add(isAndroid);

			responseXml = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/signup", params, LesConst.UTF_8);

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
