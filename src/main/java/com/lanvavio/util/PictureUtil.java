package com.lanvavio.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Folder and file names for the pictures the app takes or saves.
 */
public class PictureUtil {

	/**
	 * The app's picture folder on external storage, created when missing.
	 */
	public static File getAlbumDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "tui/photo");
		dir.mkdirs();
		return dir;
	}

	/**
	 * A new file name (no folder) made from the current time.
	 */
	public static String createImageFile() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	public static void deleteTempFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}
}
