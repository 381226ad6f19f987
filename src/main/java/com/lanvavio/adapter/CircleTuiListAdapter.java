/*
 * Holds the rows of a post list and serves them by position through getView. Rows are built in
 * batches by CircleTuiListItemAdapter and appended with addViews, and single rows are removed by
 * post id with delView.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.lanvavio.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CircleTuiListAdapter extends ImageLoader {
	private Context context;
	private Html.ImageGetter imageGetter;
	private OnClickListener activityListener;
	private String[] tuiArr;
	private List<View> items; 
	private boolean editable = false;
	private boolean itemClickable = false;

	public CircleTuiListAdapter(Context context, OnClickListener activityListener, boolean editable,
			boolean itemClickable, Html.ImageGetter imageGetter, String[] tuiArr) {
		this.context = context;	
		this.activityListener = activityListener;		
		this.editable = editable;
		this.itemClickable = itemClickable;
		this.imageGetter = imageGetter;
		this.tuiArr = tuiArr;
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
	
	/**
	 * Scans every row and compares its tag string with tuiId. On several matches the last one is
	 * removed; when none matches, nothing changes.
	 */
	public void delView(String tuiId) {
		int position = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getTag().toString().equals(tuiId)) position = i;			
		}
		if (position > -1) items.remove(position);
	}
	
	public void addViews() {
		if (tuiArr != null && tuiArr.length > 0) {
			addViews(tuiArr);
		}
	}
		
	public void addViews(String[] tuiArr) {
		if(tuiArr == null || tuiArr.length <= 0) return;
		
		if (items == null) items = new ArrayList<View>();
		// Passes false for lastItemNoBorderBottom, so every appended row keeps its bottom divider.
		// editable and itemClickable are passed on unchanged.
		CircleTuiListItemAdapter dataAdapter = new CircleTuiListItemAdapter(context, activityListener, imageGetter, tuiArr, false, editable, itemClickable);
		ArrayList<View> views = dataAdapter.getViews();
		items.addAll(views);		
	}
	
	public List<View> getItems() {
		return items;
	} 
}
