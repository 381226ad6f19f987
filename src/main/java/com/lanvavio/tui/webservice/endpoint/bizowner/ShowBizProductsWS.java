/*
 * Requests the list at /ws/bo_lstpro for the current user, sending only log_ui as the form body
 * and returning whatever string UrlLinker.doPost produces.
 */
package com.lanvavio.tui.webservice.endpoint.bizowner;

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

public class ShowBizProductsWS {

	/**
	 * The method takes no argument beyond the Context, so what it asks for depends solely on the
	 * user id taken from AppConst.userState.
	 */
	public String request(Context context) {
		String result = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // String.valueOf renders the id as text whatever its type. A null userState throws
            // here and ends up as a null result.
            nameValuePairs.add(new BasicNameValuePair("log_ui", (new StringBuilder(String.valueOf(AppConst.userState.getUserId()))).toString()));

			result = UrlLinker.doPost(
					context,
					(new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/bo_lstpro").toString(),
					nameValuePairs, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
