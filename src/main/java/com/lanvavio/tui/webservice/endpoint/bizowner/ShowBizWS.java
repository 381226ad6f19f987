/*
 * Retrieves one record from /ws/bo_biz by posting the supplied biz_id string and the current
 * user's id, and returns the raw reply.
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

public class ShowBizWS {

	/**
	 * bizId is a String here, while VerifyBizWS sends the same biz_id key from a long.
	 */
	public String request(Context context, String bizId) {
		String result = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// There is no null or empty check; the value is forwarded as it is.
			nameValuePairs.add(new BasicNameValuePair("biz_id", bizId));
			nameValuePairs.add(new BasicNameValuePair("log_ui", (new StringBuilder(String.valueOf(AppConst.userState.getUserId()))).toString()));

			result = UrlLinker.doPost(
					context,
					(new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/bo_biz").toString(),
					nameValuePairs, LesConst.UTF_8);
		} catch (IOException e) {
			// Any failure, including a null user state, is only printed, and the method then
			// returns null.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
