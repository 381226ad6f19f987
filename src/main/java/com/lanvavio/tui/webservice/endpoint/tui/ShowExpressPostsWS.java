/*
 * Queries the exp_posts web service for a page of posts, optionally narrowed by exp id, keyword
 * and sort, and returns the raw response text or null on failure. Each optional field joins the
 * POST form only when present, before the paging window and user id.
 */
package com.lanvavio.tui.webservice.endpoint.tui;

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

public class ShowExpressPostsWS {
	public String request(Context context, String expId, String tuiIdNew, 
			String keyword, String sort, int start, int length) {
		try {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (expId != null)
				params.add(new BasicNameValuePair("exp_id", expId));
			// tuiIdNew goes under the key held in LesConst.DATA_INSERTED rather than a literal
			// name.
			if (tuiIdNew != null)
				params.add(new BasicNameValuePair(LesConst.DATA_INSERTED, tuiIdNew));
			// The keyword alone uses the LesDealer.isNullOrEmpty test, while exp_id and sort are
			// checked only for null, so an empty sort string is still sent as sort=.
			if (!LesDealer.isNullOrEmpty(keyword))
				params.add(new BasicNameValuePair("k", keyword));
			if (sort != null)
				params.add(new BasicNameValuePair("sort", sort));
			params.add(new BasicNameValuePair("s", start+""));
			params.add(new BasicNameValuePair("l", length+""));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId()+""));
			
			return UrlLinker.doPost(
					context,
					LesConst.WEB_SERVICE_ROOT + "/ws/tui/exp_posts",
					params, LesConst.UTF_8);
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
