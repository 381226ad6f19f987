/*
 * Sends edits to an existing tui through the udp_tui web service and returns the raw response
 * text, or null on failure. Only tui_id and log_ui are posted on every call; each other field
 * joins the form only when LesDealer.isNullOrEmpty is false for its value, so one call can change
 * just the text, the photos or a single video list.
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

public class UpdateTuiWS {
	public String request(Context context, 
			String tuiId, String detail, 
			String tuiPhotos, int headPhotoSize, 
			String headAppVideos, String tailAppVideos, 
			String headWebVideos, String tailWebVideos) {
		try {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tui_id", tuiId));
			if (!LesDealer.isNullOrEmpty(detail))
				params.add(new BasicNameValuePair("tui",detail));
			// h_s is tied to the photo list: it is sent only together with tui_photos, so
			// headPhotoSize is dropped whenever isNullOrEmpty(tuiPhotos) is true.
			if (!LesDealer.isNullOrEmpty(tuiPhotos)) {
				params.add(new BasicNameValuePair("tui_photos", tuiPhotos));
				params.add(new BasicNameValuePair("h_s", headPhotoSize+""));
			}
			// App videos use the head_avideos and tail_avideos keys and web videos use head_videos
			// and tail_videos, so each of the four lists can be updated independently in one call.
			if(!LesDealer.isNullOrEmpty(headAppVideos))
				params.add(new BasicNameValuePair("head_avideos", headAppVideos));
			if(!LesDealer.isNullOrEmpty(tailAppVideos))
				params.add(new BasicNameValuePair("tail_avideos", tailAppVideos));
			if(!LesDealer.isNullOrEmpty(headWebVideos))
				params.add(new BasicNameValuePair("head_videos", headWebVideos));
			if(!LesDealer.isNullOrEmpty(tailWebVideos))
				params.add(new BasicNameValuePair("tail_videos", tailWebVideos));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId()+""));
			
			return UrlLinker.doPost(
					context,
					LesConst.WEB_SERVICE_ROOT + "/ws/tui/udp_tui",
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
