/*
 * Builds private_circle_item views from delimited circle records and appends them to items, which
 * getView returns by position. Each record gives an id, an encoded name, an encoded icon path and
 * an item count. The name, icon, edit and delete controls all report to the caller's listener.
 * Each carries a tag that identifies the circle.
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

/**
 * 通用列表Adapter
 * 
 */
public class MyCircleItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] circleItemArr;
	/**
	 * Null until the first addViews call with a non-empty array, so getItems may return null.
	 */
	private List<View> items;

	public MyCircleItemAdapter(Context context,
			View.OnClickListener activityListener, String[] circleItemArr) {
		this.context = context;
		this.activityListener = activityListener;
		this.circleItemArr = circleItemArr;
	}

	@Override
	public int getCount() {
		// Counts built views only, so records that failed are not counted.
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
		// Uses the constructor's array. Repeated calls append its rows again.
		addViews(circleItemArr);
	}

	/**
	 * 新增item view到集合
	 * 
	 * @param circleArr
	 */
	public void addViews(String[] circleArr) {
		if (circleArr != null && circleArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}

			View listResultItemView = null;
			for (int i = 0; i < circleArr.length; i++) {
				try {
					// Fields after splitting on VALUE_SP: 0 id, 1 encoded name, 2 encoded icon
					// path, 3 item count.
					String[] resultItemArr = circleArr[i]
							.split(LesConst.VALUE_SP);

					String circleId = resultItemArr[0];

					listResultItemView = View.inflate(context,
							R.layout.private_circle_item, null);
					listResultItemView.setTag(circleId);

					ImageView circlePhoto = (ImageView) listResultItemView
							.findViewById(R.id.priCirclePhoto);

					TextView circleName = (TextView) listResultItemView
							.findViewById(R.id.priCircleName);

					TextView itemCount = (TextView) listResultItemView
							.findViewById(R.id.itemCount);

					TextView editPriCircle = (TextView) listResultItemView
							.findViewById(R.id.editPriCircle);

					ImageView delPriCircle = (ImageView) listResultItemView
							.findViewById(R.id.delPriCircle);

					{
						String circleNameValue = LesDealer
								.decodeUTF8(resultItemArr[1]);
						circleName.setText(circleNameValue);
						circleName.setTag(circleId);
						circleName.setOnClickListener(activityListener);

						String iconValue = LesDealer.decodeUTF8(
								resultItemArr[2]).trim();

						// An empty icon path skips loading, so the layout's default image stays. A
						// non-empty path is prefixed with LesConst.WEBSITE_ROOT.
						if (!LesDealer.isNullOrEmpty(iconValue)) {
							iconValue = LesConst.WEBSITE_ROOT + iconValue;

							loadImage(circlePhoto, iconValue);
						}

						circlePhoto.setTag(circleId);
						circlePhoto.setOnClickListener(activityListener);

						String itemCountValue = resultItemArr[3];

						// Shows the count as given with "+" appended. For example, "12" is shown
						// as "12+".
						itemCount.setText(itemCountValue + "+");

						// The edit tag carries the id and the re-encoded name joined by OBJECT_SP.
						// The name, photo and delete tags carry only the id.
						editPriCircle.setTag(circleId + LesConst.OBJECT_SP
								+ LesDealer.encodeUTF8(circleNameValue));
						editPriCircle.setOnClickListener(activityListener);

						delPriCircle.setTag(circleId);
						delPriCircle.setOnClickListener(activityListener);
					}

					items.add(listResultItemView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
