/*
 * Turns an array of delimited circle records into inflated list rows kept in items, which getView
 * hands out by position. addViews() uses the array given to the constructor, and
 * addViews(String[]) appends more rows to the same list, so repeated calls make it grow.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

public class CircleItemAdapter extends ImageLoader {
	private Context context;
	private String[] circleItemArr; 
	/**
	 * Null until the first non-empty addViews call, so getCount reports 0 until then.
	 */
	private List<View> items; 

	public CircleItemAdapter(Context context, String[] circleItemArr) {
		this.context = context;
		this.circleItemArr = circleItemArr;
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
		addViews(circleItemArr);
	}
	
	public void addViews(String[] circleArr) {
		// A null or empty array leaves items untouched, possibly still null.
		if(circleArr == null || circleArr.length <= 0) return;

		//circleId，circleName，circleIcon，itemCount，updateTime
		if (items == null) items = new ArrayList<View>();
		for (int i = 0; i < circleArr.length; i++) {
			try {
				// Fields by index: 0 id, 1 encoded name, 2 encoded icon path, 3 count, 4 update
				// time.
				String[] circleItemInfoArr = circleArr[i].split(LesConst.VALUE_SP);								
				String circleId = circleItemInfoArr[0];				
				View circleItemView = View.inflate(context, R.layout.circle_item, null);		
				// The row, its name view and its photo view all carry the circle id as tag.
				circleItemView.setTag(circleId);
				ImageView circlePhotoView = (ImageView)circleItemView.findViewById(R.id.listCirclePhoto);
				TextView circleNameView = (TextView)circleItemView.findViewById(R.id.circleName);
				TextView itemCountView = (TextView)circleItemView.findViewById(R.id.itemCount);
				TextView updateTimeView = (TextView)circleItemView.findViewById(R.id.updateTime);
				
				String circleName = LesDealer.decodeUTF8(circleItemInfoArr[1]);
				circleNameView.setText(circleName); 
				circleNameView.setTag(circleId);				
				String circleIcon = LesDealer.decodeUTF8(circleItemInfoArr[2]).trim();
				// An empty icon path loads nothing, so the photo keeps whatever the layout shows.
				if (!LesDealer.isNullOrEmpty(circleIcon)) {
					circleIcon = LesConst.WEBSITE_ROOT + circleIcon;
					this.loadImage(circlePhotoView, circleIcon);				
				}
				circlePhotoView.setTag(circleId);
				String itemCount = circleItemInfoArr[3];					
				itemCountView.setText(itemCount + " 推广");
				String updateTime = circleItemInfoArr[4];
				updateTimeView.setText(updateTime);
				// A row is added only after every field is set. A malformed record is logged and
				// skipped, adding no row.
				items.add(circleItemView);
			} catch (Exception e) {e.printStackTrace();}
		}
	}	
}
