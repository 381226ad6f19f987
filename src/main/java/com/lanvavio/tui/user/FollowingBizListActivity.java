/*
 * Shows one page of the brands a user follows and lets the reader page through them. onCreate
 * reads the user id and name from the intent extras, wires the views and starts a background
 * thread. That thread calls the web service for the slice beginning at start and posts the wrapped
 * reply to respHandler. On the main thread the handler rebuilds the list, or shows a login prompt,
 * a toast or a failure box. The previous and next buttons move start and fetch again through
 * pageRequest, whose replies go to pagerHandler; start and resultCount are the state the clicks,
 * pager layout and requests all share.
 */
package com.lanvavio.tui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.biz.BizActivity;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserFollowingBizsWS;

import java.util.List;

public class FollowingBizListActivity extends ActivityBase {

    /**
     * Static; reset in onCreate so each instance of this screen measures its own width once.
     */
    private static int windowWidth = 0;

	private final Context context = this;

	private long userId;
	private String userName;

	private int start = 0;
	private int resultCount = 0;

	private ImageView backBtnView;
	private TextView pageTitleView;
	
	private LinearLayout dataLoadingBoxView;
	
	private ScrollView resultsInfoBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private LinearLayout resultListBoxView;
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	
	private Handler respHandler;
	private Handler pagerHandler;
	
	private BizListItemAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_following_biz_list);
		// Zeroing here makes the first successful reply measure the window again and cache it for
		// every later pager layout.
		windowWidth = 0;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing or unparsable user_id falls back to 0, and userId stays 0 when there are
			// no extras at all.
			userId = LesDealer.toLongValue(bundle.getString("user_id"), 0);
			userName = bundle.getString("user_name");
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		// With no user_name extra, string concatenation puts the text null at the start of the
		// title.
		pageTitleView.setText(userName + "的关注品牌");

		// 数据加载中提示盒
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);

		resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);

		// 加载失败提示盒
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		// 关注品牌的结果列表盒
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);

		// 翻页按钮盒
		resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);
		prevBtnView = (Button) findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		nextBtnView = (Button) findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);

		// Runs on the main thread, so touching views here is allowed. msg.what picks success or
		// failure, and the failure keys are checked in a fixed order: login, 404, 500, then the
		// generic connection message. Any exception while handling falls back to the data-unloaded
		// text.
		respHandler = new MessageHandler() {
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
						// A login prompt opens LoginActivity with a tip extra. This screen stays
						// on the back stack underneath it.
						if (!LesDealer.isNullOrEmpty(loginMsg)) {// 未登录或登录过期
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(FollowingBizListActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {// 没有找到页面
								Toast.makeText(FollowingBizListActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {// 服务器内部错误
									Toast.makeText(FollowingBizListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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

		// Handles replies to pageRequest with the same branches as respHandler, so a paged reply
		// can also lead to the login screen or the failure box.
		pagerHandler = new MessageHandler() {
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
						if (!LesDealer.isNullOrEmpty(loginMsg)) {// 未登录或登录过期
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(FollowingBizListActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {// 没有找到页面
								Toast.makeText(FollowingBizListActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {// 服务器内部错误
									Toast.makeText(FollowingBizListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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

		PullThread pullThread = new PullThread();
		pullThread.start();
	}

	/**
	 * Issues the first request for the page at start, which is 0 at creation, off the main thread.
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
	 * Blocks on the network, so it must run on a worker thread. If the call or wrapping throws,
	 * the trace is printed and msg is sent as it stands, leaving the handler to decide from its
	 * what and data.
	 */
	private void pullData(Message msg) {
		try {
			ShowUserFollowingBizsWS showUserFollowingBizsWS = new ShowUserFollowingBizsWS();
			String res = showUserFollowingBizsWS.request(context, userId, start, pageSize);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void readResults(Bundle bundle) {
		// resultCount is the total across all pages, not the size of this page. The pager layout
		// and both page clicks compare start against it.
		resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		resultListBoxView.removeAllViews();
		String resultList = bundle.getString(AppConst.RESULT_LIST);
		// An absent list shows the empty-result text in the failure box and hides refresh, because
		// retrying would return the same result.
		if (resultList != null) {
			listResults(resultList);
		} else {
			loadFailedTextView.setText("没有关注的品牌或找不到更多关注的品牌");
			loadFailedBoxView.setVisibility(View.VISIBLE);
			refreshBtnView.setVisibility(View.GONE);
		}
	}

	private void parseResultsPager(Bundle bundle) {
		if (windowWidth==0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
	
		// 根据结果总数设置翻页按钮
		if (pageSize < resultCount && resultCount < pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);

				nextBtnView.setText("下" + (resultCount - pageSize)
						+ "条");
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

			// Next hides once the current page reaches the last row, so a next click never
			// lands on an empty page.
			if (start + pageSize >= resultCount) {
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}

			// With both buttons shown they split the cached width evenly. A single button takes
			// the full width.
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

	private void listResults(String resultsInfo) {
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		// The reply is one string holding every item, cut apart on LesConst.OBJECT_SP; each piece
		// is handed to the adapter as one item.
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);

		adapter = new BizListItemAdapter(context, activityListener, resultInfoArr, false);

		List<View> views = adapter.getViews();
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				// Inserting at index i keeps the adapter's order. The container was emptied in
				// readResults, so the indices start at 0.
				resultListBoxView.addView(view, i);
			}
		}
		
		// Posting defers the scroll until the new children are laid out, so each page opens at its
		// top.
		resultsInfoBoxView.post(new Runnable() {// 滚动到顶部
					@Override
					public void run() {
						resultsInfoBoxView.scrollTo(0, 0);
					}
				});
		
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			}  else if (R.id.bizItem == v.getId()) {
				// The clicked item's tag, converted to text, is passed on as the biz id.
				String bizId = v.getTag().toString();

				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId);
				Intent bizIntent = new Intent(FollowingBizListActivity.this, BizActivity.class);
				bizIntent.putExtras(extras);
				startActivity(bizIntent);
				
			}  else if (R.id.prevBtn == v.getId()) {
				// Example with pageSize 10: start 20 becomes 10, and start 5 becomes 0 rather than
				// -5.
				start = Math.max(start - pageSize, 0);
				// These visibility changes take effect right away. parseResultsPager sets the
				// buttons again once the reply arrives.
				if (start == 0) {// 自己已到顶部，上一页
					prevBtnView.setVisibility(View.GONE);
				}
				if (start + pageSize <= resultCount) {// 下一页开始位置小于等于总数
					nextBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.nextBtn == v.getId()) {
				// Clamped at resultCount. With pageSize 10, resultCount 25 and start 10, start
				// becomes 20, the last page.
				start = Math.min(start + pageSize, resultCount);
				if (start >= resultCount) {// 下一页开始位置大于等于总数，自己在页尾，下一页隐藏
					nextBtnView.setVisibility(View.GONE);
				}
				if (start >= pageSize) {// 上一页开始位置大于等于页容量，显示上一页
					prevBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.refreshBtn == v.getId()) {
				Bundle extras = new Bundle();
				// userId + "" turns the long back into text; userName + "" gives the text null
				// when the name is absent.
				extras.putString("user_id", userId + "");
				extras.putString("user_name", userName + "");
				// Refresh opens a fresh instance of this screen with the same extras, which runs
				// onCreate and the first request again. This instance is not finished.
				Intent followingBizListActivity = new Intent(FollowingBizListActivity.this, FollowingBizListActivity.class);
				followingBizListActivity.putExtras(extras);
				startActivity(followingBizListActivity);
			} 
		}

	};

	/**
	 * Shows the loading box and clears the list before the worker thread starts, so the old page
	 * disappears while the new one loads. The reply is routed to pagerHandler.
	 */
	public void pageRequest() {
		if (start <= resultCount) {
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
	
}
