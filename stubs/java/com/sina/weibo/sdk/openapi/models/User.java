// Stand-in for the Weibo open API's user model: reads the name from a users/show JSON reply.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String name;

	public static User parse(String jsonString) {
		try {
			User user = new User();
			user.name = new JSONObject(jsonString).optString("name", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
