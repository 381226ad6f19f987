/*
 * Builds every row view up front in addViews and returns those same views from getView, ignoring
 * convertView, so rows are never recycled. The count is the number of views built so far: zero
 * until addViews runs. Each further call adds rows rather than replacing them.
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
 * Rows of verified users: user id, encoded name and relative photo path. Each row view is built
 * when added and tagged with the user id.
 */
public class VerifyListAdapter extends ImageLoader {
	/**
	 * Width and height in the call to loadZoomedImage for each user photo.
	 */
	private final int PHOTO_WIDTH = 60;
	private Context context;
	private String[] resultArr;
	private List<View> items = new ArrayList<View>();

	public VerifyListAdapter(Context context, String[] resultArr) {
		this.context = context;
		this.resultArr = resultArr;
	}

	@Override
	public int getCount() {
		return items.size();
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
		return items.get(position);
	}

	public void addViews() {
		addViews(resultArr);
	}

	public void addViews(String[] resultArr) {
		// A null array adds no rows and leaves the count as it was.
		if (resultArr == null) {
			return;
		}
		for (String row : resultArr) {
			String[] userInfoArr = row.split(LesConst.VALUE_SP);
			View itemView = View.inflate(context, R.layout.friend_item_simple, null);
			// The first field is the user id, kept as the row's tag.
			itemView.setTag(userInfoArr[0]);
			((TextView) itemView.findViewById(R.id.userName)).setText(LesDealer.decodeUTF8(userInfoArr[1]));
			loadZoomedImage((ImageView) itemView.findViewById(R.id.userPhoto),
					LesConst.WEBSITE_ROOT + userInfoArr[2], PHOTO_WIDTH, PHOTO_WIDTH);
			items.add(itemView);
		}
	}
}
