/*
 * Shows a paged list of one business's promotions, fetched for the biz_id extra, and lets the
 * owner open or remove each one. onCreate binds the views, builds three handlers and starts the
 * first fetch. Each network call runs on its own thread, wraps the service response into a Message
 * with MsgWrapper and sends it to a handler, which fills the list, sets up the prev/next pager, or
 * shows an error or login screen. The fields start and resultCount are shared by the click
 * listener, pullData and parseResultsPager. The listener moves start, pageRequest refetches, and
 * each reply resets resultCount and the pager buttons.
 */
package com.lanvavio.tui.bizowner;

import android.annotation.SuppressLint;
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
import com.lanvavio.adapter.TuiListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.TuiActivity;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShowBizPromsWS;
import com.lanvavio.tui.webservice.endpoint.tui.RemoveTuiFromBizWS;

import java.util.List;

@SuppressLint("HandlerLeak")
public class BizPromsActivity extends ActivityBase {
	private final Context context = this;
	private ImageView backBtnView;
	private TextView pageTitleView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView resultsInfoBoxView;
	private LinearLayout resultListBoxView;
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	private TuiListAdapter adapter;
	private String bizId;
	/**
	 * Offset of the first promotion on the current page, sent to the service with pageSize; 0
	 * means the first page.
	 */
	private int start;
	/**
	 * Total number of promotions reported by the last successful reply; it drives the pager and
	 * bounds start.
	 */
	private int resultCount;
	/**
	 * Static; reset in onCreate, so each instance measures the width when it first reaches
	 * parseResultsPager.
	 */
	private static int windowWidth = 0;
	private CommonDialog delComfirmDialogView;
	/**
	 * Id taken from the tag of the tapped delete button, read later by the removeTui thread once
	 * the dialog is confirmed.
	 */
	private String tuiIdToDel;

	private Handler respHandler;
	private Handler pagerHandler;
	private Handler removeHandler;

	/**
	 * Starts on the first page, with no count and no pending removal.
	 */
	public BizPromsActivity() {
		super();
		start = 0;
		resultCount = 0;
		tuiIdToDel = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizowner_biz_proms);
		windowWidth = 0;
		Intent intent = getIntent();
		if (intent != null) {
			bizId = intent.getStringExtra("biz_id");
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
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

		// Handles the first load and reloads. A YES reply fills the list and the pager. Otherwise
		// the bundle keys are tried in order: a login message opens LoginActivity with a tip, then
		// a 404 message, then a 500 message, and if none is set the connection text is shown. Any
		// exception while parsing shows DATA_UNLOADED.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						parseResults(bundle);
						parseResultsPager(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(
									BizPromsActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							} else {
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									loadFailedTextView.setText(errMsg);
									loadFailedBoxView
											.setVisibility(View.VISIBLE);
								} else {
									loadFailedTextView
											.setText(LesConst.CONN_NOT_AVAILABLE);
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

		// Has the same branches as respHandler but serves prev/next requests, so it also shows the
		// scroll box again, because pageRequest hid it before fetching.
		pagerHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					resultsInfoBoxView.setVisibility(View.VISIBLE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						parseResults(bundle);
						parseResultsPager(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(
									BizPromsActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							} else {
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									loadFailedTextView.setText(errMsg);
									loadFailedBoxView
											.setVisibility(View.VISIBLE);
								} else {
									loadFailedTextView
											.setText(LesConst.CONN_NOT_AVAILABLE);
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

		// Started only after respHandler is assigned, because the thread sends its result there;
		// removeHandler is needed only after a delete is confirmed.
		new PullThread().start();

		// Reports a removal through toasts instead of the failure box, so the list stays visible.
		// On success the list is reloaded. A login error opens popupLoginWindow instead of
		// starting LoginActivity.
		removeHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						Toast.makeText(BizPromsActivity.this,
								LesConst.REMOVED, Toast.LENGTH_SHORT).show();
						reloadCurrentPage();
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow("请先登录你的帐户");
						} else {
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(BizPromsActivity.this,
										notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(BizPromsActivity.this,
											errMsg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(BizPromsActivity.this,
											LesConst.CONN_NOT_AVAILABLE,
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(BizPromsActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Fetches the page at the current start and passes the result to respHandler.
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
	 * Calls the promotions service for bizId from offset start with pageSize items and lets
	 * MsgWrapper fill msg. On an exception the trace is printed, and the caller still sends msg
	 * unfilled.
	 */
	private void pullData(Message msg) {
		try {
			ShowBizPromsWS showBizPromsWS = new ShowBizPromsWS();
			String res = showBizPromsWS.request(context, bizId, start,
					pageSize);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void reloadCurrentPage() {
		// Returns to the first page, so after a removal the list is shown from offset 0 rather
		// than from the page the user was on.
		start = 0;
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				pullData(msg);
				respHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Sets the title from biz_name, stores resultCount and rebuilds the list. With no result list,
	 * a count of 0 means the business has none, so an empty notice is shown and refresh is hidden.
	 * A nonzero count with no list shows DATA_UNLOADED instead.
	 */
	private void parseResults(Bundle bundle) {
		String bizName = LesDealer
				.toStringValue(bundle.getString("biz_name"), "");
		pageTitleView.setText(bizName + "的推广");
		resultCount = LesDealer.toIntValue(bundle
				.getString(AppConst.RESULT_COUNT));
		resultListBoxView.removeAllViews();
		String resultList = bundle.getString(AppConst.RESULT_LIST);
		if (resultList != null) {
			listResults(resultList);
		} else {
			if (resultCount == 0) {
				loadFailedTextView.setText("这个品牌还没有发布任何推广");
				loadFailedBoxView.setVisibility(View.VISIBLE);
				refreshBtnView.setVisibility(View.GONE);
			} else {
				loadFailedTextView.setText(LesConst.DATA_UNLOADED);
				loadFailedBoxView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void parseResultsPager(Bundle bundle) {
		// The width is measured once per instance so the button widths can be set in pixels.
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		// Covers exactly two pages. For example, pageSize 10 and resultCount 15 show only next on
		// page one, labelled with 15 - 10 = 5, and only prev on page two, each at full width.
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
			// Covers three or more pages. With pageSize 10 and resultCount 25, start 0 shows next
			// only, start 10 shows both at half width each, and start 20 shows prev only because
			// 20 + 10 >= 25.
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
			// In this branch the next button is hidden once the current page reaches resultCount.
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
			// A resultCount at or below pageSize, including 0, fits on one page, so the pager is
			// hidden.
			resultsPagerBoxView.setVisibility(View.GONE);
		}
	}

	private void listResults(String resultsInfo) {
		loadFailedBoxView.setVisibility(View.GONE);
		resultListBoxView.setVisibility(View.VISIBLE);
		// Each promotion is one record separated by OBJECT_SP. The adapter builds a view for each
		// record wired to activityListener, so item and delete taps come back to this activity.
		String[] tuiArr = resultsInfo.split(LesConst.OBJECT_SP);
		adapter = new TuiListAdapter(context, activityListener, true, true,
				imageGetter, tuiArr);
		adapter.addViews();
		List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				resultListBoxView.addView(view, i);
			}
		}
		// Posted so the scroll to the top runs after the new views have been added, and the new
		// page opens at the top.
		resultsInfoBoxView.post(new Runnable() {
			@Override
			public void run() {
				resultsInfoBoxView.scrollTo(0,0);
			}
		});
	}

	/**
	 * Refetches the page at start, showing the loading box and clearing the list first; the reply
	 * goes to pagerHandler, which restores the scroll box. Nothing happens when start is past
	 * resultCount.
	 */
	public void pageRequest() {
		if (start <= resultCount) {
			dataLoadingBoxView.setVisibility(View.VISIBLE);
			resultsInfoBoxView.setVisibility(View.GONE);
			resultListBoxView.removeAllViews();
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					pullData(msg);
					pagerHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.tuiItem == v.getId()) {
				// The adapter stores the promotion id in the view tag.
				String tuiId = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("tui_id", tuiId);
				Intent tuiIntent = new Intent(BizPromsActivity.this,
						TuiActivity.class);
				tuiIntent.putExtras(extras);
				startActivity(tuiIntent);
			} else if (R.id.delBtn == v.getId()) {
				tuiIdToDel = v.getTag().toString();
				popupComfirmDialog();
			} else if (R.id.delConfirm == v.getId()) {
				// The dialog is closed before the removal starts, and the result arrives later in
				// removeHandler.
				delComfirmDialogView.cancel();
				removeTui();
			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
			} else if (R.id.prevBtn == v.getId()) {
				// Moves back one page, never below 0. These visibility changes show at once, and
				// parseResultsPager sets the final button state when the reply arrives.
				start = Math.max(start - pageSize, 0);
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				if (start + pageSize <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.nextBtn == v.getId()) {
				// Clamped to resultCount, so the start <= resultCount check in pageRequest always
				// passes. For example, pageSize 10, resultCount 25 and start 10 give 20, the last
				// page.
				start = Math.min(start + pageSize, resultCount);
				// Hiding next here is provisional, because parseResultsPager sets both buttons
				// again from the reply.
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.refreshBtn == v.getId()) {
				// Opens a new instance for the same biz_id. This one is not finished here, so it
				// stays underneath.
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId);
				Intent bizPromsActivity = new Intent(BizPromsActivity.this,
						BizPromsActivity.class);
				bizPromsActivity.putExtras(extras);
				startActivity(bizPromsActivity);
			}
		}
	};

	private void popupComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(
				R.layout.confirm_del, null);
		// The dialog is built once and reused, and its button listeners are set again each time it
		// is shown.
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		TextView pageTitle = (TextView) delComfirmDialogView
				.findViewById(R.id.pageTitle);
		pageTitle.setText("你真的要移除这个推广吗？");
		TextView delCancelView = (TextView) delComfirmDialogView
				.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		TextView delConfirmView = (TextView) delComfirmDialogView
				.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);
		delComfirmDialogView.show();
	}

	/**
	 * Sends tuiIdToDel and bizId to the removal service off the main thread. If the call throws,
	 * nothing is sent to removeHandler, so no toast appears.
	 */
	private void removeTui() {
		new Thread() {
			@Override
			public void run() {
				try {
					RemoveTuiFromBizWS removeTuiFromBizWS = new RemoveTuiFromBizWS();
					String res = removeTuiFromBizWS.request(context, tuiIdToDel, bizId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					removeHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}
}
