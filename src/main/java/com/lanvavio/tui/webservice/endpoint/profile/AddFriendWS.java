/*
 * Posts a message id, a sender id and the logged-in user's id to "/ws/add_friend" and returns the
 * response text from UrlLinker.doPost, or null on any caught exception.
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

public class AddFriendWS {
	public String request(Context context, String msgId, String fromId) {
		String message = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("msg_id", msgId));
			// The fromId argument is sent under the key "f_id", so the form field name differs
			// from the parameter name.
			nameValuePairs.add(new BasicNameValuePair("f_id", fromId));

			nameValuePairs.add(new BasicNameValuePair("log_ui", ""
					+ AppConst.userState.getUserId()));

			StringBuilder requestUri = new StringBuilder();

			requestUri.append(LesConst.WEB_SERVICE_ROOT).append("/ws/add_friend");
			message = UrlLinker.doPost(context, requestUri.toString(),
					nameValuePairs, LesConst.UTF_8);	
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// The general Exception catch must stay last; placed earlier, it would make the two
			// specific catches unreachable and the class would not compile.
			e.printStackTrace();
		}
		return message;
	}
}
