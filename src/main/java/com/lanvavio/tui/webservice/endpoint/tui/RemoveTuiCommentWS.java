/*
 * Posts a tui comment id with the app source constant and the current user id to
 * /ws/tui/remove_tui_comment under WEB_SERVICE_ROOT. It returns UrlLinker.doPost's String, or null
 * after any exception.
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

public class RemoveTuiCommentWS {

	public String request(Context context, String tui_comment_id) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// The argument is called tui_comment_id here but goes to the server under the short
			// key tc_id.
			nameValuePairs.add(new BasicNameValuePair("tc_id", tui_comment_id));
			nameValuePairs.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
			nameValuePairs.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			 

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/remove_tui_comment", nameValuePairs,
					LesConst.UTF_8);

		} catch (IOException e) {
			// Any failure prints its trace and leads to the null return below.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
