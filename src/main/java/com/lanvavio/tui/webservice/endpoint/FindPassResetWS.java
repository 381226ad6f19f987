/*
 * Posts the code, the new password and its repetition to f_pass_reset along with the logged-in
 * user's id. Returns the raw response, or null if any exception is thrown.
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
 * 重置密码
 * 
 */
public class FindPassResetWS {

	public String request(Context context, String code, String email,
			String password, String repassword) {
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			// The email argument is sent under the user_name key, the same key the code check and
			// recovery requests use.
			paramList.add(new BasicNameValuePair("user_name", email));
			paramList.add(new BasicNameValuePair("code", code));
			// Both password fields are sent as given; no comparison between them happens here.
			paramList.add(new BasicNameValuePair("password", password));
			paramList.add(new BasicNameValuePair("repassword", repassword));
			paramList.add(new BasicNameValuePair("log_ui", new StringBuilder()
					.append(AppConst.userState.getUserId()).toString()));

			return UrlLinker.doPost(context,
					new StringBuilder().append(LesConst.WEB_SERVICE_ROOT)
							.append("/ws/f_pass_reset").toString(), paramList,
					LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
