package com.lanvavio.util;

import android.content.Context;
import android.widget.GridView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.state.BizEditState;

import java.util.List;

/**
 * Picks photos for the business being edited.
 */
public class BizPhotoChildAdapter extends ChildAdapter {

	public BizPhotoChildAdapter(Context context, List<String> list, GridView gridView) {
		super(context, list, gridView);
	}

	@Override
	protected int getRoom() {
		return BizEditState.MAX_PHOTO_COUNT - AppConst.bizEditState.getPhotos().size();
	}
}
