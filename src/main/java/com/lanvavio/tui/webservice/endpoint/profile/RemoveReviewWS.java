/*
 * Deletes a review through the remove_review endpoint by sending its id as rid together with the
 * current user id, returning the raw reply or null on failure.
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

public class RemoveReviewWS {
	public String request(Context ctx, String reviewId) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// reviewId is added unchanged, so a null value is not turned into text here.
			params.add(new BasicNameValuePair("rid", reviewId));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/remove_review";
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
		// Null tells the caller the request failed.
		return null;
	}
}
