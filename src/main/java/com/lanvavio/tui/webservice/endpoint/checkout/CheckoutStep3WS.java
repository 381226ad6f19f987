/*
 * Submits the third checkout step to /ws/chk_step3 with the recipient's region, name and phone,
 * the delivery and payment choices, the delivery time, the street address, a saved address id and
 * a note. The values are sent as given, preceded by the session id when present and followed by
 * the current user id, and posted in UTF-8. The response text is returned, or null if building or
 * posting the request throws.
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

public class CheckoutStep3WS {
	public String request(Context ctx, String province, String city,
			String county, String consignee, String phone, String deliverWay,
			String payWay, String deliverTime, String address,
			String deliveryAddressId, String note) {
		String str = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String sessionId = AppConst.userState.getSessionId();
			if (sessionId != null) {
				params.add(new BasicNameValuePair("session_id", sessionId));
			}
			params.add(new BasicNameValuePair("province", province));
			params.add(new BasicNameValuePair("city", city));
			params.add(new BasicNameValuePair("county", county));
			params.add(new BasicNameValuePair("consignee", consignee));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("deliver_way", deliverWay));

			params.add(new BasicNameValuePair("pay_way", payWay));
			params.add(new BasicNameValuePair("deliver_time", deliverTime));

			params.add(new BasicNameValuePair("address", address));
			// deliveryAddressId is a String here, unlike the long that CheckoutStep2WS takes, so
			// the caller supplies its text form.
			params.add(new BasicNameValuePair("delivery_address_id",
					deliveryAddressId));
			params.add(new BasicNameValuePair("note", note));

			params.add(new BasicNameValuePair("log_ui", ""
					+ AppConst.userState.getUserId()));
			str = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/chk_step3",
					params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every caught exception is only printed, so callers learn of a problem solely through the
		// null return.
		return str;
	}

}
