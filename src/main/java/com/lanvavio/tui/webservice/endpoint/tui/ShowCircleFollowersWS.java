/*
 * Fetches one page of a circle's followers from the cir_followers web service and returns the raw
 * response text, or null when building or sending the request throws. Unlike the tui endpoints
 * beside it, its path sits directly under /ws.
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

public class ShowCircleFollowersWS {
	public String request(Context context, String circleId, int start, int length) {
		try {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("circle_id", circleId));
			params.add(new BasicNameValuePair("s", start+""));
			params.add(new BasicNameValuePair("l", length+""));
			// The user id is read from the shared AppConst.userState each time the form is built,
			// so it reflects whoever is logged in at call time.
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId()+""));
			
			return UrlLinker.doPost(
					context,
					LesConst.WEB_SERVICE_ROOT + "/ws/cir_followers",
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
