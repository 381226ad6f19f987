/*
 * Requests one page of neighbors for a city and county from /ws/cc_neighbors. The page is given by
 * a start index s and a size l, both sent as decimal text beside city_id, county_id and the
 * AppConst.userState id as log_ui. The string from UrlLinker.doPost is returned, or null after any
 * caught exception.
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

public class GlobalNeighborsWS {

	public String request(Context context, String cityId, String countyId, long sIdx, int length) {
		String responseXml = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair cityNvp = new BasicNameValuePair("city_id", cityId);
			params.add(cityNvp);
			NameValuePair countyNvp = new BasicNameValuePair("county_id", countyId);
			params.add(countyNvp);
			// For example, sIdx 20 and length 10 send s=20 and l=10, while cityId and countyId are
			// passed as given, null included.
			NameValuePair startIdx = new BasicNameValuePair("s", sIdx + "");
			params.add(startIdx);
			NameValuePair reqSize = new BasicNameValuePair("l", length + "");
			params.add(reqSize);

			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			responseXml = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/cc_neighbors", params, LesConst.UTF_8);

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
