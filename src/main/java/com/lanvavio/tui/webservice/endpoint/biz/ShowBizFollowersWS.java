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

public class ShowBizFollowersWS {

	public String request(Context context, long bizId, int start, int length) {
		String result = null;

		try {
			List<NameValuePair> arg = new ArrayList<NameValuePair>();
			arg.add(new BasicNameValuePair("biz_id", bizId + ""));
			// Paging is carried by s and l, taken from start and length without bounds checks, so
			// a zero or negative length is posted as is.
			arg.add(new BasicNameValuePair("s", start + ""));
			arg.add(new BasicNameValuePair("l", length + ""));
			arg.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			String url = (new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT))).append("/ws/bfollowers").toString();
			result = UrlLinker.doPost(context, url, arg, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Callers must handle a null result, which is what any caught exception leaves behind.
		return result;
	}
}
