/*
 * Asks /ws/tui/uconns for a user's connections, sending length as l and the AppConst.userState id
 * as log_ui. It returns the string from UrlLinker.doPost, and any exception is printed and turned
 * into null.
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

public class ShowUserConnectionsWS {

	public String request(Context context, String userId, int length) {
		String responseXml = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// This endpoint names the user parameter uid, not user_id. A null userId leaves it
			// out, so only l and log_ui are sent.
			if (userId != null) {
				NameValuePair uid = new BasicNameValuePair("uid", userId);
				params.add(uid);
			}
			NameValuePair reqCount = new BasicNameValuePair("l", length + "");
			params.add(reqCount);

			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			responseXml = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT +
					"/ws/tui/uconns", params, LesConst.UTF_8);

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
