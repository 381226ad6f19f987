package com.lanvavio.util;

import android.content.Context;
import android.widget.GridView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.state.ProductEditState;

import java.util.List;

/**
 * Picks photos for the product being edited: its own photos when plst is "pro", else its
 * description photos.
 */
public class ProductPhotoChildAdapter extends ChildAdapter {
	private String plst;

	public ProductPhotoChildAdapter(Context context, String plst, List<String> list, GridView gridView) {
		super(context, list, gridView);
		this.plst = plst;
	}

	@Override
	protected int getRoom() {
		List<String> photos = "pro".equals(plst) ? AppConst.proEditState.getProPhotos() : AppConst.proEditState.getDescPhotos();
		return ProductEditState.MAX_PHOTO_COUNT - photos.size();
	}
}
