/*
 * Builds one clickable search_cat_item view per category record, for the caller to place directly.
 * getCount reports the record count, but views come only from getViews.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;

public class PopCatsAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] catArr;
	
	public PopCatsAdapter(Context context, View.OnClickListener clickListener,
			String[] catArr) {
		super();
		this.context = context;
		this.clickListener = clickListener;
		this.catArr = catArr;
	}
	
	public int getCount() {
		return (catArr!=null)?catArr.length:0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {  
        return position;
    }	
	
	public View getView(int position, View convertView, ViewGroup parent) {  
        return null;  
    } 
	
	/**
	 * Returns null for a null or empty array and inflates a fresh set of views on each call. No
	 * record is caught individually, so a record without a second field throws out of the method.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		
		if(catArr!=null && catArr.length>0) {
			views = new ArrayList<View>();
			
			for(int i=0; i<catArr.length; i++) {
				// Each record is an id, the separator, then the encoded name.
				String[] catInfoArr = catArr[i].split(LesConst.VALUE_SP);
				String catId = catInfoArr[0];
				String catName = LesDealer.decodeUTF8(catInfoArr[1]);
				
				View catV = 
					(View)View.inflate(context, R.layout.search_cat_item, null);
				
				TextView catNameV = (TextView)catV.findViewById(R.id.catName);
				catNameV.setText(catName);
				catNameV.setTag(catId);
				// The row tag is rebuilt as the id plus the separator plus the re-encoded name,
				// the same shape as the input record. The inner text view carries only the id.
				catV.setTag(catId+LesConst.VALUE_SP+LesDealer.encodeUTF8(catName));
				catV.setOnClickListener(clickListener);
				
				views.add(catV);
			}									
		}
		
		return views;
	}
	
}
