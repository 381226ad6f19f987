/*
 * Sends the user name and the verification code to f_pass_code along with the logged-in user's id.
 * Returns the raw response, or null if any exception is thrown.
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
 * 校验找回密码回传的验证码
 * 
 */
public class FindPassCodeWS {

	public String request(Context context, String userName, String code) {
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("user_name", userName));
			paramList.add(new BasicNameValuePair("code", code));
			// log_ui is whatever id AppConst.userState holds, converted to text.
			paramList.add(new BasicNameValuePair("log_ui", new StringBuilder()
					.append(AppConst.userState.getUserId()).toString()));

			return UrlLinker
					.doPost(context,
							new StringBuilder()
									.append(LesConst.WEB_SERVICE_ROOT)
									.append("/ws/f_pass_code").toString(),
							paramList, LesConst.UTF_8);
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
