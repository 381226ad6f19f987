/*
 * Posts a vote on one review to the vote_review endpoint and returns the raw reply text, or null
 * when building or sending the request throws.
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

/**
 * API for voting good/bad (useful) for review
 * 
 */
public class VoteReviewWS {
	
	public String request(Context context, long reviewId, String voteType) {
		String result = null;

		try {
			// The form carries three fields: the review id as decimal text (42 becomes "42"), the
			// vote type unchanged, and the current user's id read from the shared
			// AppConst.userState at call time.
			List<NameValuePair> arg = new ArrayList<NameValuePair>();
			arg.add(new BasicNameValuePair("r_id", reviewId + ""));
			arg.add(new BasicNameValuePair("vt", voteType));
			arg.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = (new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/vote_review").toString();
			result = UrlLinker.doPost(context, url, arg, LesConst.UTF_8);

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
