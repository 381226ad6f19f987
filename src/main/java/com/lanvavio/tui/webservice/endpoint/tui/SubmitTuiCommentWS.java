/*
 * Posts a new comment on a tui to the po_tui_comment web service and returns the raw response
 * text, or null when any exception is caught.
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

public class SubmitTuiCommentWS {
	public String request(Context context, String tuiId, String comment) {
		try {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tui_id", tuiId));
			// The comment text is sent unchanged under c, and the whole form goes to
			// UrlLinker.doPost with LesConst.UTF_8 as its charset argument.
			params.add(new BasicNameValuePair("c",comment));
			// The app field marks the comment with LesConst.SOURCE_FROM_ANDROID.
			params.add(new BasicNameValuePair("app",LesConst.SOURCE_FROM_ANDROID));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId()+""));
			
			return UrlLinker.doPost(
					context,
					LesConst.WEB_SERVICE_ROOT + "/ws/tui/po_tui_comment",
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
