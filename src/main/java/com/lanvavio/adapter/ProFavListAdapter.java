/*
 * Turns favorited-product records into stored list rows. Each row has a name, photo, tag line and
 * price, plus add-to-cart and remove buttons wired to one listener. addViews appends rows to items
 * and getView returns them by position. getCount is 0 until a non-empty batch arrives.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

public class ProFavListAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private List<View> items;
	private String[] favArr;
	
	public ProFavListAdapter(Context context, View.OnClickListener activityListener, String[] favArr) {
		super();
		this.context = context;
		this.activityListener = activityListener;
		this.favArr = favArr; 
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
		addViews(favArr);
	}
	
	public void addViews(String[] favArr) {
		if(favArr!=null && favArr.length>0) {
			if(items==null)
				items = new ArrayList<View>();
			
			for(int i=0; i<favArr.length; i++) {
				try{
					// Fields used are 0 id, 1 encoded name, 2 site-relative photo path, 3 encoded
					// tag text, 4 price and 6 encoded unit. A record with fewer than seven fields
					// throws and is skipped by the catch below.
					String[] favInfoArr = favArr[i].split(LesConst.VALUE_SP);
					
					View msgItemView = View.inflate(context, R.layout.fav_pro_result, null);
					msgItemView.setTag(favInfoArr[0]);
					
					ImageView proPhotoView = (ImageView)msgItemView.findViewById(R.id.proPhoto);
					TextView proNameView = (TextView)msgItemView.findViewById(R.id.proName);
					TextView proTagView = (TextView)msgItemView.findViewById(R.id.proTag);
					TextView priceView = (TextView)msgItemView.findViewById(R.id.price);
					Button addToCartView = (Button)msgItemView.findViewById(R.id.addToCart);
					Button removeFavItemView = (Button)msgItemView.findViewById(R.id.removeFavItem);
					
					String proId = favInfoArr[0];
					
					// This id-only tag lasts only until further down, where it is replaced once
					// the name, price and unit are known.
					addToCartView.setTag(proId); 
					addToCartView.setOnClickListener(activityListener); 
					
					removeFavItemView.setTag(proId); 
					removeFavItemView.setOnClickListener(activityListener); 
					
					String proName = LesDealer.decodeUTF8(favInfoArr[1]);
					// Name and photo share one tag, the id plus the still-encoded name joined by
					// OBJECT_SP, so the listener gets the same value from either view.
					String tag = proId+LesConst.OBJECT_SP+favInfoArr[1];
					proNameView.setText(proName); 
					proNameView.setOnClickListener(activityListener); 
					proNameView.setTag(tag); 
					
					String proPhoto = LesConst.WEBSITE_ROOT + favInfoArr[2];
					loadImage(proPhotoView, proPhoto); 
					proPhotoView.setTag(tag);
					proPhotoView.setOnClickListener(activityListener);
					
					String proTag = LesDealer.decodeUTF8(favInfoArr[3]);
					// The tag text is appended to whatever label the layout already holds, and the
					// view is hidden when the tag is blank after trimming.
					proTagView.setText(proTagView.getText()+proTag); 
					if(("").equals(proTag.trim()))
						proTagView.setVisibility(View.GONE);
					
					String proPrice = favInfoArr[4];
					priceView.setText(proPrice);
					
					String qunit = favInfoArr[6];
					
					// Final add-to-cart tag: id, encoded name, price and encoded unit joined by
					// OBJECT_SP. The name was decoded above and is encoded again here, and the
					// unit is encoded from its raw field.
					addToCartView.setTag(proId+LesConst.OBJECT_SP+LesDealer.encodeUTF8(proName)
							+LesConst.OBJECT_SP+proPrice+LesConst.OBJECT_SP+LesDealer.encodeUTF8(qunit));
						
					items.add(msgItemView);										
				}
				catch(Exception e) {
					e.printStackTrace();	
				}
			}
		}
	}	
}
