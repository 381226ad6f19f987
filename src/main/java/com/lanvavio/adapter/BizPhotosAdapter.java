/*
 * Lays out photo entries as rows of COL_SIZE thumbnails. Each row is a LinearLayout stored as one
 * item, so a plain list shows a grid. Every addViews call appends new rows and never fills a
 * partly filled last row from an earlier call. getView returns the stored row and ignores the
 * recycled view.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

public class BizPhotosAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] photoArr;

	/**
	 * Null until the first non-empty add or a setItems call; getCount reports zero meanwhile.
	 */
	private List<View> items;
	private final int PHOTO_WIDTH = 120;

	/**
	 * Photos per row; also the stride of the index range filled into each row.
	 */
	private int COL_SIZE = 3;

	public int getCOL_SIZE() {
		return COL_SIZE;
	}

	public BizPhotosAdapter(Context c, View.OnClickListener activityListener, String[] photoArr) {
		this.context = c;
		this.activityListener = activityListener;
		this.photoArr = photoArr;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Guards only the upper bound, so a negative position still throws.
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View view1 = items.get(position);
		return view1;
	}

	public void addViews() {
		addViews(photoArr);
	}

	public void addViews(String[] photoArr) {
		if (photoArr != null && photoArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			// The inner loop also stops at photoArr.length, so the last row may be short. For
			// example, with seven photos and three rows, row 0 gets j 0 to 2, row 1 gets 3 to 5,
			// and row 2 only j 6.
			int rowSize = LesDealer.calRowSize(photoArr.length, COL_SIZE);
			for (int i = 0; i < rowSize; i++) {
				LinearLayout rowBox = (LinearLayout) View.inflate(context, R.layout.row_box, null);

				for (int j = i * COL_SIZE; j < (i + 1) * COL_SIZE && j < photoArr.length; j++) {
					try {
						ImageView photo = (ImageView) View.inflate(context, R.layout.biz_photo_120_item, null);
						// Field 0 is the photo id, used as the tag for the click listener, and
						// field 1 is a path relative to WEBSITE_ROOT. A malformed entry is printed
						// and skipped, but its row is still added.
						String[] photoInfoArr = photoArr[j].split(LesConst.VALUE_SP);
						String photoUrl = LesConst.WEBSITE_ROOT + photoInfoArr[1];
						loadZoomedImage(photo, photoUrl, PHOTO_WIDTH, PHOTO_WIDTH);
						photo.setTag(photoInfoArr[0]);

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 0, 0);
						photo.setLayoutParams(lp);
						photo.setOnClickListener(activityListener);
						photo.setClickable(true);
						rowBox.addView(photo);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				items.add(rowBox);
			}
		}
	}

	public List<View> getItems() {
		return items;
	}

	/**
	 * Replaces the row list wholesale; later addViews calls append to the list given here.
	 */
	public void setItems(List<View> items) {
		this.items = items;
	}
}
