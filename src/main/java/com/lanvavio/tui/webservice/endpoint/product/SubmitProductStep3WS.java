/*
 * Sends a product id, two photo strings and the current user's id to "/ws/bo_pro_step3" via
 * UrlLinker.doPost, returning the server's reply text or null if building or posting the request
 * throws.
 */
package com.lanvavio.tui.webservice.endpoint.product;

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

public class SubmitProductStep3WS {
	public String request(Context context, String proId, String proPhotos,
			String descPhotos) {
		String message = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("pro_id", proId));
			nameValuePairs.add(new BasicNameValuePair("pro_photos", proPhotos));
			// Both photo values go out exactly as passed, with no splitting or checking here, so
			// their format is whatever the caller already built.
			nameValuePairs
					.add(new BasicNameValuePair("desc_photos", descPhotos));

			nameValuePairs.add(new BasicNameValuePair("log_ui", ""
					+ AppConst.userState.getUserId()));

			StringBuilder requestUri = new StringBuilder();

			requestUri.append(LesConst.WEB_SERVICE_ROOT).append(
					"/ws/bo_pro_step3");
			message = UrlLinker.doPost(context, requestUri.toString(),
					nameValuePairs, LesConst.UTF_8);

		} catch (IOException e) {
			// Failures are printed, not rethrown; the method then falls through and returns the
			// still-null message.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
}
