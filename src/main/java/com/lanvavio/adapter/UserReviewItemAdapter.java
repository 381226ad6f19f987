/*
 * Builds one user_review_item row per delimited review record and returns them together from
 * getViews(). Each row shows a photo, a name, an HTML review text, a post time and a star image
 * chosen from the score. In profile mode the edit and remove controls carry a tag made of the
 * review id and type. The shared click listener receives taps on the rows and on those controls.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.AppTagHandler;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;

public class UserReviewItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] reviewArr;
	/**
	 * Used as both the width and the height for loadZoomedImage.
	 */
	private final int PHOTO_WIDTH = 40;
	/**
	 * When true, the last row's background is removed.
	 */
	private boolean lastItemNoBorderBottom;
	/**
	 * Turns on the edit and remove controls and the read of field 9.
	 */
	private boolean profile = false;
	
	public UserReviewItemAdapter(Context c, View.OnClickListener l, String[] iArr, boolean lastItemNoBorderBottom, boolean profile) {
		this.context = c;
		this.clickListener = l;
		this.reviewArr = iArr;
		this.lastItemNoBorderBottom = lastItemNoBorderBottom;
		this.profile = profile;
	}
	
	@Override
	public int getCount() {
		// A null array counts as zero.
		return this.reviewArr == null ? 0 : this.reviewArr.length;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int id) {

		return id;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		return null;
	}
	
	public ArrayList<View> getViews() {
		// A null or empty array returns null instead of an empty list.
		ArrayList<View> views = null;
		if (this.reviewArr != null && this.reviewArr.length > 0) {
			views = new ArrayList<View>();
			
			for (int i = 0; i < this.reviewArr.length; i++) {
				final View reviewContainer = View.inflate(this.context, R.layout.user_review_item, null);
				// The row gets the listener only when one exists, but the profile controls below
				// get it even when it is null.
				if (this.clickListener != null) {
					reviewContainer.setOnClickListener(this.clickListener);
				}
				
				if (this.lastItemNoBorderBottom && i == (this.reviewArr.length - 1)) {
					reviewContainer.setBackgroundDrawable(null);
				}
				
				ImageView itemPhotoView = (ImageView) reviewContainer.findViewById(R.id.itemPhoto);
				TextView itemNameView = (TextView) reviewContainer.findViewById(R.id.itemName);
				TextView reviewTimeView = (TextView) reviewContainer.findViewById(R.id.reviewTime);
				ImageView reviewRatingView = (ImageView) reviewContainer.findViewById(R.id.reviewRating);
				TextView reviewTextView = (TextView) reviewContainer.findViewById(R.id.reviewText);
				
				//get info from array
				final String review = this.reviewArr[i];
				
				//review_id+val_sp+item_name+val_sp+photo_url+val_sp+review_text+val_sp+score+val_sp+review_time+val_sp+void_id+val_sp+void_name
				final String[] reviewInfo = review.split(LesConst.VALUE_SP);
				
				//0=viewpoint_id; 1=user_name/item_name; 2=user_photo/item_photo; 3=review_text; 4=score; 5=post_time; (6=void_id; 7=void_name); (8=category; 9=parent_id)
				final String reviewId = reviewInfo[0];
				reviewContainer.setTag(reviewId);
				
				String itemPhotoUrl = reviewInfo[2];
				if (LesConst.BLANK_USER_SMALL.equals(itemPhotoUrl)) {
					itemPhotoUrl = LesConst.WEBSITE_ROOT + itemPhotoUrl;
				} else {
					itemPhotoUrl = LesConst.WEBSITE_ROOT + itemPhotoUrl;
				}
				
				// In both branches the URL is WEBSITE_ROOT followed by field 2.
				loadZoomedImage(itemPhotoView, itemPhotoUrl, PHOTO_WIDTH, PHOTO_WIDTH);
				
				String itemNameText = LesDealer.decodeUTF8(reviewInfo[1]);
				itemNameView.setText(itemNameText);
				
				double rating = LesDealer.toDoubleValue(reviewInfo[4]);
				// The score becomes a drawable name, which is looked up by name in package
				// com.lanvavio.tui. A result of 0 means no such drawable, and the layout's default
				// rating image stays.
				String ratingImg = LesDealer.parseBigStarImg(rating, 1);
				
				int resId = context.getResources().getIdentifier(ratingImg, "drawable", "com.lanvavio.tui");
				if (resId > 0) {
					Drawable ratingDrawable = context.getResources().getDrawable(resId);
					reviewRatingView.setImageDrawable(ratingDrawable);
				}
				
				String reviewTextText = LesDealer.decodeUTF8(reviewInfo[3]);
				// The review text is parsed on the calling thread, and AppTagHandler receives any
				// tags that fromHtml does not handle itself.
				reviewTextView.setText(Html.fromHtml(reviewTextText, null, new AppTagHandler(context)));
				
				String reviewTimeText = reviewInfo[5];
				reviewTimeView.setText(reviewTimeText);
				
				if (this.profile) {
					String reviewType = reviewInfo[9];
					// Joins the id and field 9 with OBJECT_SP. For example, an id of "12" and a
					// type of "3" give "12", then OBJECT_SP, then "3", so the listener can recover
					// both.
					String reviewTag = reviewId + LesConst.OBJECT_SP + reviewType;
					
					// The edit control keeps its layout visibility, and only the remove control is
					// made visible below.
					TextView editReviewView = (TextView)reviewContainer.findViewById(R.id.editReviewItem);
					editReviewView.setTag(reviewTag);
					editReviewView.setOnClickListener(this.clickListener);
					
					TextView removeReviewView = (TextView)reviewContainer.findViewById(R.id.removeReviewItem);
					removeReviewView.setVisibility(View.VISIBLE);
					removeReviewView.setTag(reviewTag);
					removeReviewView.setOnClickListener(this.clickListener);
				}
				
				views.add(reviewContainer);
			}
			
			return views;
		}
		
		// Reached only when there are no records.
		return views;
	}

}
