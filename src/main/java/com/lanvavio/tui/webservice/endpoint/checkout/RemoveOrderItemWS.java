/*
 * Asks /ws/remove_order_item to drop one order item named by product id, price and quantity unit,
 * attaching the session id when present and the current user id. The response text is returned, or
 * null when any exception is thrown while building or posting the request.
 */
package com.lanvavio.tui.webservice.endpoint.checkout;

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

public class RemoveOrderItemWS {

	public String request(Context ctx, String proId, String price,
			String qunit) {
		String str = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String sessionId = AppConst.userState.getSessionId();
			if (sessionId != null) {
				params.add(new BasicNameValuePair("session_id", sessionId));
			}
			// Concatenating with "" leaves a non-null proId unchanged but turns null into the text
			// "null".
			params.add(new BasicNameValuePair("pro_id",""+proId));
			// Price and unit go under the short keys p and qu.
			params.add(new BasicNameValuePair("p",price));
			params.add(new BasicNameValuePair("qu",qunit));

			params.add(new BasicNameValuePair("log_ui", ""
					+ AppConst.userState.getUserId()));
			str = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT
					+ "/ws/remove_order_item", params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null is returned whenever doPost or anything before it throws.
		return str;
	}

}
