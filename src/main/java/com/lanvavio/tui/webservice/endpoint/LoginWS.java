/*
 * Sends a user name and password as name and pass, with the marker t taken from
 * AppConst.T_ANDROID, to /ws/login. The request goes through the login method of
 * LoginCtrl.getInstance() instead of UrlLinker, and that method's response string is returned. No
 * log_ui is added and no Context is needed, and any exception is printed and yields null.
 */
package com.lanvavio.tui.webservice.endpoint;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.util.LoginCtrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class LoginWS {

	public String request(String uName, String pwd) {
		String responseXml = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair userName = new BasicNameValuePair("name", uName);
			params.add(userName);

			NameValuePair password = new BasicNameValuePair("pass", pwd);
			params.add(password);
			
			params.add(new BasicNameValuePair("t", AppConst.T_ANDROID));

			LoginCtrl lc = LoginCtrl.getInstance();
			responseXml = lc.login(LesConst.WEB_SERVICE_ROOT + "/ws/login", params, LesConst.UTF_8);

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
