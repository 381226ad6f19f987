/*
 * Shows, page by page, the businesses a user follows. The data is fetched on background threads
 * and rendered on the UI thread through Handler messages. onCreate reads the user id, wires every
 * view to one shared click listener and starts PullThread. pullData then calls the web service
 * with start and pageSize, and MsgWrapper packs the reply into a Message. respHandler or
 * pagerHandler receives that Message and runs readResults followed by parseResultsPager. Paging
 * buttons move start and call pageRequest, and a delete goes through a confirm dialog to
 * removeFollower, whose handler reloads the page; start, resultCount and bizIdToDel are the state
 * these paths share.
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
import com.lanvavio.adapter.BizListItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.biz.BizActivity;
import com.lanvavio.tui.webservice.endpoint.bizowner.RemoveBizFollowerWS;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserFollowingBizsWS;

import java.util.List;

/**
 * 显示客户关注的品牌列表.
 */
public class FollowingBizListActivity extends ActivityBase {
	/**
	 * The activity itself, kept as a field so anonymous listeners and worker threads can pass it
	 * to web service calls and layout inflation.
	 */
	private final Context context = this;
	private LinearLayout dataLoadingBoxView, loadFailedBoxView, resultListBoxView,
			resultsPagerBoxView;
	private ScrollView resultsInfoBoxView;
	private TextView loadFailedTextView;
	private Button prevBtnView, nextBtnView;
	private ImageView backBtnView, refreshBtnView;
	private Handler respHandler, pagerHandler, removeHandler;
	/**
	 * Parsed from the string extra user_id in onCreate. It stays 0 when the intent has no extras,
	 * and it is sent back as a string when refreshing.
	 */
	private long userId;
	/**
	 * start is the offset of the first item on the shown page and is sent to the service with
	 * pageSize. resultCount is the total last reported by the server and drives paging and the
	 * reload after a removal.
	 */
	private int start = 0, resultCount = 0;
	/**
	 * Static, so every instance shares it. onCreate zeroes it and parseResultsPager measures it on
	 * first use.
	 */
	private static int windowWidth = 0;
	private BizListItemAdapter adapter;
	private CommonDialog delComfirmDialogView;
	/**
	 * Set from the delete button's tag just before the confirm dialog opens, and read later by
	 * removeFollower's background thread.
	 */
	private String bizIdToDel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_following_biz_list);
		windowWidth = 0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.userId = LesDealer.toLongValue(bundle.getString("user_id"), 0L);
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(this.activityListener);

		this.dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		this.resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);
		this.loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		this.loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(this.activityListener);
		this.resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		this.resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);
		this.prevBtnView = (Button) findViewById(R.id.prevBtn);
		this.prevBtnView.setOnClickListener(this.activityListener);
		this.nextBtnView = (Button) findViewById(R.id.nextBtn);
		this.nextBtnView.setOnClickListener(this.activityListener);

		// 关注品牌列表取回后的处理
		this.respHandler = new MessageHandler() {
			// Hides the loading box first so that every outcome, success or failure, clears it,
			// then branches on msg.what.
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					// LesConst.YES marks a successful reply. readResults must run before
					// parseResultsPager because the pager reads the resultCount that readResults
					// stores.
					if (res == LesConst.YES) {
						readResults(bundle);
						parseResultsPager(bundle);
					} else {
						// Failure keys are checked in order: a login marker opens LoginActivity
						// with a tip, then a 404 or a 500 message is toasted. Only when none is
						// present does the failure box show the connection-unavailable text.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle b = new Bundle();
							b.putString("tip", "请先登录你的帐户");
							Intent intent = new Intent(
									FollowingBizListActivity.this,
									LoginActivity.class);
							intent.putExtras(b);
							startActivity(intent);
						} else {
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(FollowingBizListActivity.this,
										notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(FollowingBizListActivity.this,
											errMsg, Toast.LENGTH_SHORT).show();
								} else {
									loadFailedTextView
											.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView
											.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception thrown while rendering the reply falls back to the
					// data-unloaded text in the failure box.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// 翻页处理后的处理
		this.pagerHandler = new MessageHandler() {
			// Same branches as respHandler. pageRequest sends its replies here, while the first
			// load and reloads after removal go to respHandler.
			@Override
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
							Bundle b = new Bundle();
							b.putString("tip", "请先登录你的帐户");
							Intent intent = new Intent(
									FollowingBizListActivity.this,
									LoginActivity.class);
							intent.putExtras(b);
							startActivity(intent);
						} else {
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(FollowingBizListActivity.this,
										notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(FollowingBizListActivity.this,
											errMsg, Toast.LENGTH_SHORT).show();
								} else {
									loadFailedTextView
											.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView
											.setVisibility(View.VISIBLE);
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
		// Started only after respHandler exists, since PullThread sends its result to it.
		// removeHandler is assigned afterwards and is needed only once a delete is confirmed.
		new PullThread().start();

		// 处理移除关注的品牌
		removeHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					// Unlike the list handlers, this one reports every outcome by toast and never
					// touches the failure box, so the current page stays visible when removal
					// fails.
					if (res == LesConst.YES) {
						Toast.makeText(FollowingBizListActivity.this, LesConst.REMOVED,
								Toast.LENGTH_SHORT).show();
						// Reloads the current page, or the one before it when the removed biz was
						// the only one on the last page.
						reloadCurrentPage();
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle b = new Bundle();
							b.putString("tip", "请先登录你的帐户");
							Intent intent = new Intent(
									FollowingBizListActivity.this,
									LoginActivity.class);
							intent.putExtras(b);
							startActivity(intent);
						} else {
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(FollowingBizListActivity.this,
										notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(FollowingBizListActivity.this,
											errMsg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(FollowingBizListActivity.this,
											LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(FollowingBizListActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	// 拉结果数据
	private void pullData(Message msg) {
		// Runs on a worker thread. Exceptions are only printed, so callers still send msg as it
		// was created, without a wrapped reply.
		try {
			ShowUserFollowingBizsWS showUserFollowingBizsWS = new ShowUserFollowingBizsWS();
			String res = showUserFollowingBizsWS.request(this.context,
					this.userId, this.start, this.pageSize);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 读取结果集合及页面信息
	private void readResults(Bundle bundle) {
		// Stored before the list is rebuilt so that parseResultsPager and the paging buttons see
		// the new total.
		this.resultCount = LesDealer.toIntValue(bundle
				.getString(AppConst.RESULT_COUNT));

		// 清空结果列表
		resultListBoxView.removeAllViews();

		String resultList = bundle.getString(AppConst.RESULT_LIST);
		// A null list is treated as no results: the failure box shows the empty text and the
		// refresh button is hidden.
		if (resultList != null) {
			listResults(resultList);
		} else {
			loadFailedTextView.setText("没有关注的品牌或找不到更多关注的品牌");
			loadFailedBoxView.setVisibility(View.VISIBLE);
			refreshBtnView.setVisibility(View.GONE);
		}
	}

	private void parseResultsPager(Bundle bundle) {
		// The width is cached in a static field that onCreate resets, so each instance measures
		// it once.
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		
		// 判断分页参数
		if (this.pageSize < this.resultCount
				&& this.resultCount < this.pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);

			if (this.start == 0) {
				prevBtnView.setVisibility(View.GONE);
				nextBtnView.setText("下" + (this.resultCount - this.pageSize)
						+ "条");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("上" + pageSize + "条");
				nextBtnView.setVisibility(View.GONE);
			}
		} else if (this.resultCount >= this.pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);

			boolean previousBtnValid = true;
			boolean nextBtnValid = true;

			if (this.start == 0) {
				prevBtnView.setVisibility(View.GONE);
				previousBtnValid = false;
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("上" + pageSize + "条");
			}

			if (this.start + this.pageSize >= this.resultCount) {
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}

			if (previousBtnValid && nextBtnValid) {
				prevBtnView.setWidth(windowWidth / 2);
				nextBtnView.setWidth(windowWidth / 2);
			} else {
				if (previousBtnValid) {
					prevBtnView.setWidth(windowWidth);
				} else if (nextBtnValid) {
					nextBtnView.setWidth(windowWidth);
				}
			}
		} else {
			// A resultCount of at most pageSize fits on one page, so the pager is hidden.
			resultsPagerBoxView.setVisibility(View.GONE);
		}
	}

	private void listResults(String resultsInfo) {
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);

		// Each entry split on OBJECT_SP is one business. The adapter builds one view per entry and
		// wires it to activityListener.
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		adapter = new BizListItemAdapter(this.context, this.activityListener, 
				resultInfoArr, true);
		List<View> itemViews = adapter.getViews(); // 结果列表的数据项视图
		if (itemViews != null && itemViews.size() > 0) {
			for (int i = 0; i < itemViews.size(); i++) {
				View v = itemViews.get(i);
				this.resultListBoxView.addView(v, i);
			}
		}
		// Posted so the scroll runs after the new item views are laid out, returning the page to
		// the top.
		resultsInfoBoxView.post(new Runnable() {
			@Override
			public void run() {
				resultsInfoBoxView.scrollTo(0, 0);
			}
		});
	}

	public void pageRequest() {
		// Skips the request when start has passed the known total. Otherwise it shows the loading
		// box, clears the list and fetches on a new thread whose reply goes to pagerHandler.
		if (this.start <= this.resultCount) {
			dataLoadingBoxView.setVisibility(View.VISIBLE);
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

	private void reloadCurrentPage() {
		// resultCount here is still the count before removal. For example, with pageSize 10,
		// resultCount 21 and start 20, 20 >= 20 holds, so start becomes 10; with resultCount 25,
		// start stays 20.
		if (start > 0 && start >= resultCount - 1) {
			start = Math.max(start - pageSize, 0);
		}
		// The reply goes to respHandler, which rebuilds the list through readResults without first
		// showing the loading box.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				pullData(msg);
				respHandler.sendMessage(msg);
			}
		}.start();
	}

	private void popupComfirmDialog() {
		// A new view is inflated on every call but only passed to CommonDialog the first time.
		// Later calls reuse the existing dialog and rebind its buttons.
		View delComfirmView = LayoutInflater.from(context).inflate(
				R.layout.confirm_del, null);
		
		if (this.delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		
		TextView pageTitle = (TextView)delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitle.setText("你真的要移除这个品牌吗？");
		
		TextView delCancelView = (TextView) delComfirmDialogView
				.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);

		TextView delConfirmView = (TextView) delComfirmDialogView
				.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);

		delComfirmDialogView.show();
	}

	private void removeFollower() {
		new Thread() {
			@Override
			public void run() {
				try {
					RemoveBizFollowerWS removeBizFollowerWS = new RemoveBizFollowerWS();
					// bizIdToDel is read here on the worker thread, after the dialog has closed.
					// If the request throws, nothing is sent to removeHandler and no toast
					// appears.
					String res = removeBizFollowerWS.request(context, userId+"", bizIdToDel);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					removeHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the header buttons, the pager, the dialog buttons and the item
			// views built by the adapter, dispatching on view id.
			int vId = v.getId();
			if (R.id.backBtn == vId) {
				back();
			} else if (R.id.bizItem == vId) {
				// Item and delete views carry the business id in their tag.
				String bizId = v.getTag().toString();
				Bundle b = new Bundle();
				b.putString("biz_id", bizId);
				Intent intent = new Intent(FollowingBizListActivity.this,
						BizActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			} else if (R.id.delBtn == vId) {
				bizIdToDel = v.getTag().toString();
				popupComfirmDialog();
			} else if (R.id.delConfirm == vId) {
				// The dialog is closed before the background removal starts.
				delComfirmDialogView.cancel();
				removeFollower();
			} else if (R.id.delCancel == vId) {
				delComfirmDialogView.cancel();
			} else if (R.id.prevBtn == vId) {
				// Clamped at 0. The visibility changes here give immediate feedback before
				// parseResultsPager sets the buttons again from the new reply.
				start = Math.max(start - pageSize, 0);
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				if (start + pageSize <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.nextBtn == vId) {
				// Clamped to resultCount, so pageRequest's start <= resultCount check always
				// passes. E.g. pageSize 10, resultCount 25: start 10 becomes 20, the last page.
				start = Math.min(start + pageSize, resultCount);
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.refreshBtn == vId) {
				// 执行刷新，重新载入页面
				Intent intent = new Intent(FollowingBizListActivity.this,
						FollowingBizListActivity.class);
				// Opens a fresh instance of this activity with the user id as a string, matching
				// how onCreate parses it. This instance is not finished here.
				intent.putExtra("user_id", userId + "");
				startActivity(intent);
			}
		}
	};

	/**
	 * 载入线程.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			// Used for the first load from onCreate, and the reply goes to respHandler.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

}
