/*
 * Posts a reply to a message through the answer_msg endpoint, sending message type, recipient id
 * and answer text along with the sender's user id, and returns the response string.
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

public class SendMsgWS {
	public String request(Context ctx, String msgId, String msgType,
			String toId, String msgAnswer) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// msg_id is optional: when msgId is null the key is omitted, so the request carries
			// just type, recipient, text and user id.
			if (msgId != null) {
				params.add(new BasicNameValuePair("msg_id", msgId));
			}
			params.add(new BasicNameValuePair("mt", msgType));
			params.add(new BasicNameValuePair("to_id", toId));
			params.add(new BasicNameValuePair("d", msgAnswer));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/answer_msg";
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
		// Any exception leads to a null result.
		return null;
	}
}
