/*
 * Stores strings in one private SharedPreferences file through a lazily created singleton. put
 * keeps a most-recent-first list per key, joined by OBJECT_SP, while update simply overwrites the
 * value.
 */
package com.lanvavio.state;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;

public class CookieMan {

	private static CookieMan cookieMan = null;
	private String PREFS_NAME = "www.prefs.example";

	private CookieMan() {
	}

	public static synchronized CookieMan getInstance() {
		if (cookieMan == null) {
			cookieMan = new CookieMan();
		}
		return cookieMan;
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String get(Context context, String key) {
		SharedPreferences settings;
		String value = null;
		settings = context.getSharedPreferences(PREFS_NAME,
				Activity.MODE_PRIVATE);
		if (settings.contains(key)) {
			value = settings.getString(key, null);
		}
		return value;
	}

	/**
	 * Moves value to the front: stored a, separator, b plus value b gives b, separator, a. At most
	 * TOP_100 old entries are scanned, so the list holds up to TOP_100 plus one.
	 */
	public synchronized void put(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
		if (settings.contains(key)) {
			String valueExists = settings.getString(key, value);
			StringBuffer newCookieValue = new StringBuffer(value);
			if (!LesDealer.isNullOrEmpty(valueExists)) {
				String[] cvArr = valueExists.split(LesConst.OBJECT_SP);
				for (int j = 0; j < cvArr.length && j < LesConst.TOP_100; j++) {
					String cv = cvArr[j];
					if (!cv.equals(value)) {
						newCookieValue.append(LesConst.OBJECT_SP).append(cv);
					}
				}
			}
			editor.putString(key, newCookieValue.toString());
			// commit writes synchronously; its boolean result is not checked.
			editor.commit();
		} else {
			editor.putString(key, value);
			editor.commit();
		}
	}

	public synchronized void update(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

}
