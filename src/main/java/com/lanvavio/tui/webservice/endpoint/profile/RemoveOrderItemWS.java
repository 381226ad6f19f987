/*
 * Posts an order item id to the remove_my_order_item endpoint on behalf of the signed-in user and
 * returns whatever text the server sends back.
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

public class RemoveOrderItemWS {
	public String request(Context ctx, String orderItemId) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Appending an empty string makes a null orderItemId go out as the text "null".
			params.add(new BasicNameValuePair("item_id", orderItemId + ""));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT
					+ "/ws/remove_my_order_item";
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
		// Returned after a caught exception has been printed to the log.
		return null;
	}
}
