/*
 * Posts tui_id, email, semail and the current user's id to /ws/tui/col_act_resp under
 * WEB_SERVICE_ROOT via UrlLinker.doPost. It returns that call's String, or null after printing any
 * exception.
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

public class MailActRespWS {

	public String request(Context context, String tui_id, String email,
			String semail) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// All three arguments are added even when null; nothing here is optional.
			nameValuePairs.add(new BasicNameValuePair("tui_id", tui_id));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("semail", semail));
			nameValuePairs.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/col_act_resp", nameValuePairs,
					LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// This last catch also takes runtime exceptions, such as one raised while reading
			// AppConst.userState. It must follow the narrower catches, which would otherwise be
			// unreachable and rejected by the compiler.
			e.printStackTrace();
		}

		return null;
	}
}
