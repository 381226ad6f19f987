/*
 * Pages through a product's reviews at /ws/pro_reviews, posting the product id, start and length
 * plus the current user id. It returns the response text, or null after any exception.
 */
package com.lanvavio.tui.webservice.endpoint.product;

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

public class ShowProductReviewsWS {

	public String request(Context ctx, long proId,
			int start, int length) {
		String str = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pro_id", proId+""));
			// Paging uses the same s and l keys as ShowProductPhotosWS; for example, start 0 and
			// length 5 send s=0 and l=5, with no check on either value.
			params.add(new BasicNameValuePair("s", start + ""));
			params.add(new BasicNameValuePair("l", length + ""));
			params.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			str = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT
					+ "/ws/pro_reviews", params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception leaves str null, and that null is what reaches the caller.
		return str;
	}

}
