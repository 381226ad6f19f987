/*
 * Builds the checkout list as a flat list of ready-made rows from delimited strings in a Bundle:
 * one header row per merchant, followed by one row per product of that merchant. getViews parses
 * the data and fills items. getCount and getView then hand out those same View objects by
 * position, so getViews must run before the adapter is used, and convertView is never reused.
 * Product rows send their buttons and quantity box to the listeners passed in, and each one names
 * its product through a view tag.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

public class CheckoutItemListAdapter extends ImageLoader {
	private Context context; 
	private Bundle bundle;
	private OnKeyListener keyListener;	
	private OnFocusChangeListener focusListener;
	private OnClickListener activityListener;
	/**
	 * Null until getViews finds merchant data. getViews appends to it without clearing it, so a
	 * second call adds every row again.
	 */
	private List<View> items;

	public CheckoutItemListAdapter(Context context, OnKeyListener keyListener, OnFocusChangeListener focusListener, 
			OnClickListener activityListener, Bundle bundle) {
		this.context = context;		
		this.keyListener = keyListener;
		this.focusListener = focusListener;
		this.activityListener = activityListener;
		this.bundle = bundle;
	} 
	
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		View v = items.get(position);
		return v;
	}
		
	public List<View> getItems() {
		return items;
	}
	
	/**
	 * 返回查出的结果
	 */
	public List<View> getViews() {
		//每个商家为 bizId、bizName；该商家的商品列表以 bizId 为键存放，每件商品为 proId、proName、photoPath、price、priceOri、qunit、quantity、subAmount
		String bizInfoList = bundle.getString("bizs_info");
		// With no merchant string nothing is parsed, and items is returned as it stands, possibly
		// null.
		if (!LesDealer.isNullOrEmpty(bizInfoList)) {			
			if (items == null) items = new ArrayList<View>();
			String[] bizInfoListArr = bizInfoList.split(LesConst.OBJECT_SP);
			for (int i = 0; i < bizInfoListArr.length; i++) {
				try {
					// Field 0 is the merchant id, which is also the Bundle key of that merchant's
					// product list. Field 1 is the encoded merchant name.
					String[] bizInfo = bizInfoListArr[i].split(LesConst.VALUE_SP);

					TextView bizItem = (TextView)View.inflate(context, R.layout.checkout_biz_item, null);					
					bizItem.setText(LesDealer.decodeUTF8(bizInfo[1]));
					// The header is added before its products, so it stays in the list even if
					// parsing a later product throws.
					items.add(bizItem);
					String proInfoList = bundle.getString(bizInfo[0]);
					if (!LesDealer.isNullOrEmpty(proInfoList)) {
						String[] proInfoListArr = proInfoList.split(LesConst.OBJECT_SP);
						for (int j = 0; j < proInfoListArr.length; j++) {
							String[] proInfo = proInfoListArr[j].split(LesConst.VALUE_SP);
							
							String proId = proInfo[0];							
							String proName = LesDealer.decodeUTF8(proInfo[1]);
							View proItem = View.inflate(context, R.layout.checkout_pro_result, null);
							// The row tag joins the id and decoded name with OBJECT_SP, the same
							// separator used to split records.
							proItem.setTag(proId + LesConst.OBJECT_SP + proName);
							
							String proPhoto = proInfo[2];
							ImageView proPhotoView = (ImageView)proItem.findViewById(R.id.proPhoto);
							loadImage(proPhotoView, LesConst.WEBSITE_ROOT + proPhoto);
							
							TextView proNameView = (TextView)proItem.findViewById(R.id.proName);
							proNameView.setText(proName);
							
							String price = proInfo[3];
							TextView priceView = (TextView)proItem.findViewById(R.id.price);
							// The layout's existing text is kept as a prefix, and the raw price is
							// appended to it.
							priceView.setText(priceView.getText() + price);

							String priceOri = proInfo[4];
							TextView priceOriView = (TextView)proItem.findViewById(R.id.priceOri);
							// When the original price equals EMPTY_VALUE after trimming, the view
							// is hidden; otherwise it is shown struck through.
							if(LesConst.EMPTY_VALUE.equals(priceOri.trim())) {
								priceOriView.setVisibility(View.GONE);
							} else {
								priceOriView.setText(priceOriView.getText() + priceOri);
								priceOriView.getPaint().setFlags(priceOriView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							}
							String qunit = LesDealer.decodeUTF8(proInfo[5]);
							
							TextView minusBtnView = (TextView)proItem.findViewById(R.id.minusBtn);
							// The minus, plus, quantity and favourite views carry only the product
							// id as tag, so the shared listeners tell products apart by it.
							minusBtnView.setTag(proId);
							minusBtnView.setOnClickListener(activityListener);
							
							String quantity = proInfo[6];
							EditText quantityView = (EditText)proItem.findViewById(R.id.quantity);
							quantityView.setText(quantity);
							quantityView.setOnKeyListener(keyListener);
							quantityView.setOnFocusChangeListener(focusListener);
							quantityView.setTag(proId);
							quantityView.setFocusableInTouchMode(true);
							
							TextView plusBtnView = (TextView)proItem.findViewById(R.id.plusBtn);
							plusBtnView.setTag(proId);
							plusBtnView.setOnClickListener(activityListener);
										
							String subAmount = proInfo[7];
							TextView subAmountView = (TextView)proItem.findViewById(R.id.subAmount);
							subAmountView.setText(subAmountView.getText() + subAmount);
							// The unit price is kept on the subtotal view's tag.
							subAmountView.setTag(price);
							
							Button addToFavView = (Button)proItem.findViewById(R.id.addToFav);
							addToFavView.setTag(proId);
							addToFavView.setOnClickListener(activityListener);
							
							TextView removeItemView = (TextView)proItem.findViewById(R.id.removeItem);
							// The tag packs the id, price and decoded unit, separated by
							// OBJECT_SP.
							removeItemView.setTag(proId + LesConst.OBJECT_SP + price + LesConst.OBJECT_SP + qunit);
							removeItemView.setOnClickListener(activityListener);
							
							items.add(proItem);
						}						
					}					
				} catch (Exception e) {
						e.printStackTrace();
				}
			}
		}
		return items;
	}
}
