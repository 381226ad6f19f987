/*
 * Works as a view factory that builds one row per business record string, showing name, rating
 * image, review count, photo, category, two location lines and phone, plus a delete button when
 * editable. Each entry is parsed inside its own try, so a malformed entry is printed and skipped
 * while the rest are still built. The returned list can therefore be shorter than the input array;
 * it is null when the input is null or empty. getView returns null, so callers use getViews.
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

public class BizListItemAdapter extends ImageLoader {
	private final int PHOTO_WIDTH = 60;
	private Context context;
	private View.OnClickListener clickListener;
	private String[] bizItemArr;
	/**
	 * When true, each row shows a delete button tagged with the business id.
	 */
	private boolean editable = false;

	public BizListItemAdapter(Context c, View.OnClickListener clickListener, String[] bizItemArr, boolean editable) {
		this.context = c;
		this.clickListener = clickListener;
		this.bizItemArr = bizItemArr;
		this.editable = editable;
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
					View bizItemContainer = View.inflate(context, R.layout.biz_list_item, null);
					// The row is only made clickable when a listener was given.
					if (clickListener != null) {
						bizItemContainer.setOnClickListener(clickListener);
					}
					ImageView bizPhotoView = (ImageView) bizItemContainer.findViewById(R.id.bizPhoto);
					TextView bizNameView = (TextView) bizItemContainer.findViewById(R.id.bizName);
					ImageView bizRatingView = (ImageView) bizItemContainer.findViewById(R.id.bizRating);
					TextView bizReviewCountView = (TextView) bizItemContainer.findViewById(R.id.bizReviewCount);
					TextView bizCatView = (TextView) bizItemContainer.findViewById(R.id.bizCat);
					TextView delBtnView = (TextView)bizItemContainer.findViewById(R.id.delBtn);
					TextView bizLoc1View = (TextView) bizItemContainer.findViewById(R.id.bizLoc1);
					TextView bizLoc2View = (TextView) bizItemContainer.findViewById(R.id.bizLoc2);
					TextView bizPhoneView = (TextView) bizItemContainer.findViewById(R.id.bizPhone);

					String bizItem = bizItemArr[i];

					// Field order after splitting by VALUE_SP: 0 id, 1 name, 2 rating, 3 review
					// count, 4 photo path, 5 category, 6 and 7 location lines, 8 phone. An entry
					// with fewer than nine fields throws before views.add, so that row is dropped.
					String[] bizItemInfo = bizItem.split(LesConst.VALUE_SP);
					String bizId = bizItemInfo[0];
					String bizName = LesDealer.decodeUTF8(bizItemInfo[1]);
					bizItemContainer.setTag(bizId);
					bizNameView.setText(bizName);
					
					if(editable){
						delBtnView.setVisibility(View.VISIBLE);
						// The delete button and the row carry the same id tag, so one listener has
						// to tell them apart by view id.
						delBtnView.setTag(bizId);
						delBtnView.setOnClickListener(clickListener);
					}

					double bizRating = LesDealer.toDoubleValue(bizItemInfo[2]);
					int bizReviewCount = LesDealer.toIntValue(bizItemInfo[3]);
					String ratingImg = LesDealer.parseBigStarImg(bizRating, bizReviewCount);
					// The rating image is looked up by name at run time; getIdentifier returns 0
					// when no such drawable exists, which keeps the layout's default image.
					int resId = context.getResources().getIdentifier(ratingImg, "drawable", "com.lanvavio.tui");
					if (resId > 0) {
						Drawable ratingDrawable = context.getResources().getDrawable(resId);
						bizRatingView.setImageDrawable(ratingDrawable);
					}
					// Prepends the count to the label text from the freshly inflated layout: a
					// count of 12 and a layout text T give "12T".
					bizReviewCountView.setText(bizReviewCount + bizReviewCountView.getText().toString());

					String bizPhoto = bizItemInfo[4];
					bizPhoto = LesConst.WEBSITE_ROOT + bizPhoto;
					loadZoomedImage(bizPhotoView, bizPhoto, PHOTO_WIDTH, PHOTO_WIDTH);

					String bizCat = LesDealer.decodeUTF8(bizItemInfo[5]);
					bizCatView.setText(bizCat);

					String bizLoc1 = LesDealer.decodeUTF8(bizItemInfo[6]).trim();
					bizLoc1View.setText(bizLoc1);

					String bizLoc2 = LesDealer.decodeUTF8(bizItemInfo[7]).trim();
					bizLoc2View.setText(bizLoc2);
					// An empty second location line or phone is hidden with GONE so it takes no
					// space; the first location line is always shown.
					if(LesDealer.isNullOrEmpty(bizLoc2)){
						bizLoc2View.setVisibility(View.GONE);
					}

					String bizPhone = LesDealer.decodeUTF8(bizItemInfo[8]).trim();
					bizPhoneView.setText(bizPhone);
					if(LesDealer.isNullOrEmpty(bizPhone)){
						bizPhoneView.setVisibility(View.GONE);
					}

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
