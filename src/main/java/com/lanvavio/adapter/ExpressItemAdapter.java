/*
 * Turns delimited express records into inflated rows held in items, which getView returns by
 * position. addViews() uses the array from the constructor, and addViews(String[]) appends more.
 * With editable set, the photo, the name and a remove link made visible send clicks to the
 * listener; otherwise no view in the row is wired to it.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

public class ExpressItemAdapter extends ImageLoader {
	private Context context;
	private String[] expItemArr; 
	private List<View> items; 
	private OnClickListener activityListener;
	private boolean editable = false;

	public ExpressItemAdapter(Context context, OnClickListener activityListener, String[] expItemArr, boolean editable) {
		this.context = context;
		this.activityListener = activityListener; 
		this.expItemArr = expItemArr;
		this.editable = editable;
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
		addViews(expItemArr);
	}
	
	public void addViews(String[] circleArr) {
		// A null or empty array leaves items unchanged.
		if(circleArr == null || circleArr.length <= 0) return;

		//expId，expName，expIcon，itemCount，updateTime
		if (items == null) items = new ArrayList<View>();
		for (int i = 0; i < circleArr.length; i++) {
			try {
				// Fields by index: 0 id, 1 encoded name, 2 encoded icon path, 3 item count, 4
				// update time.
				String[] expItemInfoArr = circleArr[i].split(LesConst.VALUE_SP);								
				String expId = expItemInfoArr[0];				
				View expItemView = View.inflate(context, R.layout.express_item, null);		
				expItemView.setTag(expId);
				ImageView listExpPhotoView = (ImageView)expItemView.findViewById(R.id.listExpPhoto);
				TextView expNameView = (TextView)expItemView.findViewById(R.id.expName);
				TextView itemCountView = (TextView)expItemView.findViewById(R.id.itemCount);
				TextView updateTimeView = (TextView)expItemView.findViewById(R.id.updateTime);
				TextView removeExpView = (TextView)expItemView.findViewById(R.id.removeExp);
				
				// The remove link, name and photo all carry expId as tag, so the single listener
				// can tell which entry was clicked.
				if(editable) {
					listExpPhotoView.setOnClickListener(activityListener);
					expNameView.setOnClickListener(activityListener);
					removeExpView.setVisibility(View.VISIBLE);
					removeExpView.setTag(expId);
					removeExpView.setOnClickListener(activityListener);
				}			
				String expName = LesDealer.decodeUTF8(expItemInfoArr[1]);
				expNameView.setText(expName); 
				expNameView.setTag(expId);				
				String expIcon = LesDealer.decodeUTF8(expItemInfoArr[2]).trim();					
				// An empty icon path skips loading; a non-empty one is prefixed with WEBSITE_ROOT
				// first.
				if (!LesDealer.isNullOrEmpty(expIcon)) {
					expIcon = LesConst.WEBSITE_ROOT + expIcon;
					this.loadImage(listExpPhotoView, expIcon);				
				}
				listExpPhotoView.setTag(expId);
				String itemCount = expItemInfoArr[3];					
				// The count is shown with a trailing plus, so 12 becomes "12+".
				itemCountView.setText(itemCount + "+");
				String updateTime = expItemInfoArr[4];
				updateTimeView.setText(updateTime);
				// Any parse failure logs the exception and skips the record, adding no row.
				items.add(expItemView);
			} catch (Exception e) {e.printStackTrace();}
		}
	}	
}
