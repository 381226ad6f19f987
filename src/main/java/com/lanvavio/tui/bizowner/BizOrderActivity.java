/*
 * Shows one business order fetched by the id passed in the launching intent. onCreate binds the
 * views and starts PullThread, whose reply goes through respHandler to the parse methods that fill
 * in the order header, the delivery address and the first page of order items. Further item pages
 * come from moreItems and moreItemsHandler, which share the start, pageSize and orderItemCount
 * fields. The status popup calls udpOrder, whose handler relaunches the activity on success. Every
 * web call runs on its own thread and hands a Message to a Handler built in onCreate, so results
 * reach the views only through handleMessage.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.OrderItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.product.ProductActivity;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShowBizOrderItemsWS;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShowBizOrderWS;
import com.lanvavio.tui.webservice.endpoint.bizowner.UpdateBizOrderWS;

import java.util.List;

/**
 * 订单详情
 * 
 */
public class BizOrderActivity extends ActivityBase {

	// -- View Area Begin -- //
	// back button
	private ImageView backBtnView;
	// loading box
	private LinearLayout dataLoadingBoxView;
	/**
	 * Shown with an error text when respHandler gets a failure or throws; the refresh button
	 * beside it relaunches the activity for the same order.
	 */
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	// data box
	private ScrollView resultsInfoBoxView;
	// order master info
	private TextView orderNoView;
	/**
	 * Made visible only after parseOrderInfo succeeds; clicking it opens the status popup anchored
	 * below it.
	 */
	private TextView udpOrderView;
	private TextView orderBizView;
	private TextView orderStatusView;
	private TextView orderTimeView;
	private TextView totalAmountView;
	// info
	private TextView receiverNameView;
	private TextView receiverPhoneView;
	private TextView deliveryAddrView;
	private TextView deliveryAddrDetailView;
	private TextView orderNoteView;
	private TextView deliveryTimeView;
	private TextView deliveryWayView;
	private TextView payWayView;
	private LinearLayout orderItemListBoxView;
	private Button moreOrderItemsView;
	// navigation bar
	private LinearLayout homeTabsWrapView;
	// -- View Area End -- //
	// set context
	private final Context context = this;
	/**
	 * Read from the order_id extra, sent with every request and passed on whenever the activity
	 * relaunches itself.
	 */
	private String orderId;
	// limiter
	private int start = 0;
	/**
	 * Total item count reported by the server, refreshed on each parsed page; it decides whether
	 * the more button shows.
	 */
	private int orderItemCount = 0;
	private int pageSize = LesConst.TOP_15;
	// Popup Window & Options
	private PopupWindow filterWindow;
	private ListView filterOptItemsView;
	private String[] filterOptItemList;
	/**
	 * Status code parsed from the order record, or set by the popup before an update is sent;
	 * passed to OrderItemAdapter when item rows are built.
	 */
	private int orderStatus;
	// adapter for orderItem
	private OrderItemAdapter adapter;
	/**
	 * All three are built in onCreate before PullThread starts, so the thread finds respHandler
	 * assigned; each receives a Message filled by MsgWrapper.wrap.
	 */
	private Handler respHandler;
	private Handler udpOrderHandler;
	private Handler moreItemsHandler;

	// filter options
	private final class FilterOptItemsAdapter extends BaseAdapter {
		/**
		 * Backed by filterOptItemList, which is filled when the popup is first built, before this
		 * adapter is attached to the list.
		 */
		public int getCount() {
			return (filterOptItemList.length);
		}

		public Object getItem(int i) {
			return (filterOptItemList[i]);
		}

		public long getItemId(int i) {
			return (i);
		}

		/**
		 * Reuses recycled rows through the ViewHolder kept in the row tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup viewgroup) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.popup_opt_item, null);
				viewHolder = new ViewHolder();
				viewHolder.popupOptItem = (TextView) convertView
						.findViewById(R.id.popupOptItem);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.popupOptItem
					.setText(filterOptItemList[position]);
			return (convertView);
		}

		private final class ViewHolder {
			TextView popupOptItem;
		}
	}

	// thread pulling the order details
	class PullThread extends Thread {
		/**
		 * Runs off the main thread; the Message is sent even when pullData caught an exception, so
		 * respHandler still runs and hides the loading box.
		 */
		public void run() {
			// load order details and hand the result to respHandler
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizowner_biz_order);

		// get order id from the parent activity
		Intent intent = getIntent();
		// The id is read before any request is made, so PullThread, started at the end of
		// onCreate, sends it.
		if (intent != null) {
			orderId = LesDealer.toStringValue(intent
					.getStringExtra("order_id"), null);
		}

		// get view component
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		// loading box
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		// results box
		resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);
		orderItemListBoxView = (LinearLayout) findViewById(R.id.orderItemListBox);
		// orderNo
		orderNoView = (TextView) findViewById(R.id.orderNo);
		// udpOrder
		udpOrderView = (TextView) findViewById(R.id.udpOrder);
		udpOrderView.setOnClickListener(activityListener);
		// orderBiz
		orderBizView = (TextView) findViewById(R.id.orderBiz);
		// orderStatus
		orderStatusView = (TextView) findViewById(R.id.orderStatus);
		// orderTime
		orderTimeView = (TextView) findViewById(R.id.orderTime);
		// totalAmount
		totalAmountView = (TextView) findViewById(R.id.totalAmount);
		// receiverName
		receiverNameView = (TextView) findViewById(R.id.receiverName);
		// receiverPhone
		receiverPhoneView = (TextView) findViewById(R.id.receiverPhone);
		// deliveryAddr
		deliveryAddrView = (TextView) findViewById(R.id.deliveryAddr);
		deliveryAddrDetailView = (TextView) findViewById(R.id.deliveryAddrDetail);
		// orderNote
		orderNoteView = (TextView) findViewById(R.id.orderNote);
		// deliveryTime
		deliveryTimeView = (TextView) findViewById(R.id.deliveryTime);
		// deliveryWay
		deliveryWayView = (TextView) findViewById(R.id.deliveryWay);
		// payWay
		payWayView = (TextView) findViewById(R.id.payWay);

		// more order items
		moreOrderItemsView = (Button) findViewById(R.id.moreOrderItems);
		moreOrderItemsView.setOnClickListener(activityListener);

		// bottom nav bar
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);

		// respHandler for order details
		respHandler = new MessageHandler() {

			@SuppressWarnings({ "unused" })
			public void handleMessage(Message msg) {
				try {
					// The loading box is hidden first, so it goes away on success, on failure and
					// when parsing throws.
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					// On success the three parsers run in this order; parseOrderInfo sets
					// orderStatus before parseOrderItems hands it to OrderItemAdapter.
					if (res == LesConst.YES) {
						// if res is a success
						resultsInfoBoxView.setVisibility(View.VISIBLE);
						// parse order
						parseOrderInfo(bundle);
						// parse delivery
						parseDeliveryInfo(bundle);
						// parse order items
						parseOrderItems(bundle);
					} else {
						// is logged in?
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						// A non-empty login message takes priority over every other error: the
						// login screen opens with a tip and no failure box is shown.
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							// if not loggedIn
							Bundle temp_ex = new Bundle();
							temp_ex.putString("tip", "\u8bf7\u5148\u767b\u5f55\u4f60\u7684\u5e10\u6237");
							Intent temp_int = new Intent(BizOrderActivity.this,
									LoginActivity.class);
							temp_int.putExtras(temp_ex);
							startActivity(temp_int);
							return;
						}
						// is 404?
						String _404 = bundle.getString(LesConst.ERROR_404);
						// Error texts are checked in order, 404 first, then 500, then a generic
						// connection message when neither is present.
						if (!LesDealer.isNullOrEmpty(_404)) {
							loadFailedTextView.setText(_404);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							// is 500?
							String _500 = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(_500)) {
								loadFailedTextView.setText(_500);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							} else {
								// is other error?
								loadFailedTextView
										.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					// Any exception while parsing, such as a record with too few fields, shows the
					// data-unloaded text in the failure box.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// udpOrderHandler
		udpOrderHandler = new MessageHandler() {

			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				try {
					int result = msg.what;
					Bundle bundle = msg.getData();
					// On success a toast is shown and the activity relaunches itself, so the new
					// status is parsed into fresh views.
					if (result == LesConst.YES) {
						// if result is ok
						Toast.makeText(BizOrderActivity.this,
								LesConst.UPDATE_SUCCEED, Toast.LENGTH_SHORT)
								.show();
						// reload
						reloadCurrentPage();
					} else {
						// if result is not ok
						// is logged in?
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							// if not loggedIn
							Bundle temp_ex = new Bundle();
							temp_ex.putString("tip", "\u8bf7\u5148\u767b\u5f55\u4f60\u7684\u8d26\u6237");
							Intent temp_int = new Intent(BizOrderActivity.this,
									LoginActivity.class);
							temp_int.putExtras(temp_ex);
							startActivity(temp_int);
							return;
						}
						// is 404?
						String _404 = bundle.getString(LesConst.ERROR_404);
						// Failures here only show a toast and leave the order already on screen
						// untouched.
						if (!LesDealer.isNullOrEmpty(_404)) {
							Toast.makeText(BizOrderActivity.this, _404,
									Toast.LENGTH_SHORT).show();
						} else {
							// is 500?
							String _500 = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(_500)) {
								Toast.makeText(BizOrderActivity.this, _500,
										Toast.LENGTH_SHORT).show();
							} else {
								// is other error?
								Toast.makeText(BizOrderActivity.this,
										LesConst.CONN_NOT_AVAILABLE,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(BizOrderActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// respHandler for order items
		moreItemsHandler = new MessageHandler() {

			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				try {
					int result = msg.what;
					Bundle bundle = msg.getData();
					// A good page is parsed like the first one, which also refreshes
					// orderItemCount and the more button.
					if (result == LesConst.YES) {
						// if result is ok
						parseOrderItems(bundle);
					} else {
						// if result is not ok
						// is logged in?
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							// if not loggedIn
							Bundle temp_ex = new Bundle();
							temp_ex.putString("tip", "\u8bf7\u5148\u767b\u5f55\u4f60\u7684\u8d26\u6237");
							Intent temp_int = new Intent(BizOrderActivity.this,
									LoginActivity.class);
							temp_int.putExtras(temp_ex);
							startActivity(temp_int);
							return;
						}
						// is 404?
						String _404 = bundle.getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(_404)) {
							Toast.makeText(BizOrderActivity.this, _404,
									Toast.LENGTH_SHORT).show();
						} else {
							// is 500?
							String _500 = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(_500)) {
								Toast.makeText(BizOrderActivity.this, _500,
										Toast.LENGTH_SHORT).show();
							} else {
								// is other error?
								Toast.makeText(BizOrderActivity.this,
										LesConst.CONN_NOT_AVAILABLE,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(BizOrderActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// pull data
		new PullThread().start();
	}

	/**
	 * Runs on PullThread; start is 0 on first load, so this asks for the first page of items
	 * together with the order. If the request throws, msg keeps its defaults and the caller still
	 * sends it.
	 */
	private void pullData(Message msg) {
		try {
			// call ShowBizOrderWS
			ShowBizOrderWS showBizOrderWS = new ShowBizOrderWS();
			String res = showBizOrderWS.request(context, orderId, start,
					pageSize);
			// wrap
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same request shape as pullData but for items only; it reads start after moreItems has
	 * advanced it.
	 */
	private void pullOrderItems(Message msg) {
		try {
			// call ShowBizOrderItemsWS
			ShowBizOrderItemsWS bizOrderItemsWS = new ShowBizOrderItemsWS();
			String res = bizOrderItemsWS.request(context, orderId, start,
					pageSize);
			// wrap
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// reload
	private void reloadCurrentPage() {
		// Starts a new instance with the same order_id instead of refreshing in place, because the
		// parse methods append values to each label's current text and would repeat them.
		Bundle temp_ex = new Bundle();
		temp_ex.putString("order_id", orderId);
		Intent temp_int = new Intent(BizOrderActivity.this,
				BizOrderActivity.class);
		temp_int.putExtras(temp_ex);
		startActivity(temp_int);
	}

	// parse order
	private void parseOrderInfo(Bundle bundle) {
		// get orderInfo
		String orderInfo = bundle.getString("order");
		// split order info
		String orderInfoArr[] = orderInfo.split(LesConst.VALUE_SP);
		// orderNo
		orderNoView.setText(orderNoView.getText() + orderInfoArr[1]);
		// orderBiz
		orderBizView.setText(orderBizView.getText()
				+ LesDealer.decodeUTF8(orderInfoArr[3]));
		// The order record is split on VALUE_SP and read by fixed index from 1 to 14, with each
		// label's layout text kept as a prefix. A code and name pair shares one view: the decoded
		// name becomes the text and the raw code the tag, as with fields 2 and 3 here.
		orderBizView.setTag(orderInfoArr[2]);
		// orderStatus
		orderStatus = LesDealer.toIntValue(orderInfoArr[4]);
		// Field 4 is parsed into orderStatus for later use by parseOrderItems; field 5 is the text
		// shown.
		orderStatusView.setText(orderStatusView.getText()
				+ LesDealer.decodeUTF8(orderInfoArr[5]));
		orderStatusView.setTag(String.valueOf(orderStatus));
		// udpOrder
		udpOrderView.setVisibility(View.VISIBLE);
		// orderTime
		orderTimeView.setText(orderTimeView.getText() + orderInfoArr[6]);
		// totalAmount
		String totalAmount = "\uffe5" + orderInfoArr[7];
		// Example: with label text Total: and field 7 equal to 12.50, the row is Total:￥12.50 and
		// the sign is at index 6; indexOf finds the first sign, so a sign in the label itself
		// would move the start.
		String totalAmountRow = totalAmountView.getText() + totalAmount;
		int totalAmountIndex = totalAmountRow.indexOf("\uffe5");
		SpannableStringBuilder style = new SpannableStringBuilder(totalAmountRow);
		// The span runs from the sign to the end of the row, so only the amount is red; in the
		// example it covers indexes 6 to 12.
		style.setSpan(new ForegroundColorSpan(android.graphics.Color.RED),
				totalAmountIndex, totalAmountRow.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalAmountView.setText(style);
		// deliveryTime
		deliveryTimeView.setText(deliveryTimeView.getText()
				+ LesDealer.decodeUTF8(orderInfoArr[9]));
		// Fields 8 to 13 are three code and name pairs for delivery time, delivery way and
		// payment, each stored the same way as the business.
		deliveryTimeView.setTag(orderInfoArr[8]);
		// deliveryWay
		deliveryWayView.setText(deliveryWayView.getText()
				+ LesDealer.decodeUTF8(orderInfoArr[11]));
		deliveryWayView.setTag(orderInfoArr[10]);
		// payWay
		payWayView.setText(payWayView.getText()
				+ LesDealer.decodeUTF8(orderInfoArr[13]));
		payWayView.setTag(orderInfoArr[12]);
		// orderNote
		orderNoteView.setText(orderNoteView.getText()
				+ LesDealer.decodeUTF8(orderInfoArr[14]));
	}

	// parse delivery
	private void parseDeliveryInfo(Bundle bundle) {
		// get del_addr
		String delAddrInfo = bundle.getString("del_addr");
		// parse delAddr
		if (delAddrInfo != null) {
			// split
			String delAddrInfoArr[] = delAddrInfo.split(LesConst.VALUE_SP);
			// receiverName
			receiverNameView.setText(receiverNameView.getText()
					+ LesDealer.decodeUTF8(delAddrInfoArr[1]));
			// receiverPhone
			receiverPhoneView.setText(receiverPhoneView.getText()
					+ LesDealer.decodeUTF8(delAddrInfoArr[2]));
			/* process prov */
			String provName = LesDealer.decodeUTF8(delAddrInfoArr[4]);
			/* process city */
			String cityName = LesDealer.decodeUTF8(delAddrInfoArr[6]);
			/* process county */
			String countyName = LesDealer.decodeUTF8(delAddrInfoArr[8]);
			// build string
			StringBuffer deliveryAddrBuf = new StringBuffer();
			// Runs only when a del_addr record is present; fields 1, 2 and 9 fill receiver name,
			// phone and address detail, while fields 4, 6 and 8 give the province, city and county
			// names.
			deliveryAddrBuf.append(provName);
			// The city is skipped when it equals the province, so province P, city P and county C
			// give PC, while city Q gives PQC.
			if (!cityName.equals(provName)) {
				deliveryAddrBuf.append(cityName);
			}
			deliveryAddrBuf.append(countyName);
			// deliveryAddr
			deliveryAddrView.setText(deliveryAddrView.getText()
					+ deliveryAddrBuf.toString());
			// deliveryAddrDetail
			deliveryAddrDetailView.setText(deliveryAddrDetailView.getText()
					+ LesDealer.decodeUTF8(delAddrInfoArr[9]));
		}
	}

	// parse order items
	private void parseOrderItems(Bundle bundle) {
		// orderItemCount
		orderItemCount = LesDealer.toIntValue(bundle
				.getString("order_item_count"));
		// The count is read from each page's reply; the list box is shown once it is positive and
		// is never hidden here. Example with pageSize 15 and count 40: at start 0 the sum 15 is
		// below 40 and the more button shows, at start 15 it stays, and at start 30 the sum 45 is
		// not below 40, so it is hidden.
		if (orderItemCount > 0) {
			orderItemListBoxView.setVisibility(View.VISIBLE);
		}
		// is the last page?
		if ((start + pageSize) < orderItemCount) {
			// changed more btn to be visible
			moreOrderItemsView.setVisibility(View.VISIBLE);
		} else {
			// changed more btn to gone
			moreOrderItemsView.setVisibility(View.GONE);
		}
		// get order_items
		String orderItemsInfo = bundle.getString("order_items");
		// Items are split on OBJECT_SP and turned into row views by a new OrderItemAdapter for
		// each page, which is given activityListener and the current orderStatus.
		if (!LesDealer.isNullOrEmpty(orderItemsInfo)) {
			// split order items
			String orderItemArr[] = orderItemsInfo.split(LesConst.OBJECT_SP);
			// adapt
			adapter = new OrderItemAdapter(context, activityListener,
					orderItemArr, orderStatus, false);
			// add
			adapter.addViews();
			List<View> views = adapter.getItems();
			if (views != null && views.size() > 0) {
				for (int i = 0; i < views.size(); i++) {
					View view = (View) views.get(i);
					// Each view is inserted at index i, so rows from a later page go ahead of the
					// rows already in the box, keeping their own order.
					orderItemListBoxView.addView(view, i);
				}
			}
		}
	}

	// udpOrder
	public void udpOrder(final String status) {
		// Called from the popup with the new status code as a string; the request runs on a new
		// thread and its wrapped reply is sent to udpOrderHandler.
		Toast.makeText(BizOrderActivity.this, LesConst.DATA_POSTING,
				Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				// call UpdateBizOrderWS
				UpdateBizOrderWS updateBizOrderWS = new UpdateBizOrderWS();
				String res = updateBizOrderWS.request(context, orderId, status);
				// wrap
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				udpOrderHandler.sendMessage(msg);
			}
		}.start();
	}

	// more order items
	public void moreItems() {
		Toast.makeText(BizOrderActivity.this, LesConst.DATA_POSTING,
				Toast.LENGTH_SHORT).show();
		// advance to the next page
		if (start <= orderItemCount) {
			// start advances before the thread starts, so pullOrderItems asks for the next page;
			// once start passes orderItemCount no request is made, though the toast above still
			// shows.
			start = (start + pageSize);
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullOrderItems(msg);
					moreItemsHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/*************************************************************************/
	/** LISTENER **/
	/*************************************************************************/
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Popup positions 0 to 3 map to status codes 0, 1, 4 and 5; orderStatus is set before
			// the request, and any other position does nothing and leaves the popup open.
			if (position == 0) {
				// dismiss popup
				filterWindow.dismiss();
				// waiting for paying
				orderStatus = 0;
				udpOrder(orderStatus + "");
			} else if (position == 1) {
				// dismiss popup
				filterWindow.dismiss();
				// finished paying
				orderStatus = 1;
				udpOrder(orderStatus + "");
			} else if (position == 2) {
				// dismiss popup
				filterWindow.dismiss();
				// finished
				orderStatus = 4;
				udpOrder(orderStatus + "");
			} else if (position == 3) {
				// dismiss popup
				filterWindow.dismiss();
				// closed
				orderStatus = 5;
				udpOrder(orderStatus + "");
			}
		}
	};

	/**
	 * One listener serves every clickable view here and is also handed to OrderItemAdapter; views
	 * are told apart by id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				// back
				back();
			} else if (R.id.udpOrder == v.getId()) {
				// update order
				if (AppConst.userState.isLoggedIn()) {
					// The popup is built on the first click and reused after that; its options
					// come from the order_status_items_simple array, whose order has to match the
					// positions handled in itemClickListener.
					if (filterWindow == null) {
						// filter options
						LayoutInflater filterLayoutInflater = LayoutInflater
								.from(context);
						View filterOptsView = filterLayoutInflater.inflate(
								R.layout.popup_opts, null);
						filterOptItemsView = (ListView) filterOptsView
								.findViewById(R.id.popupOptItems);
						filterOptItemsView
								.setOnItemClickListener(itemClickListener);
						// options
						filterOptItemList = getResources().getStringArray(
								R.array.order_status_items_simple);
						filterOptItemsView
								.setAdapter(new FilterOptItemsAdapter());
						// init filterWindow
						filterWindow = new PopupWindow(filterOptsView, 200,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						// set background
						filterWindow.setBackgroundDrawable(new BitmapDrawable());
						// The background drawable, together with focusable and outside-touchable,
						// lets a touch outside the popup dismiss it.
						filterWindow.setFocusable(true);
						filterWindow.setOutsideTouchable(true);
					}
					// show popup
					filterWindow.showAsDropDown(udpOrderView, -100, 0);
					// update
					filterWindow.update();
				} else {
					// Without a login the popup is not shown; the login screen opens with a tip
					// instead, as it does for the more button.
					Bundle bundle = new Bundle();
					bundle.putString("tip", "\u8bf7\u5148\u767b\u5f55\u4f60\u7684\u8d26\u6237");
					Intent intent = new Intent(BizOrderActivity.this,
							LoginActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else if (R.id.moreOrderItems == v.getId()) {
				// more order items
				if (AppConst.userState.isLoggedIn()) {
					moreItems();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("tip", "\u8bf7\u5148\u767b\u5f55\u4f60\u7684\u8d26\u6237");
					Intent intent = new Intent(BizOrderActivity.this,
							LoginActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else if (R.id.proName == v.getId()) {
				// The tag has to hold at least two OBJECT_SP-separated fields: field 0 is the
				// product id and field 1 its name, both passed to ProductActivity.
				String tag = v.getTag().toString();
				// split tag
				String[] proInfoArr = tag.split(LesConst.OBJECT_SP);
				Bundle bundle = new Bundle();
				// put
				bundle.putString("pro_id", proInfoArr[0]);
				bundle.putString("pro_name", proInfoArr[1]);
				// intent
				Intent intent = new Intent(BizOrderActivity.this,
						ProductActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (R.id.refreshBtn == v.getId()) {
				// reload order
				Bundle bundle = new Bundle();
				// Refresh relaunches the activity for the same order, the same way
				// reloadCurrentPage does.
				bundle.putString("order_id", orderId);
				Intent intent = new Intent(BizOrderActivity.this,
						BizOrderActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
}
