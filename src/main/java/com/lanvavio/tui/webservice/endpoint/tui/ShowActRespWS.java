/*
 * Asks the act_resp web service for one page of a tui's act responses and returns the raw response
 * text, or null when any exception is caught. The POST form carries the tui id, the paging window
 * and the logged-in user id.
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

public class ShowActRespWS {
	public String request(Context context, String tuiId, int start, int length) {
		try {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tui_id", tuiId));
			// Start and length go as decimal text, e.g. start 20 and length 10 send s=20 and l=10.
			params.add(new BasicNameValuePair("s", start+""));
			params.add(new BasicNameValuePair("l", length+""));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId()+""));
			
			return UrlLinker.doPost(
					context,
					LesConst.WEB_SERVICE_ROOT + "/ws/tui/act_resp",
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
