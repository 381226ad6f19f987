/*
 * Posts the given order id and the logged-in user's id to "/ws/cancel_order", returning
 * UrlLinker.doPost's reply text or null if any exception occurs.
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

public class CancelOrderWS {
	public String request(Context context, String orderId) {
		String message = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Appending "" to a String leaves a non-null id unchanged but turns a null orderId
			// into the text "null" rather than a null value.
			nameValuePairs.add(new BasicNameValuePair("order_id",
					orderId + ""));

			nameValuePairs.add(new BasicNameValuePair("log_ui", ""
					+ AppConst.userState.getUserId()));

			StringBuilder requestUri = new StringBuilder();

			requestUri.append(LesConst.WEB_SERVICE_ROOT).append(
					"/ws/cancel_order");
			message = UrlLinker.doPost(context, requestUri.toString(),
					nameValuePairs, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null return gives no hint whether the failure came from the network, parsing or a
		// missing user state.
		return message;
	}
}
