/*
 * Posts a product's id, title, tag and description, together with the logged-in user's id, to
 * "/ws/bo_pro_step2" through UrlLinker.doPost. It returns the response text, or null when anything
 * in the request fails.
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

public class SubmitProductStep2WS {
	public String request(Context context, String proId, String proTitle,
			String proTag, String proDesc) {
		// Starts as null and is only replaced by a completed doPost result, so callers must treat
		// null as a failed request.
		String message = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("pro_id", proId));
			nameValuePairs.add(new BasicNameValuePair("pro_title", proTitle));
			nameValuePairs.add(new BasicNameValuePair("pro_tag", proTag));
			nameValuePairs.add(new BasicNameValuePair("pro_desc", proDesc));

			// The user id is turned into text by concatenation; if AppConst.userState is null, the
			// resulting NullPointerException lands in the final catch.
			nameValuePairs.add(new BasicNameValuePair("log_ui", ""
					+ AppConst.userState.getUserId()));

			StringBuilder requestUri = new StringBuilder();

			requestUri.append(LesConst.WEB_SERVICE_ROOT).append(
					"/ws/bo_pro_step2");
			message = UrlLinker.doPost(context, requestUri.toString(),
					nameValuePairs, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
}
