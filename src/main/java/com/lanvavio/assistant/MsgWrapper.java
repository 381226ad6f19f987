package com.lanvavio.assistant;

import android.os.Bundle;
import android.os.Message;

import com.lanvavio.app.constant.LesConst;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Turns a server reply into a Message. The reply is one JSON object whose values are strings:
 * "what" is "1" (YES) or "0" (NO), every other member goes into the data Bundle under its own name.
 */
public class MsgWrapper {

	/**
	 * A null or unreadable reply leaves what = NO and an empty Bundle.
	 */
	public static void wrap(String reply, Message msg) {
		Bundle data = new Bundle();
		msg.what = LesConst.NO;
		try {
			JSONObject json = new JSONObject(reply);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if ("what".equals(key)) {
					msg.what = "1".equals(json.optString(key)) ? LesConst.YES : LesConst.NO;
				} else {
					data.putString(key, json.optString(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg.setData(data);
	}
}
