/*
 * Fetches the core tags of a given user's profile from the tui/profile_core_tags endpoint, passing
 * that user id and a type string plus the logged-in user's id.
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

public class ShowCoreTagsWS {
	public String request(Context ctx, String userId, String type) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// user_id comes from the caller while log_ui below comes from AppConst.userState, so
			// the two ids can differ.
			params.add(new BasicNameValuePair("user_id", userId));
			params.add(new BasicNameValuePair("type", type));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/profile_core_tags";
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
		// Null on any failure.
		return null;
	}
}
