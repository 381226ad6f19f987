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
 * Retrieves a particular review for a business.
 * 
 */
public class ShowBizReviewWS {

	public String request(Context context, long reviewId) {
		String result = null;

		try {
			List<NameValuePair> arg = new ArrayList<NameValuePair>();
			// The review id alone identifies the review here; no business id is posted, and 42
			// goes out as r_id=42.
			arg.add(new BasicNameValuePair("r_id", reviewId + ""));
			arg.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = (new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/breview").toString();
			result = UrlLinker.doPost(context, url, arg, LesConst.UTF_8);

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
