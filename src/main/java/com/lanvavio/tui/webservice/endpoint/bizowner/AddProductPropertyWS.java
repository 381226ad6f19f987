/*
 * Adds one named property with a value to a product. It is the counterpart of
 * DelProductPropertyWS, which sends pro_id and name but no value.
 */
package com.lanvavio.tui.webservice.endpoint.bizowner;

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

/**
 * Adds a property to product proId. Returns the response text, or null on any exception.
 */
public class AddProductPropertyWS {
	public String request(Context context, String proId, String name, String value) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pro_id", proId));
			// name is also the only field DelProductPropertyWS sends to pick a property, so the
			// same text must be used in both calls.
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("value", value));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/tadd_ppro";
			return UrlLinker.doPost(context, url, params, LesConst.UTF_8);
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
