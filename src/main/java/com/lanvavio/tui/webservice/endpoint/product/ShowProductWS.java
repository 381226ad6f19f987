/*
 * Requests a product's main view from /ws/product, sending the product id, the topPhotoSize and
 * topReviewSize counts under pl and rl, a reviewInserted value and the current user id. It returns
 * the response text, or null if any exception is thrown.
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

public class ShowProductWS {

	public String request(Context ctx, long proId, int topPhotoSize,
			int topReviewSize, String reviewInserted) {
		String str = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pro_id", proId+""));
			// Both counts go out as decimal text, so 4 photos and 3 reviews send pl=4 and rl=3.
			params.add(new BasicNameValuePair("pl", topPhotoSize + ""));
			params.add(new BasicNameValuePair("rl", topReviewSize + ""));
			// The key name comes from LesConst.DATA_INSERTED rather than a literal, so changing
			// that constant changes the key sent here; reviewInserted is passed through unchanged.
			params.add(new BasicNameValuePair(LesConst.DATA_INSERTED,
					reviewInserted));
			params.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			str = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT+"/ws/product",
					params, LesConst.UTF_8);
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
