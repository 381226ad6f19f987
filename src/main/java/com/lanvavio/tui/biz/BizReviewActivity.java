/*
 * Shows one business review fetched by id from a web service and lets a logged-in user vote on it.
 * onCreate reads the review id and ref from the intent, binds the views, builds two main-thread
 * handlers and starts PullThread, which calls ShowBizReviewWS, wraps the reply into a Message with
 * MsgWrapper and sends it to respHandler. respHandler either parses the delimited record in
 * printProductReview or shows the failure box. Vote clicks call VoteReviewWS on a worker thread
 * and report back through voteHandler, which rewrites the bracketed count. itemId and itemName are
 * filled by the parse and read later by the click listener.
 */
package com.lanvavio.tui.biz;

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
import com.lanvavio.tui.webservice.endpoint.biz.ShowBizReviewWS;

public class BizReviewActivity extends ActivityBase {

	private final Context context = this;
	/**
	 * 0L is the fallback handed to LesDealer.toLongValue, so a missing review_id extra leads to a
	 * request for id 0.
	 */
	private long reviewId = 0L;
	private String ref = null;
	/**
	 * itemId and itemName stay null until printProductReview runs, so a "view business" tap before
	 * loading finishes passes nulls to BizActivity.
	 */
	private String itemId = null;
	private String itemName = null;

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
	private TextView reviewTipView;
	private RelativeLayout usefulBoxView;
	private TextView usefulCountView;
	private RelativeLayout funnyBoxView;
	private TextView funnyCountView;
	private RelativeLayout coolBoxView;
	private TextView coolCountView;
	private RelativeLayout complimentBoxView;
	private TextView sendComplimentView;

	private Handler respHandler;
	private Handler voteHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biz_review);

		Intent intent = getIntent();
		// The null check lets the activity start with the defaults when no intent is present.
		if (intent != null) {
			reviewId = LesDealer
					.toLongValue(intent.getStringExtra("review_id"), 0L);
			ref = LesDealer.toStringValue(intent.getStringExtra("ref"), null);
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		viewBizView = (TextView) findViewById(R.id.viewItemReviewed);
		viewBizView.setText(getResources().getString(R.string.view_business));
		viewBizView.setOnClickListener(activityListener);
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		reviewerInfoView = (RelativeLayout) findViewById(R.id.reviewerInfo);
		reviewerInfoView.setOnClickListener(activityListener);
		reviewerPhotoView = (ImageView) findViewById(R.id.reviewerPhoto);
		reviewerNameView = (TextView) findViewById(R.id.reviewerName);
		reviewerFriendsView = (TextView) findViewById(R.id.reviewerFriends);
		reviewerReviewCountView = (TextView) findViewById(R.id.reviewerReviewCount);
		reviewRatingView = (ImageView) findViewById(R.id.reviewRating);
		reviewTimeView = (TextView) findViewById(R.id.reviewTime);
		reviewTextView = (TextView) findViewById(R.id.reviewText);
		reviewTipView = (TextView) findViewById(R.id.reviewTip);
		usefulBoxView = (RelativeLayout) findViewById(R.id.usefulBox);
		usefulCountView = (TextView) findViewById(R.id.usefulCount);
		usefulBoxView.setOnClickListener(activityListener);
		funnyBoxView = (RelativeLayout) findViewById(R.id.funnyBox);
		funnyCountView = (TextView) findViewById(R.id.funnyCount);
		funnyBoxView.setOnClickListener(activityListener);
		coolBoxView = (RelativeLayout) findViewById(R.id.coolBox);
		coolCountView = (TextView) findViewById(R.id.coolCount);
		coolBoxView.setOnClickListener(activityListener);
		complimentBoxView = (RelativeLayout) findViewById(R.id.complimentBox);
		complimentBoxView.setOnClickListener(activityListener);

		// respHandler is assigned before PullThread starts, because that thread sends its result
		// to this field as soon as pullData returns.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The loading box is hidden first so it disappears on every outcome: a record,
					// an empty reply, a failed request or a parse error.
					dataLoadingBoxView.setVisibility(View.GONE);

					int res = msg.what;
					Bundle bundle = msg.getData();
					// msg.what carries the outcome written by MsgWrapper.wrap; any value other
					// than LesConst.YES is shown as a connection failure.
					if (res == LesConst.YES) {
						String bizReview = bundle.getString("biz_review");
						if (LesDealer.isNullOrEmpty(bizReview)) {
							loadFailedTextView
									.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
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
		new PullThread().start();

		// voteHandler can be assigned after the pull starts because only vote() uses it, and
		// vote() runs only from a click.
		voteHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String voteCount = bundle.getString("vote_count");
						String voteType = bundle.getString("vote_type");
						if (LesDealer.isNullOrEmpty(voteCount)) {
							Toast.makeText(BizReviewActivity.this,
									LesConst.POST_FAILED, Toast.LENGTH_SHORT)
									.show();
						} else {
							voteResult(voteType, voteCount);
						}
						// After 20 ms the tip goes back to the was_review text, replacing the
						// DATA_POSTING text set by vote(); the same reset follows the failure and
						// exception paths.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								reviewTipView.setText(getResources().getString(
										R.string.was_review));
							}
						}, 20L);
					} else {
						Toast.makeText(BizReviewActivity.this,
								LesConst.CONN_UNAVAILABLE, Toast.LENGTH_SHORT)
								.show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								reviewTipView.setText(getResources().getString(
										R.string.was_review));
							}
						}, 20L);
					}
				} catch (Exception e) {
					Toast.makeText(BizReviewActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							reviewTipView.setText(getResources().getString(
									R.string.was_review));
						}
					}, 20L);
				}
			}
		};
	}

	/**
	 * Runs on PullThread. On an exception the trace is printed and msg is left as created, so
	 * respHandler still receives a message and leaves the loading state.
	 */
	private void pullData(Message msg) {
		try {
			ShowBizReviewWS showBizReviewWS = new ShowBizReviewWS();
			String res = showBizReviewWS.request(this.context, reviewId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The posting text is shown at once on the UI thread, and the request runs on a new thread so
	 * the network call does not block the screen.
	 */
	private void vote(final String voteType) {
		reviewTipView.setText(LesConst.DATA_POSTING);
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					VoteReviewWS voteReview = new VoteReviewWS();
					// context is this activity, so the web service call receives the activity as
					// its Context.
					String res = voteReview.request(context, reviewId, voteType);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					voteHandler.sendMessage(msg);
				}
			};
			t.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * voteType comes from the server reply, not from the tapped box; a value other than useful,
	 * funny or cool leaves all counts unchanged.
	 */
	private void voteResult(String voteType, String voteCount) {
		if ("useful".equals(voteType)) {
			usefulCountView.setText(withCount(usefulCountView.getText(), voteCount));
		} else if ("funny".equals(voteType)) {
			funnyCountView.setText(withCount(funnyCountView.getText(), voteCount));
		} else if ("cool".equals(voteType)) {
			coolCountView.setText(withCount(coolCountView.getText(), voteCount));
		}
	}

	/**
	 * Cuts the text at the last " (" and appends the new count, so "Useful (3)" with count "4"
	 * becomes "Useful (4)". A label without a bracket just gets " (4)" appended.
	 */
	private String withCount(CharSequence text, String count) {
		String label = text.toString();
		int i = label.lastIndexOf(" (");
		if (i >= 0) {
			label = label.substring(0, i);
		}
		return label + " (" + count + ")";
	}

	private void printProductReview(String review) {
		// String.split treats VALUE_SP as a regular expression and drops trailing empty fields.
		// The code reads indexes 1 to 14, so fewer than 15 fields throws, and respHandler catches
		// it.
		String[] reviewInfo = review.split(LesConst.VALUE_SP);
		String reviewTextText = LesDealer.decodeUTF8(reviewInfo[1]);
		double rating = LesDealer.toDoubleValue(reviewInfo[2]);
		String reviewTimeText = reviewInfo[3];
		String reviewerId = reviewInfo[4];
		// The reviewer id is stored as a tag on the reviewer block; the click listener reads it
		// back as the user_id extra for UserHomeActivity.
		reviewerInfoView.setTag(reviewerId);
		String reviewerNameText = LesDealer.decodeUTF8(reviewInfo[5]);
		String uPhoto = reviewInfo[6];
		// The photo field is a path that gets prefixed with WEBSITE_ROOT to form the full image
		// address.
		uPhoto = LesConst.WEBSITE_ROOT + uPhoto;
		String reviewerFriendsText = reviewInfo[7];
		String reviewerReviewCountText = reviewInfo[8];
		String useful = reviewInfo[9];
		// The count is appended to the label the layout already holds, for example "Useful"
		// becomes "Useful (3)". voteResult later replaces only the bracketed count.
		usefulCountView.setText(usefulCountView.getText() + " (" + useful + ")");
		String funny = reviewInfo[10];
		funnyCountView.setText(funnyCountView.getText() + " (" + funny + ")");
		String cool = reviewInfo[11];
		coolCountView.setText(coolCountView.getText() + " (" + cool + ")");
		itemId = reviewInfo[13];
		itemName = LesDealer.decodeUTF8(reviewInfo[14]);
		pageTitleView.setText(itemName);

		loadImage(reviewerPhotoView, uPhoto);
		reviewerPhotoView.setTag(reviewerId);
		reviewerNameView.setText(reviewerNameText);
		reviewerNameView.setTag(reviewerId);
		reviewerFriendsView.setText(reviewerFriendsText + " 好友");
		reviewerReviewCountView.setText(reviewerReviewCountText + " 评价");

		// The rating becomes a drawable name that is looked up at run time in the com.lanvavio.tui
		// package. getIdentifier returns 0 for an unknown name, and in that case the rating image
		// is left as the layout set it.
		String ratingImg = LesDealer.parseBigStarImg(rating, 1);
		int resId = context.getResources().getIdentifier(ratingImg, "drawable",
				"com.lanvavio.tui");
		if (resId > 0) {
			Drawable ratingDrawable = context.getResources().getDrawable(resId);
			reviewRatingView.setImageDrawable(ratingDrawable);
		}
		reviewTimeView.setText(reviewTimeText);
		// With a null ImageGetter, img tags are not loaded. AppTagHandler receives the tags that
		// Html does not handle itself, and LinkMovementMethod makes the links in the text respond
		// to taps.
		reviewTextView.setText(Html.fromHtml(reviewTextText, null,
				new AppTagHandler(this)));
		reviewTextView.setClickable(true);
		reviewTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Performs the load off the UI thread and always passes a message to respHandler, filled or
	 * not.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * As a field initializer this listener is created when the activity object is constructed,
	 * before onCreate registers it on the views.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.viewItemReviewed == v.getId()) {
				// Only a ref of "biz" opens BizActivity with the parsed id and name; any other
				// ref, or none, goes back instead.
				if ("biz".equals(ref)) {
					Bundle extras = new Bundle();
					extras.putString("biz_id", itemId);
					extras.putString("biz_name", itemName);
					Intent proIntent = new Intent(BizReviewActivity.this,
							BizActivity.class);
					proIntent.putExtras(extras);
					startActivity(proIntent);
				} else {
					back();
				}
			} else if (R.id.reviewerInfo == v.getId()) {
				String userId = (String) v.getTag();

				Bundle extras = new Bundle();
				extras.putString("user_id", userId);
				Intent userActivity = new Intent(BizReviewActivity.this,
						UserHomeActivity.class);
				userActivity.putExtras(extras);
				startActivity(userActivity);
			} else if (R.id.usefulBox == v.getId()
					|| R.id.funnyBox == v.getId() || R.id.coolBox == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					// Each vote box's tag, set outside this class, is sent as the vote type, so a
					// box without a tag throws here.
					String voteType = v.getTag().toString();
					vote(voteType);
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.complimentBox == v.getId()) {
				if (!AppConst.userState.isLoggedIn()) {
					popupLoginWindow(null);
				}
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this activity with the same review_id and ref,
				// so the whole onCreate load runs again.
				Bundle extras = new Bundle();
				extras.putString("review_id", String.valueOf(reviewId));
				if (ref != null) {
					extras.putString("ref", ref);
				}
				Intent bizReviewActivity = new Intent(BizReviewActivity.this,
						BizReviewActivity.class);
				bizReviewActivity.putExtras(extras);
				startActivity(bizReviewActivity);
			}
		}
	};

}
