/*
 * Folder picker for business photos; a tapped folder opens BizPhotoUploadDirPhotosActivity.
 */
package com.lanvavio.tui.bizowner;

import com.lanvavio.tui.PhotoUploadDirsActivity;

public class BizPhotoUploadDirsActivity extends PhotoUploadDirsActivity {
	@Override
	protected Class<?> getDirPhotosActivity() {
		return BizPhotoUploadDirPhotosActivity.class;
	}
}
