/*
 * Parses product records as a product list does, but inflates search_result_nav rows and puts the
 * listener on the photo, name, price and add-to-cart children rather than on the row. addViews
 * appends fully built rows to items, and getView returns them by position. Rows are tagged with
 * plain decoded text, and the last row of each batch can lose its background.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

public class ProductListNavAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private List<View> items;
	private String[] proArr;
	private int start=0;
	private boolean displayNo=false;
	/**
	 * When false, the last row of each batch passed to addViews gets no background drawable.
	 */
	private boolean lastItemBottom=false;
	
	public ProductListNavAdapter(Context context, View.OnClickListener activityListener,
			String[] proArr, int start, boolean displayNo, boolean lastItemBottom) {
		super();
		this.context = context;
		this.activityListener = activityListener;
		this.proArr = proArr; 
		this.start = start;
		this.displayNo = displayNo;
		this.lastItemBottom = lastItemBottom;
	}
	
	public int getCount() {
		return (items!=null)?items.size():0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {  
        return position;  
    }

    public View getView(int position, View convertView, ViewGroup parent) {  
    	View item = items.get(position);
        return item;  
    } 
    
	public List<View> getItems() {
		return items;
	}
	
	public void addViews() {
		addViews(proArr);
	}
	
	public void addViews(String[] proArr) {
		if(proArr!=null && proArr.length>0) {
			if(items==null)
				items = new ArrayList<View>();
			
			for(int i=0; i<proArr.length; i++) {
				try{
					String[] proInfoArr = proArr[i].split(LesConst.VALUE_SP);
					
					View proItem = View.inflate(context, R.layout.search_result_nav, null);
					
					// The check uses this batch's length, so when batches are appended, the last
					// row of every batch is affected, not only the list's final row.
					if(i==proArr.length-1 && !lastItemBottom)
						proItem.setBackgroundDrawable(null);
					
					ImageView proPhotoView = (ImageView)proItem.findViewById(R.id.proPhoto);
					
					// Photos load unzoomed from the raw path field, and only when the user setting
					// equals YES; otherwise the view is hidden.
					if(AppConst.userState.getDisplayPhoto() == LesConst.YES) {
						String proPhoto = proInfoArr[2];
						loadImage(proPhotoView, proPhoto);
						proPhotoView.setOnClickListener(activityListener);
					} else {
						proPhotoView.setVisibility(View.GONE);
					}
					 
					TextView proNameView = (TextView)proItem.findViewById(R.id.proName);
					proNameView.setOnClickListener(activityListener); 
					
					String proName = LesDealer.decodeUTF8(proInfoArr[1]);
					
					if(displayNo) {
						// The visible index is start+i+1; for example, start 10 and i 2 gives "13.
						// ".
						String listNo = new StringBuilder()
							.append(start+i+1)
							.append(". ")
							.toString();
						
						SpannableStringBuilder style = new SpannableStringBuilder((new StringBuilder()).append(listNo).append(proName).toString());
						
						// Only the number prefix is coloured black.
						style.setSpan(
							new ForegroundColorSpan(Color.BLACK), 
							0, 
							listNo.length(), 
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						proNameView.setText(style);
					}
					else
						proNameView.setText(proName);
					
					String price = proInfoArr[3];
					TextView priceView = (TextView)proItem.findViewById(R.id.price);
					priceView.setText(new StringBuilder()
						.append(context.getResources().getString(R.string.price_unit))
						.append(price)
						.toString());
					priceView.setOnClickListener(activityListener);  
					
					String qunit = LesDealer.decodeUTF8(proInfoArr[4]);
					
					Button addToCartView = (Button)proItem.findViewById(R.id.addToCart);
					addToCartView.setOnClickListener(activityListener); 
					
					// Add-to-cart is hidden only when the shelf flag equals NO, because this
					// adapter has no buy flag.
					int onShelf = LesDealer.toIntValue(proInfoArr[5]);
					if(LesConst.NO==onShelf)
						addToCartView.setVisibility(View.GONE);
					
					// The row tag joins id, name, price and unit with OBJECT_SP, using the decoded
					// name and unit. The clickable children carry no tag of their own.
					proItem.setTag(proInfoArr[0]+LesConst.OBJECT_SP+proName+
					LesConst.OBJECT_SP+price+LesConst.OBJECT_SP+qunit);
					
					items.add(proItem);																				
				}
				catch(Exception e) {
					e.printStackTrace();	
				}
			}										
		}
	}	
}
