/*
 * Shows the signed-in user's reviews one page at a time, with prev/next paging and per-review
 * delete. onCreate wires the views and three Handlers, then starts a background fetch. Every fetch
 * runs pullData off the UI thread, which calls the web service with the shared start offset and
 * wraps the reply into a Message. The Message goes to respHandler for the first load and reloads,
 * and to pagerHandler for page changes. Both handlers render the list through displayReviews and
 * redraw the pager through parseResultsPager. A delete sets reviewIdToDel, asks for confirmation,
 * calls the remove service, and then reloads through removeHandler.
 */
package com.lanvavio.tui.profile;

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
import com.lanvavio.tui.biz.BizReviewActivity;
import com.lanvavio.tui.product.ProductReviewActivity;
import com.lanvavio.tui.webservice.endpoint.profile.RemoveReviewWS;
import com.lanvavio.tui.webservice.endpoint.profile.ShowUserReviewsWS;

import java.util.ArrayList;

public class MyReviewsActivity extends ActivityBase {
	/**
	 * Kept as a Context so the anonymous threads and listeners can hand it to the web services and
	 * the adapter.
	 */
	private final Context context = this;

	private ScrollView resultsInfoBoxView; // 单页的内容容器
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	
	private LinearLayout resultListBoxView; // 单页的内容容器

	// 由于内容量会大于pageSize，需要分页
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	/**
	 * Static; reset in onCreate so each instance of this screen measures its own width once.
	 */
	private static int windowWidth = 0;
	/**
	 * Offset of the first review on the current page. The click listener changes it before each
	 * fetch, and pullData reads it on a worker thread.
	 */
	private int start = 0; // 评论的开始索引
	/**
	 * Total reviews reported by the server on the last successful load. Paging bounds and pager
	 * labels are computed from it.
	 */
	private int resultCount = 0; // 可提取的数据的总量
	/**
	 * Held in a field rather than passed along, because the worker thread in removeReview reads it
	 * after the dialog closes.
	 */
	private String reviewIdToDel = null; // 将要删除的那条评论的编号
	
	private ImageView backBtnView;
	private CommonDialog delComfirmDialogView;
	
	private Handler respHandler;
	private Handler pagerHandler;
	private Handler removeHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_reviews);
		windowWidth = 0;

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
		
		// Handles the first load and each reload. It hides the spinner first, then shows either
		// the list or a message explaining the failure.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The count is read before parseResultsPager runs, because that method
						// sizes and labels the buttons from it.
						resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
						String reviewInfo = msg.getData().getString("review_info");
						// An empty review string still gets a pager redraw below. A reload after
						// the last review is deleted therefore lands on the "no reviews" text with
						// no refresh button.
						if (LesDealer.isNullOrEmpty(reviewInfo)) {
							loadFailedTextView.setText("没有评价或找不到更多评价");
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
							resultListBoxView.setVisibility(View.GONE);
						} else {
							displayReviews(reviewInfo);
						}
						parseResultsPager(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(MyReviewsActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									loadFailedTextView.setText(errMsg);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								} else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// Handles page changes. It also makes the scroll box visible again, since pageRequest hid
		// it while loading.
		pagerHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					resultsInfoBoxView.setVisibility(View.VISIBLE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String reviewInfo = bundle.getString("review_info");
						if (LesDealer.isNullOrEmpty(reviewInfo)) {
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							displayReviews(reviewInfo);
						}
						parseResultsPager(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(MyReviewsActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									loadFailedTextView.setText(errMsg);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								} else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// Reports the outcome of a delete as toasts rather than replacing the list. Only success
		// triggers a reload.
		removeHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						Toast.makeText(MyReviewsActivity.this, LesConst.REMOVED, Toast.LENGTH_SHORT).show();
						// Reloads the page the user deleted from, or the one before it when the
						// deleted review was the only one on the last page.
						reloadCurrentPage();
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(MyReviewsActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyReviewsActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyReviewsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MyReviewsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyReviewsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		new PullThread().start();
	}

	/**
	 * Performs the first fetch, started at the end of onCreate.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 请求客户端数据
	 */
	private void pullData(Message msg) {
		// The web service call is blocking, so this must only run on a worker thread. If it
		// throws, msg is sent without any data wrapped into it.
		try {
			ShowUserReviewsWS showUserReviews = new ShowUserReviewsWS();
			String res = showUserReviews.request(context, start, LesConst.COMMON_PAGE_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Chooses the pager layout from resultCount, pageSize and start. Buttons take the full window
	 * width when only one of them shows, and half each when both show.
	 */
	private void parseResultsPager(Bundle bundle) {
		// The width is measured once per screen instance, because onCreate resets the static field
		// to zero.
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(MyReviewsActivity.this);
		}
		// Covers exactly two pages. For example, with pageSize 10 and resultCount 15 at start 0,
		// only the next button shows, labelled with the 5 remaining reviews. A count of 20 falls
		// through to the general branch.
		if (pageSize < resultCount && resultCount < pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);
				nextBtnView.setText("下" + (resultCount - pageSize) + "条");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("上" + pageSize + "条");
				nextBtnView.setVisibility(View.GONE);
			}
		} else if (resultCount >= pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			boolean previousBtnValid = true;
			boolean nextBtnValid = true;
			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);
				previousBtnValid = false;
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("上" + pageSize + "条");
			}
			if (start + pageSize >= resultCount) {
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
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
			resultsPagerBoxView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the list from scratch. The reply is split on the object separator, and
	 * UserReviewsAdapter turns the pieces into views that carry activityListener.
	 */
	private void displayReviews(String resultsInfo) {
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		
		resultListBoxView.removeAllViews();
		String[] reviewArr = resultsInfo.split(LesConst.OBJECT_SP);
		if (reviewArr != null) {
			UserReviewsAdapter dataAdapter = new UserReviewsAdapter(context, activityListener, reviewArr, true);
			ArrayList<View> views = dataAdapter.getViews();
			if (views != null && views.size() > 0) {
				for (int i = 0; i < views.size(); i++) {
					View view = views.get(i);
					resultListBoxView.addView(view, i);
				}
			}
			
			// Posted to the view queue so the scroll to top runs after the new children are laid
			// out.
			resultsInfoBoxView.post(new Runnable() {
		 		@Override
		 		public void run() {
		 			resultsInfoBoxView.scrollTo(0, 0);
		 		}
		 	});
		}
	}
	
	/**
	 * 重刷当前页数据
	 */
	private void reloadCurrentPage() {
		// Uses the count from before the delete. For example, with pageSize 10, resultCount 21 and
		// start 20, the condition 20 >= 20 moves start back to 10.
		if (start > 0 && start >= resultCount - 1) {
			start = Math.max(start - pageSize, 0);
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				pullData(msg);
				respHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 对评论列表进行分页处理
	 */
	public void pageRequest() {
		// Also clears the old rows and shows the spinner before the fetch, so stale reviews are
		// not visible while loading.
		if (start <= resultCount) {
			dataLoadingBoxView.setVisibility(View.VISIBLE);
			resultsInfoBoxView.setVisibility(View.GONE);
			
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
	 * The dialog is built only on first use, with the view inflated then. The title and button
	 * listeners are bound again on every call.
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
	 * Sends the delete off the UI thread. On exception only a stack trace is printed, so no toast
	 * appears.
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
	 * Handles every click on this screen, including rows and delete buttons created by the
	 * adapter, by dispatching on view id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.userReviewItem == v.getId()) {
				// The tag is either an id alone or "id, separator, type". With no separator,
				// reviewType stays null and the biz-review branch is taken.
				String proReviewId = (String) v.getTag();
				String reviewType = null;
				if (proReviewId.indexOf(LesConst.OBJECT_SP) != -1) {
					String[] reviewInfoArr = proReviewId.split(LesConst.OBJECT_SP);
					proReviewId = reviewInfoArr[0];
					reviewType = reviewInfoArr[1];
				}
				// Business-product reviews open ProductReviewActivity, and empty or business types
				// open BizReviewActivity. Any other type does nothing.
				if (!LesDealer.isNullOrEmpty(reviewType) && !reviewType.equals(LesConst.REVIEW_TYPE_BIZ)) {
					if (reviewType.equals(LesConst.REVIEW_TYPE_BIZ_PRODUCT)) {
						Bundle extras = new Bundle();
						extras.putString("review_id", proReviewId);
						extras.putString("ref", "pro");
						Intent proReviewActivity = new Intent(MyReviewsActivity.this, ProductReviewActivity.class);
						proReviewActivity.putExtras(extras);
						startActivity(proReviewActivity);
					}
				} else {
					Bundle extras = new Bundle();
					extras.putString("review_id", proReviewId);
					extras.putString("ref", "biz");
					Intent bizReviewActivity = new Intent(MyReviewsActivity.this, BizReviewActivity.class);
					bizReviewActivity.putExtras(extras);
					startActivity(bizReviewActivity);
				}
			} else if (R.id.removeReviewItem == v.getId()) {
				reviewIdToDel = (String) v.getTag();
				popupComfirmDialog();
			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
				// Clearing the id ensures a later confirm cannot delete a review the user
				// declined.
				reviewIdToDel = null;
			} else if (R.id.delConfirm == v.getId()) {
				delComfirmDialogView.cancel();
				removeReview(reviewIdToDel);
			} else if (R.id.prevBtn == v.getId()) {
				// Clamped at 0, so with pageSize 10 pressing prev at start 5 goes to 0 and hides
				// the prev button.
				start = Math.max(start - pageSize, 0);
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				if (start + pageSize <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.nextBtn == v.getId()) {
				// Clamped at resultCount. With pageSize 10 and resultCount 25, start 10 becomes
				// 20, the last page.
				start = Math.min(start + pageSize, resultCount);
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh opens a new instance of this screen, rather than re-fetching in place.
				Intent myReviewsActivity = new Intent(MyReviewsActivity.this, MyReviewsActivity.class);
				startActivity(myReviewsActivity);
			}
		}
	};
}
