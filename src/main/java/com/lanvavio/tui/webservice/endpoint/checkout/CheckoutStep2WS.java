/*
 * Sends the second checkout request to /ws/chk_step2 with business, product, price, unit and
 * quantity values and a delivery address id, plus the session and user id read from the shared
 * AppConst.userState. The single request method builds the form pairs, posts them in UTF-8 and
 * returns the response text, or null if any exception occurs.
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

public class CheckoutStep2WS {
	public String request(Context ctx, String bizId,String bizName, String proId,
			String proPrice, String proQunit, String proQuantity,long deliveryAddrId) {
		String str = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String sessionId = AppConst.userState.getSessionId();
			if (sessionId != null) {
				params.add(new BasicNameValuePair("session_id", sessionId));
			}
			// These six strings go out unchanged under plural keys; this method does not split,
			// join or check them.
			params.add(new BasicNameValuePair("biz_ids",bizId));
			params.add(new BasicNameValuePair("biz_names",bizName));
			params.add(new BasicNameValuePair("pro_ids",proId));
			params.add(new BasicNameValuePair("prices",proPrice));
			params.add(new BasicNameValuePair("qunits",proQunit));
			params.add(new BasicNameValuePair("quantities",proQuantity));
			// The long id is turned into decimal text by concatenation, so 42 becomes "42".
			params.add(new BasicNameValuePair("delivery_address_id",deliveryAddrId+"" ));
			params.add(new BasicNameValuePair("log_ui", ""
					+ AppConst.userState.getUserId()));
			str = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/chk_step2",
					params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null here means an exception was caught and printed, or doPost itself returned null.
		return str;
	}
}
