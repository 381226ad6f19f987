/*
 * Fetches a user's delivery addresses from /ws/deliv_addrs and returns the response text, or null
 * if any exception is thrown. It sends no session_id or log_ui key, only user_id.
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

public class ShowUserDeliveryAddrWS {

	public String request(Context ctx, String userId) {
		String str = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A given userId takes precedence; with null, the id of the current user from
			// AppConst.userState is sent instead, so passing null looks up that user's addresses.
			if (userId != null) {
				params.add(new BasicNameValuePair("user_id", userId));
			} else {
				params.add(new BasicNameValuePair("user_id", ""
						+ AppConst.userState.getUserId()));
			}
			str = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT
					+ "/ws/deliv_addrs", params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

}
