/*
 * Keeps a growing list of prebuilt user cards, each made from a VALUE_SP record holding id,
 * encoded name, photo path and encoded interests. addViews inflates interest_user for each record
 * and wires the photo, name and add-friend views to the one listener given at construction. The
 * photo and name carry the bare user id, while add-friend carries the id plus OBJECT_SP plus the
 * encoded name, so the listener can tell both the action and the user. A record that throws is
 * logged and skipped. Until addViews receives a non-empty array, items stays null and getCount
 * reports 0.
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

public class InterestUserListAdapter extends ImageLoader {

	private String[] userArr;

	private List<View> items;

	private View.OnClickListener activityListener;

	private Context context;

	public InterestUserListAdapter(Context context,
			View.OnClickListener activityListener, String[] userArr) {
		this.context = context;
		this.activityListener = activityListener;
		this.userArr = userArr;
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
		// Serves the stored view and ignores convertView.
		View view = this.items.get(position);
		return view;
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		addViews(userArr);
	}

	/**
	 * Adds to any existing cards without clearing them; the parameter hides the field, so this
	 * works only on the array passed in.
	 */
	public void addViews(String[] userArr) {
		if (userArr != null && userArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			for (int i = 0; i < userArr.length; i++) {
				try {
					String[] userInfoArr = userArr[i]
							.split(LesConst.VALUE_SP);

					String userId = userInfoArr[0];

					View userItemView = View
							.inflate(context, R.layout.interest_user, null);
					// The card's tag is the bare user id, although the card itself is given no
					// click listener here.
					userItemView.setTag(userId);

					ImageView userPhotoView = (ImageView) userItemView
							.findViewById(R.id.userPhoto);

					TextView userNameView = (TextView) userItemView
							.findViewById(R.id.userName);

					TextView interestsView = (TextView) userItemView
							.findViewById(R.id.interests);

					TextView addFriendView = (TextView) userItemView
							.findViewById(R.id.addFriend);

					// The photo path is relative and is prefixed with WEBSITE_ROOT.
					String userPhoto = new StringBuilder(
							String.valueOf(LesConst.WEBSITE_ROOT)).append(
							userInfoArr[2]).toString();
					loadImage(userPhotoView, userPhoto);
					userPhotoView.setOnClickListener(activityListener);
					userPhotoView.setTag(userId);

					String userName = LesDealer.decodeUTF8(userInfoArr[1]);

					userNameView.setText(userName);
					userNameView.setOnClickListener(activityListener);
					userNameView.setTag(userId);

					String interest = LesDealer.decodeUTF8(userInfoArr[3]);

					interestsView.setText(interest);

					// For example, id 7 and name Bo give "7", then OBJECT_SP, then the encoded
					// "Bo".
					addFriendView.setTag(new StringBuilder(String
							.valueOf(userId)).append(LesConst.OBJECT_SP)
							.append(LesDealer.encodeUTF8(userName)).toString());
					addFriendView.setOnClickListener(activityListener);

					items.add(userItemView);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
