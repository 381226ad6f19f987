/*
 * Collects the delivery, time and payment details for the second checkout step and forwards them
 * to the third step. onCreate reads the cart strings from the Intent and builds the fixed option
 * spinners, then PullThread calls CheckoutStep2WS off the UI thread and respHandler fills the
 * province, city and county spinners, the saved address and the cart totals. Picking a province or
 * city fetches the next level on a worker thread, and per-level sequence counters drop stale
 * replies. Picking a saved address restarts this same activity with that address id, and submit
 * validates the form and starts CheckoutStep3Activity.
 */
package com.lanvavio.tui.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.KvObj;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.GlobalCitiesWS;
import com.lanvavio.tui.webservice.endpoint.GlobalCountiesWS;
import com.lanvavio.tui.webservice.endpoint.checkout.CheckoutStep2WS;
import com.lanvavio.tui.webservice.endpoint.checkout.ShowUserDeliveryAddrWS;

/**
 * 结算第二步Activity
 * 
 */
public class CheckoutStep2Activity extends ActivityBase {
	/**
	 * Alias of the activity, used as the Context inside anonymous listeners and worker threads
	 * where this would point at the inner object.
	 */
	private final Context context = this;

	private ImageView backBtnView;
	private TextView pickDeliveryAddrView;
	private LinearLayout dataLoadingBoxView;
	private RelativeLayout deliveryInfoBoxView;

	private EditText receiverNameView;
	private EditText receiverPhoneView;
	private Spinner deliveryOptsView;
	private Spinner deliveryTimeOptsView;
	private Spinner payWayOptsView;
	private Spinner deliveryAddrOpts1View;
	private Spinner deliveryAddrOpts2View;
	private Spinner deliveryAddrOpts3View;
	private EditText deliveryAddrDetailView;
	private EditText deliveryNoteView;
	private TextView submitOrderBtnView;
	private Button prevStepView;

	private TextView cartTQView;
	private TextView cartTAView;

	private CommonDialog delAddrsDialogView;

	/**
	 * Cart strings taken from the Intent; they are never parsed here, only passed on as they are
	 * to CheckoutStep2WS and to repostCurrentPage.
	 */
	private String bizIds;
	private String bizNames;
	private String proIds;
	private String prices;
	private String qunits;
	private String quantities;
	/**
	 * Saved address id sent with the first request; a missing or unparsable extra becomes 0.
	 */
	private long deliveryAddressId;

	/**
	 * Each handler is created in onCreate and receives the Message built by one kind of worker
	 * thread, so its handleMessage runs where the handler was created rather than on the worker.
	 */
	private Handler respHandler;
	private Handler cityLocHandler;
	private Handler countyLocHandler;
	private Handler pickDeliAddrHandler;
	/**
	 * Latest city and county request numbers; only the reply carrying the current number is
	 * applied.
	 */
	private int cityRequestSeq;
	private int countyRequestSeq;

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_step2);

		// 抓取传入的参数
		Intent intent = getIntent();
		if (intent != null) {
			// Every extra falls back to null, so an Intent lacking one still builds the page and
			// the null is sent to the service.
			bizIds = LesDealer.toStringValue(intent.getStringExtra("biz_ids"),
					null);
			bizNames = LesDealer.toStringValue(
					intent.getStringExtra("biz_names"), null);
			proIds = LesDealer.toStringValue(intent.getStringExtra("pro_ids"),
					null);
			prices = LesDealer.toStringValue(intent.getStringExtra("prices"),
					null);
			qunits = LesDealer.toStringValue(intent.getStringExtra("qunits"),
					null);
			quantities = LesDealer.toStringValue(
					intent.getStringExtra("quantities"), null);
			deliveryAddressId = LesDealer.toLongValue(
					intent.getStringExtra("del_addr_id"), 0L);
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(clickListener);

		pickDeliveryAddrView = (TextView) findViewById(R.id.pickDeliveryAddr);
		pickDeliveryAddrView.setOnClickListener(clickListener);

		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		deliveryInfoBoxView = (RelativeLayout) findViewById(R.id.deliveryInfoBox);

		receiverNameView = (EditText) findViewById(R.id.receiverName);
		receiverPhoneView = (EditText) findViewById(R.id.receiverPhone);

		deliveryOptsView = (Spinner) findViewById(R.id.deliveryOpts);
		// Keys are LesConst values turned into strings, and each KvObj takes the label first and
		// the key second, so getValue on submit returns these keys.
		String[] optKeys = { LesConst.PICK_ONE + "", LesConst.DELIVERY + "",
				LesConst.PICK_UP + "" };
		String[] optValues = { "选择送货方式", "送货上门", "自己去取" };
		KvObj[] deliveryOptsData = new KvObj[optKeys.length];
		for (int i = 0; i < optKeys.length; i++) {
			KvObj kv = new KvObj(optValues[i], optKeys[i]);
			deliveryOptsData[i] = kv;
		}
		ArrayAdapter<KvObj> deliveryOptsAdapter = new ArrayAdapter<KvObj>(this,
				R.layout.spinner_item, deliveryOptsData);
		deliveryOptsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		deliveryOptsView.setAdapter(deliveryOptsAdapter);
		// Index 0 is the prompt entry, so selecting 1 makes the first real choice (home delivery)
		// the default; the time and pay spinners below do the same.
		deliveryOptsView.setSelection(1);

		deliveryTimeOptsView = (Spinner) findViewById(R.id.deliveryTimeOpts);
		optKeys = new String[] { LesConst.PICK_ONE + "",
				LesConst.AS_SOON_AS_POSSIBLE + "", LesConst.WORK_DAY + "",
				LesConst.WEEKEND + "", LesConst.OTHER + "" };
		optValues = new String[] { "选择送货时间", "越快越好", "工作日", "周末", "其它" };
		deliveryOptsData = new KvObj[optKeys.length];
		for (int i = 0; i < optKeys.length; i++) {
			KvObj kv = new KvObj(optValues[i], optKeys[i]);
			deliveryOptsData[i] = kv;
		}
		ArrayAdapter<KvObj> deliveryTimeAdapter = new ArrayAdapter<KvObj>(this,
				R.layout.spinner_item, deliveryOptsData);
		deliveryTimeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		deliveryTimeOptsView.setAdapter(deliveryTimeAdapter);
		deliveryTimeOptsView.setSelection(1);

		payWayOptsView = (Spinner) findViewById(R.id.payWayOpts);
		optKeys = new String[] { LesConst.PICK_ONE + "",
				LesConst.PAY_BY_CASH + "" };
		optValues = new String[] { "选择付款方式", "货到付款" };
		deliveryOptsData = new KvObj[optKeys.length];
		for (int i = 0; i < optKeys.length; i++) {
			KvObj kv = new KvObj(optValues[i], optKeys[i]);
			deliveryOptsData[i] = kv;
		}
		ArrayAdapter<KvObj> payWayAdapter = new ArrayAdapter<KvObj>(this,
				R.layout.spinner_item, deliveryOptsData);
		payWayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		payWayOptsView.setAdapter(payWayAdapter);
		payWayOptsView.setSelection(1);

		deliveryAddrOpts1View = (Spinner) findViewById(R.id.deliveryAddrOpts1);
		deliveryAddrOpts1View.setTag("prov");
		// Only the province and city spinners get listeners; the county spinner is the last level
		// and triggers no fetch.
		deliveryAddrOpts1View.setOnItemSelectedListener(provLocSpinner);
		deliveryAddrOpts2View = (Spinner) findViewById(R.id.deliveryAddrOpts2);
		deliveryAddrOpts1View.setTag("city");
		deliveryAddrOpts2View.setOnItemSelectedListener(cityLocSpinner);
		deliveryAddrOpts3View = (Spinner) findViewById(R.id.deliveryAddrOpts3);

		deliveryAddrDetailView = (EditText) findViewById(R.id.deliveryAddrDetail);
		deliveryNoteView = (EditText) findViewById(R.id.deliveryNote);

		submitOrderBtnView = (TextView) findViewById(R.id.submitOrderBtn);
		submitOrderBtnView.setOnClickListener(clickListener);
		prevStepView = (Button) findViewById(R.id.prevStep);
		prevStepView.setOnClickListener(clickListener);

		cartTQView = (TextView) findViewById(R.id.cartTQ);
		cartTAView = (TextView) findViewById(R.id.cartTA);

		// Handles the first page load: on success it fills all three location levels, preselecting
		// the ids the server marks as chosen; on failure it sends the user to login if the reply
		// carries a login flag, otherwise shows the server message or a generic one.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// Hidden in both branches so the loading box never stays up after a reply.
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						deliveryInfoBoxView.setVisibility(View.VISIBLE);

						String provPicked = msg.getData().getString("prov_sel");
						String cityIdPicked = msg.getData().getString(
								"city_sel");
						String countyIdPicked = msg.getData().getString(
								"county_sel");

						String provsInfo = msg.getData().getString("prov_info");
						KvObj provFirstOpt = new KvObj("请选择省", "0");
						parseLocSelData(provsInfo, provPicked,
								deliveryAddrOpts1View, provFirstOpt);

						String citiesInfo = msg.getData().getString(
								"cities_info");
						KvObj cityFirstOpt = new KvObj("请选择市", "0");
						parseLocSelData(citiesInfo, cityIdPicked,
								deliveryAddrOpts2View, cityFirstOpt);

						String countiesInfo = msg.getData().getString(
								"counties_info");
						KvObj countyFirstOpt = new KvObj("请选择地区", "0");
						parseLocSelData(countiesInfo, countyIdPicked,
								deliveryAddrOpts3View, countyFirstOpt);

						String delAddrPicked = bundle.getString("del_addr");
						if (!LesDealer.isNullOrEmpty(delAddrPicked)) {
							// Uses fields 1, 2 and 9 of the split record as receiver name, phone
							// and detailed address; the other fields are not read here.
							String[] delAddrInfo = delAddrPicked
									.split(LesConst.VALUE_SP);
							receiverNameView.setText(LesDealer
									.decodeUTF8(delAddrInfo[1]));
							receiverPhoneView.setText(LesDealer
									.decodeUTF8(delAddrInfo[2]));
							deliveryAddrDetailView.setText(LesDealer
									.decodeUTF8(delAddrInfo[9]));
						}

						String delAddrSet = bundle.getString("del_addr_list");
						if (!LesDealer.isNullOrEmpty(delAddrSet)) {
							pickDeliveryAddrView.setVisibility(View.VISIBLE);
							// The owner id is kept on the pick link's tag so its click can fetch
							// that user's address list later.
							String ownerId = bundle.getString("adder_id");
							pickDeliveryAddrView.setTag(ownerId);
						}

						String tq = bundle.getString("i_c");
						// The layout text acts as a label prefix and the server value is appended
						// to it.
						cartTQView.setText(cartTQView.getText() + tq);

						String ta = bundle.getString("t_a");
						cartTAView.setText(cartTAView.getText() + ta);
					} else {
						String loginMsg = msg.getData().getString(
								LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录再进行结算");
							Intent loginActivity = new Intent(
									CheckoutStep2Activity.this,
									LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String errMsg = msg.getData().getString(
									LesConst.ERROR_MSG);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(CheckoutStep2Activity.this,
										errMsg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(CheckoutStep2Activity.this,
										LesConst.DATA_UNLOADED,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception ex) {
				}
			}
		};

		// Started only after respHandler is assigned, because the thread posts to it; the other
		// handlers are needed only after user picks.
		new PullThread().start();

		cityLocHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// Each province pick raises cityRequestSeq, so a slow reply for an earlier
					// pick is ignored. Example: pick A (seq 1) then B (seq 2); if A's reply
					// arrives last, 1 != 2 and it is dropped.
					if (msg.getData().getInt("citySeq") != cityRequestSeq) {
						return;
					}
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String cityInfo = bundle.getString("cities");
						KvObj cityFirstOpt = new KvObj("请选择市", "0");
						// Reset first because parseLocSelData leaves the spinner as it was when
						// the city string is empty; the county list is cleared since it belonged
						// to the old city.
						resetLocSelData(deliveryAddrOpts2View, cityFirstOpt);
						parseLocSelData(cityInfo, null, deliveryAddrOpts2View,
								cityFirstOpt);
						KvObj countyFirstOpt = new KvObj("请选择地区", "0");
						resetLocSelData(deliveryAddrOpts3View, countyFirstOpt);
					} else {
						// The old cities and counties belong to another province, so they go too.
						resetLocSelData(deliveryAddrOpts2View, new KvObj("请选择市", "0"));
						resetLocSelData(deliveryAddrOpts3View, new KvObj("请选择地区", "0"));
						Toast.makeText(CheckoutStep2Activity.this,
								LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception ex) {
					Toast.makeText(CheckoutStep2Activity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		countyLocHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// Same stale-reply guard as the city handler, keyed on countySeq.
					if (msg.getData().getInt("countySeq") != countyRequestSeq) {
						return;
					}
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String cityInfo = bundle.getString("counties");
						KvObj countyFirstOpt = new KvObj("请选择地区", "0");
						parseLocSelData(cityInfo, null, deliveryAddrOpts3View,
								countyFirstOpt);
					} else {
						// The old counties belong to another city, so they go too.
						resetLocSelData(deliveryAddrOpts3View, new KvObj("请选择地区", "0"));
						Toast.makeText(CheckoutStep2Activity.this,
								LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception ex) {
					Toast.makeText(CheckoutStep2Activity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		pickDeliAddrHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String delAddrsInfo = bundle.getString("del_addr_list");
						// Builds and shows the address dialog from the returned list.
						parseDelivAddrsData(delAddrsInfo);
					} else {
						Toast.makeText(CheckoutStep2Activity.this,
								LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception ex) {
					Toast.makeText(CheckoutStep2Activity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * 从网络抓取数据
	 * 
	 * @param msg
	 */
	private void pullData(Message msg) {
		try {
			CheckoutStep2WS checkout2WS = new CheckoutStep2WS();
			// Runs on PullThread, never on the UI thread, since it makes a network request.
			String res = checkout2WS.request(context, bizIds, bizNames, proIds,
					prices, qunits, quantities, deliveryAddressId);
			// Copies the response into msg; if the request throws, the exception is printed and
			// PullThread still sends msg with whatever was set.
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 页面单击事件的统一处理
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Back and previous-step share one action.
			if (R.id.backBtn == view.getId() || R.id.prevStep == view.getId()) {
				back();
			} else if (R.id.submitOrderBtn == view.getId()) {
				String receiverName = receiverNameView.getText().toString()
						.trim();
				// Checks run in a fixed order: name, phone, detail, province, city, county,
				// delivery way, time, payment; the first failure shows a toast and nothing is
				// submitted.
				if ("".equals(receiverName)) {
					Toast.makeText(CheckoutStep2Activity.this, "请填写收货人姓名",
							Toast.LENGTH_SHORT).show();
				} else {
					String receiverPhone = receiverPhoneView.getText()
							.toString().trim();
					if ("".equals(receiverPhone)) {
						Toast.makeText(CheckoutStep2Activity.this, "请填写联系电话",
								Toast.LENGTH_SHORT).show();
					} else {
						String deliveryAddrDetail = deliveryAddrDetailView
								.getText().toString().trim();
						if ("".equals(deliveryAddrDetail)) {
							Toast.makeText(CheckoutStep2Activity.this,
									"请填写详细地址", Toast.LENGTH_SHORT).show();
						} else {
							String deliveryNote = deliveryNoteView.getText()
									.toString().trim();

							KvObj deliveryAddrOpts1Obj = (KvObj) deliveryAddrOpts1View
									.getSelectedItem();
							String deliveryAddrOpts1 = deliveryAddrOpts1Obj
									.getValue();
							// "0" is the value of the prompt entry put at index 0 of each location
							// spinner, so this catches a level left unchosen.
							if ("0".equals(deliveryAddrOpts1)) {
								Toast.makeText(CheckoutStep2Activity.this,
										"请选择省份", Toast.LENGTH_SHORT).show();
							} else {
								KvObj deliveryAddrOpts2Obj = (KvObj) deliveryAddrOpts2View
										.getSelectedItem();
								String deliveryAddrOpts2 = deliveryAddrOpts2Obj
										.getValue();
								if ("0".equals(deliveryAddrOpts2)) {
									Toast.makeText(CheckoutStep2Activity.this,
											"请选择市", Toast.LENGTH_SHORT).show();
								} else {
									KvObj deliveryAddrOpts3Obj = (KvObj) deliveryAddrOpts3View
											.getSelectedItem();
									String deliveryAddrOpts3 = deliveryAddrOpts3Obj
											.getValue();
									if ("0".equals(deliveryAddrOpts3)) {
										Toast.makeText(
												CheckoutStep2Activity.this,
												"请选择地区", Toast.LENGTH_SHORT)
												.show();
									} else {
										KvObj deliveryOptsObj = (KvObj) deliveryOptsView
												.getSelectedItem();
										String deliveryOpts = deliveryOptsObj
												.getValue();
										if ("-1".equals(deliveryOpts)) {
											Toast.makeText(
													CheckoutStep2Activity.this,
													"请选择送货方式",
													Toast.LENGTH_SHORT).show();
										} else {
											KvObj deliveryTimeOptsObj = (KvObj) deliveryTimeOptsView
													.getSelectedItem();
											String deliveryTimeOpts = deliveryTimeOptsObj
													.getValue();
											if ("-1".equals(deliveryTimeOpts)) {
												Toast.makeText(
														CheckoutStep2Activity.this,
														"请选择送货时间",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												KvObj payWayOptsObj = (KvObj) payWayOptsView
														.getSelectedItem();
												String payWayOpts = payWayOptsObj
														.getValue();
												if ("-1".equals(payWayOpts)) {
													Toast.makeText(
															CheckoutStep2Activity.this,
															"请选择付款方式",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													// 放在收货信息里传到下一步的参数（主要是省市县地区参数）
													Bundle extras = new Bundle();
													extras.putString(
															"province",
															deliveryAddrOpts1);
													extras.putString("city",
															deliveryAddrOpts2);
													extras.putString("county",
															deliveryAddrOpts3);

													extras.putString(
															"consignee",
															receiverName);
													extras.putString("phone",
															receiverPhone);
													extras.putString(
															"deliver_way",
															deliveryOpts);
													extras.putString(
															"pay_way",
															payWayOpts);
													extras.putString(
															"deliver_time",
															deliveryTimeOpts);
													extras.putString("address",
															deliveryAddrDetail);
													extras.putString(
															"delivery_address_id",
															deliveryAddressId
																	+ "");
													extras.putString("note",
															deliveryNote);
													Intent checkoutStep3Activity = new Intent(
															CheckoutStep2Activity.this,
															CheckoutStep3Activity.class);
													checkoutStep3Activity
															.putExtras(extras);
													startActivity(checkoutStep3Activity);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} else if (R.id.pickDeliveryAddr == view.getId()) {
				// The dialog is built once from the first fetch and reused on later clicks without
				// a new request.
				if (delAddrsDialogView != null) {
					delAddrsDialogView.show();
				} else {
					// Reads the owner id stored by respHandler; the link is only made visible when
					// that tag has been set.
					String ownerId = pickDeliveryAddrView.getTag().toString();
					pullDeliveryAddrs(ownerId);
				}
			} else if (R.id.deliveryAddrChk == view.getId()) {				
				String delAddrId = view.getTag().toString();
				repostCurrentPage(delAddrId);
			} else if (R.id.closePopupInnerWrapper == view.getId()) {
				// Only the close control tagged by parseDelivAddrsData cancels the address dialog.
				if ("del_addr".equals(LesDealer
						.toStringValue(view.getTag().toString()))) {
					delAddrsDialogView.cancel();
				}
			}
		}
	};

	/**
	 * Checking a saved address reloads this step with its id; unchecking reloads it with "0".
	 */
	private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String delAddrId = buttonView.getTag().toString();
			if (!isChecked) {
				delAddrId = "0";
			}
			repostCurrentPage(delAddrId);
		};
	};

	/**
	 * 后台抓取数据的线程
	 */
	class PullThread extends Thread {
		/**
		 * Creates the Message on the worker, fills it through pullData, then hands it to
		 * respHandler for the UI work.
		 */
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * init is true so the first selection callback, fired when the spinner first shows its item,
	 * does not start a fetch.
	 */
	private SpinnerSelectedListener provLocSpinner = new SpinnerSelectedListener(
			"prov", true);

	private SpinnerSelectedListener cityLocSpinner = new SpinnerSelectedListener(
			"city", true);

	/**
	 * Turns a user's province or city pick into a fetch of the next level; locTag decides which
	 * spinner is read and which fetch runs.
	 */
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		private String locTag = null;
		private boolean init = false;

		public SpinnerSelectedListener(String locTag, boolean init) {
			this.locTag = locTag;
			this.init = init;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// A null view or the first callback is ignored, and init is cleared so every later
			// pick fetches.
			if (view == null || init) {
				init = false;
				return;
			}
			if ("prov".equals(locTag)) {
				KvObj locObj = (KvObj) deliveryAddrOpts1View.getSelectedItem();
				String locPicked = locObj.getValue();
				pullCities(locPicked);
			} else if ("city".equals(locTag)) {
				KvObj locObj = (KvObj) deliveryAddrOpts2View.getSelectedItem();
				String locPicked = locObj.getValue();
				pullCounties(locPicked);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Builds a spinner from records split on OBJECT_SP, each an id and an encoded name split on
	 * VALUE_SP, with firstOpt at index 0 and the matching id selected. Example: three records
	 * whose second id equals locPicked gives four entries and selection 2; a null locPicked
	 * matches nothing and leaves the prompt selected. Null or empty input leaves the spinner
	 * untouched.
	 */
	private void parseLocSelData(String locInfo, String locPicked,
			Spinner locSel, KvObj firstOpt) {
		if (!LesDealer.isNullOrEmpty(locInfo)) {
			try {
				String[] locOptsArr = locInfo.split(LesConst.OBJECT_SP);
				KvObj[] locOpts = new KvObj[locOptsArr.length + 1];
				locOpts[0] = firstOpt;
				int optSelected = 0;
				for (int i = 0; i < locOptsArr.length; i++) {
					String[] kv = locOptsArr[i].split(LesConst.VALUE_SP);
					// Only records with exactly two parts are added.
					if (kv.length == 2) {
						if (kv[0].equals(locPicked)) {
							optSelected = i + 1;
						}
						KvObj kvObj = new KvObj(LesDealer.decodeUTF8(kv[1]),
								kv[0]);
						locOpts[i + 1] = kvObj;
					}
				}
				ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this,
						R.layout.spinner_item, locOpts);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				locSel.setAdapter(adapter);
				locSel.setSelection(optSelected);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Replaces a spinner's entries with the single prompt entry, so its value reads "0" until the
	 * user picks again.
	 */
	private void resetLocSelData(Spinner locSel, KvObj firstOpt) {
		try {
			KvObj[] locOpts = new KvObj[1];
			locOpts[0] = firstOpt;
			ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this,
					R.layout.spinner_item, locOpts);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locSel.setAdapter(adapter);
			locSel.setSelection(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void pullCities(final String provId) {
		// Incremented on the UI thread before the worker starts and captured in seq, so the reply
		// can be matched against the latest request.
		final int seq = ++cityRequestSeq;
		new Thread() {
			public void run() {
				try {
					GlobalCitiesWS cityWS = new GlobalCitiesWS();
					String res = cityWS.request(context, LesDealer
							.toLongValue(provId));
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					// Attached after wrap so the handler can compare it with cityRequestSeq.
					msg.getData().putInt("citySeq", seq);
					cityLocHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	private void pullCounties(final String cityId) {
		final int seq = ++countyRequestSeq;
		new Thread() {
			public void run() {
				try {
					GlobalCountiesWS countyWS = new GlobalCountiesWS();
					// The city id is passed as the string from the spinner, while pullCities
					// converts the province id to a long.
					String res = countyWS.request(context, cityId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					msg.getData().putInt("countySeq", seq);
					countyLocHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * No sequence number here; repeat fetches are avoided by the dialog cache in the click
	 * listener.
	 */
	private void pullDeliveryAddrs(final String userId) {
		new Thread() {
			public void run() {
				try {
					ShowUserDeliveryAddrWS showUserDeliveryAddrWS = new ShowUserDeliveryAddrWS();
					String res = showUserDeliveryAddrWS.request(context, userId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					pickDeliAddrHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Inflates one row per saved address into the popup and shows it as a CommonDialog, which is
	 * stored for reuse; null or empty input builds nothing.
	 */
	private void parseDelivAddrsData(String delAddrsInfo) {
		if (!LesDealer.isNullOrEmpty(delAddrsInfo)) {
			LayoutInflater factory = LayoutInflater.from(context);

			LinearLayout delAddrsView = (LinearLayout) factory.inflate(
					R.layout.popup_inner_box, null);
			TextView popupTitleView = (TextView) delAddrsView
					.findViewById(R.id.popupTitle);
			popupTitleView.setText("选择送货地址");
			LinearLayout closePopupInnerWrapperView = (LinearLayout) delAddrsView
					.findViewById(R.id.closePopupInnerWrapper);
			closePopupInnerWrapperView.setTag("del_addr");
			closePopupInnerWrapperView.setOnClickListener(clickListener);
			String[] delivAddrArr = delAddrsInfo.split(LesConst.OBJECT_SP);
			for (String delivAddr : delivAddrArr) {
				String[] delivAddrSet = delivAddr.split(LesConst.VALUE_SP);
				View delAddrItemView = factory.inflate(
						R.layout.delivery_addr_item, null);
				ToggleButton deliveryAddrChkView = (ToggleButton) delAddrItemView
						.findViewById(R.id.deliveryAddrChk);
				// Field 0 is the address id; the toggle carries it so toggleListener can reload
				// the page with it.
				deliveryAddrChkView.setTag(delivAddrSet[0]);
				deliveryAddrChkView.setOnCheckedChangeListener(toggleListener);
				TextView receiverNameView = (TextView) delAddrItemView
						.findViewById(R.id.receiverName);
				receiverNameView.setText(receiverNameView.getText()
						+ LesDealer.decodeUTF8(delivAddrSet[1]));
				TextView receiverPhoneView = (TextView) delAddrItemView
						.findViewById(R.id.receiverPhone);
				receiverPhoneView.setText(receiverPhoneView.getText()
						+ LesDealer.decodeUTF8(delivAddrSet[2]));
				String locInfo = LesDealer.decodeUTF8(delivAddrSet[3]);
				String cityInfo = LesDealer.decodeUTF8(delivAddrSet[4]);
				// Fields 3 and 4 are joined only when they differ, so an equal province and city
				// name is shown once; county and detail are appended only when not empty.
				if (!locInfo.equals(cityInfo)) {
					locInfo += cityInfo;
				}
				String countyInfo = LesDealer.decodeUTF8(delivAddrSet[5]);
				if (!LesDealer.isNullOrEmpty(countyInfo)) {
					locInfo += countyInfo;
				}
				String deliveryAddrDetailInfo = LesDealer
						.decodeUTF8(delivAddrSet[6]);
				if (!LesDealer.isNullOrEmpty(deliveryAddrDetailInfo)) {
					locInfo += deliveryAddrDetailInfo;
				}
				TextView locInfoView = (TextView) delAddrItemView
						.findViewById(R.id.locInfo);
				locInfoView.setText(locInfoView.getText() + locInfo);
				delAddrsView.addView(delAddrItemView);
			}

			delAddrsDialogView = new CommonDialog(context, delAddrsView);
			delAddrsDialogView.show();
		}
	}

	/**
	 * Starts a new instance of this activity with the same cart strings and the given address id,
	 * so the server load runs again with that address.
	 */
	private void repostCurrentPage(String delAddrId) {
		Bundle extras = new Bundle();
		extras.putString("biz_ids", bizIds);
		extras.putString("biz_names", bizNames);
		extras.putString("pro_ids", proIds);
		extras.putString("prices", prices);
		extras.putString("qunits", qunits);
		extras.putString("quantities", quantities);
		extras.putString("del_addr_id", delAddrId);
		Intent checkoutStep2Activity = new Intent(
				CheckoutStep2Activity.this, CheckoutStep2Activity.class);
		checkoutStep2Activity.putExtras(extras);
		startActivity(checkoutStep2Activity);
	}
}
