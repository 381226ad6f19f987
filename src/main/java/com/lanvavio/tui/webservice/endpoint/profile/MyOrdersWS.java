/*
 * Fetches a page of the user's orders from the my_orders endpoint, filtered by a numeric type and
 * optionally carrying a data value, and returns the raw reply string.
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

public class MyOrdersWS {
	public String request(Context ctx, String data, int type, long start,
			int limit) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// When data is null, the parameter is left out of the request entirely instead of
			// being sent as text.
			if (data != null) {
				params.add(new BasicNameValuePair(LesConst.DATA_INSERTED,
						data));
			}
			params.add(new BasicNameValuePair("type", type + ""));
			// start is a long, so offsets past the int range are still written out in full.
			params.add(new BasicNameValuePair("s", start + ""));
			params.add(new BasicNameValuePair("l", limit + ""));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/my_orders";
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
		// Any failure yields null.
		return null;
	}
}
