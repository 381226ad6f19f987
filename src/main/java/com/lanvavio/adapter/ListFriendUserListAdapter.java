/*
 * Holds prebuilt friend rows and serves them by position. It uses ListFriendUserListItemAdapter
 * only as a factory that turns a record array into views. Rows can be appended or inserted at a
 * position, and delView removes a row whose tag matches a given id.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ListFriendUserListAdapter extends ImageLoader {

	private String[] resultArr;

	private List<View> items;

	private Context context;

	public ListFriendUserListAdapter(Context context, String[] resultArr) {
		this.context = context;
		this.resultArr = resultArr;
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
	 * Works only after some views have been added, since items starts null. Every row's tag must
	 * be non-null. If several rows match, only the last match is removed.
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
			ListFriendUserListItemAdapter dataAdapter = new ListFriendUserListItemAdapter(
					context, resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(views);
		}
	}

	/**
	 * location must be between 0 and the current size; the rows already there from location onward
	 * move down.
	 */
	public void addViews(String[] resultArr, int location) {
		if (resultArr != null && resultArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			ListFriendUserListItemAdapter dataAdapter = new ListFriendUserListItemAdapter(
					context, resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(location, views);
		}
	}

	public List<View> getItems() {
		return items;
	}
}
