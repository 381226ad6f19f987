/*
 * Submits the order built in the earlier checkout steps and shows its confirmation, followed by
 * recommended products. onCreate reads the order values from the launching intent, binds the views
 * and creates respHandler, then starts PullThread. The thread calls pullData, which sends every
 * order value through CheckoutStep3WS and lets MsgWrapper.wrap fill a Message. The thread then
 * posts that Message to respHandler. The handler shows one of three outcomes: the order summary
 * with recommendations, a jump to the login screen, or an error text. Recommendation rows and the
 * seeAllOrders button route their clicks to activityListener, which adds products to the cart or
 * opens other screens.
 */
package com.lanvavio.tui.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.DetailedProductListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.biz.CategoryNavActivity;
import com.lanvavio.tui.profile.MyOrdersActivity;
import com.lanvavio.tui.webservice.endpoint.checkout.CheckoutStep3WS;

import java.util.List;

public class CheckoutStep3Activity extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_step3);

		/* get the values passed by the last activity */
		Intent intent = getIntent();
		if (intent != null) {
			province = LesDealer.toStringValue(intent.getStringExtra("province"), null);
			city = LesDealer.toStringValue(intent.getStringExtra("city"), null);
			county = LesDealer.toStringValue(intent.getStringExtra("county"), null);
			consignee = LesDealer.toStringValue(intent.getStringExtra("consignee"), null);
			phone = LesDealer.toStringValue(intent.getStringExtra("phone"), null);
			deliverWay = LesDealer.toStringValue(intent.getStringExtra("deliver_way"), null);
			payWay = LesDealer.toStringValue(intent.getStringExtra("pay_way"), null);
			deliverTime = LesDealer.toStringValue(intent.getStringExtra("deliver_time"), null);
			address = LesDealer.toStringValue(intent.getStringExtra("address"), null);
			deliveryAddressId = LesDealer.toStringValue(intent.getStringExtra("delivery_address_id"), null);
			note = LesDealer.toStringValue(intent.getStringExtra("note"), null);
		}

		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		continueShopView = (TextView)findViewById(R.id.continueShop);
		continueShopView.setOnClickListener(activityListener);

		dataLoadingBoxView = (LinearLayout)findViewById(R.id.dataLoadingBox);
		orderSubmittedBox = (LinearLayout)findViewById(R.id.orderSubmittedBox);
		loadError = (TextView)findViewById(R.id.loadError);
		orderNosView = (TextView)findViewById(R.id.orderNos);
		orderStats1View = (TextView)findViewById(R.id.orderStats1);
		orderStats2View = (TextView)findViewById(R.id.orderStats2);
		orderPointsView = (TextView)findViewById(R.id.orderPoints);
		seeAllOrdersView = (TextView)findViewById(R.id.seeAllOrders);
		seeAllOrdersView.setOnClickListener(activityListener);
		rowDeviderView = (View)findViewById(R.id.rowDevider);

		recommendsHeaderView = (TextView)findViewById(R.id.recommendsHeader);
		resultListBoxView = (LinearLayout)findViewById(R.id.resultListBox);

		// The cart handler is kept in an inherited field, because addToCart in activityListener
		// runs from recommendation rows.
		addProToCartHandler = getCartHandler();
		
		// This must be assigned before PullThread starts, because run() dereferences respHandler
		// once the request returns.
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);

					int res = msg.what;

					if (res == LesConst.YES) {
						rowDeviderView.setVisibility(View.VISIBLE);
						orderSubmittedBox.setVisibility(View.VISIBLE);
						String totalQuantity = msg.getData().getString("i_c");
						orderStats1View.setText(totalQuantity);
						String totalAmount = msg.getData().getString("t_a");
						// The total is appended to the text the label already holds, so the
						// layout's label text acts as the prefix.
						orderStats2View.setText(orderStats2View.getText() + totalAmount);
						String orderNo = msg.getData().getString("order_no");
						orderNosView.setText(orderNo);
						String orderId = msg.getData().getString("order_id");
						// The order id rides on the button's tag; the seeAllOrders click reads it
						// back and passes it to MyOrdersActivity.
						seeAllOrdersView.setTag(orderId);
						String pointsGet = msg.getData().getString("points_get");
						// Every "N" in the existing label text is replaced with the points value,
						// so with pointsGet "20" a label "N pts" becomes "20 pts".
						orderPointsView.setText(orderPointsView.getText().toString().replace("N", pointsGet));
						String proRecommends = msg.getData().getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(proRecommends)) {
							listResults(proRecommends);
						}
					} else {
						// On failure, a non-empty LOGGED_IN value means the user must log in, so
						// LoginActivity is opened with a tip text instead of an error being shown.
						String loginMsg = msg.getData().getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录再进行结算");
							Intent loginActivity = new Intent(CheckoutStep3Activity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							loadError.setVisibility(View.VISIBLE);
							
							// The server's error text is preferred, and DATA_UNLOADED is the
							// generic fallback when none came back.
							String errMsg = msg.getData().getString(LesConst.ERROR_MSG);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								loadError.setText(errMsg);
							} else {
								loadError.setText(LesConst.DATA_UNLOADED);
							}
						}
					}
				} catch (Exception ex) {}
			}
			
		};
		
		/* start to pull data */
		new PullThread().start();
	}

	/**
	 * Runs the checkout request off the thread that built the views, then hands the result to
	 * respHandler.
	 */
	class PullThread extends Thread {

		@Override
		public void run() {
			// A fresh Message is posted even when pullData fails, carrying only what wrap set
			// before the failure; `what` defaults to 0.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}

	}
	
	private void pullData(Message msg) {
		try {
			CheckoutStep3WS checkout3WS = new CheckoutStep3WS();
			String res = checkout3WS.request(context, province, city, county, consignee,
					phone, deliverWay, payWay, deliverTime, address, deliveryAddressId, note);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void listResults(String resultsInfo) {
		resultListBoxView.setVisibility(View.VISIBLE);
		recommendsHeaderView.setVisibility(View.VISIBLE);
		
		// Each OBJECT_SP-separated piece is one product record, and the adapter builds one view
		// per record.
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		
		adapter = new DetailedProductListAdapter(context,
				activityListener, resultInfoArr, 0, false);
		adapter.addViews();
		
		List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i ++) {
				View view = views.get(i);
				// Inserting at index i keeps the records in their given order, placed ahead of any
				// children already in the box.
				resultListBoxView.addView(view, i);
			}
		}
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.addToCart == v.getId()) {
				// The product record is the tag of the row three parents above the button; fields
				// 0, 2 and 3 feed addToCart, so a record needs at least four fields.
				String[] proInfo = ((View)v.getParent().getParent().getParent()).getTag().toString().split(LesConst.OBJECT_SP);
				// Each click from a recommendation row adds exactly one unit.
				String quantity = "1";
				addToCart(proInfo[0],
						proInfo[2], proInfo[3],
						quantity);
			} else if (R.id.continueShop == v.getId()) {
				Intent catNavActivity = new Intent(CheckoutStep3Activity.this, CategoryNavActivity.class);
				startActivity(catNavActivity);
			} else if (R.id.seeAllOrders == v.getId()) {
				String newOrders = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString(LesConst.DATA_INSERTED, newOrders);
				Intent myOrdersActivity = new Intent(CheckoutStep3Activity.this, MyOrdersActivity.class);
				myOrdersActivity.putExtras(extras);
				startActivity(myOrdersActivity);
			}
		}
		
	};
	
	/**
	 * The activity itself, used as the Context for the web service call and the adapter.
	 */
	private final Context context = this;
	
	/**
	 * Order values taken from the intent and forwarded unchanged to CheckoutStep3WS.request, so
	 * they stay null when the intent lacks them.
	 */
	private String province;
	private String city;
	private String county;
	private String consignee;
	private String phone;
	private String deliverWay;
	private String payWay;
	private String deliverTime;
	private String address;
	private String note;
	private String deliveryAddressId;
	
	private Handler respHandler;
	private LinearLayout dataLoadingBoxView;
	private TextView loadError;
	private TextView orderNosView;
	private TextView orderStats1View;
	private TextView orderStats2View;
	private TextView orderPointsView;
	private TextView seeAllOrdersView;
	private LinearLayout orderSubmittedBox;

	private LinearLayout resultListBoxView;
	private DetailedProductListAdapter adapter;
	
	private ImageView backBtnView;
	private TextView continueShopView;
	private View rowDeviderView;
	private TextView recommendsHeaderView;
	
}
