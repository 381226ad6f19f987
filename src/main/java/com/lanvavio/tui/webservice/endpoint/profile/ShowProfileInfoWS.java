/*
 * Loads profile information for the user whose id is given, by posting it as uid to the mp_info
 * endpoint, and returns the server's text reply or null.
 */
package com.lanvavio.tui.webservice.endpoint.profile;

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

public class ShowProfileInfoWS {
	public String request(Context ctx, String id) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The empty-string concatenation leaves a non-null id unchanged and turns null into
			// the text "null".
			params.add(new BasicNameValuePair("uid", id + ""));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/mp_info";
			String result = UrlLinker.doPost(ctx, url, params,
					LesConst.UTF_8);
			return result;
		} catch (IOException e) {
			// writing exception to log
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only through one of the catches.
		return null;
	}
}
