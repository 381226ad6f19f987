/*
 * Requests one page of subcategories under a parent category from /ws/l_subcats. The parent id is
 * sent as cat_id and the page as start index s and count l, each as decimal text, followed by
 * log_ui. The string from UrlLinker.doPost is returned, or null after any caught exception.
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

public class ShowSubCatsWS {

	public String request(Context context, long parentCatTagId, int sIdx,
			int reqCount) {
		String responseXml = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// For example, parentCatTagId 7, sIdx 0 and reqCount 15 send cat_id=7, s=0 and l=15.
			NameValuePair parentTagId = new BasicNameValuePair("cat_id", parentCatTagId + "");
			params.add(parentTagId);
			NameValuePair startIdx = new BasicNameValuePair("s", sIdx + "");
			params.add(startIdx);
			NameValuePair reqSize = new BasicNameValuePair("l", reqCount + "");
			params.add(reqSize);

			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			responseXml = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/l_subcats", params, LesConst.UTF_8);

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
