/*
 * Builds one core_tab_item view per interest string and appends it to items, which getView returns
 * by position. Each string is used unchanged as the label text and as the tag on the row, the
 * label and the delete box. The caller's listener receives clicks on the label and the delete box
 * and identifies the interest by that tag.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表Adapter
 * 
 */
public class MyInterestItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] interestItemArr;
	/**
	 * Null until the first addViews call with a non-empty array, so getItems may return null.
	 */
	private List<View> items;

	public MyInterestItemAdapter(Context context,
			View.OnClickListener activityListener, String[] interestItemArr) {
		this.context = context;
		this.activityListener = activityListener;
		this.interestItemArr = interestItemArr;
	}

	@Override
	public int getCount() {
		// Counts built views, not input strings.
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
		View listResultItemView = items.get(position);
		return listResultItemView;
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		// Uses the constructor's array. Repeated calls append the same interests again.
		addViews(interestItemArr);
	}

	/**
	 * 新增item view到集合
	 * 
	 * @param interestArr
	 */
	public void addViews(String[] interestArr) {
		if (interestArr != null && interestArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}

			View listResultItemView = null;
			String interestItem = null;

			for (int i = 0; i < interestArr.length; i++) {
				try {
					// The string is not split; the whole value is both label and tag. Duplicate
					// strings give duplicate rows with equal tags.
					interestItem = interestArr[i];

					listResultItemView = View.inflate(context,
							R.layout.core_tab_item, null);
					listResultItemView.setTag(interestItem);

					TextView coreTabText = (TextView) listResultItemView
							.findViewById(R.id.coreTabText);

					coreTabText.setText(interestItem);
					coreTabText.setTag(interestItem);
					coreTabText.setOnClickListener(activityListener);

					LinearLayout delItemBox = (LinearLayout) listResultItemView
							.findViewById(R.id.delItemBox);

					delItemBox.setTag(interestItem);
					delItemBox.setOnClickListener(activityListener);

					items.add(listResultItemView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
