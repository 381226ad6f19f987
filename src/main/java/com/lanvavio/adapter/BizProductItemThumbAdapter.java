/*
 * Builds product thumbnail rows from delimited strings with the fields id, name, photo path and
 * price. It inflates the same biz_pro_thumb layout as the product list rows but fills in no
 * rating. The caller supplies the strings and an optional click listener, then calls getViews.
 * Each photo is loaded through the inherited loadZoomedImage.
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

public class BizProductItemThumbAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] bizProArr;
	/**
	 * Pixel size used for both dimensions of each loaded product photo.
	 */
	private final int PHOTO_WIDTH = 150;
	private boolean lastItemNoBorderBottom;

	public BizProductItemThumbAdapter(Context c,
			View.OnClickListener clickListener, String[] bizProArr,
			boolean lastItemNoBorderBottom) {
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
	 * Returns null for a null or empty array, otherwise one row per string in order. A string with
	 * fewer than four fields throws out of the loop, and no list comes back.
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
				// Only the final row loses its background drawable, and only when the constructor
				// flag is true.
				if (lastItemNoBorderBottom && i == (bizProArr.length - 1)) {
					bizProContainer.setBackgroundDrawable(null);
				}

				ImageView proPhotoView = (ImageView) bizProContainer
						.findViewById(R.id.proPhoto);
				TextView proNameView = (TextView) bizProContainer
						.findViewById(R.id.proName);
				ImageView proRatingView = (ImageView) bizProContainer
						.findViewById(R.id.proRating);
				// Rating and review-count views are hidden and never filled, because these strings
				// carry no rating fields.
				proRatingView.setVisibility(View.GONE);
				TextView proReviewCountView = (TextView) bizProContainer
						.findViewById(R.id.proReviewCount);
				proReviewCountView.setVisibility(View.GONE);
				TextView proPriceView = (TextView) bizProContainer
						.findViewById(R.id.proPrice);

				// set data
				// id,pro,photo,price
				String bizPro = bizProArr[i];
				// Field order here is id, name, photo, price, which differs from the six-field
				// product rows, so the indexes below must follow this order.
				String[] bizProInfo = bizPro.split(LesConst.VALUE_SP);
				String bizProId = bizProInfo[0];
				String proName = LesDealer.decodeUTF8(bizProInfo[1]);
				// The id and decoded name are joined with VALUE_SP so a click handler can split
				// the tag back into both values.
				bizProContainer.setTag(bizProId + LesConst.VALUE_SP + proName);
				proNameView.setText(proName);

				// Load photo
				String proPhoto = bizProInfo[2];
				proPhoto = LesConst.WEBSITE_ROOT + proPhoto;
				loadZoomedImage(proPhotoView, proPhoto, PHOTO_WIDTH,
						PHOTO_WIDTH);
				
				String proPrice = bizProInfo[3];
				// The price is added after the layout's existing price text.
				proPriceView.setText(proPriceView.getText() + proPrice);

				// Populate the views list
				views.add(bizProContainer);
			}
		}
		return views;
	}
}
