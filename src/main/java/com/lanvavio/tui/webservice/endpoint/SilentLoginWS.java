/*
 * Sends the same name, pass and t fields as LoginWS, with t taken from AppConst.T_ANDROID, but to
 * /ws/slogin. The request goes through the login method of LoginCtrl.getInstance(), and that
 * method's response string is returned. No log_ui is sent, and any exception is printed and yields
 * null.
 */
package com.lanvavio.tui.webservice.endpoint;

import android.content.Context;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.util.LoginCtrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class SilentLoginWS {

	public String request(Context context, String uName, String pwd) {
		String responseXml = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair userName = new BasicNameValuePair("name", uName);
			params.add(userName);

			NameValuePair password = new BasicNameValuePair("pass", pwd);
			params.add(password);
			
			params.add(new BasicNameValuePair("t", AppConst.T_ANDROID));

			LoginCtrl lc = LoginCtrl.getInstance();
			responseXml = lc.login(LesConst.WEB_SERVICE_ROOT + "/ws/slogin",
					params, LesConst.UTF_8);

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
