/*
 * Sends the first stage of a business form, with name, category, phone, hours and website, keyed
 * by bizId. Steps two and three post their id under the same biz_id key.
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
 * Posts step one of a business submission; a null bizId creates a new business. Returns the
 * response text, or null on any exception.
 */
public class SubmitBizStep1WS {
	public String request(Context context, String bizId, String bizName, String bizCat, String bizPhone, String bizHours, String bizWebsite) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// bizId is added whether or not it is null, unlike ShowSubCatsWS, which leaves out a
			// null id. This list therefore always holds seven pairs.
			params.add(new BasicNameValuePair("biz_id", bizId));
			params.add(new BasicNameValuePair("biz_name", bizName));
			params.add(new BasicNameValuePair("biz_cat", bizCat));
			params.add(new BasicNameValuePair("biz_phone", bizPhone));
			params.add(new BasicNameValuePair("biz_hours", bizHours));
			params.add(new BasicNameValuePair("biz_website", bizWebsite));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/b_biz_step1";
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
