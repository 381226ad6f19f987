package com.lanvavio.tui.webservice.endpoint.activity;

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

public class ShowActivitiesWS {
	
	public String request(Context context, String keyword, String sort, int start, int length) {
		String result = null;

		try {
			List<NameValuePair> arg = new ArrayList<NameValuePair>();
			// Keyword and sort are left out only when null; an empty string is still posted,
			// unlike the null-or-empty checks used by the search calls that rely on LesDealer.
			if (keyword != null) {
				arg.add(new BasicNameValuePair("keyword", keyword));
			}
			if (sort != null) {
				arg.add(new BasicNameValuePair("sort", sort));
			}
			// start and length are sent as decimal text, so 20 and 10 give s=20 and l=10.
			arg.add(new BasicNameValuePair("s", start + ""));
			arg.add(new BasicNameValuePair("l", length + ""));
			arg.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = (new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/tui/alst_act").toString();
			result = UrlLinker.doPost(context, url, arg, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
