/*
 * Posts tui_id, the code as c, paging values, the app source constant and the current user id to
 * /ws/tui/c_act_resp under WEB_SERVICE_ROOT. It returns UrlLinker.doPost's String, or null after
 * any exception is printed.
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

public class ShowActRespListByCodeWS {

	public String request(Context context, String tui_id, String code,
			int start, int length) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// tui_id and code are added even when null. The paging numbers become text; for
			// example, start 0 with length 20 gives s=0 and l=20.
			nameValuePairs.add(new BasicNameValuePair("tui_id", tui_id));
			nameValuePairs.add(new BasicNameValuePair("c", code));
			nameValuePairs.add(new BasicNameValuePair("s", start + ""));
			nameValuePairs.add(new BasicNameValuePair("l", length + ""));
			nameValuePairs.add(new BasicNameValuePair("app",
					LesConst.SOURCE_FROM_ANDROID));
			nameValuePairs.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/c_act_resp", nameValuePairs, LesConst.UTF_8);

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
