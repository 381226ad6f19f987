/*
 * Keeps a growing list of ready-made row views for a list widget. addViews does no parsing itself:
 * it hands a record array to ExpressTuiListItemAdapter, takes the rows that adapter built, and
 * appends them to items, so the list only grows until delView removes one. getView hands back the
 * stored row and ignores the recycled view. getCount reports zero while items is still null, so no
 * row is asked for before the first non-empty addViews call.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExpressTuiListAdapter extends ImageLoader {
	private List<View> items;
	private View.OnClickListener activityListener;
	private Context context;
	private String[] tuiArr;
	private boolean editable = false, itemClickable = false;
	private Html.ImageGetter imageGetter;

	public ExpressTuiListAdapter(Context context,
			View.OnClickListener activityListener, boolean editable,
			boolean itemClickable, Html.ImageGetter imageGetter,String[] tuiArr) {
		this.context = context;
		this.activityListener = activityListener;
		this.editable = editable;
		this.itemClickable = itemClickable;
		this.imageGetter = imageGetter;
		this.tuiArr = tuiArr;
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
		// Returns the index itself rather than a record, so callers only get the position back.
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
	 * Scans every row and keeps the last one whose tag text equals the id; when none matches,
	 * nothing is removed.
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
		if (tuiArr != null && tuiArr.length > 0) {
			addViews(tuiArr);
		}// end if.
	}

	public void addViews(String[] tuiArr) {
		if (tuiArr != null && tuiArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			// Passing false keeps the bottom divider and background on every row, including the
			// last.
			ExpressTuiListItemAdapter dataAdapter = new ExpressTuiListItemAdapter(
					context, activityListener,imageGetter,tuiArr, false, editable,
					itemClickable);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(views);
		}// end if.
	}

	public List<View> getItems() {
		return items;
	}
}
