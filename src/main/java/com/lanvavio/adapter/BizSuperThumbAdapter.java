/*
 * Builds compact business rows from delimited strings by inflating biz_super_thumb. Each row is
 * filled with id, name, photo path and a category read from field 10. The caller supplies the
 * strings and an optional click listener, then calls getViews. Each string is handled in its own
 * try block, so a malformed one is logged and left out while the others still produce rows.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;

/**
 * The top level items
 */
public class BizSuperThumbAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] bizItemArr;
	/**
	 * Pixel size for both dimensions of each loaded business photo.
	 */
	private final int PHOTO_WIDTH = 60;

	public BizSuperThumbAdapter(Context c, View.OnClickListener clickListener,
			String[] bizItemArr) {
		super();
		this.context = c;
		this.clickListener = clickListener;
		this.bizItemArr = bizItemArr;
	}


	public int getCount() {
		return (bizItemArr != null) ? bizItemArr.length : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Returns null for a null or empty array. Otherwise the list may hold fewer rows than strings,
	 * because any string that throws is skipped after its stack trace is printed.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if (bizItemArr != null && bizItemArr.length > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < bizItemArr.length; i++) {
				try {
					View bizItemContainer = View.inflate(context,
							R.layout.biz_super_thumb, null);

					// add click listener
					if (clickListener != null) {
						bizItemContainer.setOnClickListener(clickListener);
					}

					ImageView bizPhotoView = (ImageView) bizItemContainer
							.findViewById(R.id.bizPhoto);
					TextView bizNameView = (TextView) bizItemContainer
							.findViewById(R.id.bizName);
					TextView bizCatView = (TextView) bizItemContainer
							.findViewById(R.id.bizCat);

					// set data
					String bizItem = bizItemArr[i];
					String[] bizItemInfo = bizItem.split(LesConst.VALUE_SP);
					String bizId = bizItemInfo[0];
					String bizName = LesDealer.decodeUTF8(bizItemInfo[1]);
					// Unlike the other thumb adapters, the tag here is only the business id,
					// without the name.
					bizItemContainer.setTag(bizId);
					bizNameView.setText(bizName);
					
					// Load photo
					String bizPhoto = bizItemInfo[2];
					bizPhoto = LesConst.WEBSITE_ROOT + bizPhoto;
					loadZoomedImage(bizPhotoView, bizPhoto, PHOTO_WIDTH,
							PHOTO_WIDTH);

					// Needs at least eleven fields. A shorter string throws here, after the photo
					// load has already started, and that row is not added.
					String bizCat = LesDealer.decodeUTF8(bizItemInfo[10]);
					// The category is added after the layout's existing category text.
					bizCatView.setText(bizCatView.getText() + bizCat);
					// populate the views list
					views.add(bizItemContainer);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return views;
	}
}
