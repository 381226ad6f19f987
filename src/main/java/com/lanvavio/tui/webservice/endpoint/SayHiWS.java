/*
 * Sends a greeting through /ws/tui/say_hi, with the greeting type as hi_t, its words as hi_w and
 * the AppConst.userState id as log_ui. It returns the string from UrlLinker.doPost, and any
 * exception is printed and yields null.
 */
package com.lanvavio.tui.webservice.endpoint;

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

public class SayHiWS {

	public String request(Context context, String hiType, String hiWords) {
		String responseXml = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Both hi_t and hi_w are added even when null or empty, because nothing here checks
			// them before sending.
			NameValuePair hiTypeNvp = new BasicNameValuePair("hi_t", hiType);
			params.add(hiTypeNvp);

			NameValuePair hiWordsNvp = new BasicNameValuePair("hi_w", hiWords);
			params.add(hiWordsNvp);

			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			responseXml = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/say_hi", params, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseXml;
	}
}
