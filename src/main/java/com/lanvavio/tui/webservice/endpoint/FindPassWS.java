/*
 * Starts password recovery by posting the user name (an email) to f_pass with the platform
 * constant and the logged-in user's id. Returns the raw response, or null if any exception is
 * thrown.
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

/**
 * 找回密码
 * 
 */
public class FindPassWS {

	public String request(Context context, String email) {
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("user_name", email));
			// t is always the fixed platform constant, never caller input.
			paramList.add(new BasicNameValuePair("t", AppConst.T_ANDROID));
			paramList.add(new BasicNameValuePair("log_ui", new StringBuilder()
					.append(AppConst.userState.getUserId()).toString()));

			return UrlLinker.doPost(context,
					new StringBuilder().append(LesConst.WEB_SERVICE_ROOT)
							.append("/ws/f_pass").toString(), paramList,
					LesConst.UTF_8);
		} catch (IOException e) {
			// Every catch only prints the trace, so each failure ends in the null return below.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
