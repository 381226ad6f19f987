/*
 * Same request shape as LoadExpressListWS, just the current user's id under log_ui, but posted to
 * /ws/tui/s_list_exp; the reply text is returned as it is, or null after any exception.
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

/**
 * Requests the list of express channels. Returns the response text, or null on any exception.
 */
public class SearchExpressListWS {
	public String request(Context context) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/tui/s_list_exp";
			return UrlLinker.doPost(context, url, params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Callers cannot tell which of the three handlers ran, since each prints a trace and ends
		// with this null.
		return null;
	}
}
