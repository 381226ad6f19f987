/*
 * Loads one business review from a web service and shows it, with links to the reviewer, the
 * business and a reload. onCreate reads the review id and "ref" from the launching intent, binds
 * views to one shared click listener, builds respHandler, then starts a PullThread. That thread
 * fills a Message through pullData and sends it to respHandler, which hides the loading box and
 * either renders the response via printProductReview or shows the failure box. printProductReview
 * also sets itemId and itemName, which the view-business click reads, so they stay null until a
 * load succeeds.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.AppTagHandler;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShowBizReviewWS;

public class BizReviewActivity extends ActivityBase {

	/**
	 * Held as a field so pullData, running on the worker thread, and printProductReview can reach
	 * the activity for the request and resource lookups.
	 */
	private final Context context = this;

	/**
	 * Stays 0 unless the intent supplies a "review_id" extra that LesDealer.toLongValue accepts,
	 * 0L being the fallback passed in.
	 */
	private long reviewId = 0l;
	/**
	 * Only the value "biz" makes the view-business link open BizActivity; any other value,
	 * including null, makes it go back.
	 */
	private String ref = null;
	/**
	 * itemId and itemName are filled from response fields 13 and 14 by printProductReview.
	 */
	private String itemId = null;
	private String itemName = null;

	/**
	 * Receives the Message that PullThread fills and sends.
	 */
	private Handler respHandler;

	private ImageView backBtnView;
	private TextView pageTitleView;

	private TextView viewBizView;

	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView scrollBoxView;

	private RelativeLayout reviewerInfoView;
	private ImageView reviewerPhotoView;
	private TextView reviewerNameView;
	private TextView reviewerFriendsView;
	private TextView reviewerReviewCountView;

	private ImageView reviewRatingView;
	private TextView reviewTimeView;
	private TextView reviewTextView;

	private RelativeLayout usefulBoxView;
	private TextView usefulCountView;
	private RelativeLayout funnyBoxView;
	private TextView funnyCountView;
	private RelativeLayout coolBoxView;
	private TextView coolCountView;
	private RelativeLayout complimentBoxView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizowner_biz_review);

		Intent intent = this.getIntent();
		if (null != intent) {
			// The id arrives as a string extra; the refresh click writes it back the same way.
			reviewId = LesDealer.toLongValue(
					intent.getStringExtra("review_id"), 0L);
			ref = LesDealer.toStringValue(intent.getStringExtra("ref"),
					null);
		}

		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		pageTitleView = (TextView) this.findViewById(R.id.pageTitle);

		// The layout's viewItemReviewed view is relabeled with the view_business string.
		viewBizView = (TextView) this.findViewById(R.id.viewItemReviewed);
		viewBizView.setText(this.getResources().getString(
				R.string.view_business));
		viewBizView.setOnClickListener(activityListener);

		dataLoadingBoxView = (LinearLayout) this
				.findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);

		refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);

		reviewerInfoView = (RelativeLayout) this
				.findViewById(R.id.reviewerInfo);
		reviewerInfoView.setOnClickListener(activityListener);
		reviewerPhotoView = (ImageView) this.findViewById(R.id.reviewerPhoto);
		reviewerNameView = (TextView) this.findViewById(R.id.reviewerName);
		reviewerFriendsView = (TextView) this.findViewById(R.id.reviewerFriends);
		reviewerReviewCountView = (TextView) this
				.findViewById(R.id.reviewerReviewCount);
		reviewRatingView = (ImageView) this.findViewById(R.id.reviewRating);
		reviewTimeView = (TextView) this.findViewById(R.id.reviewTime);
		reviewTextView = (TextView) this.findViewById(R.id.reviewText);

		usefulBoxView = (RelativeLayout) this.findViewById(R.id.usefulBox);
		usefulCountView = (TextView) this.findViewById(R.id.usefulCount);
		usefulBoxView.setOnClickListener(activityListener);
		funnyBoxView = (RelativeLayout) this.findViewById(R.id.funnyBox);
		funnyCountView = (TextView) this.findViewById(R.id.funnyCount);
		funnyBoxView.setOnClickListener(activityListener);
		coolBoxView = (RelativeLayout) this.findViewById(R.id.coolBox);
		coolCountView = (TextView) this.findViewById(R.id.coolCount);
		coolBoxView.setOnClickListener(activityListener);
		complimentBoxView = (RelativeLayout) this
				.findViewById(R.id.complimentBox);
		complimentBoxView.setOnClickListener(activityListener);

		// Handle the msg.
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {// HANDLE MESSAGE
				try {
					// Remove the loading box.
					dataLoadingBoxView.setVisibility(View.GONE);

					// Any value other than LesConst.YES is reported as a connection problem, while
					// an empty payload counts as data not loaded.
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (LesConst.YES == res) {
						String bizReview = bundle.getString("biz_review");

						if (LesDealer.isNullOrEmpty(bizReview)) {
							loadFailedTextView.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							// Print out the review.
							printProductReview(bizReview);
							scrollBoxView.setVisibility(View.VISIBLE);
						}
					} else {
						loadFailedTextView.setText(LesConst.CONN_UNAVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// Pulling thread.
		PullThread pullThread = new PullThread();
		// The request runs off the UI thread; its result only touches views through respHandler.
		pullThread.start();
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back button.
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.viewItemReviewed == v.getId()) {
				// itemId and itemName are null here if the review has not been rendered yet.
				if ("biz".equals(ref)) {
					Bundle bundle = new Bundle();
					bundle.putString("biz_id", itemId);
					bundle.putString("biz_name", itemName);
					Intent proIntent = new Intent(BizReviewActivity.this,
							BizActivity.class);
					proIntent.putExtras(bundle);
					BizReviewActivity.this.startActivity(proIntent);
				} else {
					back();
				}
			} else if (R.id.reviewerInfo == v.getId()) {
				// The tag is the reviewer id set by printProductReview, so before a successful
				// load the user id passed on is null.
				String userId = (String) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("user_id", userId);
				Intent userViewIntent = new Intent(BizReviewActivity.this,
						UserHomeActivity.class);
				userViewIntent.putExtras(bundle);
				BizReviewActivity.this.startActivity(userViewIntent);
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this activity with the same extras rather than
				// rerunning PullThread, and this instance is not finished.
				Bundle bundle = new Bundle();
				// Converted back to a string because onCreate reads "review_id" with
				// getStringExtra.
				bundle.putString("review_id", reviewId + "");
				if (null != ref) {
					bundle.putString("ref", ref);
				}
				Intent proRevIntent = new Intent(BizReviewActivity.this,
						BizReviewActivity.class);
				proRevIntent.putExtras(bundle);
				BizReviewActivity.this.startActivity(proRevIntent);
			}
		}
	};

	/**
	 * Exceptions are printed and swallowed, leaving msg as it was, so the handler then sees
	 * whatever what and data it had by default.
	 */
	private void pullData(Message msg) {
		try {
			// Web service configuration.
			ShowBizReviewWS showBizReviewWS = new ShowBizReviewWS();
			// Service respond.
			String res = showBizReviewWS.request(context, reviewId);
			// Process the respond.
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Splits the response on LesConst.VALUE_SP and reads fields by position: 1 text, 2 rating, 3
	 * time, 4 reviewer id, 5 name, 6 photo path, 7 friends, 8 review count, 9 to 11 vote counts,
	 * 13 item id, 14 item name; fields 0 and 12 are not read.
	 */
	private void printProductReview(String review) {
		// Internal review value separator.
		String[] reviewInfo = review.split(LesConst.VALUE_SP);
		// Parse the review info.
		String reviewTextText = LesDealer.decodeUTF8(reviewInfo[1]);
		double rating = LesDealer.toDoubleValue(reviewInfo[2]);
		String reviewTimeText = reviewInfo[3];

		String reviewerId = reviewInfo[4];
		reviewerInfoView.setTag(reviewerId);

		// Name, item name and review text are passed through LesDealer.decodeUTF8; the other
		// fields are used as received.
		String reviewerNameText = LesDealer.decodeUTF8(reviewInfo[5]);
		String uPhoto = reviewInfo[6];
		// The photo field is joined straight onto LesConst.WEBSITE_ROOT, so a field value "a.jpg"
		// yields WEBSITE_ROOT followed by "a.jpg".
		uPhoto = LesConst.WEBSITE_ROOT + uPhoto;
		String reviewerFriendsText = reviewInfo[7];
		String reviewerReviewCountText = reviewInfo[8];

		String useful = reviewInfo[9];
		// Appends to the label already shown, so a label "Useful" with field "3" becomes "Useful
		// (3)"; rendering twice into the same view would append a second count.
		usefulCountView.setText(usefulCountView.getText() + " (" + useful + ")");

		String funny = reviewInfo[10];
		funnyCountView.setText(funnyCountView.getText() + " (" + funny + ")");

		String cool = reviewInfo[11];
		coolCountView.setText(coolCountView.getText() + " (" + cool + ")");

		itemId = reviewInfo[13];
		itemName = LesDealer.decodeUTF8(reviewInfo[14]);

		pageTitleView.setText(itemName);

		// Show the review info in the view box.
		loadImage(reviewerPhotoView, uPhoto);
		reviewerPhotoView.setTag(reviewerId);
		reviewerNameView.setText(reviewerNameText);
		reviewerNameView.setTag(reviewerId);
		// The counts get fixed Chinese suffixes meaning friends and reviews.
		reviewerFriendsView.setText(reviewerFriendsText + " 好友");
		reviewerReviewCountView.setText(reviewerReviewCountText + " 评价");

		// Print the star.
		String ratingImg = LesDealer.parseBigStarImg(rating, 1);
		int resId = context.getResources().getIdentifier(ratingImg, "drawable",
				"com.lanvavio.tui");
		if (resId > 0) {
			Drawable ratingDrawable = context.getResources().getDrawable(resId);
			reviewRatingView.setImageDrawable(ratingDrawable);
		}

		// Print the text seg.
		reviewTimeView.setText(reviewTimeText);
		// The review text is parsed as HTML with no image getter and custom tags handled by
		// AppTagHandler; LinkMovementMethod makes any links in it tappable.
		reviewTextView.setText(Html.fromHtml(reviewTextText, null,
				new AppTagHandler(this)));
		reviewTextView.setClickable(true);
		reviewTextView.setMovementMethod(LinkMovementMethod.getInstance());

	}

	// Loading thread.
	class PullThread extends Thread {

		@Override
		public void run() {
			// A fresh Message is filled on this worker thread and then handed to respHandler even
			// if pullData failed.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

}
