/*
 * Sends userPhotos unchanged under user_photos, with the current user's id under log_ui, as a
 * UTF-8 form to /ws/upho_info_upd, and returns the reply text or null.
 */
package com.lanvavio.tui.webservice.endpoint.profile;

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
 * Attaches the uploaded photos (ids from /ws/upl_user_photos) to the current user. Returns the
 * response text, or null on any exception.
 */
public class UpdateUserPhotoInfoWS {
	public String request(Context context, String userPhotos) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// userPhotos goes out as one field, so any joining of several ids into one text must
			// already have been done by the caller.
			params.add(new BasicNameValuePair("user_photos", userPhotos));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = LesConst.WEB_SERVICE_ROOT + "/ws/upho_info_upd";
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
