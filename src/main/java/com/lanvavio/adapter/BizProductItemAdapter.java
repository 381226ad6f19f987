/*
 * Builds one product row per delimited string by inflating biz_pro_thumb and filling it from the
 * fields id, name, rating, review count, price and photo path. The caller hands the strings and an
 * optional click listener to the constructor, then calls getViews for the finished rows. The photo
 * is loaded through the inherited loadZoomedImage, and getCount reports the array length, or 0 for
 * a null array.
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

public class BizProductItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] bizProArr;
	/**
	 * Pixel size passed as both width and height when each product photo is loaded.
	 */
	private final int PHOTO_WIDTH = 150;
	/**
	 * When true, the row built from the last string gets no background drawable.
	 */
	private boolean lastItemNoBorderBottom;

	public BizProductItemAdapter(Context c, View.OnClickListener clickListener,
			String[] bizProArr, boolean lastItemNoBorderBottom) {
		super();
		this.context = c;
		this.clickListener = clickListener;
		this.bizProArr = bizProArr;
		this.lastItemNoBorderBottom = lastItemNoBorderBottom;
	}


	public int getCount() {
		return (bizProArr != null) ? bizProArr.length : 0;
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
	 * Returns null, not an empty list, when the array is null or empty, so callers must check.
	 * Otherwise it returns one row per string, in array order. Each string must split into at
	 * least six fields, or the loop throws and no list is returned.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if (bizProArr != null && bizProArr.length > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < bizProArr.length; i++) {
				View bizProContainer = View.inflate(context,
						R.layout.biz_pro_thumb, null);

				// add click listener
				if (clickListener != null) {
					bizProContainer.setOnClickListener(clickListener);
				}
				// Only index length - 1 matches, so with a single string that one row is also the
				// one that loses its background.
				if (lastItemNoBorderBottom && i == (bizProArr.length - 1)) {
					bizProContainer.setBackgroundDrawable(null);
				}

				ImageView proPhotoView = (ImageView) bizProContainer
						.findViewById(R.id.proPhoto);
				TextView proNameView = (TextView) bizProContainer
						.findViewById(R.id.proName);
				ImageView proRatingView = (ImageView) bizProContainer
						.findViewById(R.id.proRating);
				// The rating image and review count are still filled in below, but they stay
				// hidden because their visibility is set to GONE here.
				proRatingView.setVisibility(View.GONE);
				TextView proReviewCountView = (TextView) bizProContainer
						.findViewById(R.id.proReviewCount);
				proReviewCountView.setVisibility(View.GONE);
				TextView proPriceView = (TextView) bizProContainer
						.findViewById(R.id.proPrice);

				// set data
				// id,pro,rate,rcount,price,photo
				String bizPro = bizProArr[i];
				// split treats VALUE_SP as a regular expression and drops trailing empty fields,
				// so a string whose photo path is empty yields only five fields.
				String[] bizProInfo = bizPro.split(LesConst.VALUE_SP);
				String bizProId = bizProInfo[0];
				String proName = LesDealer.decodeUTF8(bizProInfo[1]);
				// The tag joins id and decoded name with the same separator, so a click handler
				// can split the tag back into both values.
				bizProContainer.setTag(bizProId + LesConst.VALUE_SP + proName);
				proNameView.setText(proName);
				double proRating = LesDealer.toDoubleValue(bizProInfo[2]);
				int proReviewCount = LesDealer.toIntValue(bizProInfo[3]);
				String ratingImg = LesDealer.parseBigStarImg(proRating,
						proReviewCount);
				// getIdentifier returns 0 when no drawable has that name, and the check below then
				// leaves the rating view without an image.
				int resId = context.getResources().getIdentifier(ratingImg,
						"drawable", "com.lanvavio.tui");
				if (resId > 0) {
					Drawable ratingDrawable = context.getResources()
							.getDrawable(resId);
					proRatingView.setImageDrawable(ratingDrawable);
				}
				// The count is placed in front of the view's layout text, so 12 shows as 12
				// followed by that text.
				proReviewCountView.setText(proReviewCount
						+ proReviewCountView.getText().toString());
				String proPrice = bizProInfo[4];
				proPriceView.setText(proPriceView.getText() + proPrice);

				// Load photo
				String proPhoto = bizProInfo[5];
				proPhoto = LesConst.WEBSITE_ROOT + proPhoto;
				loadZoomedImage(proPhotoView, proPhoto, PHOTO_WIDTH,
						PHOTO_WIDTH);

				// Populate the views list
				views.add(bizProContainer);
			}
		}
		return views;
	}
}
