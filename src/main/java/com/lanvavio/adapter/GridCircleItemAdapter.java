/*
 * Keeps a growing list of prebuilt circle thumbnail views and serves them by position. addViews
 * reads each VALUE_SP record as id, encoded name, encoded icon path and count, then inflates
 * circle_item_thumb and appends it. A record that throws is logged and skipped, so the remaining
 * records are still built. The no-argument addViews uses the array given at construction. Until
 * some addViews call receives a non-empty array, items stays null and getCount reports 0.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

public class GridCircleItemAdapter extends ImageLoader {

	private List<View> items;

	private String[] circleItemArr;

	private Context context;

	public GridCircleItemAdapter(Context context,
			String[] circleItemArr) {
		this.context = context;
		this.circleItemArr = circleItemArr;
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
		// convertView is ignored; each position always returns the same stored view instance.
		View view = this.items.get(position);
		return view;
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		addViews(circleItemArr);
	}

	/**
	 * Appends without clearing, so passing the same array twice shows every circle twice.
	 */
	public void addViews(String[] circleArr) {
		if (circleArr != null && circleArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			for (int i = 0; i < circleArr.length; i++) {
				try {
					String[] circleItemInfoArr = circleArr[i]
							.split(LesConst.VALUE_SP);

					String circleId = circleItemInfoArr[0];

					View circleItemView = View.inflate(context,
							R.layout.circle_item_thumb, null);
					circleItemView.setTag(circleId);

					ImageView circlePhotoView = (ImageView) circleItemView
							.findViewById(R.id.listCirclePhoto);

					TextView circleNameView = (TextView) circleItemView
							.findViewById(R.id.circleName);

					TextView itemCountView = (TextView) circleItemView
							.findViewById(R.id.itemCount);

					String circleName = LesDealer
							.decodeUTF8(circleItemInfoArr[1]);

					circleNameView.setText(circleName);

					String circleIcon = LesDealer
							.decodeUTF8(circleItemInfoArr[2]).trim();
					// Without an icon path nothing is loaded, and the layout's default image
					// stays.
					if (!LesDealer.isNullOrEmpty(circleIcon)) {
						circleIcon = new StringBuilder(String.valueOf(LesConst.WEBSITE_ROOT))
								.append(circleIcon).toString();
						loadImage(circlePhotoView, circleIcon);
					}

					// The count is shown as given with a plus sign after it, so "12" is displayed
					// as "12+".
					String itemCount = circleItemInfoArr[3];

					// 数字后加上 +
					itemCountView.setText(new StringBuilder(String.valueOf(itemCount)).append("+").toString());

					items.add(circleItemView);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
