/*
 * Posts a tui id, a biz id and the current user's id to /ws/tui/ptt_biz under WEB_SERVICE_ROOT and
 * returns UrlLinker.doPost's String. RemoveTuiFromBizWS sends the same three fields to
 * /ws/tui/rtf_biz.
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

public class PushTuiToBizWS {

	public String request(Context context, String tuiId, String bizId) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Neither id is checked, so a null tuiId or bizId is still added as a pair.
			nameValuePairs.add(new BasicNameValuePair("tui_id", tuiId));
			nameValuePairs.add(new BasicNameValuePair("biz_id", bizId));
			nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId()+""));
			
			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/ptt_biz", nameValuePairs, LesConst.UTF_8);

		} catch (IOException e) {
			// Errors are printed, then null is returned.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	} 
}
