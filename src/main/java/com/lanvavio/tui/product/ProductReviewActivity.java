/*
 * Shows one product review and lets a logged-in user vote on it. onCreate reads the review id and
 * a ref marker from the intent, binds views and listeners, and starts PullThread, whose reply
 * reaches respHandler; a non-empty reply is parsed by printProductReview, which fills the views
 * and records the reviewed item and reviewer id that later clicks use. Vote clicks run vote on a
 * background thread, and voteHandler updates the matching count through voteResult and withCount,
 * then restores the tip text. Clicks on the reviewer, the item link and the compliment box either
 * navigate or ask the user to log in.
 */
package com.lanvavio.tui.product;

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
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.AppTagHandler;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.VoteReviewWS;
import com.lanvavio.tui.webservice.endpoint.product.ShowProductReviewWS;

public class ProductReviewActivity extends ActivityBase {

	private final Context context = this;

	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ImageView backBtnView;
	private TextView pageTitleView;
	private TextView viewProductView;
	private ScrollView scrollBoxView;
	private ImageView reviewerPhotoView;
	private TextView reviewerNameView;
	private TextView reviewerFriendsView;
	private TextView reviewerReviewCountView;
	private RelativeLayout reviewerInfoView;
	private ImageView reviewRatingView;
	private TextView reviewTimeView;
	private TextView reviewTextView;
	private TextView reviewTipView;

	private TextView usefulCountView;
	private TextView funnyCountView;
	private TextView coolCountView;
	private TextView sendComplimentView;

	private RelativeLayout usefulBoxView;
	private RelativeLayout funnyBoxView;
	private RelativeLayout coolBoxView;
	private RelativeLayout complimentBoxView;

	private long reviewId = 0;
	/**
	 * ref decides where the item link goes; itemId and itemName stay null until printProductReview
	 * fills them, so clicking that link on the "pro" path before the review loads passes nulls.
	 */
	private String ref = null;
	private String itemId = null;
	private String itemName = null;

	private Handler respHandler;
	private Handler voteHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biz_review);
		Intent intent = this.getIntent();
		if (intent != null) {
			// The review id falls back to 0 through toLongValue and ref to null.
			reviewId = LesDealer.toLongValue(intent.getStringExtra("review_id"), 0);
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
		// printProductReview sets this view's tag to the reviewer id, which the click handler
		// reads.
		reviewerInfoView.setOnClickListener(activityListener);
		reviewerPhotoView = (ImageView) this.findViewById(R.id.reviewerPhoto);
		reviewerNameView = (TextView) this.findViewById(R.id.reviewerName);
		reviewerFriendsView = (TextView) this.findViewById(R.id.reviewerFriends);
		reviewerReviewCountView = (TextView) this.findViewById(R.id.reviewerReviewCount);
		reviewRatingView = (ImageView) this.findViewById(R.id.reviewRating);
		reviewTimeView = (TextView) this.findViewById(R.id.reviewTime);
		reviewTextView = (TextView) this.findViewById(R.id.reviewText);
		reviewTipView = (TextView) this.findViewById(R.id.reviewTip);

		usefulBoxView = (RelativeLayout) this.findViewById(R.id.usefulBox);
		usefulCountView = (TextView) this.findViewById(R.id.usefulCount);
		// The tags of the three vote boxes are read as the vote type sent to the server;
		// voteResult recognises "useful", "funny" and "cool".
		usefulBoxView.setOnClickListener(activityListener);
		funnyBoxView = (RelativeLayout) this.findViewById(R.id.funnyBox);
		funnyCountView = (TextView) this.findViewById(R.id.funnyCount);
		funnyBoxView.setOnClickListener(activityListener);
		coolBoxView = (RelativeLayout) this.findViewById(R.id.coolBox);
		coolCountView = (TextView) this.findViewById(R.id.coolCount);
		coolBoxView.setOnClickListener(activityListener);
		complimentBoxView = (RelativeLayout) this.findViewById(R.id.complimentBox);
		complimentBoxView.setOnClickListener(activityListener);

		//for initial loading
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String proReview = bundle.getString("pro_review");
						if (LesDealer.isNullOrEmpty(proReview)) {
							loadFailedTextView.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							// printProductReview throws on a reply with too few fields, and the
							// catch below turns that into the failure box; the scroll box becomes
							// visible only after filling succeeds.
							printProductReview(proReview);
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
		new PullThread().start();

		voteHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String voteCount = bundle.getString("vote_count");
						String voteType = bundle.getString("vote_type");
						// A success reply without a count is reported as a failed post, and the
						// tip text is still reset below.
						if (LesDealer.isNullOrEmpty(voteCount)) {
							Toast.makeText(ProductReviewActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
						} else {
							voteResult(voteType, voteCount);
						}
						// Every branch, including the catch, schedules the same reset of the tip
						// text 20 ms later, replacing the posting text set by vote; new Handler()
						// binds to the looper of the thread running this handler.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								reviewTipView.setText(getResources().getString(R.string.was_review));
							}
						}, 20);
					} else {
						Toast.makeText(ProductReviewActivity.this, LesConst.CONN_UNAVAILABLE, Toast.LENGTH_SHORT).show();
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								reviewTipView.setText(getResources().getString(R.string.was_review));
							}
						}, 20);
					}
				} catch (Exception e) {
					Toast.makeText(ProductReviewActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							reviewTipView.setText(getResources().getString(R.string.was_review));
						}
					}, 20);
				}
			}
		};
	}

	class PullThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			// Fetches the single review given by reviewId; when the request fails, msg is sent as
			// it was created.
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * On an exception only the stack trace is printed, and the caller still sends msg without
	 * wrapping.
	 */
	private void pullData(Message msg) {
		try {
			ShowProductReviewWS showProReview = new ShowProductReviewWS();
			String res = showProReview.request(context, reviewId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.viewItemReviewed == v.getId()) {
				// Only when the activity was opened with ref "pro" does the link open the product
				// page; from any other origin it calls back().
				if ("pro".equals(ref)) {
					Bundle bundle = new Bundle();
					bundle.putString("pro_id", itemId);
					bundle.putString("pro_name", itemName);
					Intent bizIntent = new Intent(ProductReviewActivity.this, ProductActivity.class);
					bizIntent.putExtras(bundle);
					startActivity(bizIntent);
				} else {
					back();
				}
			} else if (R.id.reviewerInfo == v.getId()) {
				// Cast to String because printProductReview stores the reviewer id string as this
				// view's tag.
				String userId = (String) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("user_id", userId);
				Intent userActivity = new Intent(ProductReviewActivity.this, UserHomeActivity.class);
				userActivity.putExtras(bundle);
				startActivity(userActivity);
			} else if (R.id.usefulBox == v.getId() || R.id.funnyBox == v.getId()
					|| R.id.coolBox == v.getId()) {
				// A logged-out user gets the login popup instead of a vote request.
				if (AppConst.userState.isLoggedIn()) {
					String voteType = v.getTag().toString();
					vote(voteType);
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.complimentBox == v.getId()) {
				// For a logged-in user this branch does nothing.
				if (!AppConst.userState.isLoggedIn()) {
					popupLoginWindow(null);
				}
			}
		}
	};

	private void vote(final String voteType) {
		// The tip shows the posting text until voteHandler resets it.
		reviewTipView.setText(LesConst.DATA_POSTING);
		try {
			// The try covers creating and starting the thread; the request inside run happens
			// after vote has returned.
			Thread voteThread = new Thread() {

				public void run() {
					VoteReviewWS voteReview = new VoteReviewWS();
					String res = voteReview.request(context, reviewId, voteType);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					voteHandler.sendMessage(msg);
				}
			};
			voteThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void voteResult(String voteType, String voteCount) {
		// Keeps the label and replaces the bracketed count. For example, voteCount "5" gives
		// label + " (5)". Any other vote type changes nothing.
		if ("useful".equals(voteType)) {
			usefulCountView.setText(withCount(usefulCountView, voteCount));
		} else if ("funny".equals(voteType)) {
			funnyCountView.setText(withCount(funnyCountView, voteCount));
		} else if ("cool".equals(voteType)) {
			coolCountView.setText(withCount(coolCountView, voteCount));
		}
	}

	/**
	 * Cuts the text at the last " (" so only the previous count is replaced and any earlier " ("
	 * in the label stays; "Useful (4)" with count "5" gives "Useful (5)", while a label with no "
	 * (" just gets " (5)" appended. Without the cut, repeated votes would stack counts.
	 */
	private String withCount(TextView view, String count) {
		String text = view.getText().toString();
		int sp = text.lastIndexOf(" (");
		if (sp >= 0) {
			text = text.substring(0, sp);
		}
		return text + " (" + count + ")";
	}

	private void printProductReview(String review) {
		// Fields are read by position: 1 text, 2 rating, 3 time, 4 reviewer id, 5 name, 6 photo
		// path, 7 friends, 8 review count, 9 to 11 useful, funny and cool counts, 13 item id, 14
		// item name; 0 and 12 are not read. Because split drops trailing empty strings, a reply
		// with empty last fields or fewer than 15 fields throws ArrayIndexOutOfBoundsException
		// here.
		String[] reviewInfo = review.split(LesConst.VALUE_SP);
		// Text fields go through decodeUTF8; the numeric and id fields are used as they arrive.
		String reviewText = LesDealer.decodeUTF8(reviewInfo[1]);
		double rating = LesDealer.toDoubleValue(reviewInfo[2]);
		String reviewTime = reviewInfo[3];
		String reviewerId = reviewInfo[4];
		reviewerInfoView.setTag(reviewerId);
		String reviewerName = LesDealer.decodeUTF8(reviewInfo[5]);
		String uPhoto = reviewInfo[6];
		// The photo field is appended to LesConst.WEBSITE_ROOT to form the address passed to
		// loadImage.
		uPhoto = new StringBuilder(String.valueOf(LesConst.WEBSITE_ROOT)).append(uPhoto).toString();
		String reviewerFriends = reviewInfo[7];
		String reviewerReviewCount = reviewInfo[8];
		String useful = reviewInfo[9];
		// Appends to the label set by the layout; count "3" turns it into label + " (3)", the form
		// withCount later rewrites.
		usefulCountView.setText(new StringBuilder().append(usefulCountView.getText()).append(" (")
				.append(useful).append(")").toString());
		String funny = reviewInfo[10];
		funnyCountView.setText(new StringBuilder().append(funnyCountView.getText()).append(" (")
				.append(funny).append(")").toString());
		String cool = reviewInfo[11];
		coolCountView.setText(new StringBuilder().append(coolCountView.getText()).append(" (")
				.append(cool).append(")").toString());
		itemId = reviewInfo[13];
		itemName = LesDealer.decodeUTF8(reviewInfo[14]);

		pageTitleView.setText(itemName);
		loadImage(reviewerPhotoView, uPhoto);
		// The photo and name also carry the reviewer id as a tag, though only reviewerInfoView has
		// a click listener here.
		reviewerPhotoView.setTag(reviewerId);
		reviewerNameView.setText(reviewerName);
		reviewerNameView.setTag(reviewerId);
		reviewerFriendsView.setText(new StringBuilder(reviewerFriends).append(" 好友").toString());
		reviewerReviewCountView.setText(new StringBuilder(reviewerReviewCount).append(" 评价").toString());
		// The star image is looked up by drawable name in this app's package, com.lanvavio.tui.
		// getIdentifier returns 0 when no such drawable exists, which leaves the rating image
		// unchanged.
		String ratingImg = LesDealer.parseBigStarImg(rating, 1);
		int resId = context.getResources().getIdentifier(ratingImg, "drawable", "com.lanvavio.tui");
		if (resId > 0) {
			Drawable ratingDrawable = context.getResources().getDrawable(resId);
			reviewRatingView.setImageDrawable(ratingDrawable);
		}
		reviewTimeView.setText(reviewTime);
		// The review text is rendered as HTML, with AppTagHandler called for tags Html does not
		// handle itself; LinkMovementMethod makes links in it respond to taps.
		reviewTextView.setText(Html.fromHtml(reviewText, null, new AppTagHandler(this)));
		reviewTextView.setClickable(true);
		reviewTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
