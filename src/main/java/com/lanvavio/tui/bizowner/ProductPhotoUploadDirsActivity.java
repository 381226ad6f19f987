/*
 * Folder picker for product photos; a tapped folder opens ProductPhotoUploadDirPhotosActivity
 * instead.
 */
package com.lanvavio.tui.bizowner;

import com.lanvavio.tui.PhotoUploadDirsActivity;

public class ProductPhotoUploadDirsActivity extends PhotoUploadDirsActivity {
	@Override
	protected Class<?> getDirPhotosActivity() {
		return ProductPhotoUploadDirPhotosActivity.class;
	}
}
