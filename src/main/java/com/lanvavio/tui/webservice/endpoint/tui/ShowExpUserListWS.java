/*
 * Requests one page of users for an exp from the m_exp_users web service and returns the raw
 * response text, or null if any exception is thrown along the way.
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

public class ShowExpUserListWS {
	public String request(Context context, String expId, int start, int length) {
		try {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A null expId leaves exp_id out of the form entirely instead of sending an empty
			// field, so only s, l and log_ui are posted.
			if (expId != null) {
				params.add(new BasicNameValuePair("exp_id", expId));
			}
			params.add(new BasicNameValuePair("s", start+""));
			params.add(new BasicNameValuePair("l", length+""));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId()+""));
			
			return UrlLinker.doPost(
					context,
					LesConst.WEB_SERVICE_ROOT + "/ws/tui/m_exp_users",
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
