/*
 * Posts a product id with the current user id to /ws/tedit_ppro in UTF-8 and returns the response
 * text. Any exception is printed and turns the result into null, and unlike the checkout calls no
 * session id is sent.
 */
package com.lanvavio.tui.webservice.endpoint.product;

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

public class EditProductPropertiesWS {

	public String request(Context ctx, String proId) {
		String str = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// proId is already text and is passed as given, with no conversion or check.
			params.add(new BasicNameValuePair("pro_id",proId));
			params.add(new BasicNameValuePair("log_ui", ""+AppConst.userState.getUserId()));
			str = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/tedit_ppro", params,
					LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Callers must check for null before parsing the result.
		return str;
	}
	
}
