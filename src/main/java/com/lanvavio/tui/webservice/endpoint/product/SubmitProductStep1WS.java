/*
 * Sends the first step of a product submission to /ws/bo_pro_step1: business id, product id, name,
 * category, and price and market price each with its own unit, plus the current user id. All
 * values are strings passed as given and posted in UTF-8. The response text is returned, or null
 * if any exception is thrown.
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

public class SubmitProductStep1WS {
	
	public String request(Context ctx,String bizId,String proId,String proName,
			String proCat,String proPrice,String priceQunit,String proMarketPrice,String marketPriceQunit) {
		String str = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("biz_id", bizId));
			params.add(new BasicNameValuePair("pro_id", proId));
			params.add(new BasicNameValuePair("pro_name", proName));
			params.add(new BasicNameValuePair("pro_cat", proCat));
			params.add(new BasicNameValuePair("pro_price", proPrice));
			// Each price is followed by its unit, priceQunit going with pro_price as qunit1 and
			// marketPriceQunit with pro_m_price as qunit2, so swapped arguments would pair a price
			// with the wrong unit.
			params.add(new BasicNameValuePair("qunit1", priceQunit));
			params.add(new BasicNameValuePair("pro_m_price", proMarketPrice));
			params.add(new BasicNameValuePair("qunit2", marketPriceQunit));
			// No session id is sent, unlike the checkout requests; the user is named only through
			// log_ui.
			params.add(new BasicNameValuePair("log_ui", ""+AppConst.userState.getUserId()));
			str = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/bo_pro_step1",
					params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

}
