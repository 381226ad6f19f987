/*
 * Retrieves one page of a product's photos from /ws/pro_photos, sending the product id, a photo
 * id, an optional photo type and start and length paging values together with the current user id.
 * The response text is returned, or null if any exception is thrown.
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

public class ShowProductPhotosWS {

	public String request(Context ctx, long proId,long photoId,String photoType,
			int start, int length) {
		String str = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pro_id", proId+""));
			params.add(new BasicNameValuePair("photo_id", photoId+""));
			// start and length are sent under s and l as given, so start 20 and length 10 send
			// s=20 and l=10; neither value is bounds-checked.
			params.add(new BasicNameValuePair("s", start + ""));
			params.add(new BasicNameValuePair("l", length + ""));
			// A null photoType leaves the t key out entirely instead of sending it.
			if(photoType != null){
				params.add(new BasicNameValuePair("t",photoType));
			}
			params.add(new BasicNameValuePair("log_ui",
					AppConst.userState.getUserId() + ""));
			str = UrlLinker.doPost(ctx, LesConst.WEB_SERVICE_ROOT
					+ "/ws/pro_photos", params, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
}
