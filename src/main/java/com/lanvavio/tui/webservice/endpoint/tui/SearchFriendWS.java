/*
 * Posts a friend search to /ws/tui/sch_friends under WEB_SERVICE_ROOT with an optional keyword,
 * paging values and the current user id. It returns UrlLinker.doPost's String, or null after any
 * exception is printed.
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

public class SearchFriendWS {

	public String request(Context context, String keyword, int start, int length) {
		 
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Only a null keyword is left out; unlike the circle searches, there is no empty check
			// here.
			if (keyword != null) {
				nameValuePairs.add(new BasicNameValuePair("k", keyword));
			}
		 
			
			// start and length are sent as their decimal text.
			nameValuePairs.add(new BasicNameValuePair("s", start + ""));
			nameValuePairs.add(new BasicNameValuePair("l", length + ""));
			nameValuePairs.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			 

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/sch_friends", nameValuePairs,
					LesConst.UTF_8);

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
