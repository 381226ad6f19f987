package com.lanvavio.tui.webservice.endpoint.biz;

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

public class SearchBizsWS {
	
	public String request(Context context, String keyword, String categories, String sort, String seller, long start, int length) {
		String result = null;

		try {
			List<NameValuePair> arg = new ArrayList<NameValuePair>();
			
			// The keyword is skipped when null or empty, but categories, sort and seller are
			// skipped only when null, so an empty string for them is still posted as an empty
			// field.
			if (!LesDealer.isNullOrEmpty(keyword)) {
				arg.add(new BasicNameValuePair("keyword", keyword));
			}
			
			if (categories != null) {
				arg.add(new BasicNameValuePair("categories", categories));
			}
			
			if (sort != null) {
				arg.add(new BasicNameValuePair("sort", sort));
			}
			
			if (seller != null) {
				arg.add(new BasicNameValuePair("seller", seller));
			}
			
			// start is a long and length an int; both go as decimal text, so 0 and 25 send s=0 and
			// l=25.
			arg.add(new BasicNameValuePair("s", start + ""));
			arg.add(new BasicNameValuePair("l", length + ""));
			arg.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = (new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/tui/blst_biz").toString();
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
