/*
 * Tells the skip_msg endpoint to skip a message, identified by its id and type, on behalf of the
 * current user, and returns the reply string or null on error.
 */
package com.lanvavio.tui.webservice.endpoint.profile;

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

public class SkipMsgWS {
	public String request(Context ctx, String msgId, String msgType) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// msg_id is added without a null check, so the pair is present even when msgId is
			// null.
			params.add(new BasicNameValuePair("msg_id", msgId));
			params.add(new BasicNameValuePair("mt", msgType));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/skip_msg";
			String result = UrlLinker.doPost(ctx, url, params,
					LesConst.UTF_8);
			return result;
		} catch (IOException e) {
			// writing exception to log
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception ends with null.
		return null;
	}
}
