/*
 * Builds the tui list query from six optional filters plus paging, the app source constant and the
 * current user id. It then posts the query to /ws/tui/tui_list under WEB_SERVICE_ROOT via
 * UrlLinker.doPost and returns that String. Any exception is printed and turns into null.
 */
package com.lanvavio.tui.webservice.endpoint.tui;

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

public class SearchTuiWS {

	public String request(Context context, String keyword, String exp,
			String act, String tag, String tuiIdNew, String type, int start,
			int length) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Each optional filter below is added only when non-null; the order here only sets the
			// order of pairs in the list.
			if(tag != null){
				
				nameValuePairs.add(new BasicNameValuePair("tag", tag));
			}
			
			if(keyword != null){
				nameValuePairs.add(new BasicNameValuePair("k", keyword));
			}
			
			if (exp != null) {
				nameValuePairs.add(new BasicNameValuePair("exp", exp));
			}

			if (act != null) {
				nameValuePairs.add(new BasicNameValuePair("act", act));
			}

			if (tuiIdNew != null) {
				// tuiIdNew is sent under the key from LesConst.DATA_INSERTED.
				nameValuePairs.add(new BasicNameValuePair(LesConst.DATA_INSERTED, tuiIdNew));
			}
			
			if (type != null) {
				nameValuePairs.add(new BasicNameValuePair("type", type));
			}
			
			// Paging always goes as decimal text; for example, start 10 with length 10 gives s=10
			// and l=10.
			nameValuePairs.add(new BasicNameValuePair("s", start + ""));
			nameValuePairs.add(new BasicNameValuePair("l", length + ""));
			nameValuePairs
					.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
			nameValuePairs.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + "")); 

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/tui/tui_list", nameValuePairs, LesConst.UTF_8);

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
