/*
 * Builds product search-result rows from delimited records and keeps them in items, which getView
 * returns by position. addViews() uses the constructor's array, and addViews(String[]) appends
 * further batches. With displayNo set, each name is numbered from start plus its index in the
 * batch. Clicks on the photo, the text column and the add-to-cart button all go to the one
 * listener.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

public class DetailedProductListAdapter extends ImageLoader {
	/**
	 * Added to the index when numbering rows: with start 20, the first row of a batch reads 21.
	 */
	private int start = 0;
	private Context context;
	private String[] proArr; 
	private OnClickListener activityListener;
	private List<View> items;
	private boolean displayNo = false;

	public DetailedProductListAdapter(Context context, OnClickListener activityListener, 
			String[] proArr, int start, boolean displayNo) {
		this.context = context;		
		this.activityListener = activityListener;
		this.proArr = proArr;
		this.start = start;
		this.displayNo = displayNo;		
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
	
	public void addViews() {
		addViews(proArr);
	}
	
	public void addViews(String[] proArr) {
		// A null or empty array leaves items unchanged.
		if(proArr == null || proArr.length <= 0) return;

		//第 0、1、2 项为 proId、proName、photoPath，第 4 项为 price，第 6 项为 qunit
		if (items == null) items = new ArrayList<View>();
		for (int i = 0; i < proArr.length; i++) {
			try {
				String[] proInfoArr = proArr[i].split(LesConst.VALUE_SP);
				
				View proItem = View.inflate(context, R.layout.search_result_no_lr_pad, null);			
				ImageView proPhotoView = (ImageView)proItem.findViewById(R.id.proPhoto);
				// Photos load only when the user state's display setting equals YES. Otherwise the
				// view is hidden and gets no listener.
				if (AppConst.userState.getDisplayPhoto() == LesConst.YES) {
					String proPhoto = proInfoArr[2];
					// The path is passed as given, without WEBSITE_ROOT.
					loadImage(proPhotoView, proPhoto); 					
					proPhotoView.setOnClickListener(activityListener);
				}else{
					proPhotoView.setVisibility(View.GONE);
				}
					
				LinearLayout proCol1View = (LinearLayout)proItem.findViewById(R.id.proCol1);
				proCol1View.setOnClickListener(activityListener);
				
				TextView proNameView = (TextView)proItem.findViewById(R.id.proName);
				String proName = LesDealer.decodeUTF8(proInfoArr[1]);
				if(displayNo){					
					// Example: start 10 and i 2 give "13. ", and the span below colours only those
					// four characters black, leaving the name in its default colour.
					String listNo = (start + i + 1) + ". ";
					SpannableStringBuilder style = new SpannableStringBuilder(listNo+proName); 
					style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, listNo.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					proNameView.setText(style);
				}else{
					proNameView.setText(proName);	
				}
				
				String price = proInfoArr[4];
				TextView priceView = (TextView)proItem.findViewById(R.id.price);
				// The price is prefixed with the price_unit string resource.
				priceView.setText(context.getResources().getString(R.string.price_unit) + price);
								
				String qunit = LesDealer.decodeUTF8(proInfoArr[6]);
				
				Button addToCartView = (Button)proItem.findViewById(R.id.addToCart);
				addToCartView.setOnClickListener(activityListener);				
				// Set only after every field has parsed. It is the only tag placed on the row's
				// views, and it joins the id, decoded name, price and decoded unit with OBJECT_SP.
				proItem.setTag(proInfoArr[0] + LesConst.OBJECT_SP + proName + LesConst.OBJECT_SP + price + LesConst.OBJECT_SP + qunit);				
				// A record that fails at any step is logged and skipped without adding a row.
				items.add(proItem);
			} catch (Exception e) {e.printStackTrace();}
		}
	}	
}
