/*
 * Builds one inflated row view per user record through getViews rather than getView. Each record
 * is split into fields, and the text fields are decoded and trimmed. The photo loads through the
 * inherited image loader. The row and its photo and name views are tagged so callers can identify
 * the user.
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

public class ExpUserListItemAdapter extends ImageLoader {

	/**
	 * Both width and height passed to loadZoomedImage, so photos load at 60 by 60.
	 */
	private final int PHOTO_WIDTH = 60;

	private Context context;
	private String[] resultArr;

	public ExpUserListItemAdapter(Context context, String[] resultArr) {
		this.context = context;
		this.resultArr = resultArr;
	}

	public int getCount() {
		return (resultArr != null) ? resultArr.length : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		return null;
	}

	/**
	 * Returns null when the array is null or empty; ExpUserListAdapter checks the array before
	 * calling.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if (null != resultArr && resultArr.length > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < resultArr.length; i++) {
				View itemContainer = View.inflate(context, R.layout.exp_user_item,
						null);
				ImageView userPhotoView = (ImageView) itemContainer
						.findViewById(R.id.userPhoto);
				TextView userNameView = (TextView) itemContainer
						.findViewById(R.id.userName);
				TextView interestView = (TextView) itemContainer
						.findViewById(R.id.interest);
				TextView professionView = (TextView) itemContainer
						.findViewById(R.id.profession);
				TextView skillView = (TextView) itemContainer
						.findViewById(R.id.skill);

				String item = resultArr[i];
				// String.split takes a regular expression; the record needs at least six fields:
				// id, name, photo path, interest, profession, skill.
				String[] itemInfo = item.split(LesConst.VALUE_SP);
				String userId = itemInfo[0];
				itemContainer.setTag(userId);
				String userName = LesDealer.decodeUTF8(itemInfo[1]);
				String uPhoto = itemInfo[2];
				String interest = LesDealer.decodeUTF8(itemInfo[3]).trim();
				String profession = LesDealer.decodeUTF8(itemInfo[4]).trim();
				String skill = LesDealer.decodeUTF8(itemInfo[5]).trim();
				// Id and re-encoded name joined by OBJECT_SP; for id 42 this gives 42, the
				// separator, then the encoded name.
				String userInfo = userId + LesConst.OBJECT_SP
						+ LesDealer.encodeUTF8(userName);
				uPhoto = LesConst.WEBSITE_ROOT + uPhoto;
				this.loadZoomedImage(userPhotoView, uPhoto, PHOTO_WIDTH,
						PHOTO_WIDTH);
				userPhotoView.setTag(userInfo);
				userNameView.setText(userName);
				userNameView.setTag(userInfo);
				// An empty field leaves the layout's own text in place.
				if (!"".equals(interest)) {
					interestView.setText(interest);
				}
				if (!"".equals(profession)) {
					professionView.setText(profession);
				}
				if (!"".equals(skill)) {
					skillView.setText(skill);
				}
				views.add(itemContainer);
			}
		}
		return views;
	}
}
