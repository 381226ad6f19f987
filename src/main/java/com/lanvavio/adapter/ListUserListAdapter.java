/*
 * Holds prebuilt user rows and serves them by position. Rows are built in batches by
 * ListUserListItemAdapter, which receives the listener and the editable flag fixed at
 * construction. Batches can be appended or inserted at a position, and delView drops a row whose
 * tag matches a given id.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ListUserListAdapter extends ImageLoader {

	private String[] resultArr;

	private List<View> items;

	private View.OnClickListener activityListener;

	private Context context;

	/**
	 * Set once in the constructor and passed unchanged to every item adapter this class creates.
	 */
	private boolean editable = false;

	public ListUserListAdapter(Context context,
			View.OnClickListener activityListener, String[] resultArr,
			boolean editable) {
		this.context = context;
		this.activityListener = activityListener;
		this.resultArr = resultArr;
		this.editable = editable;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = items.get(position);
		return view;
	}

	/**
	 * Needs items to be non-null, so something must have been added first. Every row's tag must be
	 * non-null. If several rows share the id, only the last match is removed.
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

	public void addViews() {
		if (resultArr != null && resultArr.length > 0) {
			addViews(resultArr);
		}
	}

	public void addViews(String[] resultArr) {
		if (resultArr != null && resultArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			ListUserListItemAdapter dataAdapter = new ListUserListItemAdapter(
					context, activityListener, resultArr, editable);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(views);
		}
	}

	/**
	 * location must be between 0 and the current size; the rows from location onward move down.
	 */
	public void addViews(String[] resultArr, int location) {
		if (resultArr != null && resultArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			ListUserListItemAdapter dataAdapter = new ListUserListItemAdapter(
					context, activityListener, resultArr, editable);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(location, views);
		}
	}

	public List<View> getItems() {
		return items;
	}
}
