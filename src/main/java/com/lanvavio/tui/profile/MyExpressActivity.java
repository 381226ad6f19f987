/*
 * Shows a paged list of express items fetched from MyExpressWS, with the network calls on
 * background threads and the view updates in three handlers. onCreate binds the views, builds the
 * handlers and starts PullThread. pullData requests the page at the shared start offset and
 * pageSize, and respHandler or pagerHandler pass the reply to readResults, which rebuilds the
 * list, and then to parseResultsPager, which sets up the previous/next buttons. Removing an item
 * goes from a confirm dialog, through expId, to removeExpress, and expHandler then reloads the
 * first page.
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
import com.lanvavio.adapter.ExpressItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.ExpressItemActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.profile.MyExpressWS;
import com.lanvavio.tui.webservice.endpoint.tui.UnsubscribeExpressWS;

import java.util.List;

public class MyExpressActivity extends ActivityBase {

	private final Context context = this;

	private LinearLayout homeTabsWrapView;

	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;

	private ScrollView resultsInfoBoxView;
	private LinearLayout resultListBoxView;
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;

	private CommonDialog delComfirmDialogView;

	private ExpressItemAdapter adapter;

	/**
	 * Offset of the first item on the current page; the prev/next clicks change it before
	 * pageRequest reads it in pullData.
	 */
	private int start = 0;
	private static int windowWidth = 0;
	/**
	 * Total item count reported by the last successful reply; it bounds start and decides which
	 * pager buttons appear.
	 */
	private int resultCount = 0;
	/**
	 * Id of the item waiting for delete confirmation, set by the removeExp click and read by the
	 * delConfirm click.
	 */
	private String expId = null;

	private Handler respHandler;
	private Handler pagerHandler;
	private Handler expHandler;

	private ImageView backBtnView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_express);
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

		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);

		// Handles the first load and reloads. Failures replace the list with the load-failed box.
		// The bundle keys are checked in order: expired login, then the 404 text, then the 500
		// text, and only then the generic connection message.
		respHandler = new MessageHandler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {

				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						readResults(bundle);
						parseResultsPager(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow("会话已过期，请重新登录");
						} else {
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyExpressActivity.this,
										notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyExpressActivity.this,
											errMsg, Toast.LENGTH_SHORT).show();
								} else {
									// No error text of any known kind was supplied, so the failure
									// is shown as a missing connection.
									loadFailedTextView
											.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception while rendering, such as from a malformed reply, falls back to
					// the "data not loaded" box.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// Same flow as respHandler, but used for page changes. Here failures are only toasted, and
		// the load-failed box is never shown.
		pagerHandler = new MessageHandler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {

				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						readResults(bundle);
						parseResultsPager(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow("会话已过期，请重新登录");
						} else {
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyExpressActivity.this,
										notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyExpressActivity.this,
											errMsg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MyExpressActivity.this,
											LesConst.CONN_NOT_AVAILABLE,
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyExpressActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// The thread posts to respHandler, so respHandler must be assigned above this line before
		// the thread starts. expHandler is only needed once a delete is confirmed.
		new PullThread().start();

		expHandler = new MessageHandler() {
			public void handleMessage(Message msg) {

				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						Toast.makeText(MyExpressActivity.this, LesConst.REMOVED,
								Toast.LENGTH_SHORT).show();
						// A successful removal refetches from offset 0, so the removed item
						// disappears and the pager is rebuilt.
						reloadCurrentPage();
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow("会话已过期，请重新登录");
						} else {
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyExpressActivity.this,
										notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyExpressActivity.this,
											errMsg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MyExpressActivity.this,
											LesConst.CONN_NOT_AVAILABLE,
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyExpressActivity.this,
							LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Runs on a worker thread and fills msg from the web service reply for a handler to read. If
	 * an exception is caught, msg is sent still unfilled.
	 */
	private void pullData(Message msg) {

		try {
			MyExpressWS myExpressWS = new MyExpressWS();
			String res = myExpressWS.request(context, start, pageSize);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void reloadCurrentPage() {

		// Goes back to the first page and routes the reply through respHandler, so any failure
		// shows the load-failed box.
		start = 0;
		new Thread() {
			public void run() {
				Message msg = new Message();
				pullData(msg);
				respHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * One listener is shared by the activity's buttons, the item views built by ExpressItemAdapter
	 * and the confirm dialog's buttons, so each branch is chosen by view id. Item views carry
	 * their item id in the view tag.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.listExpPhoto == v.getId()
					|| R.id.expName == v.getId()) {
				// This local shadows the expId field, so opening an item leaves any pending delete
				// id unchanged.
				String expId = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("exp_id", expId);
				Intent expActivity = new Intent(MyExpressActivity.this,
						ExpressItemActivity.class);
				expActivity.putExtras(extras);
				startActivity(expActivity);
			} else if (R.id.removeExp == v.getId()) {
				expId = v.getTag().toString();
				popupComfirmDialog();
			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
			} else if (R.id.delConfirm == v.getId()) {
				// Uses the id stored by the earlier removeExp click.
				removeExpress(expId);
			} else if (R.id.prevBtn == v.getId()) {
				// With pageSize 10 and start 20, start becomes 10. Prev stays visible, and next is
				// shown again when 10 + 10 ≤ resultCount.
				start = Math.max(start - pageSize, 0);
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				if ((start + pageSize) <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.nextBtn == v.getId()) {
				// Clamped at resultCount. With pageSize 10 and resultCount 25, start goes 0, 10,
				// 20, and next is hidden at 20, the last page.
				start = Math.min(start + pageSize, resultCount);
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.refreshBtn == v.getId()) {
				// Opens a fresh instance of this activity, whose onCreate clears windowWidth and
				// starts a new PullThread.
				Intent refreshIntent = new Intent(MyExpressActivity.this,
						MyExpressActivity.class);
				startActivity(refreshIntent);
			}
		}
	};

	/**
	 * Must run before parseResultsPager, because the pager reads the resultCount set here.
	 */
	private void readResults(Bundle bundle) {

		resultCount = LesDealer.toIntValue(bundle
				.getString(AppConst.RESULT_COUNT));
		resultListBoxView.removeAllViews();
		String resultList = bundle.getString(AppConst.RESULT_LIST);

		if (resultList != null) {
			listResults(resultList);
		} else {
			loadFailedTextView.setText(LesConst.DATA_EMPTY);
			loadFailedBoxView.setVisibility(View.VISIBLE);
			// With nothing to list, the refresh button is hidden, so the box only shows the
			// empty-data text.
			refreshBtnView.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks one of three pager layouts from resultCount and pageSize. The buttons are sized from
	 * the window width, using half each when both are visible.
	 */
	@SuppressWarnings("deprecation")
	private void parseResultsPager(Bundle bundle) {

		// Static, but reset in onCreate, so each instance of this activity measures it once.
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}

		// More than one page but fewer than two, so at most one button is visible. With pageSize
		// 10 and resultCount 15, start 0 shows next as "下5条" at full width, and start 10 shows
		// only prev.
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

			// Two or more full pages. With pageSize 10, resultCount 25 and start 10, both buttons
			// show, each half the window width.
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
			// Next is hidden once the current page reaches the end. For start 20, 20 + 10 ≥ 25.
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
			// resultCount is at most pageSize, so everything fits on one page and no pager is
			// shown.
			resultsPagerBoxView.setVisibility(View.GONE);
		}
	}

	private void listResults(String resultsInfo) {

		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);

		// Each segment between OBJECT_SP separators is one item, which the adapter turns into a
		// view.
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		adapter = new ExpressItemAdapter(context, activityListener,
				resultInfoArr, true);
		// addViews builds the views that getItems returns, so it has to be called first.
		adapter.addViews();
		List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {

			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				// Inserting at index i keeps the adapter's order.
				resultListBoxView.addView(view, i);
			}
		}

		// Posted so the scroll reset runs after the new children are laid out, putting each page
		// back at the top.
		resultsInfoBoxView.post(new Runnable() {
			public void run() {
				resultsInfoBoxView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Performs the initial load started from onCreate, with start at 0.
	 */
	class PullThread extends Thread {

		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * Shows the loading box and clears the old rows before fetching the page at start. The reply
	 * goes to pagerHandler.
	 */
	public void pageRequest() {

		// Since the next click clamps start to resultCount, this check lets through every offset
		// that click can produce.
		if (start <= resultCount) {

			dataLoadingBoxView.setVisibility(View.VISIBLE);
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
	 * The dialog is created on the first call and reused after that, so the newly inflated view is
	 * only used the first time. The listeners are set again on each show.
	 */
	private void popupComfirmDialog() {

		View delComfirmView = LayoutInflater.from(context).inflate(
				R.layout.confirm_del, null);
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}

		TextView delCancelView = (TextView) delComfirmDialogView
				.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);

		TextView delConfirmView = (TextView) delComfirmDialogView
				.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);

		delComfirmDialogView.show();
	}

	/**
	 * The delete request runs on a worker thread. The dialog is cancelled at once on the calling
	 * thread, without waiting for the reply.
	 */
	private void removeExpress(final String expId) {

		new Thread() {
			public void run() {
				try {
					UnsubscribeExpressWS unsubscribeExpressWS = new UnsubscribeExpressWS();
					String res = unsubscribeExpressWS.request(context, expId);

					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					expHandler.sendMessage(msg);
				} catch (Exception ex) {
					// If the request fails this way, no message reaches expHandler, so no toast or
					// reload follows.
					ex.printStackTrace();
				}
			}
		}.start();

		delComfirmDialogView.cancel();
	}
}
