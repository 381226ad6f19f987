/*
 * Keeps a growing list of fully built row views and hands them straight to a list widget.
 * ExpUserListItemAdapter builds the rows from record strings and tags each with its user id.
 * addViews appends or inserts batches, and delView removes a row by id.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ExpUserListAdapter extends ImageLoader {

	private Context context;
	private String[] resultArr;

	/**
	 * Stays null until the first non-empty batch is added, and getCount reports 0 until then.
	 */
	private List<View> items;

	public ExpUserListAdapter(Context context, String[] resultArr) {
		this.context = context;
		this.resultArr = resultArr;
	}

	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ignores the recycled view and returns the stored row, so every row stays in memory.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		View item = items.get(position);
		return item;
	}

	/**
	 * The loop has no break, so when several rows share an id, only the last of them is removed.
	 */
	public void delView(String tuiId) {
		int position = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getTag().toString().equals(tuiId)) {
				position = i;
			}
		}
		if (position > -1) {
			items.remove(position);
		}
	}

	@SuppressWarnings("unchecked")
	public void addViews() {
		if (null != resultArr && resultArr.length > 0) {
			this.addViews(resultArr);
		}
	}

	@SuppressWarnings("unchecked")
	public void addViews(String[] resultArr) {
		if (null != resultArr && resultArr.length > 0) {
			if (null == items) {
				items = new ArrayList<View>();
			}
			ExpUserListItemAdapter dataAdapter = new ExpUserListItemAdapter(
					context, resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(views);
		}
	}

	@SuppressWarnings("unchecked")
	public void addViews(String[] resultArr, int location) {
		if (null != resultArr && resultArr.length > 0) {
			if (null == items) {
				items = new ArrayList<View>();
			}
			ExpUserListItemAdapter dataAdapter = new ExpUserListItemAdapter(
					context, resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			// location must lie between 0 and the current size or addAll throws
			// IndexOutOfBoundsException; 0 puts the new rows first.
			items.addAll(location, views);
		}
	}

	public List<View> getItems() {
		return items;
	}

}
