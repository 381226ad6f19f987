/*
 * Posts a location, an optional category filter and a paging window to the browse endpoint and
 * returns the raw response body as a string. Every exception is printed and swallowed, so callers
 * must treat a null result as failure.
 */
package com.lanvavio.tui.webservice.endpoint;

import android.content.Context;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class BrowseByWS {

	public String request(Context context,String ps,String cats,int start,int length){
		String json = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("loc", ps));
			// The cat parameter is sent only when LesDealer.isNullOrEmpty rejects cats; otherwise
			// the request carries no category filter.
			if(!LesDealer.isNullOrEmpty(cats)){
				params.add(new BasicNameValuePair("cat", cats));
			}
			// Offset and count go as decimal strings, e.g. start 20 and length 10 become s=20 and
			// l=10.
			params.add(new BasicNameValuePair("s", start+""));
			params.add(new BasicNameValuePair("l", length+""));
			String url = LesConst.WEB_SERVICE_ROOT+"/isp/browse_by";
			json = UrlLinker.doPost(context,url, params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return json;
	}
}
