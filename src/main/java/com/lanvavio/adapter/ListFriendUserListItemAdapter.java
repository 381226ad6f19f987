/*
 * Turns each VALUE_SP user record into an inflated list_friend_user_item row and returns all the
 * rows from getViews. Fields are read by fixed index: 0 id, 1 name, 2 photo path, 3 interest, 4
 * profession, 5 location. No click listeners are attached here. The row is tagged with the bare
 * user id, and the photo and name are tagged with the id plus OBJECT_SP plus the encoded name.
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

public class ListFriendUserListItemAdapter extends ImageLoader {

	private String[] resultArr;

	private Context context;

	/**
	 * Used as both width and height for loadZoomedImage, which requests a 60 by 60 square.
	 */
	private final int PHOTO_WIDTH = 60;

	public ListFriendUserListItemAdapter(Context context, String[] resultArr) {
		this.context = context;
		this.resultArr = resultArr;
	}

	@Override
	public int getCount() {
		return resultArr != null ? resultArr.length : 0;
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
		View view = null;
		return view;
	}

	/**
	 * Inflates new views on every call. Returns null rather than an empty list when there are no
	 * records.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if (resultArr != null && resultArr.length > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < resultArr.length; i++) {
				View itemContainer = View.inflate(context,
						R.layout.list_friend_user_item, null);

				ImageView userPhotoView = (ImageView) itemContainer
						.findViewById(R.id.userPhoto);

				TextView userNameView = (TextView) itemContainer
						.findViewById(R.id.userName);

				TextView interestView = (TextView) itemContainer
						.findViewById(R.id.interest);

				TextView professionView = (TextView) itemContainer
						.findViewById(R.id.profession);

				TextView locView = (TextView) itemContainer
						.findViewById(R.id.loc);

				String item = resultArr[i];

				String[] itemInfo = item.split(LesConst.VALUE_SP);

				String userId = itemInfo[0];
				// ListFriendUserListAdapter.delView matches rows by this id tag.
				itemContainer.setTag(userId);

				String userName = LesDealer.decodeUTF8(itemInfo[1]);

				String uPhoto = itemInfo[2];

				String interest = LesDealer.decodeUTF8(itemInfo[3]).trim();
				String profession = LesDealer.decodeUTF8(itemInfo[4]).trim();
				String loc = LesDealer.decodeUTF8(itemInfo[5]).trim();

				// For example, id 42 and name Ann give "42", then OBJECT_SP, then the encoded
				// "Ann". The name is encoded again here after being decoded above for display.
				String userInfo = new StringBuilder(String.valueOf(userId))
						.append(LesConst.OBJECT_SP)
						.append(LesDealer.encodeUTF8(userName)).toString();

				// The stored path is relative and is prefixed with WEBSITE_ROOT.
				uPhoto = new StringBuilder(String.valueOf(LesConst.WEBSITE_ROOT))
						.append(uPhoto).toString();
				loadZoomedImage(userPhotoView, uPhoto, PHOTO_WIDTH,
						PHOTO_WIDTH);
				userPhotoView.setTag(userInfo);

				userNameView.setText(userName);
				userNameView.setTag(userInfo);

				// After trimming, an empty interest, profession or location leaves that view with
				// its layout text.
				if (!"".equals(interest)) {
					interestView.setText(interest);
				}
				if (!"".equals(profession)) {
					professionView.setText(profession);
				}
				if (!"".equals(loc)) {
					locView.setText(loc);
				}

				views.add(itemContainer);
			}
			return views;
		}

		return views;
	}
}
