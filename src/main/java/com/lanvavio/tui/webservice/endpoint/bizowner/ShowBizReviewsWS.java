/*
 * Lists entries from /ws/bo_lstbizreviews for a given biz_id, in a window set by start and length,
 * which are sent as s and l. It also posts the current user id and returns the response text.
 */
package com.lanvavio.tui.webservice.endpoint.bizowner;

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

public class ShowBizReviewsWS {

	/**
	 * The parameter shape matches ShowBizPromsWS.request; only the endpoint path differs.
	 */
	public String request(Context context, String bizId, int start, int length) {
		String result = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// bizId is sent as given, even when null, unlike ShowBizOrdersWS, which skips a null
			// biz_id.
			nameValuePairs.add(new BasicNameValuePair("biz_id", bizId));
			nameValuePairs.add(new BasicNameValuePair("s", (new StringBuilder(String.valueOf(start))).toString()));
			nameValuePairs.add(new BasicNameValuePair("l", (new StringBuilder(String.valueOf(length))).toString()));
			// The pairs keep the list's insertion order, so log_ui is the last field in the body.
			nameValuePairs.add(new BasicNameValuePair("log_ui", (new StringBuilder(String.valueOf(AppConst.userState.getUserId()))).toString()));

			result = UrlLinker.doPost(
					context,
					(new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/bo_lstbizreviews").toString(),
					nameValuePairs, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// null means an exception occurred while building or sending the request.
		return result;
	}

}
