/*
 * Requests one page of promotions from dis_by_interest, filtered by interest when one is given.
 * Returns the raw response, or null if any exception is thrown.
 */
package com.lanvavio.tui.webservice.endpoint;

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

/**
 * 按兴趣或默认搜索推广项
 * 
 */
public class DiscoverWS {

	public String request(Context context, String interest, long start, int length) {
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			// A null or empty interest leaves the parameter out, so the request carries only
			// paging and log_ui.
			if (!LesDealer.isNullOrEmpty(interest)) {
				paramList.add(new BasicNameValuePair("interest", interest));
			}
			// s is the start and l the length, both sent as decimal text. For example, start 20
			// and length 10 send s=20 and l=10.
			paramList.add(new BasicNameValuePair("s", new StringBuilder()
					.append(start).toString()));
			paramList.add(new BasicNameValuePair("l", new StringBuilder()
					.append(length).toString()));
			paramList.add(new BasicNameValuePair("log_ui", new StringBuilder()
					.append(AppConst.userState.getUserId()).toString()));

			return UrlLinker.doPost(context,
					new StringBuilder().append(LesConst.WEB_SERVICE_ROOT)
							.append("/ws/tui/dis_by_interest").toString(), paramList,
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
