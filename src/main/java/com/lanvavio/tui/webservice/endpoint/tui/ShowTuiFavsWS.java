/*
 * Fetches one page from the tui_favs web service, optionally filtered by tag, and returns the raw
 * response text or null when any exception is caught.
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

public class ShowTuiFavsWS {
	public String request(Context context, String tag, 
			int start, int length) {
		try {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Only a null tag omits the field; an empty string is still posted as tag=.
			if (tag != null)
				params.add(new BasicNameValuePair("tag", tag));
			params.add(new BasicNameValuePair("s", start+""));
			params.add(new BasicNameValuePair("l", length+""));
			// Unlike the other paged queries here, this one also sends an app field, set to
			// LesConst.SOURCE_FROM_ANDROID.
			params.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId()+""));
			
			return UrlLinker.doPost(
					context,
					LesConst.WEB_SERVICE_ROOT + "/ws/tui/tui_favs",
					params, LesConst.UTF_8);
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
