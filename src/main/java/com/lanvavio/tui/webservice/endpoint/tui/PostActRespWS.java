/*
 * Posts the fields phone, qq, weixin, resp_type and resp_words for a tui_id to
 * /ws/tui/post_act_resp under WEB_SERVICE_ROOT. The request is tagged with
 * LesConst.SOURCE_FROM_ANDROID as app and with the current user id. It returns UrlLinker.doPost's
 * String, or null once any exception has been printed.
 */
package com.lanvavio.tui.webservice.endpoint.tui;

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

public class PostActRespWS {

	public String request(Context context, String tui_id, String phone,
			String qq, String weixin, String resp_type, String resp_words) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Every field is added unconditionally, so null arguments are passed through as pair
			// values instead of being skipped.
			nameValuePairs.add(new BasicNameValuePair("tui_id", tui_id));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("qq", qq));
			nameValuePairs.add(new BasicNameValuePair("weixin", weixin));
			nameValuePairs.add(new BasicNameValuePair("resp_type",  resp_type));
			nameValuePairs.add(new BasicNameValuePair("resp_words",  resp_words));
			nameValuePairs.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
			 
			// log_ui is read from the shared AppConst.userState at the moment request runs.
			nameValuePairs.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/post_act_resp", nameValuePairs,
					LesConst.UTF_8);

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
