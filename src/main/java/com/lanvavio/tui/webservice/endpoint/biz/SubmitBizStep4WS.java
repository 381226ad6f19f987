/*
 * Sends step four of a business submission to the web service. The business id, the photo string
 * and the logged-in user's id are posted as form parameters, and the server's raw reply text is
 * returned to the caller.
 */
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

public class SubmitBizStep4WS {
	public String request(Context context, String biz_id, String biz_photos) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			//请求参数
			params.add(new BasicNameValuePair("biz_id", biz_id));
			params.add(new BasicNameValuePair("biz_photos", biz_photos));
			//登录用户的id
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			// The endpoint path is appended to the shared WEB_SERVICE_ROOT, and the reply string
			// is returned without being parsed.
			String result = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/b_biz_step4",
					params, LesConst.UTF_8);
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is reached only after an exception has been caught and printed, so callers get null
		// in place of an exception.
		return null;
	}
}
