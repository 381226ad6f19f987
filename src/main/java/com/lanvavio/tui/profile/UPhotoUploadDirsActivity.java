/*
 * Folder picker for the user's own photos; it opens UPhotoUploadDirPhotosActivity.
 */
package com.lanvavio.tui.profile;

import com.lanvavio.tui.PhotoUploadDirsActivity;

public class UPhotoUploadDirsActivity extends PhotoUploadDirsActivity {
	@Override
	protected Class<?> getDirPhotosActivity() {
		return UPhotoUploadDirPhotosActivity.class;
	}
}
