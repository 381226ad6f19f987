/*
 * Asks the remove_fav endpoint to drop a product from the current user's favourites, returning the
 * raw response string or null on failure.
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

public class RemoveFavWS {
	public String request(Context ctx, String productId) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// productId is added without conversion, so a null value stays null in the pair
			// instead of becoming the text "null".
			params.add(new BasicNameValuePair("pro_id", productId));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/remove_fav";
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
		// Every caught exception ends here.
		return null;
	}
}
