/*
 * Posts a paged query to /ws/bo_lstorder under LesConst.WEB_SERVICE_ROOT and returns the server's
 * reply as a string. The single request method builds form pairs from its arguments plus the
 * current user id read from AppConst.userState. It then hands them to UrlLinker.doPost, passing
 * LesConst.UTF_8 as the charset argument.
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

public class ShowBizOrdersWS {

	/**
	 * Returns null when anything in building the pairs or posting throws, so callers must check
	 * for null before using the result.
	 */
	public String request(Context context, String bizId, int type, long start, int length) {
		String result = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // A null bizId leaves biz_id out of the body entirely; the other four pairs are always
            // added.
            if (bizId != null) {
                nameValuePairs.add(new BasicNameValuePair("biz_id", bizId.toString()));
            }

			// Numbers go out as decimal text: type 2, start 40 and length 20 become "2", "40" and
			// "20". Because start is a long, offsets beyond int range still format correctly.
			nameValuePairs.add(new BasicNameValuePair("type", (new StringBuilder(String.valueOf(type))).toString()));
			nameValuePairs.add(new BasicNameValuePair("s", (new StringBuilder(String.valueOf(start))).toString()));
			nameValuePairs.add(new BasicNameValuePair("l", (new StringBuilder(String.valueOf(length))).toString()));
			// If AppConst.userState is null, the NullPointerException thrown here is caught by the
			// generic handler and null is returned.
			nameValuePairs.add(new BasicNameValuePair("log_ui", (new StringBuilder(String.valueOf(AppConst.userState.getUserId()))).toString()));

			result = UrlLinker.doPost(
					context,
					(new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/bo_lstorder").toString(),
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
