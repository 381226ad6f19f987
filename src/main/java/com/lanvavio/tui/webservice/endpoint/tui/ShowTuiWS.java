/*
 * Loads a single tui, together with a chosen number of its top comments, from the tui web service
 * and returns the raw response text, or null on failure.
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

public class ShowTuiWS {
	public String request(Context context, long tuiId, int topCommentSize, String commentInserted) {
		try {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The numeric id becomes decimal text, e.g. 1024 is sent as tui_id=1024;
			// topCommentSize is converted the same way under cl.
			params.add(new BasicNameValuePair("tui_id", tuiId + ""));
			params.add(new BasicNameValuePair("cl", topCommentSize + ""));
			// This pair is added on every call, even when commentInserted is null, under the key
			// held in LesConst.DATA_INSERTED.
			params.add(new BasicNameValuePair(LesConst.DATA_INSERTED, commentInserted));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId()+""));
			
			return UrlLinker.doPost(
					context,
					LesConst.WEB_SERVICE_ROOT + "/ws/tui/tui",
					params, LesConst.UTF_8);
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
