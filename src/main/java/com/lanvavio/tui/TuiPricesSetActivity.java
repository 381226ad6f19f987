/*
 * Lets the user build the price list for the tui being edited. Each price is a small JSON object
 * with keys "p" and "pu", and the list is these objects joined by LesConst.VALUE_SP into one
 * string kept in the shared tuiEditState. onCreate draws the stored entries through listPrices,
 * and a single click listener handles back, finish, add, delete and the unit picker. Tapping the
 * unit area starts pullUnits on a worker thread, which hands its result through unitsHandler to
 * popupUnitPickerDialog. Adding and deleting update both the stored string and the rows in
 * pricesWrapView so the two stay in step.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.state.TuiEditState;
import com.lanvavio.tui.webservice.endpoint.tui.ListPriceUnitsWS;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiPricesSetActivity extends ActivityBase {
	private final Context context = this;
	/**
	 * This is the same object that AppConst.tuiEditState refers to when the activity is created,
	 * so prices written here can be read by other screens after this one finishes.
	 */
	private TuiEditState tuiEditState = AppConst.tuiEditState;

	private ImageView backBtnView;
	private Button finishView;

	private EditText priceInpView;
	private LinearLayout priceInpUnitPickerWrapView;
	private TextView priceUnitView;
	private Button addPriceView;

	private LinearLayout pricesWrapView;
	
	private Handler unitsHandler;
	
	private CommonDialog unitPickerDialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tui_prices_set);

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		finishView = (Button) findViewById(R.id.finish);
		finishView.setOnClickListener(activityListener);

		priceInpView = (EditText) findViewById(R.id.priceInp);

		priceInpUnitPickerWrapView = (LinearLayout) findViewById(R.id.priceInpUnitPickerWrap);
		priceInpUnitPickerWrapView.setOnClickListener(activityListener);

		priceUnitView = (TextView) findViewById(R.id.priceUnit);

		addPriceView = (Button) findViewById(R.id.addPrice);
		addPriceView.setOnClickListener(activityListener);

		pricesWrapView = (LinearLayout) findViewById(R.id.pricesWrap);
		
		listPrices();
		
		// The handler is used only after a tap on the unit area, and taps happen after onCreate
		// returns. popupUnitPickerDialog runs inside the try, so a malformed unit record is caught
		// here and shown as the DATA_UNLOADED toast.
		unitsHandler = new ActivityBase.MessageHandler() {

			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String unitsInfoSet = bundle
								.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(unitsInfoSet)) {
							popupUnitPickerDialog(unitsInfoSet);
						}
					} else {
						Toast.makeText(TuiPricesSetActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(TuiPricesSetActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	/**
	 * The fixed views, each price row's delete icon and each row in the unit dialog all share this
	 * one listener, which tells them apart by view id.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.finish == v.getId()) {
				// A valid value left in the input is added without any message before leaving. An
				// empty or non-positive value is dropped without a warning, and AddTuiActivity
				// starts either way.
				if (isPriceValid()) {
					addPrice();
				}
				Intent addTuiActivity = new Intent(
						TuiPricesSetActivity.this, AddTuiActivity.class);
				startActivity(addTuiActivity);
				finish();
			} else if (R.id.priceInpUnitPickerWrap == v.getId()) {
				pullUnits();
			} else if (R.id.optItem == v.getId()) {
				unitPickerDialogView.cancel();
				// Dialog rows carry the unit name as their tag, so picking "kg" shows "￥/kg".
				// addPrice later stores that whole label, prefix included, as "pu".
				String unitInfo = v.getTag().toString();
				priceUnitView.setText("￥/"+unitInfo);
			} else if (R.id.closePopupInnerWrapper == v.getId()) {
				unitPickerDialogView.cancel();
			} else if (R.id.addPrice == v.getId()) {
				if(checkPrice()){ 
					addPrice();
				}
			} else if (R.id.priceDel == v.getId()) {
				// The icon's tag is the exact JSON text of its entry, so each segment is compared
				// as a string. Every kept segment gets a leading separator, and then the first one
				// is removed. For example, A,B,C with tag B becomes ,A,C and then A,C.
				String priceTag = v.getTag().toString();
				String allPrices = tuiEditState.getPrices();
				if(!LesDealer.isNullOrEmpty(allPrices)){
					String allPricesArr[] = allPrices.split(LesConst.VALUE_SP);
					StringBuffer newAllPrices = new StringBuffer();
					for (String price : allPricesArr) {
						if(!price.equals(priceTag)){
							newAllPrices.append(LesConst.VALUE_SP).append(price);
						}
					}
					if(newAllPrices.length()>0){
						newAllPrices.delete(0, LesConst.VALUE_SP.length());
					}
					tuiEditState.setPrices(newAllPrices.toString());
					// the price row is the grandparent of the delete icon
					LinearLayout priceItem = (LinearLayout) v.getParent().getParent();
					pricesWrapView.removeView(priceItem);
				}
			}
		}
	};
	
	/**
	 * Runs the same checks as checkPrice but shows no toast and does not move focus, so finishing
	 * does not stop on bad input.
	 */
	private boolean isPriceValid(){
		String newPrice = priceInpView.getText().toString().trim();
		if(LesDealer.isNullOrEmpty(newPrice)){	
			return false;
		}else{
			if(LesDealer.toFloatValue(newPrice)<=0){
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true only for trimmed, non-empty text whose float value is above zero. In every
	 * other case it shows a hint and puts focus back on the input.
	 */
	private boolean checkPrice() {
		boolean toSet = false;
		String newPrice = priceInpView.getText().toString().trim();
		if(LesDealer.isNullOrEmpty(newPrice)){
			Toast.makeText(TuiPricesSetActivity.this, "请填写价格", Toast.LENGTH_SHORT).show();
			priceInpView.requestFocus();
		}else{
			if(LesDealer.toFloatValue(newPrice)<=0){
				Toast.makeText(TuiPricesSetActivity.this, "请正确填写价格", Toast.LENGTH_SHORT).show();
				priceInpView.requestFocus();
			}else{
				toSet = true;
			}
		}
		return toSet;
	}

	private void addPrice() {
		String price = priceInpView.getText().toString().trim();
		// The stored amount is whatever LesDealer.calculate2 returns for the parsed double, not
		// the raw text the user typed.
		price = LesDealer.calculate2(LesDealer.toDoubleValue(price));
		String priceUnit = priceUnitView.getText().toString().trim();	
		try {			
			JSONObject json=new JSONObject();
	        json.put("p", price);
	        json.put("pu", priceUnit);
	        String prices = tuiEditState.getPrices();
	        String objStr = json.toString();
	        // If an identical serialized object is already somewhere in the joined string, the add
	        // is skipped, so repeating the same price and unit creates no second row.
	        if(prices.indexOf(objStr)==-1){
				LayoutInflater factory = LayoutInflater.from(context);
				LinearLayout priceItemView = (LinearLayout) factory
						.inflate(R.layout.price_item, null);
				String priceRow = new StringBuilder(String
						.valueOf(price)).append(LesConst.PAIR_SP)
						.append(priceUnit).toString();
				TextView priceView = (TextView)priceItemView.findViewById(R.id.price);
				priceView.setText(priceRow);
				ImageView priceDelView = (ImageView)priceItemView.findViewById(R.id.priceDel);
				priceDelView.setTag(objStr);
				priceDelView.setOnClickListener(activityListener);
				pricesWrapView.addView(priceItemView);
				// Appending the separator before each object means an empty list gives a leading
				// separator. The check below strips it, so "" becomes just obj.
				prices = new StringBuilder(String.valueOf(prices))
				.append(LesConst.VALUE_SP).append(objStr).toString();
				if(prices.startsWith(LesConst.VALUE_SP)){
					prices = prices.replaceFirst(LesConst.VALUE_SP, "");
				}
				tuiEditState.setPrices(prices);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void listPrices(){
		String prices = tuiEditState.getPrices();
		if(!LesDealer.isNullOrEmpty(prices)){
			// Rebuilds one row per stored segment using the same layout and tag scheme as
			// addPrice, so deleting still matches segments exactly. A segment that fails to parse
			// is skipped before its row is added.
			String objArr[] = prices.split(LesConst.VALUE_SP);
			for (String objStr : objArr) {
				try {
					LayoutInflater factory = LayoutInflater.from(context);
		    		LinearLayout priceItemView = (LinearLayout) factory
		    				.inflate(R.layout.price_item, null);
		    		JSONObject json = new JSONObject(objStr);
		    		String price = json.getString("p");
		    		String priceUnit = json.getString("pu");
		    		String priceRow = new StringBuilder(String
		    				.valueOf(price)).append(LesConst.PAIR_SP)
		    				.append(priceUnit).toString();
		    		TextView priceView = (TextView)priceItemView.findViewById(R.id.price);
		    		priceView.setText(priceRow);
		    		ImageView priceDelView = (ImageView)priceItemView.findViewById(R.id.priceDel);
					priceDelView.setTag(objStr);
					priceDelView.setOnClickListener(activityListener);
		    		pricesWrapView.addView(priceItemView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void pullUnits() {

		// The web request runs off the UI thread. MsgWrapper turns its response into the message
		// fields that unitsHandler reads. The arguments 0 and LesConst.TOP_100 are passed through
		// unchanged.
		new Thread() {
			public void run() {
				ListPriceUnitsWS listPriceUnitsWS = new ListPriceUnitsWS();
				String res = listPriceUnitsWS.request(
						context, 0, LesConst.TOP_100);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				unitsHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void popupUnitPickerDialog(String unitInfoSet) {
		
		LayoutInflater factory = LayoutInflater.from(context);
		
    	View popupView = factory.inflate(R.layout.rows_popup_box, null);
		
		// A new dialog is built on each tap and stored in the field, because the listener cancels
		// whichever dialog is held there when a row or the close area is tapped.
		unitPickerDialogView = new CommonDialog(context, popupView);
		
		TextView popupTitleView = (TextView) unitPickerDialogView.findViewById(R.id.popupTitle);
		popupTitleView.setText("选择价格单位");
		LinearLayout closePopupInnerWrapperView = (LinearLayout) unitPickerDialogView
				.findViewById(R.id.closePopupInnerWrapper);
		closePopupInnerWrapperView.setOnClickListener(activityListener);
		
		if (!LesDealer.isNullOrEmpty(unitInfoSet)) {

			LinearLayout rowsBoxView = (LinearLayout) unitPickerDialogView
					.findViewById(R.id.rowsBox);
			rowsBoxView.removeAllViews();

			// Records are separated by OBJECT_SP, and fields within a record by VALUE_SP. The
			// second field, UTF-8 decoded, is the unit name. A record without a second field
			// throws an exception, which the handler's catch reports.
			String unitArr[] = unitInfoSet
					.split(LesConst.OBJECT_SP);
			for (int i = 0; i < unitArr.length; i++) {
				String unit = LesDealer.decodeUTF8(unitArr[i].split(
						LesConst.VALUE_SP)[1]);
				LinearLayout optsItemView = (LinearLayout) factory
						.inflate(R.layout.opts_item, null);
				optsItemView.setOnClickListener(activityListener);
				optsItemView.setTag(unit);
				TextView optTxtView = (TextView) optsItemView
						.findViewById(R.id.optTxt);
				optTxtView.setText(unit);
				// Inserting at index i keeps the rows in the order the service returned them.
				rowsBoxView.addView(optsItemView, i);
			}
		}
		
		unitPickerDialogView.show();
	}
}
