/*
 * Posts a search scoped by exp_id to /ws/tui/det_exp under WEB_SERVICE_ROOT. It combines optional
 * filters with paging and the current user id, and returns UrlLinker.doPost's String, or null once
 * any exception is printed.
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

public class SearchExpressWS {

	public String request(Context context, String exp_id, String tuiIdNew,
			String keyword, String sort, int start, int length) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// exp_id, tuiIdNew and sort are skipped only when null. keyword is skipped whenever
			// LesDealer.isNullOrEmpty(keyword) returns true.
			if (exp_id != null) {
				nameValuePairs.add(new BasicNameValuePair("exp_id", exp_id));
			}
			if (tuiIdNew != null) {
				// tuiIdNew is keyed by the constant LesConst.DATA_INSERTED.
				nameValuePairs.add(new BasicNameValuePair(LesConst.DATA_INSERTED, tuiIdNew));
			}
			
			if(!LesDealer.isNullOrEmpty(keyword)){
				nameValuePairs.add(new BasicNameValuePair("k", keyword));
			}
			if (sort != null) {
				nameValuePairs.add(new BasicNameValuePair("sort", sort));
			}
			// s and l are always present; for example, start 40 with length 20 sends s=40 and
			// l=20.
			nameValuePairs.add(new BasicNameValuePair("s", start + ""));
			nameValuePairs.add(new BasicNameValuePair("l", length + ""));
			nameValuePairs.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			 

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/det_exp", nameValuePairs,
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
