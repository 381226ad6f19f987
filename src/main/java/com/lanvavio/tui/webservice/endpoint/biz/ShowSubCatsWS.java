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
 * Requests the subcategories of parentId; a null parentId leaves cat_id out and asks for the top
 * level. Returns the response text, or null on any exception.
 */
public class ShowSubCatsWS {
	public String request(Context context, String parentId, int start, int length) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (parentId != null) {
				params.add(new BasicNameValuePair("cat_id", parentId));
			}
			params.add(new BasicNameValuePair("s", start + ""));
			params.add(new BasicNameValuePair("l", length + ""));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/l_subcats";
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
