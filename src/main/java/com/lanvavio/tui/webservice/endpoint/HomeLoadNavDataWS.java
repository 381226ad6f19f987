/*
 * Posts a location and a category id to the category navigation endpoint, with the item limit
 * fixed to LesConst.TOP_3, and returns the raw response string. Failures are printed and yield
 * null.
 */
package com.lanvavio.tui.webservice.endpoint;

import android.content.Context;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class HomeLoadNavDataWS {
	
	public String request(Context context,String ps,String catId){
		String json = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("loc", ps));
			// Unlike the browse request's optional category, cat_id is always added, even when
			// catId is null or empty.
			params.add(new BasicNameValuePair("cat_id", catId));
			// Callers cannot change this limit, because it is not a method parameter.
			params.add(new BasicNameValuePair("l", LesConst.TOP_3+""));
			String url = LesConst.WEB_SERVICE_ROOT+"/isp/cat_nav_data";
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
