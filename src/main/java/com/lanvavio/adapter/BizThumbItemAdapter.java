/*
 * Builds business thumbnail rows from delimited strings by inflating biz_thumb. Each row is filled
 * from id, name, rating, review count, photo path and category, with extra fields ignored. The
 * caller passes the strings, an optional click listener and a flag for the last row, then calls
 * getViews. Each string is built inside its own try block, so a bad entry is logged and skipped
 * rather than ending the loop.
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

public class BizThumbItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] bizItemArr;
	/**
	 * Pixel size passed as both width and height for each business photo.
	 */
	private final int PHOTO_WIDTH = 60;
	/**
	 * When true, the row for the last array index gets no background drawable.
	 */
	private boolean lastItemNoBorderBottom;

	public BizThumbItemAdapter(Context c, View.OnClickListener clickListener,
			String[] bizItemArr, boolean lastItemNoBorderBottom) {
		super();
		this.context = c;
		this.clickListener = clickListener;
		this.bizItemArr = bizItemArr;
		this.lastItemNoBorderBottom = lastItemNoBorderBottom;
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
	 * Returns null for a null or empty array. A string with fewer than six fields throws inside
	 * the try block and is dropped. The returned list can then be shorter than the array, and the
	 * background rule for the last index may have applied to a row that was dropped.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if (bizItemArr != null && bizItemArr.length > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < bizItemArr.length; i++) {
				try {
					View bizItemContainer = View.inflate(context,
							R.layout.biz_thumb, null);

					// add click listener
					if (clickListener != null) {
						bizItemContainer.setOnClickListener(clickListener);
					}
					if (lastItemNoBorderBottom && i == (bizItemArr.length - 1)) {
						bizItemContainer.setBackgroundDrawable(null);
					}

					ImageView bizPhotoView = (ImageView) bizItemContainer
							.findViewById(R.id.bizPhoto);
					TextView bizNameView = (TextView) bizItemContainer
							.findViewById(R.id.bizName);
					ImageView bizRatingView = (ImageView) bizItemContainer
							.findViewById(R.id.bizRating);
					TextView bizReviewCountView = (TextView) bizItemContainer
							.findViewById(R.id.bizReviewCount);
					TextView bizCatView = (TextView) bizItemContainer
							.findViewById(R.id.bizCat);

					// set data
					// {id,biz,rate,rcount,photo,cat,...}
					String bizItem = bizItemArr[i];
					String[] bizItemInfo = bizItem.split(LesConst.VALUE_SP);
					String bizId = bizItemInfo[0];
					String bizName = LesDealer.decodeUTF8(bizItemInfo[1]);
					// The id and decoded name are joined with VALUE_SP so a click handler can
					// split the tag back into both values.
					bizItemContainer.setTag(bizId + LesConst.VALUE_SP + bizName);
					bizNameView.setText(bizName);
					double bizRating = LesDealer.toDoubleValue(bizItemInfo[2]);
					int bizReviewCount = LesDealer.toIntValue(bizItemInfo[3]);
					// Both rating and review count go into parseBigStarImg to name a drawable.
					// getIdentifier returns 0 when no such drawable exists, and the rating image
					// is then left unset.
					String ratingImg = LesDealer.parseBigStarImg(bizRating,
							bizReviewCount);
					int resId = context.getResources().getIdentifier(ratingImg,
							"drawable", "com.lanvavio.tui");
					if (resId > 0) {
						Drawable ratingDrawable = context.getResources()
								.getDrawable(resId);
						bizRatingView.setImageDrawable(ratingDrawable);
					}
					// The count goes in front of the layout text, so 7 shows as 7 followed by
					// whatever text the view already holds.
					bizReviewCountView.setText(bizReviewCount
							+ bizReviewCountView.getText().toString());

					// Load photo
					String bizPhoto = bizItemInfo[4];
					bizPhoto = LesConst.WEBSITE_ROOT + bizPhoto;
					loadZoomedImage(bizPhotoView, bizPhoto, PHOTO_WIDTH,
							PHOTO_WIDTH);

					String bizCat = LesDealer.decodeUTF8(bizItemInfo[5]);
					// The decoded category is added after the view's existing text.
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
