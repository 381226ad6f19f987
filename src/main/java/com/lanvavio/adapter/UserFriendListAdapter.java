/*
 * Turns delimited friend records into detailed friend rows and keeps them in a list that getCount
 * and getView read from. addViews() takes the constructor's array, and addViews(String[]) appends
 * further records to the same list, so the adapter stays empty until one of them runs. Each row
 * carries the friend id as its tag and shares the activity's click listener.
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

public class UserFriendListAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] friendArr;
	/**
	 * Stays null until addViews gets a non-empty array, and getCount treats null as zero rows.
	 */
	private List<View> items;
	
	private final int PHOTO_WIDTH = 60;

	public UserFriendListAdapter(Context c, View.OnClickListener oc,
			String[] fArr) {
		super();
		this.context = c;
		this.activityListener = oc;
		this.friendArr = fArr;
	}

	@Override
	public int getCount() {
		// Counts the views that were built, not the input records, so skipped records are not
		// counted.
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Returns the prebuilt view and ignores convertView. pos must be below getCount.
		View item = this.items.get(pos);
		return item;
	}
	
	public List<View> getItems() {
		// Returns the adapter's own list, which is null before any addViews call.
		return this.items;
	}
	
	public void addViews() {
		// Each call appends, so calling this twice adds the constructor's records a second time.
		this.addViews(this.friendArr);
	}
	
	public void addViews(String[] fArr) {
		if (fArr != null && fArr.length > 0) {
			String uid;
			// Created on the first non-empty batch, and later batches append to it.
			if (this.items == null) {
				this.items = new ArrayList<View>();
			}
			for (int i = 0; i < fArr.length; i++) {
				// Each record gets its own try. A malformed one, such as a record with fewer than
				// eight fields, prints its stack trace and is skipped while the rest are still
				// added.
				try {
					//friend_id + sp + user_name + sp + photo_url + sp + user_region + sp + blog_status + sp + temp_mobile + sp + interest + sp + profession
					String[] friendInfoArr = fArr[i].split(LesConst.VALUE_SP);
					// The fields used are 0 = id, 1 = name, 2 = photo path, 6 = interest and 7 =
					// profession.
					uid = friendInfoArr[0];
					
					final View friendItemView = View.inflate(this.context, R.layout.friend_item_detailed, null);
					friendItemView.setTag(uid);
					friendItemView.setOnClickListener(this.activityListener);
					
					ImageView userPhotoView = (ImageView) friendItemView.findViewById(R.id.userPhoto);
					TextView userNameView = (TextView) friendItemView.findViewById(R.id.userName);
					TextView interestView =  (TextView) friendItemView.findViewById(R.id.interest);
					TextView professionView = (TextView) friendItemView.findViewById(R.id.profession);
					
					String userPhoto = LesConst.WEBSITE_ROOT + friendInfoArr[2];
					loadZoomedImage(userPhotoView, userPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
					
					String userName = LesDealer.decodeUTF8(friendInfoArr[1]);
					userNameView.setText(userName);
					
					String interest = LesDealer.decodeUTF8(friendInfoArr[6]).trim();
					// A blank interest leaves the layout's default text in place, and the same
					// holds for profession below.
					if (!LesDealer.isNullOrEmpty(interest)) {
						interestView.setText(interest);
					}
					
					String profession = LesDealer.decodeUTF8(friendInfoArr[7]).trim();
					if (!LesDealer.isNullOrEmpty(profession)) {
						professionView.setText(profession);
					}
					
					// Added only after every field is set, so a failure earlier in this record
					// leaves no half-filled row.
					this.items.add(friendItemView);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
