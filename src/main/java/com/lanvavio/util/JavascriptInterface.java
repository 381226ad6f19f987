package com.lanvavio.util;

import android.content.Context;
import android.content.Intent;

import com.lanvavio.tui.TuiPhotoGalleryActivity;

/**
 * Object a post's page calls (as "imagelistener") when one of its pictures is tapped; it opens
 * the post's photo gallery at that picture.
 */
public class JavascriptInterface {
	private Context context;
	private String tuiId;
	private String tuiDetail;

	public JavascriptInterface(Context context, String tuiId, String tuiDetail) {
		this.context = context;
		this.tuiId = tuiId;
		this.tuiDetail = tuiDetail;
	}

	/**
	 * img is the full URL of the tapped picture.
	 */
	@android.webkit.JavascriptInterface
	public void openImage(String img) {
		Intent intent = new Intent(context, TuiPhotoGalleryActivity.class);
		intent.putExtra("tui_id", tuiId);
		intent.putExtra("tui_detail", tuiDetail);
		intent.putExtra("image", img);
		context.startActivity(intent);
	}
}
