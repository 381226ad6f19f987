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

public class SearchBizProsWS {
	
	public String request(Context context, 
			String bizId, 
			String findDesc, 
			String loc, 
			String cats, 
			String tag, 
			String prices, 
			String sort, 
			long start, 
			int length) {
		String result = null;

		try {
			List<NameValuePair> arg = new ArrayList<NameValuePair>();
			// biz_id is always sent, even when null or empty, whereas each optional filter below
			// is skipped when LesDealer.isNullOrEmpty reports it has no text.
			arg.add(new BasicNameValuePair("biz_id", bizId));
			
			if (!LesDealer.isNullOrEmpty(findDesc)) {
				arg.add(new BasicNameValuePair("k", findDesc));
			}
			
			if (!LesDealer.isNullOrEmpty(loc)) {
				arg.add(new BasicNameValuePair("loc", loc));
			}
			
			if (!LesDealer.isNullOrEmpty(cats)) {
				arg.add(new BasicNameValuePair("cflt", cats));
			}
			
			if (!LesDealer.isNullOrEmpty(tag)) {
				arg.add(new BasicNameValuePair("tag", tag));
			}
			
			if (!LesDealer.isNullOrEmpty(prices)) {
				arg.add(new BasicNameValuePair("p", prices));
			}
			
			// An explicit sort wins; without one, a request that has categories but no find text
			// defaults to LesConst.RATNG_DESC, and any other request sends no sort at all. For
			// example, an empty sort, an empty findDesc and a set cats send the rating constant,
			// while an empty sort with findDesc set sends none.
			if (!LesDealer.isNullOrEmpty(sort)) {
				arg.add(new BasicNameValuePair("sort", sort + ""));

			} else if (LesDealer.isNullOrEmpty(findDesc) && !LesDealer.isNullOrEmpty(cats)) {
				arg.add(new BasicNameValuePair("sort", LesConst.RATNG_DESC));
			}
			
			arg.add(new BasicNameValuePair("s", start + ""));
			arg.add(new BasicNameValuePair("l", length + ""));
			arg.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = (new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/bpros").toString();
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
