/*
 * Builds a query for /ws/tui/search from optional filters and a paging window. Each text filter is
 * added only when LesDealer.isNullOrEmpty returns false for it, so the list carries just the
 * filters the caller set, while s, l and log_ui are sent every time. The response string from
 * UrlLinker.doPost is returned, or null after any caught exception.
 */
package com.lanvavio.tui.webservice.endpoint;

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

public class SearchWS {

	public String request(Context context, String bizId, String findDesc,
			String loc, String cats, String tag, String prices,
			String rateOrDistSort, String inSeller, long sIdx, int length) {
		String responseXml = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (!LesDealer.isNullOrEmpty(bizId)) {
				NameValuePair biz = new BasicNameValuePair("biz_id", bizId);
				params.add(biz);
			}

			if (!LesDealer.isNullOrEmpty(findDesc)) {
				NameValuePair kwds = new BasicNameValuePair("k", findDesc);
				params.add(kwds);
			}

			if (!LesDealer.isNullOrEmpty(loc)) {
				NameValuePair location = new BasicNameValuePair("loc", loc);
				params.add(location);
			}

			if (!LesDealer.isNullOrEmpty(cats)) {
				NameValuePair categories = new BasicNameValuePair("cflt", cats);
				params.add(categories);
			}

			if (!LesDealer.isNullOrEmpty(tag)) {
				NameValuePair nvp = new BasicNameValuePair("tag", tag);
				params.add(nvp);
			}

			if (!LesDealer.isNullOrEmpty(prices)) {
				NameValuePair price = new BasicNameValuePair("p", prices);
				params.add(price);
			}

			// An explicit sort always takes priority. Without one, sort defaults to
			// LesConst.RATNG_DESC only when isNullOrEmpty holds for findDesc but not for cats. So
			// a category-only search gets that sort, and a search that has both keywords and a
			// category sends no sort at all.
			if (!LesDealer.isNullOrEmpty(rateOrDistSort)) {
				NameValuePair ser_sort = new BasicNameValuePair("sort", rateOrDistSort + "");
				params.add(ser_sort);
			} else {
				if (LesDealer.isNullOrEmpty(findDesc) && !LesDealer.isNullOrEmpty(cats)) {
					NameValuePair ser_sort = new BasicNameValuePair("sort", LesConst.RATNG_DESC);
					params.add(ser_sort);
				}
			}

			// Only null is tested here, not LesDealer.isNullOrEmpty, so an empty inSeller still
			// sends seller with an empty value.
			if (inSeller != null) {
				NameValuePair snvp = new BasicNameValuePair("seller", inSeller);
				params.add(snvp);
			}

			// s and l are sent even when zero, so sIdx 0 and length 20 give s=0 and l=20.
			NameValuePair startIdx = new BasicNameValuePair("s", sIdx + "");
			params.add(startIdx);
			NameValuePair reqSize = new BasicNameValuePair("l", length + "");
			params.add(reqSize);

			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

			responseXml = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/search", params, LesConst.UTF_8);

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
