/*
 * Keeps a growing list of review rows for a list view. The constructor stores the strings, and
 * addViews turns them into rows through BizReviewItemAdapter. getCount and getView read that list,
 * so nothing appears until addViews has run.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BizReviewsAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	/**
	 * Created lazily on the first non-empty addViews call. It stays null before that, which makes
	 * getCount return 0.
	 */
	private List<View> items;
	private String[] reviewArr;
	
	
	public BizReviewsAdapter(Context c,
			View.OnClickListener activityListener, String[] reviewArr) {
		super();
		this.context = c;
		this.activityListener = activityListener;
		this.reviewArr = reviewArr;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes addViews has already filled items, and the position must be below getCount.
		View item = items.get(position);

		return item;
	}

	public void addViews() {
		// Builds rows from the constructor's strings. Calling it twice appends the same reviews
		// twice.
		addViews(reviewArr);
	}

	/**
	 * Appends new rows after the existing ones. A null or empty array changes nothing.
	 */
	public void addViews(String[] reviewArr) {
		if (reviewArr != null && reviewArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}

			BizReviewItemAdapter dataAdapter = new BizReviewItemAdapter(context,
					activityListener, reviewArr);
			// The emptiness check above also guarantees that getViews returns a list here rather
			// than null.
			ArrayList<View> views = dataAdapter.getViews();
			
			items.addAll(views);
		}
	}
}
