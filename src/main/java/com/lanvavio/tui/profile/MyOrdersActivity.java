/*
 * Shows the signed-in customer's orders one page at a time, with a popup filter by order status.
 * onCreate wires the views and the two handlers, then starts PullThread. pullData calls MyOrdersWS
 * on a worker thread and packs the reply into a Message. That Message goes to respHandler (initial
 * load and filter reloads) or pagerHandler (prev/next). Both handlers render through parseResults,
 * listResults and parseResultsPager, or send the user to login or an error box. Paging relies on
 * the shared fields start, resultCount and orderStatus, with pageSize used alongside them.
 */
package com.lanvavio.tui.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.OrderListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.profile.MyOrdersWS;

import java.util.List;

/**
 * 客户订单列表
 *
 */
public class MyOrdersActivity extends ActivityBase {
	
	/**
	 * Held so worker threads and inner listeners can reach this activity for inflation and for the
	 * web service call.
	 */
	private final Context context = this;
	
	private Handler respHandler;
	private Handler pagerHandler;
	private LinearLayout resultListBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private LinearLayout loadFailedBoxView;
	private LinearLayout dataLoadingBoxView;
	private ScrollView resultsInfoBoxView;
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	/**
	 * Zero means the window width has not been measured yet; the pager buttons are sized from it.
	 */
	private static int windowWidth = 0; 
	private PopupWindow filterWindow; //显示菜单窗口
	private ListView filterOptItemsView; //列表项
	private RelativeLayout settingsBoxView;
	private String[] filterOptItemList; //关键字列表
	private LinearLayout orderItemHeaderView;
	private ImageView backBtnView; //按钮返回
	private OrderListAdapter adapter;
	/**
	 * Starts as LesConst.ALL; the filter popup replaces it with 0, 1, 4 or 5 and it is sent with
	 * every request.
	 */
	private int orderStatus = LesConst.ALL;
	/**
	 * Offset of the first record on the current page; prev/next move it by pageSize and
	 * reloadCurrentPage resets it to 0.
	 */
	private int start = 0; //分页起始
	/**
	 * Refreshed from every successful response; the pager layout and the prev/next bounds are
	 * computed from it.
	 */
	private int resultCount = 0; //结果集总记录数量
	/**
	 * Null when the launching intent had no such extra; it is forwarded to each request and to the
	 * refresh relaunch.
	 */
	private String dataInserted = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		// A new instance must measure the width again because the field is static.
		windowWidth = 0;
		// 获取Extras数据（对应的Key获取Value）
		Intent intent = getIntent();
		if (intent != null) {
			dataInserted = intent.getStringExtra(LesConst.DATA_INSERTED);
		}
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		settingsBoxView = (RelativeLayout) findViewById(R.id.settingsBox);
		settingsBoxView.setOnClickListener(activityListener);
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);
		orderItemHeaderView = (LinearLayout) findViewById(R.id.orderItemHeader);
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);
		prevBtnView = (Button) findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		nextBtnView = (Button) findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);
		// On failure, the checks run in a fixed order: login required, then 404 text, then 500
		// text, then a generic connection message. Any exception while rendering shows
		// DATA_UNLOADED instead.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						parseResults(bundle); //解析结果集
						parseResultsPager(bundle); //解析分页
					}
					else {
						// A non-empty LOGGED_IN entry means the request needs a session, so
						// LoginActivity opens with a tip and no error box is shown.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(MyOrdersActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}
						else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
							else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									loadFailedTextView.setText(errMsg);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
								else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		// Same branching as respHandler, but it also re-shows the scroll box that pageRequest hid
		// before fetching.
		pagerHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					resultsInfoBoxView.setVisibility(View.VISIBLE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						parseResults(bundle); //解析结果集
						parseResultsPager(bundle); //解析分页
					}
					else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(MyOrdersActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}
						else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
							else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									loadFailedTextView.setText(errMsg);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
								else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		// Started only after both handlers are assigned, because the thread posts its result to
		// respHandler.
		new PullThread().start();
	}
	
	/**
	 * Runs off the UI thread and reads start and orderStatus as they are at call time;
	 * MsgWrapper.wrap fills the message. If the request throws, the trace is printed and the
	 * caller still sends msg without wrapped data.
	 */
	private void pullData(Message msg) {
		try {
			MyOrdersWS myOrdersWS = new MyOrdersWS();
			String res = myOrdersWS.request(context, dataInserted, orderStatus, start, pageSize);
			MsgWrapper.wrap(res, msg);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Used by the status filter: it jumps back to the first page and reports through respHandler,
	 * which does not touch the scroll box visibility.
	 */
	private void reloadCurrentPage() {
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
	 * One listener dispatches on view id; it is also handed to OrderListAdapter, so clicks on
	 * order rows (listOrderItem) arrive here too.
	 */
	private final View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			}
			else if (R.id.settingsBox == v.getId()) {
				// The popup is built on first use and then reused, so the status array is read
				// only once.
				if (filterWindow == null) {
					LayoutInflater layoutInflater = LayoutInflater.from(context);
					View filterOptsView = layoutInflater.inflate(R.layout.popup_opts, null);
					filterOptItemsView = (ListView) filterOptsView.findViewById(R.id.popupOptItems);
					filterOptItemsView.setOnItemClickListener(itemClickListener);
					filterOptItemList = getResources().getStringArray(R.array.order_status_items_simple);
					filterOptItemsView.setAdapter(new FilterOptItemsAdapter());
					filterWindow = new PopupWindow(filterOptsView, 240, ViewGroup.LayoutParams.WRAP_CONTENT);
					filterWindow.setBackgroundDrawable(new BitmapDrawable());
					filterWindow.setFocusable(true);
					// 设置允许在外点击消失
					filterWindow.setOutsideTouchable(true);
				}
				// Fixed pixel offsets place the 240-wide popup to the left of the settings box.
				filterWindow.showAsDropDown(settingsBoxView, -165, 0);
				filterWindow.update();
			}
			else if (R.id.listOrderItem == v.getId()) {
				// The clicked row's tag is taken as the order id and passed to MyOrderActivity
				// under "order_id".
				String orderId = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("order_id", orderId);
				Intent orderIntent = new Intent(MyOrdersActivity.this, MyOrderActivity.class);
				orderIntent.putExtras(extras);
				startActivity(orderIntent);
			}
			else if (R.id.prevBtn == v.getId()) {
				// Example with pageSize 10: start 10 becomes 0 and prev hides; next shows if 10 <=
				// resultCount. parseResultsPager sets both buttons again once the reply arrives.
				start = Math.max(start - pageSize, 0);
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				if (start + pageSize <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			}
			else if (R.id.nextBtn == v.getId()) {
				// Clamped to resultCount; e.g. pageSize 10, resultCount 25, start 0 becomes 10,
				// next stays and prev shows because 10 >= 10.
				start = Math.min(start + pageSize, resultCount);
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			}
			else if (R.id.refreshBtn == v.getId()) {
				// Refresh does not refetch in place; it launches a new instance of this activity
				// carrying the same dataInserted extra.
				Bundle extras = new Bundle();
				if (dataInserted != null) {
					extras.putString(LesConst.DATA_INSERTED, dataInserted);
				}
				Intent myOrdersActivity = new Intent(MyOrdersActivity.this, MyOrdersActivity.class);
				myOrdersActivity.putExtras(extras);
				startActivity(myOrdersActivity);
			}
		}
	};
	
	/**
	 * 分页请求入口
	 */
	public void pageRequest() {
		// Fetches only while start does not pass resultCount; it clears the rows and shows the
		// loader until pagerHandler runs.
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
	 * 解析结果集
	 * 
	 * @param bundle
	 */
	private void parseResults(Bundle bundle) {
		// The total comes as a string and is converted first, so the pager branches below see the
		// new count.
		resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		resultListBoxView.removeAllViews();
		String resultList = bundle.getString(AppConst.RESULT_LIST);
		if (resultList != null) {
			listResults(resultList);
		}
		else {
			// No list with a zero count is the empty state, and refresh is hidden; no list with a
			// non-zero count is treated as a load failure.
			if (resultCount == 0) {
				orderItemHeaderView.setVisibility(View.GONE);
				loadFailedTextView.setText("没有订单或找不到更多订单");
				loadFailedBoxView.setVisibility(View.VISIBLE);
				refreshBtnView.setVisibility(View.GONE);
			}
			else {
				loadFailedTextView.setText(LesConst.DATA_UNLOADED);
				loadFailedBoxView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 解析分页
	 * 
	 * @param bundle
	 */
	private void parseResultsPager(Bundle bundle) {
		// Cached in a static field that onCreate resets, so it is measured once per instance.
		if (windowWidth == 0) {
			// The measured width is the full width of one pager button, or half of it when both
			// buttons show.
			windowWidth = LesDealer.getWindowWidth(this);
		}
		// Between one and two pages of results: e.g. pageSize 10 and resultCount 15 show "下5条" on
		// page one, and any non-zero start is treated as the last page.
		if (pageSize < resultCount && resultCount < pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			if (start == 0) {
				/*
				 * 第一页
				 */
				prevBtnView.setVisibility(View.GONE);
				nextBtnView.setText("下" + (resultCount - pageSize) + "条");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			}
			else {
				/*
				 * 最后一页
				 */
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("上" + pageSize + "条");
				nextBtnView.setVisibility(View.GONE);
			}
		}
		else {
			// Two or more pages: e.g. pageSize 10, resultCount 25, start 10 shows both buttons at
			// half width; start 20 hides next (30 >= 25) and gives prev the full width. A count at
			// or below pageSize hides the pager.
			if (resultCount >= pageSize * 2) {
				resultsPagerBoxView.setVisibility(View.VISIBLE);
				boolean previousBtnValid = true;
				boolean nextBtnValid = true;
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
					previousBtnValid = false;
				}
				else {
					prevBtnView.setVisibility(View.VISIBLE);
					prevBtnView.setText("上" + pageSize + "条");
				}
				if (start + pageSize >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
					nextBtnValid = false;
				}
				else {
					nextBtnView.setVisibility(View.VISIBLE);
					nextBtnView.setText("下" + pageSize + "条");
				}
				if (previousBtnValid && nextBtnValid) {
					prevBtnView.setWidth(windowWidth / 2);
					nextBtnView.setWidth(windowWidth / 2);
				}
				else {
					if (previousBtnValid) {
						prevBtnView.setWidth(windowWidth);
					}
					else if (nextBtnValid) {
						nextBtnView.setWidth(windowWidth);
					}
				}
			}
			else {
				resultsPagerBoxView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 列出订单结果集
	 * 
	 * @param resultsInfo
	 */
	private void listResults(String resultsInfo) {
		loadFailedBoxView.setVisibility(View.GONE);
		orderItemHeaderView.setVisibility(View.VISIBLE);
		resultListBoxView.setVisibility(View.VISIBLE);
		// Records are split on OBJECT_SP and passed to the adapter together with start; the
		// adapter builds one View per row.
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		adapter = new OrderListAdapter(context, activityListener, resultInfoArr, start, false);
		adapter.addViews();
		final List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				resultListBoxView.addView(view, i);
			}
		}
		// Posted so the scroll reset runs after the new rows are laid out; otherwise the old
		// scroll position could remain.
		resultsInfoBoxView.post(new Runnable() {
			public void run() {
				resultsInfoBoxView.scrollTo(0, 0);
			}
		});
	}
	
	/**
	 * OnItemClickListener
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Popup positions map to status codes 0, 1, 4 and 5; any other position leaves the
			// popup open and changes nothing.
			if (position == 0) {
				filterWindow.dismiss();
				orderStatus = 0;
				reloadCurrentPage();
			}
			else if (position == 1) {
				filterWindow.dismiss();
				orderStatus = 1;
				reloadCurrentPage();
			}
			else if (position == 2) {
				filterWindow.dismiss();
				orderStatus = 4;
				reloadCurrentPage();
			}
			else if (position == 3) {
				filterWindow.dismiss();
				orderStatus = 5;
				reloadCurrentPage();
			}
		}
	};
	
	private final class FilterOptItemsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Backed by the status string array that is loaded when the popup is first built.
			return filterOptItemList.length;
		}
		@Override
		public Object getItem(int position) {
			return filterOptItemList[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates a row only when there is no recycled view; a recycled view keeps its holder
			// in the tag, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_opt_item, null);
				holder = new ViewHolder();
				holder.popupOptItem = (TextView) convertView.findViewById(R.id.popupOptItem);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.popupOptItem.setText(filterOptItemList[position]);
			return convertView;
		}
		
		private final class ViewHolder {
			TextView popupOptItem;
		}
	}
	
	/**
	 * Performs the initial load for onCreate with the default status and start 0.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
}
