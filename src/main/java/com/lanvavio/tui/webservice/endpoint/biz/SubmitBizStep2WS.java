/*
 * Sends the second stage of the business form: the province, city and county values, the location
 * text and the nearby text. The stage is keyed by the same biz_id that the first step uses.
 */
package com.lanvavio.tui.webservice.endpoint.biz;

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
 * Posts step two of a business submission: region ids, address and nearby places. Returns the
 * response text, or null on any exception.
 */
public class SubmitBizStep2WS {
	public String request(Context context, String bizId, String bizProv, String bizCity, String bizCounty, String bizLoc, String bizNear) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Unlike the long id in ShowBizWS and DeleteBizWS, this bizId is already a String and
			// goes out with no conversion.
			params.add(new BasicNameValuePair("biz_id", bizId));
			params.add(new BasicNameValuePair("biz_prov", bizProv));
			params.add(new BasicNameValuePair("biz_city", bizCity));
			params.add(new BasicNameValuePair("biz_county", bizCounty));
			params.add(new BasicNameValuePair("biz_loc", bizLoc));
			params.add(new BasicNameValuePair("biz_near", bizNear));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/b_biz_step2";
			return UrlLinker.doPost(context, url, params, LesConst.UTF_8);
		} catch (IOException e) {
			// Each of the three catches prints the trace and leaves the try, so any failure in
			// building the list or in doPost ends at the null return below.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
