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

public class ShowBizPhotosWS {
	
	public String request(Context context, long bizId, long photoId, String photoType, int start, int length) {
		String result = null;

		try {
			List<NameValuePair> arg = new ArrayList<NameValuePair>();
			arg.add(new BasicNameValuePair("biz_id", bizId + ""));
			// photo_id is always sent alongside biz_id, even when it is zero, since a long
			// parameter has no absent value here.
			arg.add(new BasicNameValuePair("photo_id", photoId + ""));
			arg.add(new BasicNameValuePair("s", start + ""));
			arg.add(new BasicNameValuePair("l", length + ""));
			
			// The t field is added only when photoType is non-null and lands after the paging
			// fields; an empty string is still sent.
			if (photoType != null) {
				arg.add(new BasicNameValuePair("t", photoType));
			}
			
			arg.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = (new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/bphotos").toString();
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
