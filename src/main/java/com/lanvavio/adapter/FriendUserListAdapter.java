/*
 * Keeps a list of ready-made rows that FriendUserListItemAdapter builds from record strings,
 * either appended at the end or inserted at a given position. getView returns the stored row and
 * ignores any recycled view. getCount stays zero until a first non-empty addViews call creates
 * items. delView drops one row by comparing its tag text with an id.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendUserListAdapter extends ImageLoader {
	private List<View> items;
	private View.OnClickListener activityListener;
	private Context context;
	private String[] resultArr;

	public FriendUserListAdapter(Context context,
			View.OnClickListener activityListener, String[] resultArr) {
		this.context = context;
		this.activityListener = activityListener;
		this.resultArr = resultArr;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (items != null) {
			count = items.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View itemView = items.get(position);
		return itemView;
	}

	/**
	 * Checks all rows and removes the last one whose tag matches; no match leaves the list
	 * unchanged. Every row needs a non-null tag here.
	 */
	public void delView(String tuiId) {
		int position = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getTag().toString().equals(tuiId)) {
				position = i;
			}
		}// end for.
		if (position > -1) {
			items.remove(position);
		}
	}

	public void addViews() {
		if (resultArr != null && resultArr.length > 0) {
			addViews(resultArr);
		}// end if.
	}

	public void addViews(String[] resultArr) {
		if (resultArr != null && resultArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			FriendUserListItemAdapter dataAdapter = new FriendUserListItemAdapter(
					context, activityListener, resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(views);
		}// end if.
	}

	/**
	 * location must lie between 0 and the current size, or List.addAll throws
	 * IndexOutOfBoundsException. Example: with 5 rows, a location of 0 puts the new rows above the
	 * old ones.
	 */
	public void addViews(String[] resultArr,int location) {
		if (resultArr != null && resultArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			FriendUserListItemAdapter dataAdapter = new FriendUserListItemAdapter(
					context, activityListener, resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(location, views);
		}// end if.
	}

	public List<View> getItems() {
		return items;
	}
}
