/*
 * Loads one product review from a web service and renders it. onCreate reads review_id and ref,
 * binds the views, installs respHandler and starts PullThread. The thread calls
 * ShowProductReviewWS.request off the main thread, lets MsgWrapper.wrap fill a Message and sends
 * it to respHandler. The handler hides the loading box and either shows failure text or passes the
 * "pro_review" string to printProductReview, which splits it and fills the views by field index.
 * Clicks go back, open the reviewed product or go back depending on ref, open the reviewer's home
 * page, or prompt a logged-out user to log in.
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
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.AppTagHandler;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShowProductReviewWS;

/**
 * business product review page.
 */
public class ProductReviewActivity extends ActivityBase {

	private final Context context = this;

	/**
	 * Parsed from a string extra with 0L as the default handed to toLongValue.
	 */
	private long reviewId = 0;
	/**
	 * "pro" makes the view-item link open BizProductActivity; any other value, including null,
	 * just goes back.
	 */
	private String ref = null;
	/**
	 * itemId and itemName are set only by printProductReview, so they stay null until the review
	 * has loaded.
	 */
	private String itemId = null;
	private String itemName = null;

	/**
	 * Must be assigned before the pull thread starts, because run() sends to it without a null
	 * check.
	 */
	private Handler respHandler;

	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView scrollBoxView;

	private ImageView backBtnView;

	private TextView pageTitleView;

	private TextView viewProductView;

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

	/**
	 * create.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizowner_biz_review);
		Intent intent = this.getIntent();
		if (intent != null) {
			reviewId = LesDealer.toLongValue(intent.getStringExtra("review_id"), 0L);
			ref = LesDealer.toStringValue(intent.getStringExtra("ref"), null);
		}

		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		pageTitleView = (TextView) this.findViewById(R.id.pageTitle);

		viewProductView = (TextView) this.findViewById(R.id.viewItemReviewed);
		viewProductView.setOnClickListener(activityListener);

		dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);

		reviewerInfoView = (RelativeLayout) this.findViewById(R.id.reviewerInfo);
		reviewerInfoView.setOnClickListener(activityListener);

		reviewerPhotoView = (ImageView) this.findViewById(R.id.reviewerPhoto);
		reviewerNameView = (TextView) this.findViewById(R.id.reviewerName);
		reviewerFriendsView = (TextView) this.findViewById(R.id.reviewerFriends);
		reviewerReviewCountView = (TextView) this.findViewById(R.id.reviewerReviewCount);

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

		complimentBoxView = (RelativeLayout) this.findViewById(R.id.complimentBox);
		complimentBoxView.setOnClickListener(activityListener);

		// Assigned before pullThread.start() below, so the thread always finds a handler to send
		// to.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The loading box is hidden first, on every outcome, including the exception
					// path.
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					// YES with a non-empty payload renders the review; YES with an empty payload
					// shows DATA_UNLOADED; any other code shows CONN_UNAVAILABLE.
					if (res == LesConst.YES) {
						String proReview = bundle.getString("pro_review");
						if (LesDealer.isNullOrEmpty(proReview)) {
							loadFailedTextView.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							printProductReview(proReview);
							// Revealed only after printProductReview returns, so a failure partway
							// through rendering leaves the scroll box hidden.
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

		// pull data thread
		PullThread pullThread = new PullThread();
		pullThread.start();
	}

	/**
	 * pull data.
	 */
	private void pullData(Message msg) {
		try {
			ShowProductReviewWS showProReview = new ShowProductReviewWS();
			// Runs on PullThread, keeping the network request off the main thread.
			String res = showProReview.request(context, reviewId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			// The failure is only printed; run() still sends the Message, whatever it holds.
			ex.printStackTrace();
		}
	}

	/**
	 * pull data thread.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			// A fresh Message for each run is filled by pullData and sent even when the request
			// failed.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * parse and display product and member info, review.
	 */
	private void printProductReview(String review) {
		// String.split treats VALUE_SP as a regular expression and drops trailing empty fields.
		// Indexes 1 to 11, 13 and 14 are read, so at least 15 fields are needed, and an empty
		// final item name shortens the array and throws.
		String[] reviewInfo = review.split(LesConst.VALUE_SP);

		// review text
		String reviewTextText = LesDealer.decodeUTF8(reviewInfo[1]);
		// review rating
		double rating = LesDealer.toDoubleValue(reviewInfo[2]);
		// review time
		String reviewTimeText = reviewInfo[3];
		// member id
		String reviewerId = reviewInfo[4];
		// The click handler reads this tag as the user_id passed to UserHomeActivity.
		reviewerInfoView.setTag(reviewerId);
		// member name
		String reviewerNameText = LesDealer.decodeUTF8(reviewInfo[5]);
		// member photo
		String uPhoto = reviewInfo[6];
		// The photo field is a path relative to WEBSITE_ROOT.
		uPhoto = LesConst.WEBSITE_ROOT + uPhoto;
		// member friends
		String reviewerFriendsText = reviewInfo[7];
		// member reviews
		String reviewerReviewCountText = reviewInfo[8];
		// review useful vote
		String useful = reviewInfo[9];
		// The count is appended to the label's existing text, so a label T with field "4" becomes
		// "T (4)".
		usefulCountView.setText(usefulCountView.getText() + " (" + useful + ")");
		// review funny vote
		String funny = reviewInfo[10];
		funnyCountView.setText(funnyCountView.getText() + " (" + funny + ")");
		// review cool vote
		String cool = reviewInfo[11];
		coolCountView.setText(coolCountView.getText() + " (" + cool + ")");
		// product
		itemId = reviewInfo[13];
		itemName = LesDealer.decodeUTF8(reviewInfo[14]);
		pageTitleView.setText(itemName);

		// display member info
		loadImage(reviewerPhotoView, uPhoto);
		reviewerPhotoView.setTag(reviewerId);
		reviewerNameView.setText(reviewerNameText);
		reviewerNameView.setTag(reviewerId);
		reviewerFriendsView.setText(reviewerFriendsText + " 好友");
		reviewerReviewCountView.setText(reviewerReviewCountText + " 评价");
		// display rating
		String ratingImg = LesDealer.parseBigStarImg(rating, 1);
		int resId = context.getResources().getIdentifier(ratingImg, "drawable", "com.lanvavio.tui");
		if (resId > 0) {
			Drawable ratingDrawable = context.getResources().getDrawable(resId);
			reviewRatingView.setImageDrawable(ratingDrawable);
		}
		reviewTimeView.setText(reviewTimeText);

		// display review
		reviewTextView.setText(Html.fromHtml(reviewTextText, null, new AppTagHandler(this)));
		reviewTextView.setClickable(true);
		reviewTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * OnClickListener.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.viewItemReviewed == v.getId()) {
				// Comparing from the literal side makes a null ref fall through to back().
				if ("pro".equals(ref)) {
					Bundle extras = new Bundle();
					extras.putString("pro_id", itemId);
					extras.putString("pro_name", itemName);
					Intent intent = new Intent(ProductReviewActivity.this, BizProductActivity.class);
					intent.putExtras(extras);
					startActivity(intent);
				} else {
					back();
				}
			} else if (R.id.reviewerInfo == v.getId()) {
				// The tag is set in printProductReview; before the review loads it is null, and
				// that null is passed on as user_id.
				String userId = (String) v.getTag();
				Bundle extras = new Bundle();
				extras.putString("user_id", userId);
				Intent intent = new Intent(ProductReviewActivity.this, UserHomeActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
			} else if (R.id.complimentBox == v.getId()) {
				// A logged-out user gets the login popup and the handler returns.
				if (!AppConst.userState.isLoggedIn()) {
					popupLoginWindow(null);
					return;
				}
			}
		}
	};
}
