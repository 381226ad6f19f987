/*
 * Album photo picker whose room for more picks is the album's maximum minus the photos already
 * held in AddUserPhotoActivity's static list.
 */
package com.lanvavio.util;

import android.content.Context;
import android.widget.GridView;

import com.lanvavio.tui.profile.AddUserPhotoActivity;

import java.util.List;

/**
 * Picks photos for the user's own album.
 */
public class UserPhotoChildAdapter extends ChildAdapter {

	public UserPhotoChildAdapter(Context context, List<String> list, GridView gridView) {
		super(context, list, gridView);
	}

	@Override
	protected int getRoom() {
		// For example, a maximum of 9 with 4 photos held leaves room for 5.
		return AddUserPhotoActivity.MAX_PHOTO_COUNT - AddUserPhotoActivity.userPhotos.size();
	}
}
