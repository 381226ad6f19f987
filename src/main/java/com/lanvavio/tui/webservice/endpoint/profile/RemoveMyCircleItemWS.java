/*
 * Removes one item from one of the user's circles by posting both ids to the
 * tui/rem_my_circle_item endpoint, then returns the server's reply text or null on error.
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

public class RemoveMyCircleItemWS {
	public String request(Context ctx, String circleId, String itemId) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The circle and item ids are passed through unchanged, so a null id is placed in the
			// pair as null.
			params.add(new BasicNameValuePair("circle_id", circleId));
			params.add(new BasicNameValuePair("item_id", itemId));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/rem_my_circle_item";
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
		// Null means the post did not complete.
		return null;
	}
}
