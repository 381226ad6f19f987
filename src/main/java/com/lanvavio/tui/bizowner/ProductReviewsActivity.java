/*
 * Lists the reviews of one product, named by the "pro_id" extra, one page at a time, and lets the
 * user open or delete each review. Each load runs pullData on a worker thread, which fills a
 * Message and posts it to one of three handlers that update the views: respHandler for the first
 * load and for reloads, pagerHandler for prev/next page requests, and removeHandler for delete
 * results. The fields start and resultCount are shared by these paths: start is the offset of the
 * page on screen and resultCount the total the server last reported. parseResultsPager turns both
 * into the prev/next buttons. A delete goes from the listener to a confirm dialog, then
 * removeReview, then removeHandler, then reloadCurrentPage.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.UserReviewsAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShowProductReviewsWS;
import com.lanvavio.tui.webservice.endpoint.profile.RemoveReviewWS;

import java.util.ArrayList;

public class ProductReviewsActivity extends ActivityBase {
	/**
	 * The activity itself as a Context, read by the worker threads when they call the web
	 * services.
	 */
	private final Context context = this;
	
	private String proId = null;
	
	/**
	 * Offset of the first review on the page being shown; the prev/next buttons and the empty-page
	 * fallback in respHandler move it by pageSize.
	 */
	private int start = 0;
	/**
	 * Total number of reviews as last reported by the server; only respHandler updates it, so page
	 * requests through pagerHandler keep the earlier total.
	 */
	private int resultCount = 0;
	
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	
	private ScrollView resultsInfoBoxView;
	private LinearLayout resultListBoxView;
	
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	
	private static int windowWidth = 0;
	
	private Handler respHandler;
	private Handler pagerHandler;
	private Handler removeHandler;
	
	private ImageView backBtnView;
	private ImageView refreshBtnView;
	
	private CommonDialog delComfirmDialogView;
	/**
	 * Holds the tag of the review picked for deletion from the moment the dialog opens until it is
	 * confirmed or cancelled.
	 */
	private String reviewIdToDel = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_bizowner_pro_reviews);
	    windowWidth = 0;
	    
	    Intent intent = getIntent();
		if (intent != null) {
			proId = intent.getStringExtra("pro_id");
		}
	    
	    backBtnView = (ImageView) findViewById(R.id.backBtn);
	    backBtnView.setOnClickListener(activityListener);
	    
	    dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
	    
    	loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
    	loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
	    
	    refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
	    refreshBtnView.setOnClickListener(activityListener);
	    
	    resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);
	    resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
	    
	    resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);
	    prevBtnView = (Button) findViewById(R.id.prevBtn);
	    prevBtnView.setOnClickListener(activityListener);
	    
	    nextBtnView = (Button) findViewById(R.id.nextBtn);
	    nextBtnView.setOnClickListener(activityListener);
	    
	    // Handles the first load and every reload: it refreshes resultCount from the response,
	    // then shows the reviews or an empty or error state, then rebuilds the pager.
	    respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(android.view.View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
						
						String reviewInfo = msg.getData().getString("review_info");
						// A page that comes back empty while earlier results exist, for example
						// after deleting the last review on the last page, steps back one page and
						// reloads. With pageSize 10 and start 20 this retries at start 10, and it
						// keeps stepping back until a page has reviews or start reaches 0.
						if (LesDealer.isNullOrEmpty(reviewInfo) && start > 0 && resultCount > 0) {
							start = Math.max(start - pageSize, 0);
							reloadCurrentPage();
							return;
						}
						// Empty with start at 0 means the product has no reviews: show the "no
						// reviews yet" text and hide both the refresh button and the list.
						if (LesDealer.isNullOrEmpty(reviewInfo)) {
							loadFailedTextView.setText("还没有任何评价");
							loadFailedBoxView.setVisibility(android.view.View.VISIBLE);
							
							refreshBtnView.setVisibility(android.view.View.GONE);
							resultListBoxView.setVisibility(android.view.View.GONE);
						} else {
							displayReviews(reviewInfo);
						}
						
						parseResultsPager(bundle);
					} else {
						// Failures are checked in a fixed order: login required, then 404, then
						// 500, and otherwise a connection message. The first key with a non-empty
						// value decides what is shown.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							// A login-required response opens LoginActivity with a tip asking the
							// user to log in first; this activity stays in the back stack.
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(ProductReviewsActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(android.view.View.VISIBLE);
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									loadFailedTextView.setText(errMsg);
									loadFailedBoxView.setVisibility(android.view.View.VISIBLE);
								} else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(android.view.View.VISIBLE);
								}
							}
						}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(android.view.View.VISIBLE);
				}
			}
		};
	    
		// Handles prev/next page loads. Unlike respHandler it leaves resultCount unchanged, shows
		// the scroll box again after pageRequest hid it, and reports an empty page as DATA_EMPTY
		// instead of stepping back.
		pagerHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(android.view.View.GONE);
					resultsInfoBoxView.setVisibility(android.view.View.VISIBLE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String reviewInfo = bundle.getString("review_info");
						if (LesDealer.isNullOrEmpty(reviewInfo)) {
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(android.view.View.VISIBLE);
						} else {
							displayReviews(reviewInfo);
						}
						
						parseResultsPager(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(ProductReviewsActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(android.view.View.VISIBLE);
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									loadFailedTextView.setText(errMsg);
									loadFailedBoxView.setVisibility(android.view.View.VISIBLE);
								} else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(android.view.View.VISIBLE);
								}
							}
						}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(android.view.View.VISIBLE);
				}
			}
		};
		
		// Handles the delete result. Success shows a toast and reloads the current page through
		// respHandler, so the total and pager are refreshed. Failures use the same order of checks
		// as the load handlers but appear as toasts, so the list stays visible.
		removeHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						Toast.makeText(ProductReviewsActivity.this, LesConst.REMOVED, Toast.LENGTH_SHORT).show();
						reloadCurrentPage();
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(ProductReviewsActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(ProductReviewsActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(ProductReviewsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ProductReviewsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(ProductReviewsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	    
		new PullThread().start();
	}
	
	/**
	 * Fetches the page at the current start offset and lets MsgWrapper copy the response into msg.
	 * If the request throws, msg is sent unfilled, so the handler gets a message with default
	 * fields and an empty bundle.
	 */
	private void pullData(Message msg) {
		try {
			ShowProductReviewsWS showProductReviewsWS = new ShowProductReviewsWS();
			String res = showProductReviewsWS.request(context, proId, start, LesConst.COMMON_PAGE_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows the pager only when results exceed one page and cuts each button to the window width,
	 * splitting it in half when both buttons show. The window width is measured once per instance
	 * and cached in a static field that onCreate resets.
	 */
	private void parseResultsPager(Bundle bundle) {
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		
		if (pageSize < resultCount && resultCount < pageSize * 2) {
			resultsPagerBoxView.setVisibility(android.view.View.VISIBLE);
			if (start == 0) {
				prevBtnView.setVisibility(android.view.View.GONE);
				
				nextBtnView.setText("下" + (resultCount - pageSize) + "条");
				nextBtnView.setVisibility(android.view.View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			} else {
				prevBtnView.setVisibility(android.view.View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("上" + pageSize + "条");
				
				nextBtnView.setVisibility(android.view.View.GONE);
			}
		} else if (resultCount >= pageSize * 2) {
			resultsPagerBoxView.setVisibility(android.view.View.VISIBLE);
			
			boolean previousBtnValid = true;
			boolean nextBtnValid = true;
			
			if (start == 0) {
				prevBtnView.setVisibility(android.view.View.GONE);
				previousBtnValid = false;
			} else {
				prevBtnView.setVisibility(android.view.View.VISIBLE);
				prevBtnView.setText("上" + pageSize + "条");
			}
			
			// When the current page reaches resultCount there is no further page.
			if (start + pageSize >= resultCount) {
				nextBtnView.setVisibility(android.view.View.GONE);
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(android.view.View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}
			
			if (previousBtnValid && nextBtnValid) {
				prevBtnView.setWidth(windowWidth / 2);
				nextBtnView.setWidth(windowWidth / 2);
			} else if (previousBtnValid) {
				prevBtnView.setWidth(windowWidth);
			} else if (nextBtnValid) {
				nextBtnView.setWidth(windowWidth);
			}
		} else {
			resultsPagerBoxView.setVisibility(android.view.View.GONE);
		}
	}
	
	/**
	 * Replaces the list with one view per review. The response is split on OBJECT_SP into one
	 * string per review, and UserReviewsAdapter builds the row views with activityListener
	 * attached. The list is shown and the failure box hidden first, so an earlier error state does
	 * not stay on top of new results.
	 */
	private void displayReviews(String resultsInfo) {
		resultListBoxView.setVisibility(android.view.View.VISIBLE);
		
		loadFailedBoxView.setVisibility(android.view.View.GONE);
		
		resultListBoxView.removeAllViews();
		
		String[] reviewArr = resultsInfo.split(LesConst.OBJECT_SP);
		if (reviewArr != null) {
			UserReviewsAdapter dataAdapter = new UserReviewsAdapter(context, activityListener, reviewArr, true);
			
			ArrayList<View> views = dataAdapter.getViews();
			if (views != null && views.size() > 0) {
				for (int i=0; i<views.size(); i++) {
					View view = views.get(i);
					
					resultListBoxView.addView(view, i);
				}
			}
			
			// The scroll to the top is posted so that it runs after the new rows are laid out;
			// scrolling at once would act on the old content height.
			resultsInfoBoxView.post(new Runnable() {
				@Override
				public void run() {
					resultsInfoBoxView.scrollTo(0, 0);
				}
			});
		}
	}
	
	/**
	 * Refetches the page at the current start and routes the result through respHandler, so
	 * resultCount and the empty-page step-back are re-evaluated, which a delete needs.
	 */
	private void reloadCurrentPage() {
		new Thread() {
		    public void run() {
				Message msg = new Message();
				pullData(msg);
				
				respHandler.sendMessage(msg);
		    }
		}.start();
	}
	
	/**
	 * Shows the loading box, hides and clears the list, then fetches the page at start on a worker
	 * thread. Nothing happens when start is past resultCount.
	 */
	public void pageRequest() {
		if (start <= resultCount) {
			dataLoadingBoxView.setVisibility(android.view.View.VISIBLE);
			resultsInfoBoxView.setVisibility(android.view.View.GONE);
			
			resultListBoxView.removeAllViews();
			
			new Thread() {
			    public void run() {
					Message msg = new Message();
					pullData(msg);
					
					pagerHandler.sendMessage(msg);
			    }
			}.start();
		}
	}
	
	/**
	 * The dialog is created on first use and then reused. The title and both button listeners are
	 * set again on every call, and the clicks come back to activityListener as delCancel or
	 * delConfirm.
	 */
	private void popupComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
		
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		
		TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText("你真的要删除这个评论吗？");
		
		TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		
		TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);
		
		delComfirmDialogView.show();
	}
	
	/**
	 * Runs the delete on a worker thread and hands the result to removeHandler. If the call
	 * throws, no message is sent, so the user sees no feedback.
	 */
	private void removeReview(String reviewId) {
		new Thread() {
		    public void run() {
		    	try {
					RemoveReviewWS removeReviewWS = new RemoveReviewWS();
					String res = removeReviewWS.request(context, reviewIdToDel);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					
					removeHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		    }
		}.start();
	}
	
	/**
	 * Routes every click in the screen by view id, including those from the review rows built by
	 * UserReviewsAdapter and from the confirm dialog.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.userReviewItem == v.getId()) {
				// A row tag is either a bare review id or "id" + OBJECT_SP + type. A missing type
				// or the business type opens BizReviewActivity, the product type opens
				// ProductReviewActivity, and any other type does nothing.
				String proReviewId = (String) v.getTag();
				String reviewType = null;
				if (proReviewId.indexOf(LesConst.OBJECT_SP) != -1) {
					String[] reviewInfoArr = proReviewId.split(LesConst.OBJECT_SP);
					proReviewId = reviewInfoArr[0];
					reviewType = reviewInfoArr[1];
				}
				
				if (LesDealer.isNullOrEmpty(reviewType) || reviewType.equals(LesConst.REVIEW_TYPE_BIZ)) {
					Bundle extras = new Bundle();
					extras.putString("review_id", proReviewId);
					extras.putString("ref", "biz");
					
					Intent bizReviewActivity = new Intent(ProductReviewsActivity.this, BizReviewActivity.class);
					bizReviewActivity.putExtras(extras);
					startActivity(bizReviewActivity);
				} else if (reviewType.equals(LesConst.REVIEW_TYPE_BIZ_PRODUCT)) {
					Bundle extras = new Bundle();
					extras.putString("review_id", proReviewId);
					extras.putString("ref", "pro");
					
					Intent proReviewActivity = new Intent(ProductReviewsActivity.this, ProductReviewActivity.class);
					proReviewActivity.putExtras(extras);
					startActivity(proReviewActivity);
				}
			} else if (R.id.removeReviewItem == v.getId()) {
				reviewIdToDel = (String) v.getTag();
				
				popupComfirmDialog();
			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
				
				reviewIdToDel = null;
			} else if (R.id.delConfirm == v.getId()) {
				delComfirmDialogView.cancel();
				
				removeReview(reviewIdToDel);
			} else if (R.id.prevBtn == v.getId()) {
				// Moves back one page and never below 0. For example, start 10 with pageSize 10
				// gives 0, which hides prev. Next is shown again when a full page fits within
				// resultCount, and parseResultsPager sets the final state after the load.
				start = Math.max(start - pageSize, 0);
				if (start == 0) {
					prevBtnView.setVisibility(android.view.View.GONE);
				}
				
				if (start + pageSize <= resultCount) {
					nextBtnView.setVisibility(android.view.View.VISIBLE);
				}
				
				pageRequest();
			} else if (R.id.nextBtn == v.getId()) {
				// Moves forward one page, capped at resultCount. For example, start 10, pageSize
				// 10 and resultCount 25 give 20: next stays visible because 20 < 25, and prev
				// shows because 20 >= 10.
				start = Math.min(start + pageSize, resultCount);
				if (start >= resultCount) {
					nextBtnView.setVisibility(android.view.View.GONE);
				}
				
				if (start >= pageSize) {
					prevBtnView.setVisibility(android.view.View.VISIBLE);
				}
				
				pageRequest();
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this screen with the same product id instead of
				// reloading in place, so start and resultCount begin again from 0.
				Intent productReviewsActivity = new Intent(ProductReviewsActivity.this, ProductReviewsActivity.class);
				productReviewsActivity.putExtra("pro_id", proId);
				startActivity(productReviewsActivity);
			}
		}
	};
	
	/**
	 * Performs the first load started from onCreate. It fetches on this thread and posts to
	 * respHandler, so the views are changed only by the handler.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg);
			
			respHandler.sendMessage(msg);
		}
	}
}
