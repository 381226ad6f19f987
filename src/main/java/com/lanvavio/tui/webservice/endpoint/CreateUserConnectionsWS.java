/*
 * Posts the two connection strings to the cuconns service as UTF-8 form data and returns the raw
 * response, or null if any exception is thrown. Here a null userId is left out rather than
 * replaced by the logged-in id.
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
 * 为用户创建人脉圈及人脉圈中的联系人
 * 
 */
public class CreateUserConnectionsWS {

	/**
	 * @param userId
	 *            用户ID，可选参数
	 * @param userConns
	 *            用户(与)人脉圈(和)联系人连接字符串
	 * @param circleConns
	 *            人脉圈(与)联系人连接字符串
	 */
	public String request(Context context, String userId, String userConns,
			String circleConns) {
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			if (null != userId) {
				paramList.add(new BasicNameValuePair("uid", userId));
			}
			paramList.add(new BasicNameValuePair("ucs", userConns));
			paramList.add(new BasicNameValuePair("ccs", circleConns));
			// log_ui is added on every call, so the request carries the logged-in user's id
			// whether or not uid was sent.
			paramList.add(new BasicNameValuePair("log_ui", new StringBuilder()
					.append(AppConst.userState.getUserId()).toString()));

			return UrlLinker.doPost(context,
					new StringBuilder().append(LesConst.WEB_SERVICE_ROOT)
							.append("/ws/tui/cuconns").toString(), paramList,
					LesConst.UTF_8);
		} catch (IOException e) {
			// Every catch only prints the trace, so each failure ends in the null return below.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
