/*
 * Sends a change to /ws/bo_udporder by posting an order_id and a status string with the current
 * user's id, and returns the server's reply.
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

public class UpdateBizOrderWS {

	/**
	 * Both arguments are free-form strings, and this method does not check status against any
	 * allowed set.
	 */
	public String request(Context context, String orderId, String status) {
		String result = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// order_id precedes status in the body, and neither value is null-checked.
			nameValuePairs.add(new BasicNameValuePair("order_id", orderId));
			nameValuePairs.add(new BasicNameValuePair("status", status));
			nameValuePairs.add(new BasicNameValuePair("log_ui", (new StringBuilder(String.valueOf(AppConst.userState.getUserId()))).toString()));

			result = UrlLinker.doPost(
					context,
					(new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/bo_udporder").toString(),
					nameValuePairs, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On null the caller cannot tell from the return value alone whether the server received
		// the request, because an IOException may arise at any point of the exchange.
		return result;
	}

}
