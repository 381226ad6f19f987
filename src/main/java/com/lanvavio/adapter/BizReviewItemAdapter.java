/*
 * Turns an array of delimited review strings into review rows inflated from biz_review_item. Each
 * string carries review id, text, rating, time, reviewer id, reviewer name, reviewer photo path,
 * friend count and review count. The caller passes the strings and an optional click listener,
 * then calls getViews. BizReviewsAdapter builds its rows through this class. The review text is
 * rendered as HTML, and the reviewer photo is loaded through the inherited loadZoomedImage.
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

public class BizReviewItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] reviewArr;
	/**
	 * Reviewer photos are loaded at this pixel size in both dimensions.
	 */
	private final int PHOTO_WIDTH = 40;

	public BizReviewItemAdapter(Context c, View.OnClickListener clickListener,
			String[] reviewArr) {
		super();
		this.context = c;
		this.clickListener = clickListener;
		this.reviewArr = reviewArr;
	}

	public int getCount() {
		return (reviewArr != null) ? reviewArr.length : 0;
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
	 * Returns null when the array is null or empty, otherwise one row per review in order. Every
	 * string must split into at least nine fields, or an exception leaves the method.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if (reviewArr != null && reviewArr.length > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < reviewArr.length; i++) {
				View reviewContainer = View.inflate(context,
						R.layout.biz_review_item, null);

				// Add click listener
				if (clickListener != null) {
					// The listener is attached only to the whole row container. The container
					// carries the review id as its tag, while the photo and name carry the
					// reviewer id.
					reviewContainer.setOnClickListener(clickListener);
				}

				ImageView reviewerPhoto = (ImageView) reviewContainer
						.findViewById(R.id.reviewerPhoto);
				TextView reviewerName = (TextView) reviewContainer
						.findViewById(R.id.reviewerName);
				TextView reviewTime = (TextView) reviewContainer
						.findViewById(R.id.reviewTime);
				TextView reviewerFriends = (TextView) reviewContainer
						.findViewById(R.id.reviewerFriends);
				TextView reviewerReviewCount = (TextView) reviewContainer
						.findViewById(R.id.reviewerReviewCount);
				ImageView reviewRating = (ImageView) reviewContainer
						.findViewById(R.id.reviewRating);
				TextView reviewText = (TextView) reviewContainer
						.findViewById(R.id.reviewText);

				// Set data
				// rid,text,rate,time,uid,uname,uphoto,ufriends,ureviews
				String review = reviewArr[i];
				// Fields are read by position, so the order rid, text, rate, time, uid, uname,
				// uphoto, ufriends, ureviews must match the sender exactly.
				String[] reviewInfo = review.split(LesConst.VALUE_SP);
				String reviewId = reviewInfo[0];
				reviewContainer.setTag(reviewId);
				String reviewTextText = LesDealer.decodeUTF8(reviewInfo[1]);
				double rating = LesDealer.toDoubleValue(reviewInfo[2]);
				String reviewTimeText = reviewInfo[3];
				String reviewerId = reviewInfo[4];
				String reviewerNameText = LesDealer.decodeUTF8(reviewInfo[5]);
				String uPhoto = reviewInfo[6];
				// The photo field is a path relative to WEBSITE_ROOT.
				uPhoto = LesConst.WEBSITE_ROOT + uPhoto;
				String reviewerFriendsText = reviewInfo[7];
				String reviewerReviewCountText = reviewInfo[8];

				// Load reviewer photo
				loadZoomedImage(reviewerPhoto, uPhoto, PHOTO_WIDTH,
						PHOTO_WIDTH);
				// The reviewer photo and reviewer name are both tagged with the reviewer id, so
				// either view can identify the reviewer.
				reviewerPhoto.setTag(reviewerId);

				reviewerName.setText(reviewerNameText);
				reviewerName.setTag(reviewerId);

				reviewerFriends.setText(reviewerFriendsText);
				reviewerReviewCount.setText(reviewerReviewCountText);

				// Set review rating
				String ratingImg = LesDealer.parseBigStarImg(rating, 1);
				// A review count of 1 is passed to parseBigStarImg for every review, so the star
				// image depends only on the rating value. A missing drawable resolves to 0 and
				// leaves the image empty.
				int resId = context.getResources().getIdentifier(ratingImg,
						"drawable", "com.lanvavio.tui");
				if (resId > 0) {
					Drawable ratingDrawable = context.getResources()
							.getDrawable(resId);
					reviewRating.setImageDrawable(ratingDrawable);
				}

				reviewTime.setText(reviewTimeText);

				// Render the html review text, handling extra tags
				reviewText.setText(Html.fromHtml(reviewTextText, null,
						new AppTagHandler(context)));

				// Populate the views list
				views.add(reviewContainer);
			}
		}
		return views;
	}
}
