package com.lanvavio.tui.webservice.endpoint;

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

public class WriteAReviewWS {
	
	public String request(Context context, long itemId, String rating, String reviewText, String reviewType) {
		String result = null;

		try {
			List<NameValuePair> arg = new ArrayList<NameValuePair>();
			// For business reviews the same item id is also sent under biz_id, so such a request
			// carries it twice, as biz_id and as ri; other review types send only ri.
			if (LesConst.REVIEW_TYPE_BIZ.equals(reviewType)) {
				arg.add(new BasicNameValuePair("biz_id", itemId + ""));
			}
			arg.add(new BasicNameValuePair("ri", itemId + ""));
			arg.add(new BasicNameValuePair("r", rating));
			arg.add(new BasicNameValuePair("d", reviewText));
			arg.add(new BasicNameValuePair("rt", reviewType));
			// Every submission is tagged with the Android source constant and the current user's
			// id.
			arg.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
			arg.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = (new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT)))
					.append("/ws/submit_review").toString();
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
