/*
 * Records a like on a photo by posting its id to /ws/like_photo and returns the response text, or
 * null if any exception is thrown.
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

public class LikePhotoWS {
	
	public String request(Context ctx, String photoId) {
		String str = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("photo_id", photoId));
			// The current user id is sent twice, once as adder_id and once as the log_ui key that
			// each of these requests carries; both values are read from AppConst.userState at the
			// moment of the call.
			params.add(new BasicNameValuePair("adder_id", ""+AppConst.userState.getUserId()));
			params.add(new BasicNameValuePair("log_ui", ""+AppConst.userState.getUserId()));
			str = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT + "/ws/like_photo",
					params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result stays null if building or posting the request threw.
		return str;
	}
}
