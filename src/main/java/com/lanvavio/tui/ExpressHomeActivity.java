/*
 * Shows a list of express items fetched from a web service, with a search box, a bottom navigation
 * bar, paging on scroll and a picker for adding a new item. onCreate wires the views, then starts
 * a PullThread whose result reaches respHandler on the UI thread, which builds the adapter and
 * stores the total count as a tag on resultListBoxView. When scrolling stops with the footer in
 * view, loadMore is called; it checks that stored total and the hasMore flag before fetching on
 * another thread and appending rows through moreExpsHandler. For a logged-in user, the add button
 * loads a list through LoadExpressListWS and shows it in a dialog whose rows open AddTuiActivity.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.ExpressItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.webservice.endpoint.tui.LoadExpressListWS;
import com.lanvavio.tui.webservice.endpoint.tui.SearchExpressListWS;

public class ExpressHomeActivity extends ListActivityBase implements
		OnScrollListener {

	/**
	 * Holds the activity itself so anonymous listeners and threads can pass it to the web services
	 * and the adapter.
	 */
	private final Context context = this;

	private ImageView backBtnView;
	private LinearLayout searchBtnBoxView;
	private EditText searchInpView;
	private TextView addTuiView;
	private LinearLayout dataLoadingBoxView;
	private ImageView refreshBtnView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private LinearLayout resultListBoxView;
	private ListView listViewView;

	private ExpressItemAdapter adapter;
	private View loadMoreView;

	private LinearLayout homeTabsWrapView;

	/**
	 * Position of the last visible row, footer included, set by onScroll; for example, first
	 * visible 5 with 6 visible rows gives 10.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * Cleared once a page returns fewer than DEFAULT_LIST_SIZE items, which stops further loadMore
	 * fetches.
	 */
	private boolean hasMore = true;
	private boolean loading = false;

	/**
	 * Built on the first successful list load and reused by later calls.
	 */
	private CommonDialog expPickerDialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_home);
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		searchBtnBoxView = (LinearLayout) findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);
		searchInpView = (EditText) findViewById(R.id.searchInp);
		addTuiView = (TextView) findViewById(R.id.addTui);
		addTuiView.setOnClickListener(activityListener);
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.resultListLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		listViewView = getListView();
		listViewView.setSelector(R.drawable.transparent_bg);
		listViewView.setOnItemClickListener(expItemClickListener);
		// The footer is added here, before respHandler sets the adapter, so it sits after the
		// adapter's rows.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);

		// Runs on the UI thread after PullThread finishes; any exception while handling the result
		// shows the data-unloaded message instead.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// A missing or unparsable count becomes 0, and then loadMore never
						// fetches, because start is never below 0.
						int totalRc = LesDealer.toIntValue(
								bundle.getString(AppConst.RESULT_COUNT), 0);
						resultListBoxView.setTag(totalRc);
						String exps = bundle.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(exps)) {
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
						// The adapter is built even when the list is empty, so an empty list
						// replaces the previous rows.
						initAdapter(exps);
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		// Started before moreExpsHandler and expListHandler are assigned; those two are used only
		// after a scroll or click.
		PullThread pt = new PullThread();
		pt.start();

		moreExpsHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// Clears loading on every reply, even a failed one, so another page can be
					// requested.
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String exps = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(exps)) {
							listExpress(exps);
							adapter.notifyDataSetChanged();
							// Scrolls back near the previous end; for example, visibleLastIndex 10
							// with 6 visible rows selects position 6.
							listViewView.setSelection(visibleLastIndex
									- visibleItemCount + 2);
						}
					}
				} catch (Exception e) {
					Toast.makeText(ExpressHomeActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		expListHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String exps = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(exps)) {
							popupExpPickerDialog(exps);
						}
					}
				} catch (Exception e) {
					Toast.makeText(ExpressHomeActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * MsgWrapper fills msg from the raw response; if the request throws, msg is left as created
	 * and the caller still sends it.
	 */
	private void pullData(Message msg, int start) {
		try {
			SearchExpressListWS searchExpressListWS = new SearchExpressListWS();
			String res = searchExpressListWS.request(context);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Item strings are split on OBJECT_SP; a null response passes a null array to the adapter.
	 */
	private void initAdapter(String exps) {
		String[] expArr = null;
		if (exps != null) {
			expArr = exps.split(LesConst.OBJECT_SP);
		}
		adapter = new ExpressItemAdapter(context, null, expArr, false);
		adapter.addViews();
	}

	/**
	 * Appends one page; with a page size of 10, a reply of 4 items sets hasMore to false.
	 */
	private void listExpress(String express) {
		String[] expressArr = express.split(LesConst.OBJECT_SP);
		adapter.addViews(expressArr);
		if (expressArr.length < LesConst.DEFAULT_LIST_SIZE) {
			hasMore = false;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * lastIndex equals the adapter count, which is the footer's position: with 10 items, rows are
	 * 0 to 9 and the footer is 10.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !loading) {
			loadMore(lastIndex);
			loading = true;
		}
	}

	/**
	 * Fetches only while start is below the stored total and hasMore is set, shows the footer as a
	 * spinner, and sends the result to moreExpsHandler.
	 */
	public void loadMore(final int start) {
		int tc = LesDealer.toIntValue(resultListBoxView.getTag());
		if (start < tc && hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					moreExpsHandler.sendMessage(msg);
				};
			}.start();
		} else {
			loading = false;
		}
	}

	private Handler respHandler;
	private Handler moreExpsHandler;
	private Handler expListHandler;

	/**
	 * One listener serves the header buttons and the picker rows, dispatching on the clicked
	 * view's id.
	 */
	private OnClickListener activityListener = new OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.searchBtnBox == v.getId()) {
				String keyword = searchInpView.getText().toString();
				if (!LesDealer.isNullOrEmpty(keyword)) {
					Bundle extras = new Bundle();
					extras.putString("k", keyword);
					// The flag is passed as the string form of LesConst.YES.
					extras.putString("exp", LesConst.YES + "");
					Intent tuiSearchActivity = new Intent(
							ExpressHomeActivity.this, TuiSearchActivity.class);
					tuiSearchActivity.putExtras(extras);
					startActivity(tuiSearchActivity);
				}
			} else if (R.id.addTui == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					loadExpList();
				} else {
					// Users who are not logged in get the login window instead of the picker.
					popupLoginWindow(null);
				}
			} else if (R.id.refreshBtn == v.getId()) {
				// Starts a new instance of this activity, whose onCreate runs the first-page fetch
				// again.
				Intent expHomeActivity = new Intent(ExpressHomeActivity.this,
						ExpressHomeActivity.class);
				startActivity(expHomeActivity);
			} else if (R.id.optItem == v.getId()) {
				expPickerDialogView.cancel();
				// A picker row's tag is its raw item string, with the id first and the
				// UTF-8-encoded name second, separated by VALUE_SP.
				String[] expInfo = v.getTag().toString().split(LesConst.VALUE_SP);
				Bundle extras = new Bundle();
				extras.putString("exp_id", expInfo[0]);
				extras.putString("circle_name", LesDealer.decodeUTF8(expInfo[1]));
				Intent addTuiActivity = new Intent(ExpressHomeActivity.this,
						AddTuiActivity.class);
				addTuiActivity.putExtras(extras);
				startActivity(addTuiActivity);
			}
		}
	};

	/**
	 * Fetches the list for the picker on a background thread; on an exception the error is only
	 * printed, no message is sent, and no dialog appears.
	 */
	public void loadExpList() {
		new Thread() {
			public void run() {
				try {
					LoadExpressListWS loadExpressListWS = new LoadExpressListWS();
					String res = loadExpressListWS.request(context);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					expListHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Rows are built only when the dialog is first created, so later calls show the rows from the
	 * first list.
	 */
	private void popupExpPickerDialog(String expInfo) {
		LayoutInflater factory = LayoutInflater.from(context);
		View expPickerBoxView = factory.inflate(R.layout.rows_box, null);
		LinearLayout expPickerView = (LinearLayout) expPickerBoxView
				.findViewById(R.id.rowsBox);
		if (expPickerDialogView == null) {
			expPickerDialogView = new CommonDialog(context, expPickerBoxView);
			String[] expArr = expInfo.split(LesConst.OBJECT_SP);
			for (int i = 0; i < expArr.length; i++) {
				String exp = expArr[i];
				String[] expInfoArr = exp.split(LesConst.VALUE_SP);
				LinearLayout optsItemView = (LinearLayout) factory.inflate(R.layout.opts_item, null);
				optsItemView.setOnClickListener(activityListener);
				// The raw string is kept as the tag so the click branch for optItem can split it
				// again.
				optsItemView.setTag(exp);
				TextView optTxtView = (TextView) optsItemView.findViewById(R.id.optTxt);
				optTxtView.setText(LesDealer.decodeUTF8(expInfoArr[1]));
				expPickerView.addView(optsItemView, i);
			}
		}
		expPickerDialogView.show();
	}

	/**
	 * Clicks on the footer are ignored; any other row's tag is its item id, passed to
	 * ExpressItemActivity as exp_id.
	 */
	private OnItemClickListener expItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if (v == loadMoreView) {
				return;
			}
			String expId = v.getTag().toString();
			Bundle extras = new Bundle();
			extras.putString("exp_id", expId);
			Intent expressGroupActivity = new Intent(ExpressHomeActivity.this,
					ExpressItemActivity.class);
			expressGroupActivity.putExtras(extras);
			startActivity(expressGroupActivity);
		}
	};

	/**
	 * Fetches the first page and always posts a message to respHandler, which hides the loading
	 * box even when the request failed.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
}
