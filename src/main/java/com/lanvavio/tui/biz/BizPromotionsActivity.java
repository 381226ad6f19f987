/*
 * Shows a paged list of promotions for the brand named by the "biz_id" extra. onCreate wires the
 * views and starts PullThread, which fetches the first page and posts it to respHandler.
 * respHandler sets the title, stores the total count as the tag of tuisBoxView and builds the
 * adapter. When scrolling stops with the footer row visible, loadMore fetches the next page on a
 * new thread and morePromsHandler appends its rows; the loadingMore flag keeps a second page
 * request from starting while one is pending.
 */
package com.lanvavio.tui.biz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.TuiListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.TuiActivity;
import com.lanvavio.tui.webservice.endpoint.biz.ShowBizPromotionsWS;

public class BizPromotionsActivity extends ListActivityBase implements
		AbsListView.OnScrollListener {
	private final Context context = this;

	private ImageView backBtnView;
	private TextView pageTitleView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private LinearLayout tuisBoxView;
	private ListView listViewView;

	private View loadMoreView;

	/**
	 * Stays 0 when there is no intent, and otherwise is whatever LesDealer.toLongValue gives, with
	 * 0 as its fallback for a missing or unparsable extra.
	 */
	private long bizId = 0L;

	private TuiListAdapter adapter;
	private Handler respHandler;
	private Handler morePromsHandler;

	/**
	 * Absolute position of the last visible row, footer included, as set by onScroll and compared
	 * with the footer position in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;

	private boolean loadingMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biz_proms);

		Intent intent = getIntent();
		if (intent != null) {
			bizId = LesDealer.toLongValue(intent.getStringExtra("biz_id"), 0L);
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		tuisBoxView = (LinearLayout) findViewById(R.id.tuisBox);

		listViewView = getListView();

		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		// The footer is added before any adapter is set, and isSelectable is false so taps on it
		// are not treated as item clicks.
		listViewView.addFooterView(loadMoreView, null, false);

		listViewView.setOnScrollListener(this);

		listViewView.setOnItemClickListener(itemClickListener);

		respHandler = new MessageHandler() {
			@SuppressWarnings("unused")
			@Override
			public void handleMessage(Message msg) {
				try {
					// Hidden first, so the spinner goes away on the success, empty and failure
					// paths alike.
					dataLoadingBoxView.setVisibility(View.GONE);

					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String bizName = LesDealer.toStringValue(bundle
								.getString("biz_name"), "");
						pageTitleView.setText(bizName + "的推广");

						int totalRc = LesDealer.toIntValue(bundle
								.getString(AppConst.RESULT_COUNT), 0);
						// loadMore reads this tag as the total: with 25 records and 25 rows
						// already shown, loadMore(25) fetches nothing.
						tuisBoxView.setTag(totalRc);

						String proProms = bundle
								.getString(AppConst.RESULT_LIST);
						// An empty list is a valid answer rather than a failure, so the refresh
						// button is hidden.
						if (LesDealer.isNullOrEmpty(proProms)) {
							loadFailedTextView.setText("这个品牌还没有发布任何推广");
							refreshBtnView.setVisibility(View.GONE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							/* adapter */
							initAdapter(proProms);
							setListAdapter(adapter);
							adapter.notifyDataSetChanged();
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

		// Started only after respHandler is assigned, because run posts to it.
		new PullThread().start();

		morePromsHandler = new MessageHandler() {
			@SuppressWarnings("unused")
			@Override
			public void handleMessage(Message msg) {
				try {
					// Cleared before anything else, so a failed or empty page still lets the next
					// scroll try again.
					loadingMore = false;
					loadMoreView.setVisibility(View.GONE);

					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String bizProms = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(bizProms)) {
							listProms(bizProms);
							adapter.notifyDataSetChanged();
							// Scrolls back to roughly where the user was: visibleLastIndex 20 and
							// visibleItemCount 8 select row 14, one past the former first visible
							// row.
							listViewView.setSelection(visibleLastIndex
									- visibleItemCount + 2);
						}
					} else {
						Toast.makeText(BizPromotionsActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(BizPromotionsActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.refreshBtn == v.getId()) {
				/* presetting */
				Bundle extras = new Bundle();
				// Passed as a string because onCreate reads the id with getStringExtra and parses
				// it.
				extras.putString("biz_id", "" + bizId);
				/* jump */
				Intent bizPromsActivity = new Intent(
						BizPromotionsActivity.this, BizPromotionsActivity.class);
				bizPromsActivity.putExtras(extras);
				startActivity(bizPromsActivity);
			}
		}
	};

	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			// Offset 0 requests the first page.
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	private void pullData(Message msg, int start) {
		try {
			ShowBizPromotionsWS showBizPromotionsWS = new ShowBizPromotionsWS();
			String res = showBizPromotionsWS.request(context, bizId, start,
					LesConst.DEFAULT_LIST_SIZE);

			// If the request throws, msg is sent unfilled and the handler branches on whatever its
			// default fields hold.
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adapter
	 * 
	 * @param proms
	 */
	private void initAdapter(String proms) {
		// The response is one string of records joined by OBJECT_SP, and each piece becomes one
		// row.
		String[] tuiArr = proms.split(LesConst.OBJECT_SP);
		adapter = new TuiListAdapter(context, null, false, false, imageGetter,
				tuiArr);
		adapter.addViews();
	}

	private void listProms(String proms) {
		String[] promArr = proms.split(LesConst.OBJECT_SP);
		adapter.addViews(promArr);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// With firstVisibleItem 10 and 6 rows visible, this gives 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// nothing loaded yet, or the brand has no promotions
		if (adapter == null) {
			return;
		}
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引；
		// The footer follows every data row, so its position equals the row count: with 20 rows
		// the footer is at 20, which is also the offset of the next page.
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项；
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			/* 得到当前加载对象的数量 */
			loadMore(lastIndex);
		}
	}

	public void loadMore(final int start) {
		// Paging stops once start reaches the total set in respHandler, and the flag blocks
		// duplicate requests.
		int tc = LesDealer.toIntValue(tuisBoxView.getTag());
		if (start < tc && !loadingMore) {
			loadingMore = true;
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					morePromsHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Relies on each row view carrying its promotion id as its tag.
			String tuiId = v.getTag().toString();
			/* 数据 */
			Bundle extras = new Bundle();
			extras.putString("tui_id", tuiId);
			/* 跳转 */
			Intent tuiIntent = new Intent(BizPromotionsActivity.this,
					TuiActivity.class);
			tuiIntent.putExtras(extras);
			startActivity(tuiIntent);
		}
	};
}
