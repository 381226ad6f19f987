/*
 * Builds a circle search from mostly optional filters plus paging and posts it to /ws/s_c under
 * WEB_SERVICE_ROOT with UrlLinker.doPost. It returns that call's String. Any exception is printed
 * and yields null.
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

public class SearchCircleWS {

	public String request(Context context, String cid, String tuiIdNew,
			String keyword, String sort, String type, int start, int length) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// cid, tuiIdNew, sort and type are dropped only when null, so a blank value would
			// still be sent.
			if (cid != null) {
				nameValuePairs.add(new BasicNameValuePair("c", cid));
			}
			if (tuiIdNew != null) {
				// tuiIdNew goes under the key held in LesConst.DATA_INSERTED rather than under a
				// literal name.
				nameValuePairs.add(new BasicNameValuePair(LesConst.DATA_INSERTED, tuiIdNew));
			}
			
			// keyword uses a different test: it is added only when
			// LesDealer.isNullOrEmpty(keyword) returns false.
			if(!LesDealer.isNullOrEmpty(keyword)){
				nameValuePairs.add(new BasicNameValuePair("k", keyword));
			}
			
			if (sort != null) {
				nameValuePairs.add(new BasicNameValuePair("sort", sort));
			}
			if (type != null) {
				nameValuePairs.add(new BasicNameValuePair("type", type));
			}
			nameValuePairs.add(new BasicNameValuePair("s", start + ""));
			nameValuePairs.add(new BasicNameValuePair("l", length + ""));
			nameValuePairs.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			 

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/s_c", nameValuePairs,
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
