/*
 * Posts a skill for a user to the plus_skill service as UTF-8 form data and returns the raw
 * response string, or null if any exception is thrown. A null userId falls back to the logged-in
 * user's id from AppConst.userState.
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
 * 为指定(或当前登录)用户添加或更新其技能信息
 * 
 */
public class AddSkillWS {

	public String request(Context context, String userId, String skill,
			int update) {
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			if (null != userId) {
				paramList.add(new BasicNameValuePair("user_id", userId));
			} else {
				paramList
						.add(new BasicNameValuePair("user_id", new StringBuilder()
								.append(AppConst.userState.getUserId())
								.toString()));
			}
			paramList.add(new BasicNameValuePair("skill", skill));
			// The update flag goes out as decimal text and is passed on unchanged.
			paramList.add(new BasicNameValuePair("update", new StringBuilder()
					.append(update).toString()));

			return UrlLinker
					.doPost(context,
							new StringBuilder()
									.append(LesConst.WEB_SERVICE_ROOT)
									.append("/ws/tui/plus_skill").toString(),
							paramList, LesConst.UTF_8);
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
