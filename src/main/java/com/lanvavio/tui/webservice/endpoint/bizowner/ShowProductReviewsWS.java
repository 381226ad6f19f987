/*
 * Pages the list at /ws/bo_lstproreviews for one pro_id, posting start as s, length as l and the
 * current user id as log_ui. It returns the reply text, or null if anything throws.
 */
package com.lanvavio.tui.webservice.endpoint.bizowner;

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

	/**
	 * The four form fields mirror ShowBizReviewsWS, with pro_id in place of biz_id.
	 */
	public String request(Context context, String proId, int start, int length) {
		String result = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// proId is not checked, so a null is carried into the pair unchanged.
			nameValuePairs.add(new BasicNameValuePair("pro_id", proId));
			nameValuePairs.add(new BasicNameValuePair("s", (new StringBuilder(String.valueOf(start))).toString()));
			// For start 20 and length 20 the body carries s=20 and l=20, and LesConst.UTF_8 is
			// passed to doPost alongside them.
			nameValuePairs.add(new BasicNameValuePair("l", (new StringBuilder(String.valueOf(length))).toString()));
			nameValuePairs.add(new BasicNameValuePair("log_ui", (new StringBuilder(String.valueOf(AppConst.userState.getUserId()))).toString()));

			result = UrlLinker.doPost(
					context,
					(new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/bo_lstproreviews").toString(),
					nameValuePairs, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
