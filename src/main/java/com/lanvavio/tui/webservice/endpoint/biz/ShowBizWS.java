/*
 * Loads one business in a single request. The request carries the id, three counts for the top
 * photos, products and reviews to include, the reviewInserted value and the caller's id.
 */
package com.lanvavio.tui.webservice.endpoint.biz;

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

/**
 * Loads a business with its top photos, products and reviews; reviewInserted may be null. Returns
 * the response text, or null on any exception.
 */
public class ShowBizWS {
	public String request(Context context, long bizId, int topPhotoSize, int topProductSize, int topReviewSize, String reviewInserted) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("biz_id", bizId + ""));
			// pl, prl and rl carry the three counts in that order, so passing 5, 3 and 2 sends
			// pl=5, prl=3 and rl=2.
			params.add(new BasicNameValuePair("pl", topPhotoSize + ""));
			params.add(new BasicNameValuePair("prl", topProductSize + ""));
			params.add(new BasicNameValuePair("rl", topReviewSize + ""));
			// The key comes from the shared LesConst.DATA_INSERTED constant rather than a literal.
			// The pair is added even when reviewInserted is null, so it is in the list on every
			// call.
			params.add(new BasicNameValuePair(LesConst.DATA_INSERTED, reviewInserted));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/biz";
			return UrlLinker.doPost(context, url, params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
