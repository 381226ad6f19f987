/*
 * Requests a page of the current user's photo favourites from the tui/my_photo_favs endpoint and
 * returns the server's response text, or null when any exception occurs.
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

public class MyPhotoFavsWS {
	public String request(Context ctx, long start, int limit) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Besides the paging window, the user id added below is the only other parameter in
			// this request.
			params.add(new BasicNameValuePair("s", start + ""));
			params.add(new BasicNameValuePair("l", limit + ""));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/my_photo_favs";
			String result = UrlLinker.doPost(ctx, url, params,
					LesConst.UTF_8);
			// The reply is passed on unparsed, and callers interpret it.
			return result;
		} catch (IOException e) {
			// writing exception to log
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
