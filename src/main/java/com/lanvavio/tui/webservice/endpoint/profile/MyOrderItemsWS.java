/*
 * Posts a paged query for one order's items to the my_order_items web service endpoint, tagged
 * with the signed-in user's id, and hands back the raw response text.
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

public class MyOrderItemsWS {
	public String request(Context ctx, String orderId, int start, int limit) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The empty-string concatenation turns a null orderId into the literal text "null"
			// rather than failing.
			params.add(new BasicNameValuePair("order_id", orderId + ""));
			params.add(new BasicNameValuePair("s", start + ""));
			params.add(new BasicNameValuePair("l", limit + ""));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/my_order_items";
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
		// Reached after any exception is printed, so a null return means the request failed.
		return null;
	}
}
