/*
 * Keeps a growing list of prebuilt response row views and hands them to a list view by position.
 * Each add method turns a string array into views through ActRespListItemAdapter.getViews. The
 * views go at the end, at a given index, or, for addView, only the first one at the top. delView
 * removes a row by its tag. items stays null until the first non-empty add, so getCount reports
 * zero until then and getView must not be reached before it.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ActRespListAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] respArr;
	
	private List<View> items;

	public ActRespListAdapter(Context c, View.OnClickListener activityListener, String[] respArr) {
		this.context = c;
		this.activityListener = activityListener;
		this.respArr = respArr;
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
	public View getView(int position, View view, ViewGroup parent) {
		// Ignores the recycled view and returns the stored one, so each row view lives exactly
		// once in items.
		View view1 = items.get(position);

		return view1;
	}

	public void delView(String tuiId) {
		int position = -1;
		// The loop has no break, so when several rows share the tag, the last one is removed and
		// the others stay; every tag must be non-null or toString throws.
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
		if (respArr != null && respArr.length > 0) {
			addViews(respArr);
		}
	}

	public void addViews(String[] respArr) {
		if (respArr != null && respArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			ActRespListItemAdapter dataAdapter = new ActRespListItemAdapter(context, activityListener, respArr);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(views);
		}
	}

	public void addViews(String[] respArr, int location) {
		if (respArr != null && respArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			ActRespListItemAdapter dataAdapter = new ActRespListItemAdapter(context, activityListener, respArr);
			ArrayList<View> views = dataAdapter.getViews();
			// location must be between 0 and the current size, or addAll throws
			// IndexOutOfBoundsException.
			items.addAll(location, views);
		}
	}

	public void addView(String[] respArr) {
		if (respArr != null && respArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			ActRespListItemAdapter dataAdapter = new ActRespListItemAdapter(context, activityListener, respArr);
			ArrayList<View> views = dataAdapter.getViews();
			if (views.size() > 0) {
				// Only the first built view is kept, so any later entries in respArr are
				// discarded; index 0 puts it at the top.
				items.add(0, views.get(0));
			}
		}
	}

	/**
	 * Returns the live list, so changes made by the caller affect what the adapter shows.
	 */
	public List<View> getItems() {
		return items;
	}
}
