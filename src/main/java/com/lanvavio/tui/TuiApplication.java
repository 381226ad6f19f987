package com.lanvavio.tui;

import android.app.Application;

import com.lanvavio.assistant.LesDealer;

/**
 * Keeps the app's small files, the stored login among them, in its private folder, where other
 * apps cannot read them.
 */
public class TuiApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		LesDealer.setFilesDir(getFilesDir());
	}
}
