/*
 * Requests one page of the verify list from /ws/tui/verify_list, sending start index s and page
 * size l as decimal text plus the AppConst.userState id as log_ui. It returns the string from
 * UrlLinker.doPost, or null once any exception is caught and printed.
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

public class VerifyListWS {

	public String request(Context context, long sIdx, int length) {
		String responseXml = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// For example, sIdx 40 and length 20 send s=40 and l=20, and negative values are sent
			// as given.
			NameValuePair startIdx = new BasicNameValuePair("s", sIdx + "");
			params.add(startIdx);
			NameValuePair reqSize = new BasicNameValuePair("l", length + "");
			params.add(reqSize);

			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			responseXml = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/verify_list", params, LesConst.UTF_8);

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
