/*
 * Drives the first step of creating or editing a product: name, categories, price and market
 * price. When the intent carries a product id, PullThread fetches that product and respHandler
 * fills the form; without one the empty form is shown at once. The category picker loads
 * categories on background threads and hands them to catsHandler, which opens a selection dialog
 * whose taps go back through activityListener into addCat or a deeper load. Finish runs
 * addProduct's validation, submits on a background thread, and postHandler opens step 2 with the
 * biz, product and origin extras.
 */
package com.lanvavio.tui.bizowner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.biz.ShowSubCatsWS;
import com.lanvavio.tui.webservice.endpoint.product.ShowBaseProductWS;
import com.lanvavio.tui.webservice.endpoint.product.SubmitProductStep1WS;

public class EditProductStep1Activity extends ActivityBase {

	private final Context context = this;
	private String bizId;
	private String proId;
	private String from;
	/**
	 * Holds the first non-empty category list catsHandler receives, which is the top-level list
	 * because the dialog can only open after that load; later picker taps reuse it instead of
	 * requesting again.
	 */
	private String rootCatInfoSet = null;

	private TextView finishBtnView;
	private LinearLayout homeTabsWrapView;
	private ImageView refreshBtnView;
	private ImageView backBtnView;
	private CommonDialog catsBoxDialogView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private ScrollView scrollBoxView;
	private LinearLayout bizPriceWrapperView;
	private ImageView bizProCatPickerView;
	private TextView loadFailedTextView;
	private EditText bizProNameInpView;
	private EditText bizProCatInpView;
	private EditText bizPriceInpView;
	private EditText bizMarketPriceInpView;
	/**
	 * Shown once the submit thread has been started in addProduct and dismissed by postHandler
	 * when the reply arrives.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Each handler receives the Message that one kind of background thread filled through
	 * MsgWrapper: respHandler for the product fetch, catsHandler for category lists, postHandler
	 * for the submit reply.
	 */
	private Handler respHandler, catsHandler, postHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product_step1);

		// Get extras from calling activity.
		Intent i = getIntent();
		// Absent extras leave the fields null; a null proId marks a new product, which skips the
		// fetch and is later filled from the submit reply.
		if (i != null) {
			// Get biz ID from intent, if exists.
			bizId = LesDealer.toStringValue(i.getStringExtra("biz_id"), null);
			// Get product ID from intent, if exists.
			proId = LesDealer.toStringValue(i.getStringExtra("pro_id"), null);
			// Get from from intent, if exists.
			from = LesDealer.toStringValue(i.getStringExtra("from"), null);
		}

		// Init buttons and views.
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		finishBtnView = (TextView) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		bizProNameInpView = (EditText) findViewById(R.id.bizProNameInp);
		bizProCatInpView = (EditText) findViewById(R.id.bizProCatInp);
		bizProCatPickerView = (ImageView) findViewById(R.id.bizProCatPicker);
		bizProCatPickerView.setOnClickListener(activityListener);
		bizPriceInpView = (EditText) findViewById(R.id.bizPriceInp);
		bizPriceWrapperView = (LinearLayout) findViewById(R.id.bizPriceWrapper);
		bizMarketPriceInpView = (EditText) findViewById(R.id.bizMarketPriceInp);

		// Inflate bottom navigation bar.
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);

		// Init message handler.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The loading box is hidden before the result is checked, so it disappears on
					// success, failure and exception alike.
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// When data retrieved, fill data into specific area.
						String proInfo = bundle.getString("pro");
						if (!LesDealer.isNullOrEmpty(proInfo)) {
							// The product record is split on VALUE_SP and read by position: 1 is
							// the UTF-8 encoded name, 6 and 7 the price and its unit, 8 and 9 the
							// market price and its unit. A record with fewer than ten parts throws
							// and lands in the catch, which shows DATA_UNLOADED.
							String[] proInfoArr = proInfo.split(LesConst.VALUE_SP);
							String proName = LesDealer.decodeUTF8(proInfoArr[1]);
							bizProNameInpView.setText(proName);
							String proPrice = proInfoArr[6];
							String proPriceQunit = proInfoArr[7];
							bizPriceWrapperView.setTag(proPrice + LesConst.OBJECT_SP + proPriceQunit);
							String proPriceOri = proInfoArr[8];
							String proPriceOriQunit = proInfoArr[9];
							bizPriceInpView.setText(proPrice);
							bizMarketPriceInpView.setText(proPriceOri);
							String catInfoSet = bundle.getString("cat_info");
							if (!LesDealer.isNullOrEmpty(catInfoSet)) {
								// cat_info lists categories separated by OBJECT_SP, each as id
								// VALUE_SP encoded name. For two entries A and B the tag becomes
								// idA OBJECT_SP idB and the text nameA PAIR_SP nameB; addCat later
								// extends both.
								String[] catInfoArr = catInfoSet.split(LesConst.OBJECT_SP);
								StringBuffer catIdBuf = new StringBuffer();
								StringBuffer catNameBuf = new StringBuffer();
								for (int k = 0; k < catInfoArr.length; k++) {
									String catInfo = catInfoArr[k];
									String[] catParts = catInfo.split(LesConst.VALUE_SP);
									catIdBuf.append(catParts[0]);
									catNameBuf.append(LesDealer.decodeUTF8(catParts[1]));
									// Separators go only between entries, so neither string ends
									// with one.
									if (k != catInfoArr.length - 1) {
										catIdBuf.append(LesConst.OBJECT_SP);
										catNameBuf.append(LesConst.PAIR_SP);
									}
								}
								bizProCatInpView.setText(catNameBuf.toString());
								bizProCatInpView.setTag(catIdBuf.toString());
							}
						}
						// The form and finish button appear only on success; a failure shows the
						// failure box, whose refresh button restarts the screen.
						finishBtnView.setVisibility(View.VISIBLE);
						scrollBoxView.setVisibility(View.VISIBLE);
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// Start data pulling thread.
		if (proId == null) {
			dataLoadingBoxView.setVisibility(View.GONE);
			finishBtnView.setVisibility(View.VISIBLE);
			scrollBoxView.setVisibility(View.VISIBLE);
		} else {
			(new PullThread()).start();
		}

		// Categories loading handler.
		catsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String catInfoSet = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(catInfoSet)) {
							// Only the first successful list is cached; deeper lists from
							// drill-down open the dialog without replacing the cache.
							if (rootCatInfoSet == null) {
								rootCatInfoSet = catInfoSet;
							}
							popupCatOptsDialog(catInfoSet);
						}
					} else {
						Toast.makeText(EditProductStep1Activity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					Toast.makeText(EditProductStep1Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Product posting handler.
		postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Dismissed before anything else so the progress dialog closes on success,
					// error reply and exception.
					progressDialog.dismiss();
					int res = msg.what;
					if (res == LesConst.YES) {
						Bundle extras = new Bundle();
						if (from != null) {
							extras.putString("from", from);
						}
						if (bizId != null) {
							extras.putString("biz_id", bizId);
						}
						// An existing product keeps its id; a new one takes the id from the reply,
						// so a later submit from this screen sends that id instead of null.
						if (proId != null) {
							extras.putString("pro_id", proId);
						} else {
							// For a new product the id comes from the submit reply and is kept in
							// the field for later submits.
							proId = msg.getData().getString("pro_id");
							extras.putString("pro_id", proId);
						}
						Intent i = new Intent(EditProductStep1Activity.this, EditProductStep2Activity.class);
						i.putExtras(extras);
						startActivity(i);
					} else {
						// A server error text stored under ERROR_500 is preferred; without one the
						// generic connection message is shown.
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if(!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditProductStep1Activity.this, errMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditProductStep1Activity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ex) {
					Toast.makeText(EditProductStep1Activity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Performs the product fetch off the calling thread and always posts the message, even when
	 * pullData caught an exception before MsgWrapper filled it; respHandler then compares its what
	 * code with LesConst.YES.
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
	 * Fetch product info according to proId.
	 */
	private void pullData(Message msg) {
		// Start data loading.
		try {
			ShowBaseProductWS showBaseProductWS = new ShowBaseProductWS();
			// Requests the product by proId; the raw reply is turned into the message's what code
			// and data by MsgWrapper.
			String res = showBaseProductWS.request(context, proId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the child categories of parentId, with null used from the picker for the top level, on
	 * a new thread and posts the result to catsHandler, which opens the dialog. No exception is
	 * caught here.
	 */
	private void pullCats(final String parentId) {
		new Thread() {
			@Override
			public void run() {
				ShowSubCatsWS showSubCatsWS = new ShowSubCatsWS();
				String res = showSubCatsWS.request(context, parentId, 0, LesConst.TOP_100);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				catsHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * One listener serves the screen's buttons and also the rows and icons that popupCatOptsDialog
	 * creates, dispatching on the clicked view's id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.finishBtn == v.getId()) {
				addProduct();
			} else if (R.id.bizProCatPicker == v.getId()) {
				if (rootCatInfoSet == null) {
					pullCats(null);
				} else {
					popupCatOptsDialog(rootCatInfoSet);
				}
			} else if (R.id.goTo == v.getId()) {
				// Row tags hold a flag, the id and the encoded name, separated by VALUE_SP. When
				// the flag equals LesConst.YES the category is added directly; otherwise its
				// children are requested and shown in a new dialog.
				String catInfo = v.getTag().toString();
				String[] catInfoArr = catInfo.split(LesConst.VALUE_SP);
				int root = LesDealer.toIntValue(catInfoArr[0]);
				String catId = catInfoArr[1];
				String catName = LesDealer.decodeUTF8(catInfoArr[2]);
				if (root == LesConst.YES) {
					EditProductStep1Activity.this.addCat(catId, catName);
				} else {
					pullCats(catId);
				}
				// The current dialog closes in both cases; for a drill-down a fresh one is built
				// when catsHandler gets the child list.
				catsBoxDialogView.cancel();
			} else if (R.id.optItem == v.getId()) {
				// Tapping the row itself adds the category whatever its flag; only the goTo icon
				// can drill down.
				String catInfo = v.getTag().toString();
				String[] catInfoArr = catInfo.split(LesConst.VALUE_SP);
				String catId = catInfoArr[1];
				String catName = LesDealer.decodeUTF8(catInfoArr[2]);
				EditProductStep1Activity.this.addCat(catId, catName);
				catsBoxDialogView.cancel();
			} else if (R.id.closePopupInnerWrapper == v.getId()) {
				catsBoxDialogView.cancel();
			} else if (R.id.refreshBtn == v.getId()) {
				// Reloads by starting this activity again with the same extras.
				Bundle extras = new Bundle();
				if (bizId != null) {
					extras.putString("biz_id", bizId);
				}
				if (proId != null) {
					extras.putString("pro_id", proId);
				}
				if (from != null) {
					extras.putString("from", from);
				}
				Intent i = new Intent(EditProductStep1Activity.this, EditProductStep1Activity.class);
				i.putExtras(extras);
				startActivity(i);
			}
		}
	};

	/**
	 * Builds a new dialog on every call and stores it in catsBoxDialogView, so the cancel calls in
	 * activityListener always close the most recently opened one.
	 */
	private void popupCatOptsDialog(String catInfoSet) {
		LayoutInflater factory = LayoutInflater.from(context);
		View popupView = factory.inflate(R.layout.rows_popup_box, null);
		catsBoxDialogView = new CommonDialog(context, popupView);
		((TextView) catsBoxDialogView.findViewById(R.id.popupTitle)).setText("选择分类");
		LinearLayout closePopupInnerWrapperView = (LinearLayout) catsBoxDialogView.findViewById(R.id.closePopupInnerWrapper);
		closePopupInnerWrapperView.setOnClickListener(activityListener);
		if (!LesDealer.isNullOrEmpty(catInfoSet)) {
			LinearLayout rowsBoxView = (LinearLayout) catsBoxDialogView.findViewById(R.id.rowsBox);
			rowsBoxView.removeAllViews();
			String[] catArr = catInfoSet.split(LesConst.OBJECT_SP);
			for (int i = 0; i < catArr.length; i++) {
				String catInfo = catArr[i];
				// The third VALUE_SP part of each entry is the encoded display name; the whole
				// entry is kept as the tag of both the row and its goTo icon for activityListener
				// to parse.
				String catName = LesDealer.decodeUTF8(catInfo.split(LesConst.VALUE_SP)[2]);
				LinearLayout optsItemView = (LinearLayout) factory.inflate(R.layout.opts_item, null);
				optsItemView.setOnClickListener(activityListener);
				optsItemView.setTag(catInfo);
				TextView optTxtView = (TextView) optsItemView.findViewById(R.id.optTxt);
				optTxtView.setText(catName);
				ImageView goToView = (ImageView) optsItemView.findViewById(R.id.goTo);
				goToView.setOnClickListener(activityListener);
				goToView.setTag(catInfo);
				// Inserting at index i keeps the rows in the order the list gives them.
				rowsBoxView.addView(optsItemView, i);
			}
		}
		catsBoxDialogView.show();
	}

	/**
	 * Rebuilds the tag from the ids already in it plus catId, unless that entry is already present.
	 * The name is appended to the text only for a new entry.
	 */
	private void addCat(String catId, String catName) {
		// Example: tag 5 OBJECT_SP 8 and catId 9. The loop builds OBJECT_SP 5 OBJECT_SP 8, the
		// deleteCharAt drops the leading character, and since 9 is not found it is appended,
		// giving 5 OBJECT_SP 8 OBJECT_SP 9, while the name is appended to the text after PAIR_SP.
		// Adding 8 again leaves tag and text unchanged.
		String catsExist = bizProCatInpView.getTag().toString();
		String[] catsExistArr = catsExist.split(LesConst.OBJECT_SP);
		StringBuffer newCatsInfo = new StringBuffer();
		boolean exists = false;
		for (String catExist : catsExistArr) {
			if (catExist.equals(catId)) {
				exists = true;
			}
			newCatsInfo.append(LesConst.OBJECT_SP).append(catExist);
		}
		if (newCatsInfo.length() > 0) {
			newCatsInfo.deleteCharAt(0);
		}
		if (!exists) {
			if (newCatsInfo.length() > 0) {
				newCatsInfo.append(LesConst.OBJECT_SP).append(catId);
			} else {
				newCatsInfo.append(catId);
			}
		}
		bizProCatInpView.setTag(newCatsInfo.toString());
		if (!exists) {
			bizProCatInpView.setText(bizProCatInpView.getText()	+ LesConst.PAIR_SP + catName);
		}
	}

	/**
	 * Checks run in order: name, categories, price, optional market price. The first failing check
	 * shows a toast, focuses its field and stops without submitting.
	 */
	private void addProduct() {

		int maxLen = 200;
		final String bizProName = bizProNameInpView.getText().toString().trim();
		if (LesDealer.isNullOrEmpty(bizProName)) {
			Toast.makeText(this, "请填写商品名称", Toast.LENGTH_SHORT).show();
			bizProNameInpView.requestFocus();
		} else if (bizProName.length() > maxLen) {
			Toast.makeText(this, "商品名称过长，请精简至 " + maxLen + " 字符", Toast.LENGTH_SHORT).show();
			bizProNameInpView.requestFocus();
		} else {
			// Full-width and ASCII commas are both turned into PAIR_SP before counting, so A，B,C,D
			// counts as four categories and is rejected. This normalized text of names, not the id
			// tag, is what is submitted as the category value.
			String bizProCat = bizProCatInpView.getText().toString().trim().replace("，", LesConst.PAIR_SP)
					.replace(",", LesConst.PAIR_SP);
			String[] bizProCatArr = bizProCat.split(LesConst.PAIR_SP);
			if (LesDealer.isNullOrEmpty(bizProCat) || bizProCatArr.length == 0) {
				Toast.makeText(this, "请选择分类", Toast.LENGTH_SHORT).show();
				bizProCatInpView.requestFocus();
			} else if (bizProCatArr.length > 3) {
				Toast.makeText(this, "最多可选择 3 个分类", Toast.LENGTH_SHORT).show();
				bizProCatInpView.requestFocus();
			} else {

				// Verify biz price info.
				maxLen = 500;
				String bizPrices = bizPriceInpView.getText().toString().trim()
						.replace("，", LesConst.PAIR_SP)
						.replace(",", LesConst.PAIR_SP);
				String[] bizPriceInfo = bizPrices.split(LesConst.PAIR_SP);
				if (LesDealer.isNullOrEmpty(bizPrices) || bizPriceInfo.length == 0) {
					Toast.makeText(this, "请填写价格", Toast.LENGTH_SHORT).show();
					bizPriceInpView.requestFocus();
				} else {
					// Only the first comma-separated part is taken as the price; anything
					// LesDealer.toFloatValue turns into zero or less is rejected.
					String bizPrice = LesDealer.decodeUTF8(bizPriceInfo[0]);
					if(LesDealer.toFloatValue(bizPrice) <= 0) {
						Toast.makeText(this, "请正确填写价格", Toast.LENGTH_SHORT).show();
						bizPriceInpView.requestFocus();
					} else if (bizPrice.length() > maxLen) {
						Toast.makeText(this, "价格过长，请精简至 " + maxLen + " 字符", Toast.LENGTH_SHORT).show();
						bizPriceInpView.requestFocus();
					} else {
						// These finals are assigned on every path that reaches the thread, so the
						// anonymous thread can capture them; the two paths that return early leave
						// them unset.
						final String bizMarketPriceTemp;
						final String bizMarketPriceQunitTemp;
						final String bizMarketPrices = bizMarketPriceInpView.getText()
								.toString().trim()
								.replace("，", LesConst.PAIR_SP)
								.replace(",", LesConst.PAIR_SP);
						final String[] bizMarketPriceInfo = bizMarketPrices.split(LesConst.PAIR_SP);
						if (!LesDealer.isNullOrEmpty(bizMarketPrices) && bizMarketPriceInfo.length > 0) {
							String bizMarketPrice = LesDealer.decodeUTF8(bizMarketPriceInfo[0]);
							if(LesDealer.toFloatValue(bizMarketPrice) <= 0) {
								Toast.makeText(this, "请正确填写市场价", Toast.LENGTH_SHORT).show();
								bizMarketPriceInpView.requestFocus();
								return;
							} else {
								// The market-price unit is fixed rather than taken from input.
								String bizMarketPriceQunit = "个";
								if (bizMarketPrice.length() > maxLen) {
									Toast.makeText(this, "市场价过长，请精简至 " + maxLen + " 字符", Toast.LENGTH_SHORT).show();
									bizMarketPriceInpView.requestFocus();
									return;
								} else {
									bizMarketPriceTemp = bizMarketPrice;
									bizMarketPriceQunitTemp = bizMarketPriceQunit;
								}
							}
						} else {
							// An empty market price is optional and is sent as null together with
							// a null unit.
							bizMarketPriceTemp = null;
							bizMarketPriceQunitTemp = null;
						}
						try {
							// The submit runs on its own thread and posts the wrapped reply to
							// postHandler; proId is null here for a product not yet created.
							new Thread() {
								@Override
								public void run() {
									SubmitProductStep1WS submitProductStep1WS = new SubmitProductStep1WS();
									String res = submitProductStep1WS.request(
											EditProductStep1Activity.this.context,
											bizId, proId, bizProName, bizProCat,
											bizPrice, "个", bizMarketPriceTemp, bizMarketPriceQunitTemp);
									Message msg = new Message();
									MsgWrapper.wrap(res, msg);
									postHandler.sendMessage(msg);
								}
							}.start();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// The progress dialog is opened after the thread starts; postHandler
						// dismisses it when the reply arrives.
						progressDialog = ProgressDialog.show(this, null, LesConst.DATA_POSTING);
					}
				}
			}
		}
	}
}
