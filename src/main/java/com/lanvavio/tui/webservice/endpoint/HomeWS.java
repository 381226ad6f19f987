/*
 * Fetches home data from /ws/tui/home, sending resultSize as the l parameter with the fixed type
 * tuis and the AppConst.userState id as log_ui. It returns the string from UrlLinker.doPost, or
 * null if any exception was caught and printed.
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

public class HomeWS {

	public String request(Context context, int resultSize) {
		String responseXml = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The type value is the literal tuis, so callers cannot request any other type through
			// this method.
			NameValuePair viewType = new BasicNameValuePair("type", "tuis");
			params.add(viewType);
			NameValuePair reqSize = new BasicNameValuePair("l", resultSize + "");
			params.add(reqSize);

			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			responseXml = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/home", params, LesConst.UTF_8);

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
