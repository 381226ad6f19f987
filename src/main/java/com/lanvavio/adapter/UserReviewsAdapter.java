/*
 * Builds one user_review_item row per delimited review record and returns them from getViews(). It
 * fills a photo, a name, the HTML review text, a star image and a post time. Each record is
 * handled in its own try, so a malformed one is skipped rather than ending the call. In profile
 * mode the edit and remove controls are tagged with the bare review id and share the click
 * listener.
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

public class UserReviewsAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] reviewArr;
	/**
	 * When true, the edit and remove controls are wired on each row.
	 */
	private boolean profile = false;
	
	public UserReviewsAdapter(Context c, View.OnClickListener l, String[] iArr, boolean profile) {
		this.context = c;
		this.clickListener = l;
		this.reviewArr = iArr;
		this.profile = profile;
	}
	
	@Override
	public int getCount() {
		// Counts input records, which can exceed the list getViews returns when records are
		// skipped.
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
		ArrayList<View> views = null;
		// A null or empty array returns null.
		if (this.reviewArr != null && this.reviewArr.length > 0) {
			views = new ArrayList<View>();
			
			for (int i = 0; i < this.reviewArr.length; i++) {
				// A record that fails anywhere below, for example one with fewer than six fields,
				// prints its stack trace and adds no row.
				try {
					final View reviewContainer = View.inflate(this.context, R.layout.user_review_item, null);
					if (this.clickListener != null) {
						reviewContainer.setOnClickListener(this.clickListener);
					}
					
					ImageView itemPhotoView = (ImageView) reviewContainer.findViewById(R.id.itemPhoto);
					TextView itemNameView = (TextView) reviewContainer.findViewById(R.id.itemName);
					TextView reviewTimeView = (TextView) reviewContainer.findViewById(R.id.reviewTime);
					ImageView reviewRatingView = (ImageView) reviewContainer.findViewById(R.id.reviewRating);
					TextView reviewTextView = (TextView) reviewContainer.findViewById(R.id.reviewText);
					
					//get info from array
					final String review = this.reviewArr[i];
					String[] reviewInfo = review.split(LesConst.VALUE_SP);
					//0=viewpoint_id; 1=user_name/item_name; 2=user_photo/item_photo; 3=review_text; 4=score; 5=post_time;
					final String reviewId = reviewInfo[0];
					reviewContainer.setTag(reviewId);
					
					String itemName = LesDealer.decodeUTF8(reviewInfo[1]);
					itemNameView.setText(itemName);
					
					//format link
					String itemPhoto = reviewInfo[2];
					
					//the static IP or Domain addr
					itemPhoto = LesConst.WEBSITE_ROOT + itemPhoto;
					// Loaded with loadImage without a requested size, unlike the zoomed loads in
					// the other adapters.
					loadImage(itemPhotoView, itemPhoto);
					
					String reviewText = LesDealer.decodeUTF8(reviewInfo[3]);
					reviewTextView.setText(Html.fromHtml(reviewText, null, new AppTagHandler(context)));
					
					double rating = LesDealer.toDoubleValue(reviewInfo[4]);
					// The score is turned into a drawable name. When no drawable has that name,
					// getIdentifier returns 0 and the layout's rating image stays.
					String ratingImg = LesDealer.parseBigStarImg(rating, 1);
					
					// The lookup uses the fixed package name com.lanvavio.tui.
					int resId = context.getResources().getIdentifier(ratingImg, "drawable", "com.lanvavio.tui");
					if (resId > 0) {
						Drawable ratingDrawable = context.getResources().getDrawable(resId);
						reviewRatingView.setImageDrawable(ratingDrawable);
					}
					
					String reviewTime = reviewInfo[5];
					reviewTimeView.setText(reviewTime);
					
					if (this.profile) {
						//bottom bar
						TextView editBtn = (TextView)reviewContainer.findViewById(R.id.editReviewItem);
						// The tag is only the review id, with no type appended.
						editBtn.setTag(reviewId);
						editBtn.setOnClickListener(this.clickListener);
						
						TextView delBtn = (TextView)reviewContainer.findViewById(R.id.removeReviewItem);
						delBtn.setTag(reviewId);
						delBtn.setVisibility(View.VISIBLE);
						delBtn.setOnClickListener(this.clickListener);
					}
					
					// Reached only when every step above succeeded for this record.
					views.add(reviewContainer);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			return views;
		}
		
		// Reached only when there are no records, so the result is null.
		return views;
	}

}
