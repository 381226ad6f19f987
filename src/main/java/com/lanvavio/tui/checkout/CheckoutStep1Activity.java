/*
 * Shows the signed-in user's cart as the first checkout step and lets the user edit it before
 * moving to step two. A background PullThread fetches the cart through CheckoutStep1WS, and
 * respHandler fills the screen and the adapter-built item rows. Six TextViews hold the cart as
 * separator-joined strings; the quantity listeners and the plus and minus buttons rewrite the
 * quantities string and recompute totals from it. Favouriting, removing an item and clearing the
 * cart each run a web call on its own thread and report to their own handler, and a successful
 * remove or clear restarts this activity.
 */
package com.lanvavio.tui.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.CheckoutItemListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.biz.CategoryNavActivity;
import com.lanvavio.tui.webservice.endpoint.checkout.CheckoutStep1WS;
import com.lanvavio.tui.webservice.endpoint.checkout.RemoveOrderItemWS;
import com.lanvavio.tui.webservice.endpoint.product.AddProductToFavWS;
import com.lanvavio.tui.webservice.endpoint.shopping.ClearCartWS;

import java.util.List;

public class CheckoutStep1Activity extends ActivityBase {
	
	/**
	 * Kept so the anonymous listeners and threads can pass the activity where a Context is needed.
	 */
	private final Context context = this;
	
	private ImageView backBtnView;
	
	private TextView continueShopView;
	
	private LinearLayout dataLoadingBoxView;
	
	private LinearLayout loadFailedBoxView;
	
	private TextView loadFailedTextView;
	
	private ImageView refreshBtnView;
	
	private LinearLayout resultListBoxView;
	
	private LinearLayout cartStats;
	
	private TextView cartTQView;
	
	private TextView cartTAView;
	
	private RelativeLayout confirmOrderView;
	
	private Button clearCartView;
	
	private TextView confirmOrderBtnView;
	
	/**
	 * This view and the five after it hold the cart as strings joined by LesConst.OBJECT_SP, kept
	 * in step by index; they are the only cart state used for recounting totals and for the extras
	 * sent to step two.
	 */
	private TextView bizIdsView;
	
	private TextView bizNamesView;
	
	private TextView proIdsView;
	
	private TextView pricesView;
	
	private TextView qunitsView;
	
	private TextView quantitiesView;
	
	private Handler respHandler;
	
	private Handler addProToFavHandler;
	
	private Handler removeProHandler;
	
	private Handler clearCartHandler;
	
	private CommonDialog clearCartDialogView;
	
	private CommonDialog removeCartItemDialogView;
	
	/**
	 * No code in this class assigns it, so step two receives "0".
	 */
	private long deliveryAddressId = 0;
	/**
	 * Set from the remove button's tag when the confirm dialog opens and read by removeProduct
	 * once the user confirms; holds product id, price and quantity unit joined by
	 * LesConst.OBJECT_SP.
	 */
	private String orderItemToRemove = null;
	
	/**
	 * Set on each quantity EditText by the adapter; the EditText's tag holds the product id.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			EditText qInp = (EditText) v;
			String proId = qInp.getTag().toString();
			String q = qInp.getText().toString();
			// Zero, negative or unparseable text only shows a toast and leaves the stored quantity
			// and totals unchanged.
			if (LesDealer.toIntValue(q) <= 0) {
				Toast.makeText(CheckoutStep1Activity.this, "请输入数字", Toast.LENGTH_SHORT).show();
			} else {
				recalculateCartItems(proId, LesDealer.toIntValue(q));
				// The row's subAmount view is found through the input's grandparent, and its tag
				// holds the unit price, so the layout nesting must stay as the adapter builds it.
				TextView subAmountView = (TextView)((RelativeLayout) v.getParent().getParent()).findViewById(R.id.subAmount);
				String price = subAmountView.getTag().toString();
				subAmountView.setText(context.getResources().getString(R.string.price_unit) +
						LesDealer.calculate2(LesDealer.toDoubleValue(price) * LesDealer.toIntValue(q)));
				restatsCartInfo();
			}
			
			// Returning false leaves the key event unhandled, so the EditText still gets it; this
			// handler can run on both key down and key up for one press.
			return false;
		}
		
	};
	
	/**
	 * Does the same update as keyListener, but only when the quantity input loses focus.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				EditText qInp = (EditText) v;
				String proId = qInp.getTag().toString();
				String q = qInp.getText().toString();
				if (LesDealer.toIntValue(q) <= 0) {
					Toast.makeText(CheckoutStep1Activity.this, "请输入数字", Toast.LENGTH_SHORT).show();
				} else {
					recalculateCartItems(proId, LesDealer.toIntValue(q));
					TextView subAmountView = (TextView)((RelativeLayout) v.getParent().getParent()).findViewById(R.id.subAmount);
					String price = subAmountView.getTag().toString();
					subAmountView.setText(context.getResources().getString(R.string.price_unit) +
							LesDealer.calculate2(LesDealer.toDoubleValue(price) * LesDealer.toIntValue(q)));
					restatsCartInfo();
				}
			}
		}
		
	};
	
	/**
	 * One listener serves every clickable view on the screen, in the item rows and in both confirm
	 * dialogs, and routes by view id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.addToFav == v.getId()) {
				// A user who is not logged in goes to LoginActivity with a "tip" extra instead.
				if (AppConst.userState.isLoggedIn()) {
					String proId = v.getTag().toString();
					favProduct(LesDealer.toLongValue(proId));
					Toast.makeText(CheckoutStep1Activity.this, LesConst.DATA_POSTING, Toast.LENGTH_SHORT).show();
				} else {
					Bundle extras = new Bundle();
					extras.putString("tip", "请先登录再收藏商品");
					Intent loginActivity = new Intent(CheckoutStep1Activity.this, LoginActivity.class);
					loginActivity.putExtras(extras);
					startActivity(loginActivity);
				}
			} else if (R.id.removeItem == v.getId()) {
				// Saved before the dialog opens because the confirm button carries a routing tag,
				// not the item's data.
				orderItemToRemove = v.getTag().toString();
				LayoutInflater factory = LayoutInflater.from(context);
				View confirmView = factory.inflate(R.layout.confirm_del, null);
				// The dialog is built once and reused; the layout inflated on later clicks is not
				// used.
				if (removeCartItemDialogView == null) {
					removeCartItemDialogView = new CommonDialog(context, confirmView);
				}
				TextView removeText = (TextView) removeCartItemDialogView.findViewById(R.id.pageTitle);
				removeText.setText("你真的要移除这个商品吗？");
				TextView delConfirmBtn = (TextView) removeCartItemDialogView.findViewById(R.id.delConfirm);
				// Both dialog buttons share ids across the two dialogs, so the tag tells
				// delConfirm and delCancel which action they belong to.
				delConfirmBtn.setTag("order_item");
				delConfirmBtn.setOnClickListener(activityListener);
				TextView delCancelBtn = (TextView) removeCartItemDialogView.findViewById(R.id.delCancel);
				delCancelBtn.setTag("order_item");
				delCancelBtn.setOnClickListener(activityListener);
				removeCartItemDialogView.show();
			} else if (R.id.clearCart == v.getId()) {
				LayoutInflater factory = LayoutInflater.from(context);
				View confirmView = factory.inflate(R.layout.confirm_del, null);
				if (clearCartDialogView == null) {
					clearCartDialogView = new CommonDialog(context, confirmView);
				}
				TextView removeText = (TextView) clearCartDialogView.findViewById(R.id.pageTitle);
				removeText.setText("你真的要清空购物车吗？");
				TextView delConfirmBtn = (TextView) clearCartDialogView.findViewById(R.id.delConfirm);
				delConfirmBtn.setTag("clear_cart");
				delConfirmBtn.setOnClickListener(activityListener);
				TextView delCancelBtn = (TextView) clearCartDialogView.findViewById(R.id.delCancel);
				delCancelBtn.setTag("clear_cart");
				delCancelBtn.setOnClickListener(activityListener);
				clearCartDialogView.show();
			} else if (R.id.delConfirm == v.getId()) {
				String tag = v.getTag().toString();
				if ("clear_cart".equals(tag)) {
					clearCart();
				} else if ("order_item".equals(tag)) {
					String proInfo = v.getTag().toString();
					// removeProduct reads orderItemToRemove and not this argument, which here is
					// just "order_item".
					removeProduct(proInfo);
				}
			} else if (R.id.delCancel == v.getId()) {
				String tag = v.getTag().toString();
				if ("clear_cart".equals(tag)) {
					clearCartDialogView.cancel();
				} else if ("order_item".equals(tag)) {
					removeCartItemDialogView.cancel();
				}
			} else if(R.id.continueShop == v.getId()) {
				Intent catNavActivity = new Intent(CheckoutStep1Activity.this, CategoryNavActivity.class);
				startActivity(catNavActivity);
			} else if(R.id.confirmOrderBtn == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Bundle extras = new Bundle();
					extras.putString("biz_ids", bizIdsView.getText().toString());
					extras.putString("biz_names", bizNamesView.getText().toString());
					extras.putString("pro_ids", proIdsView.getText().toString());
					extras.putString("prices", pricesView.getText().toString());
					extras.putString("qunits", qunitsView.getText().toString());
					extras.putString("quantities", quantitiesView.getText().toString());
					// Passes the six joined strings and the address id to CheckoutStep2Activity.
					extras.putString("del_addr_id", deliveryAddressId+"");
					Intent checkoutStep2Activity = new Intent(CheckoutStep1Activity.this, CheckoutStep2Activity.class);
					checkoutStep2Activity.putExtras(extras);
					startActivity(checkoutStep2Activity);
				} else {
					popupLoginWindow(null);
				}
			} else if(R.id.minusBtn == v.getId()) {
				String proId = v.getTag().toString();
				EditText qInp = (EditText) ((LinearLayout) v.getParent()).findViewById(R.id.quantity);
				int q = LesDealer.toIntValue(qInp.getText());
				// Values of 1 or less make the button do nothing, so the minus button never takes
				// a quantity below 1.
				if (q > 1) {
					qInp.setText(((--q)+""));
					recalculateCartItems(proId, q);
					TextView subAmountView = (TextView)((RelativeLayout) v.getParent().getParent()).findViewById(R.id.subAmount);
					String price = subAmountView.getTag().toString();
					subAmountView.setText(context.getResources().getString(R.string.price_unit) +
							LesDealer.calculate2(LesDealer.toDoubleValue(price) * q));
					restatsCartInfo();
				}
			} else if(R.id.plusBtn == v.getId()) {
				String proId = v.getTag().toString();
				EditText qInp = (EditText) ((LinearLayout) v.getParent()).findViewById(R.id.quantity);
				int q = LesDealer.toIntValue(qInp.getText());
				// There is no upper limit on the plus side.
				qInp.setText(((++q)+""));
				recalculateCartItems(proId, q);
				TextView subAmountView = (TextView)((RelativeLayout) v.getParent().getParent()).findViewById(R.id.subAmount);
				String price = subAmountView.getTag().toString();
				subAmountView.setText(context.getResources().getString(R.string.price_unit) +
						LesDealer.calculate2(LesDealer.toDoubleValue(price) * q));
				restatsCartInfo();
			} else if(R.id.refreshBtn == v.getId()) {
				// Refreshing starts a new instance of this activity rather than reloading the
				// current one.
				Intent checkoutStep1Activity = new Intent(CheckoutStep1Activity.this, CheckoutStep1Activity.class);
				startActivity(checkoutStep1Activity);
			}
			
		}
		
	};
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_step1);
        
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        
        continueShopView = (TextView) findViewById(R.id.continueShop);
        continueShopView.setOnClickListener(activityListener);
        
        dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
        loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
        
        refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);
        resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
        
        cartStats = (LinearLayout) findViewById(R.id.cartStats);
        cartTQView = (TextView) findViewById(R.id.cartTQ);
        cartTAView = (TextView) findViewById(R.id.cartTA);
        
        confirmOrderView = (RelativeLayout) findViewById(R.id.confirmOrder);
        clearCartView = (Button) findViewById(R.id.clearCart);
        clearCartView.setOnClickListener(activityListener);
        confirmOrderBtnView = (TextView) findViewById(R.id.confirmOrderBtn);
        confirmOrderBtnView.setOnClickListener(activityListener);
        bizIdsView = (TextView) findViewById(R.id.bizIds);
        bizNamesView = (TextView) findViewById(R.id.bizNames);
        proIdsView = (TextView) findViewById(R.id.productIds);
        pricesView = (TextView) findViewById(R.id.prices);
        qunitsView = (TextView) findViewById(R.id.qunits);
        quantitiesView = (TextView) findViewById(R.id.quantities);
        
        // Created before PullThread starts, because that thread sends its result to this handler.
        respHandler = new MessageHandler() {
        	
        	public void handleMessage(Message msg) {
        		try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						
						String tq = bundle.getString("i_c");
						// Appends the count to whatever text the view already shows, such as a
						// label from the layout.
						cartTQView.setText(cartTQView.getText() + tq);
						
						// 有数据
						if (LesDealer.toIntValue(tq) > 0) {
							resultListBoxView.setVisibility(View.VISIBLE);
							cartStats.setVisibility(View.VISIBLE);
							confirmOrderView.setVisibility(View.VISIBLE);
							
							String bizIds = bundle.getString("biz_ids");
							// substring(1) drops the first character of each joined string, where
							// the server's list begins with a separator; a string with no leading
							// character here would lose real data.
							bizIdsView.setText(bizIds.substring(1));
							String bizNames = bundle.getString("biz_names");
							bizNamesView.setText(bizNames.substring(1));
							String proIds = bundle.getString("pro_ids");
							proIdsView.setText(proIds.substring(1));
							String prices = bundle.getString("prices");
							pricesView.setText(prices.substring(1));
							String qunits = bundle.getString("qunits");
							qunitsView.setText(qunits.substring(1));
							String quantities = bundle.getString("quantities");
							quantitiesView.setText(quantities.substring(1));
							
							// The adapter builds one row per item from the same bundle and wires
							// the three listeners into them.
							listItems(bundle);
						// 无数据
						} else {
							loadFailedTextView.setText(getResources().getString(R.string.empty_cart));
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
							confirmOrderView.setVisibility(View.GONE);
						}
						
						// The total amount is shown whether or not the cart has items.
						String ta = bundle.getString("t_a");
						cartTAView.setText(cartTAView.getText() + ta);
					// 有错误信息
					} else {
						// A non-empty server error message hides the refresh button; with no
						// message, the no-connection text shows and refresh stays visible.
						String errMsg = msg.getData().getString(LesConst.ERROR_MSG);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							loadFailedTextView.setText(errMsg);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						// 无网络连接
						} else {
							loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					// Any exception while filling the screen, for example a null string in the
					// bundle, falls back to a generic load failure.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
        	}
        };
        
        // Starts the cart fetch; the loading box stays until respHandler runs.
        new PullThread().start();
        
        addProToFavHandler = new MessageHandler() {
	        
	    	public void handleMessage(Message msg) {
	    		try {
	    			int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(CheckoutStep1Activity.this, LesConst.FAV_SUCCEED, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CheckoutStep1Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Reached only if showing a toast throws; it then tries to show the error text
					// from the message data.
					String errMsg = msg.getData().getString(LesConst.ERROR_MSG);
					Toast.makeText(CheckoutStep1Activity.this, errMsg, Toast.LENGTH_SHORT).show();
				}
	    	}
	    };
	    
	    removeProHandler = new MessageHandler() {
	        
	    	public void handleMessage(Message msg) {
	    		try {
	    			int res = msg.what;
					if (res == LesConst.YES) {
						// A successful removal reloads the cart by starting a fresh instance of
						// this screen.
						Intent checkoutStep1Activity = new Intent(CheckoutStep1Activity.this, CheckoutStep1Activity.class);
						startActivity(checkoutStep1Activity);
					} else {
						Toast.makeText(CheckoutStep1Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(CheckoutStep1Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
	    	}
	    	
	    };
	    
	    clearCartHandler = new MessageHandler() {
	        
	    	public void handleMessage(Message msg) {
	    		try {
	    			int res = msg.what;
					if (res == LesConst.YES) {
						// Same reload as after removing an item.
						Intent checkoutStep1Activity = new Intent(CheckoutStep1Activity.this, CheckoutStep1Activity.class);
						startActivity(checkoutStep1Activity);
					} else {
						Toast.makeText(CheckoutStep1Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(CheckoutStep1Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
	    	}
	    };

    }
	
	// 从服务器获取数据的线程
	class PullThread extends Thread {
		
		public void run()
		{
			// If pullData throws, this empty message is still sent, and respHandler treats it as a
			// failure unless its default what equals LesConst.YES.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Runs on PullThread; MsgWrapper.wrap turns the raw response into the message's what code and
	 * data bundle read by respHandler.
	 */
	private void pullData(Message msg) {
		try {
			CheckoutStep1WS checkoutStep1WS = new CheckoutStep1WS();
			String res = checkoutStep1WS.request(context);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rows are appended to resultListBox in the order the adapter returns them; an empty or null
	 * list adds nothing.
	 */
	private void listItems(Bundle bundle)
	{
		CheckoutItemListAdapter checkoutItemListAdapter = new CheckoutItemListAdapter(context, keyListener, focusListener, activityListener, bundle);
		List<View> items = checkoutItemListAdapter.getViews();
		if (items != null && items.size() > 0) {
			for (View view : items) {
				resultListBoxView.addView(view);
			}
		}
	}
	
	/**
	 * The web call runs off the UI thread, and the result reaches the UI only through
	 * addProToFavHandler.
	 */
	private void favProduct(final long proId) {
		new Thread() {
			public void run() {
				AddProductToFavWS addProToFavWS = new AddProductToFavWS();
				String res = addProToFavWS.request(context, proId);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addProToFavHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void removeProduct(String proInfo) {
		if (orderItemToRemove != null) {
			// The saved tag must split into at least three parts in the order product id, price,
			// quantity unit, or the array access throws.
			String[] proInfoArr = orderItemToRemove.split(LesConst.OBJECT_SP);
			final String proId = proInfoArr[0];
			final String price = proInfoArr[1];
			final String qunit = proInfoArr[2];
			// Nothing happens if no item was chosen, since orderItemToRemove is still null.
			new Thread() {
				public void run() {
					RemoveOrderItemWS removeOrderItemWS = new RemoveOrderItemWS();
					String res = removeOrderItemWS.request(context, proId, price, qunit);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					removeProHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * Posts to clearCartHandler, which reloads the screen on success.
	 */
	private void clearCart() {
		new Thread() {
			public void run() {
				ClearCartWS clearCartWS = new ClearCartWS();
				String res = clearCartWS.request(context);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				clearCartHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 
	 * @param proId 商品id
	 * @param newQ 新产品数量
	 */
	private void recalculateCartItems(String proId, int newQ)
	{
		// Rebuilds the quantities string so the entry at the index of proId becomes newQ and every
		// other entry is kept; e.g. with S standing for OBJECT_SP, ids "11S12", quantities "2S5",
		// proId "12", newQ 3 give "S2S3", then "2S3".
		String proIds = proIdsView.getText().toString();
		String quantities = quantitiesView.getText().toString();
		// With no item data yet there is nothing to update, and totals are not recomputed.
		if(LesDealer.isNullOrEmpty(proIds) || LesDealer.isNullOrEmpty(quantities)) return;
		StringBuffer newQuantities = new StringBuffer();
		if(proIds != null && quantities != null)
		{
			// Both arrays are indexed together, so the quantities string needs at least as many
			// entries as the ids string.
			String[] proIdArr = proIds.split(LesConst.OBJECT_SP);
			String[] quantityArr = quantities.split(LesConst.OBJECT_SP);
			for(int i = 0; i < proIdArr.length; i++)
			{
				if(proIdArr[i].equals(proId))
				{
					// Every id equal to proId gets the new quantity, so a product listed twice
					// changes in both places.
					newQuantities.append(LesConst.OBJECT_SP).append(newQ);
				}
				else
				{
					newQuantities.append(LesConst.OBJECT_SP).append(quantityArr[i]);
				}
			}
			if(newQuantities.length() > 0)
			{
				// Removes the single separator char added before the first entry.
				newQuantities.deleteCharAt(0);//delete leading separator
			}
			quantitiesView.setText(newQuantities);
		}
		// Recomputes totals from the updated quantities; callers also run it again afterwards.
		restatsCartInfo();
	}
	
	/**
	 * Sums quantities and price times quantity over the joined strings; e.g. prices "1.5S2",
	 * quantities "2S3" give a total quantity of 5 and an amount of 1.5*2 + 2*3 = 9.0, passed
	 * through LesDealer.calculate2.
	 */
	private void restatsCartInfo()
	{
		String prices = pricesView.getText().toString();
		String quantities = quantitiesView.getText().toString();
		// Returns early and leaves the shown totals unchanged when either string is empty.
		if(LesDealer.isNullOrEmpty(prices) || LesDealer.isNullOrEmpty(quantities)) return;
		int totalQuantity = 0;
		double totalAmount = 0;
		if(prices != null && quantities != null)
		{
			String[] priceArr = prices.split(LesConst.OBJECT_SP);
			String[] quantityArr = quantities.split(LesConst.OBJECT_SP);
			// Loops over prices, so the quantities string needs an entry for each price.
			for(int i = 0; i < priceArr.length; i++)
			{
				int quantity = LesDealer.toIntValue(quantityArr[i]);
				totalQuantity += quantity;
				totalAmount += (LesDealer.toDoubleValue(priceArr[i]) * quantity);
			}
		}
		// Replaces the whole text, including any prefix that respHandler appended to.
		cartTQView.setText(totalQuantity+"");
		cartTAView.setText(LesDealer.calculate2(totalAmount));
	}
}
