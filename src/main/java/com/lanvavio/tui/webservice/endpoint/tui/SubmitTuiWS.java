/*
 * Submits a new tui to the submit_tui web service and returns the raw response text, or null on
 * failure. The biz_id, type, web video and prices fields are added only under their conditions,
 * while title, tags, text, visible and act_info are always posted, followed by app and log_ui.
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

public class SubmitTuiWS {
	public String request(Context context, 
			String bizId, String type, 
			String title, String tags, String tuiText, String headWebVideos, 
			String tailWebVideos, String visible, String actInfo, String prices) {
		try {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (bizId != null)
				params.add(new BasicNameValuePair("biz_id", bizId));
			if (type != null)
				params.add(new BasicNameValuePair("type", type));
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("tags", tags));
			params.add(new BasicNameValuePair("tui", tuiText));
			// headWebVideos and tailWebVideos must not be null: toString() on null throws inside
			// the try, the generic catch prints it, and the method returns null without posting.
			// An empty string just skips the field.
			if(!headWebVideos.toString().equals(""))
				params.add(new BasicNameValuePair("head_videos", headWebVideos));
			if(!tailWebVideos.toString().equals(""))
				params.add(new BasicNameValuePair("tail_videos", tailWebVideos));
			params.add(new BasicNameValuePair("visible",visible));
			params.add(new BasicNameValuePair("act_info",actInfo));
			// prices are not sent for type "3"
			if (!LesDealer.isNullOrEmpty(prices) && !"3".equals(type)) {
				params.add(new BasicNameValuePair("prices", prices));
			}
			params.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId()+""));
			
			return UrlLinker.doPost(
					context,
					LesConst.WEB_SERVICE_ROOT + "/ws/tui/submit_tui",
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
