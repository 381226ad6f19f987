/*
 * Posts tuiId, bizId and the current user's id to /ws/tui/rtf_biz under WEB_SERVICE_ROOT. These
 * are the same fields PushTuiToBizWS sends to /ws/tui/ptt_biz. It returns UrlLinker.doPost's
 * String.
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

public class RemoveTuiFromBizWS {

	public String request(Context context, String tuiId, String bizId) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// No app field is sent here, unlike the comment and tui removal requests.
			nameValuePairs.add(new BasicNameValuePair("tui_id", tuiId));
			nameValuePairs.add(new BasicNameValuePair("biz_id", bizId));
			nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId()+""));
		 
			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/rtf_biz", nameValuePairs, LesConst.UTF_8);

		} catch (IOException e) {
			// Exceptions are printed and swallowed, so a failure reaches the caller only as null.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
