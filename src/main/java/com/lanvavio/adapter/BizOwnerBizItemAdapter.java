/*
 * Works as a view factory that builds one row per business record for the owner's list, showing
 * photo, name, rating image, review count and category. Each entry is parsed in its own try, so a
 * bad entry is printed and skipped and the returned list may be shorter than the input. The list
 * is null for a null or empty array. getView returns null, so rows come only from getViews.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;

public class BizOwnerBizItemAdapter extends ImageLoader {
	/**
	 * Pixel size used as both width and height for the business photo.
	 */
	private final int PHOTO_WIDTH = 100;
	private Context context;
	private View.OnClickListener clickListener;
	private String[] bizItemArr;

	public BizOwnerBizItemAdapter(Context c, View.OnClickListener clickListener, String[] bizItemArr) {
		this.context = c;
		this.clickListener = clickListener;
		this.bizItemArr = bizItemArr;
	}

	@Override
	public int getCount() {
		return bizItemArr != null ? bizItemArr.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return null;
	}

	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if (bizItemArr != null && bizItemArr.length > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < bizItemArr.length; i++) {
				try {
					View bizItemContainer = View.inflate(context, R.layout.biz_owner_biz, null);
					if (clickListener != null) {
						bizItemContainer.setOnClickListener(clickListener);
					}
					ImageView bizPhotoView = (ImageView) bizItemContainer.findViewById(R.id.bizPhoto);
					TextView bizNameView = (TextView) bizItemContainer.findViewById(R.id.bizName);
					ImageView bizRatingView = (ImageView) bizItemContainer.findViewById(R.id.bizRating);
					TextView bizReviewCountView = (TextView) bizItemContainer.findViewById(R.id.bizReviewCount);
					TextView bizCatView = (TextView) bizItemContainer.findViewById(R.id.bizCat);

					String bizItem = bizItemArr[i];

					// Field order after splitting by VALUE_SP: 0 id, 1 name, 2 rating, 3 review
					// count, 4 photo path, 5 category. An entry with fewer than six fields throws
					// before views.add and is left out.
					String[] bizItemInfo = bizItem.split(LesConst.VALUE_SP);
					String bizId = bizItemInfo[0];
					String bizName = LesDealer.decodeUTF8(bizItemInfo[1]);
					// The row is tagged with the business id so the click listener can tell which
					// business was chosen.
					bizItemContainer.setTag(bizId);
					bizNameView.setText(bizName);

					double bizRating = LesDealer.toDoubleValue(bizItemInfo[2]);
					int bizReviewCount = LesDealer.toIntValue(bizItemInfo[3]);
					String ratingImg = LesDealer.parseBigStarImg(bizRating, bizReviewCount);
					// getIdentifier returns 0 for an unknown drawable name, and then the layout's
					// own rating image stays.
					int resId = context.getResources().getIdentifier(ratingImg, "drawable", "com.lanvavio.tui");
					if (resId > 0) {
						Drawable ratingDrawable = context.getResources().getDrawable(resId);
						bizRatingView.setImageDrawable(ratingDrawable);
					}
					// The count goes before the label text already in the layout, for example 12
					// and text T give "12T".
					bizReviewCountView.setText(bizReviewCount + bizReviewCountView.getText().toString());

					String bizPhoto = bizItemInfo[4];
					bizPhoto = LesConst.WEBSITE_ROOT + bizPhoto;
					loadZoomedImage(bizPhotoView, bizPhoto, PHOTO_WIDTH, PHOTO_WIDTH);

					String bizCat = LesDealer.decodeUTF8(bizItemInfo[5]);
					// The category is appended after the layout's label text, the reverse of the
					// review count, which is prepended.
					bizCatView.setText(bizCatView.getText() + bizCat);

					views.add(bizItemContainer);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return views;
		}
		return views;
	}
}
