/*
 * Fetches one page of comments on a tui from the tui_comments web service and returns the raw
 * response text, or null when any exception is caught.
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

public class ShowTuiCommentsWS {
	public String request(Context context, String tuiId, int start, int length) {
		try {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The tui id is sent exactly as given, and no field here is conditional, so all four
			// pairs are posted on every call.
			params.add(new BasicNameValuePair("tui_id", tuiId));
			params.add(new BasicNameValuePair("s", start+""));
			params.add(new BasicNameValuePair("l", length+""));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId()+""));
			
			return UrlLinker.doPost(
					context,
					LesConst.WEB_SERVICE_ROOT + "/ws/tui/tui_comments",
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
