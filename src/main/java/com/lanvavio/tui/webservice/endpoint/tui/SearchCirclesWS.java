/*
 * Posts an all-circles search to /ws/s_a_circles under WEB_SERVICE_ROOT. It sends an optional
 * keyword and sort, then paging and the current user id, and returns UrlLinker.doPost's String, or
 * null after any exception.
 */
package com.lanvavio.tui.webservice.endpoint.tui;

import android.content.Context;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class SearchCirclesWS {

	public String request(Context context, String keyword, String sort, int start, int length) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Both keyword and sort are gated by LesDealer.isNullOrEmpty, so each is sent only
			// when that check returns false.
			if(!LesDealer.isNullOrEmpty(keyword)){
				nameValuePairs.add(new BasicNameValuePair("k", keyword));
			}
			
			if (!LesDealer.isNullOrEmpty(sort)) {
				nameValuePairs.add(new BasicNameValuePair("sort", sort));
			}
			
			// Paging is always sent as decimal text; start 0 with length 15 gives s=0 and l=15.
			nameValuePairs.add(new BasicNameValuePair("s", start + ""));
			nameValuePairs.add(new BasicNameValuePair("l", length + ""));
			nameValuePairs.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			 

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/s_a_circles", nameValuePairs,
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
