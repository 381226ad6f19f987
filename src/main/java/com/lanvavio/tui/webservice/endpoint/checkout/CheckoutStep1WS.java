/*
 * Posts the first checkout request to the web service's /ws/chk_step1 path with the current
 * session id, when one is held, and the current user id. It returns the text that UrlLinker.doPost
 * hands back, or null when any exception is thrown.
 */
package com.lanvavio.tui.webservice.endpoint.checkout;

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

public class CheckoutStep1WS {

	public String request(Context ctx) {
		String str = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String sessionId = AppConst.userState.getSessionId();
			// Without a session the session_id key is left out entirely rather than sent empty, so
			// the request then carries only log_ui.
			if (sessionId != null) {
				params.add(new BasicNameValuePair("session_id", sessionId));
			}
			params.add(new BasicNameValuePair("log_ui", ""
					+ AppConst.userState.getUserId()));
			// str stays null if doPost throws, so callers must treat a null result as no response.
			str = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/chk_step1",
					params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

}
