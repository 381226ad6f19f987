/*
 * Builds one filled-in row view per user record for a friend-request style list and hands them
 * back together from getViews. Each record is split on LesConst.VALUE_SP and read by fixed index:
 * 0 id, 1 name, 2 photo path, 3 interest, 4 profession, 8 greeting mode, 9 greeting text, 10 time,
 * 11 liker list. Every clickable part is wired to the single listener given at construction. Tags
 * tell that listener which user was tapped: some parts carry the bare user id, others carry the id
 * plus OBJECT_SP plus the encoded name. The like button switches to its cancel state when the id
 * in AppConst.userState appears among the likers.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;

public class FriendUserListItemAdapter extends ImageLoader {

	/**
	 * Raw records, one per row, in the order the rows are built.
	 */
	private String[] resultArr;

	private View.OnClickListener activityListener;

	private Context context;

	/**
	 * Passed as both width and height to loadZoomedImage, so each photo is requested as a 60 by 60
	 * square.
	 */
	private final int PHOTO_WIDTH = 60;

	public FriendUserListItemAdapter(Context context,
			View.OnClickListener activityListener, String[] resultArr) {
		this.context = context;
		this.activityListener = activityListener;
		this.resultArr = resultArr;
	}

	@Override
	public int getCount() {
		// Counts records rather than built views; a null array counts as 0.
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
	 * Inflates new views on every call. Returns null, not an empty list, when the array is null or
	 * empty, so callers must check the result before using it.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if (resultArr != null && resultArr.length > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < resultArr.length; i++) {
				View itemContainer = View.inflate(context,
						R.layout.friend_user_item_v2, null);

				ImageView userPhotoView = (ImageView) itemContainer
						.findViewById(R.id.userPhoto);

				TextView userNameView = (TextView) itemContainer
						.findViewById(R.id.userName);

				TextView sayHiTitleView = (TextView) itemContainer
						.findViewById(R.id.sayHiTitle);

				TextView interestView = (TextView) itemContainer
						.findViewById(R.id.interest);

				TextView professionView = (TextView) itemContainer
						.findViewById(R.id.profession);

				TextView addFriendBtnView = (TextView) itemContainer
						.findViewById(R.id.addFriendBtn);

				TextView flirtBtnView = (TextView) itemContainer
						.findViewById(R.id.flirtBtn);

				TextView sayHiWordsView = (TextView) itemContainer
						.findViewById(R.id.sayHiWords);

				TextView addTimeView = (TextView) itemContainer
						.findViewById(R.id.addTime);

				RelativeLayout likeUserBtnWrapperView = (RelativeLayout) itemContainer
						.findViewById(R.id.likeUserBtnWrapper);

				TextView likeBtnView = (TextView) itemContainer
						.findViewById(R.id.likeBtn);

				// Starting state for the like button; it is overwritten with LesConst.YES below
				// only when the current user is found among the likers.
				likeBtnView.setTag(LesConst.NO);

				LinearLayout likesBoxView = (LinearLayout) itemContainer
						.findViewById(R.id.likesBox);

				String item = resultArr[i];

				String[] itemInfo = item.split(LesConst.VALUE_SP);

				String userId = itemInfo[0];
				// The whole row carries the bare user id, and it reports taps to the same listener
				// as its buttons.
				itemContainer.setTag(userId);

				itemContainer.setOnClickListener(activityListener);

				String userName = LesDealer.decodeUTF8(itemInfo[1]);

				String uPhoto = itemInfo[2];

				String interest = LesDealer.decodeUTF8(itemInfo[3]).trim();
				String profession = LesDealer.decodeUTF8(itemInfo[4]).trim();

				// A missing or non-numeric value falls back to 0. A value matching neither NO0 nor
				// NO1 leaves both buttons and the title as the layout defines them.
				int sayHi = LesDealer.toIntValue(itemInfo[8], 0);

				if (sayHi == LesConst.NO0) { // 请加好友
					addFriendBtnView.setVisibility(View.VISIBLE);
					sayHiTitleView.setText(R.string.post_a_friend_req);
				} else if (sayHi == LesConst.NO1) { // 打个招呼
					flirtBtnView.setVisibility(View.VISIBLE);
					sayHiTitleView.setText(R.string.post_a_hi);
				}
				// Greeting text and time are shown only when they are non-empty after trimming;
				// otherwise their views keep the layout's visibility.
				String sayHiWords = LesDealer.decodeUTF8(itemInfo[9]).trim();
				if (!LesDealer.isNullOrEmpty(sayHiWords)) {
					sayHiWordsView.setText(sayHiWords);
					sayHiWordsView.setVisibility(View.VISIBLE);
				}
				String sayHiTime = LesDealer.decodeUTF8(itemInfo[10]).trim();
				if (!LesDealer.isNullOrEmpty(sayHiTime)) {
					addTimeView.setText(sayHiTime);
					addTimeView.setVisibility(View.VISIBLE);
				}

				// For example, id 42 and name Ann give "42", then OBJECT_SP, then the encoded
				// "Ann". The photo, name, add-friend and flirt views share this tag, while the
				// like wrapper gets only the id.
				String userInfo = new StringBuilder(String.valueOf(userId))
						.append(LesConst.OBJECT_SP)
						.append(LesDealer.encodeUTF8(userName)).toString();

				// The stored path is relative and is prefixed with WEBSITE_ROOT to build the
				// address to load.
				uPhoto = new StringBuilder(String.valueOf(LesConst.WEBSITE_ROOT))
						.append(uPhoto).toString();
				loadZoomedImage(userPhotoView, uPhoto, PHOTO_WIDTH,
						PHOTO_WIDTH);
				userPhotoView.setTag(userInfo);

				userNameView.setText(userName);
				userNameView.setTag(userInfo);

				// An empty field leaves the view with its layout text instead of blanking it.
				if (!"".equals(interest)) {
					interestView.setText(interest);
				}
				if (!"".equals(profession)) {
					professionView.setText(profession);
				}
				addFriendBtnView.setOnClickListener(activityListener);
				addFriendBtnView.setTag(userInfo);
				flirtBtnView.setOnClickListener(activityListener);
				flirtBtnView.setTag(userInfo);

				likeUserBtnWrapperView.setOnClickListener(activityListener);
				likeUserBtnWrapperView.setTag(userId);

				boolean liked = false;

				// The likers field nests separators: entries are split on OBJECT_SP, and each
				// entry is split on VALUE_SP into an id and an encoded name.
				String likers = LesDealer.decodeUTF8(itemInfo[11]).trim();
				if (!LesDealer.isNullOrEmpty(likers)) {
					likesBoxView.setVisibility(View.VISIBLE);
					LinearLayout likesView = (LinearLayout) likesBoxView
							.findViewById(R.id.likes);

					LayoutInflater factory = LayoutInflater.from(context);

					String[] likerArr = likers.split(LesConst.OBJECT_SP);

					for (int l = 0; l < likerArr.length; l++) {
						String liker = likerArr[l];
						String[] likerInfoArr = liker.split(LesConst.VALUE_SP);
						String likerId = likerInfoArr[0];
						String likerName = LesDealer
								.decodeUTF8(likerInfoArr[1]);

						// The loop does not stop on a match, because every liker still needs its
						// own link view.
						if (LesDealer.toLongValue(likerId) == AppConst.userState
								.getUserId()) {
							liked = true;
						}

						TextView likerView = (TextView) factory.inflate(
								R.layout.user_link_item, null);
						likerView.setText(likerName);
						likerView.setTag(likerId);
						likerView.setOnClickListener(activityListener);

						likesView.addView(likerView);

						// Separators go only between names, so 3 likers give name, separator,
						// name, separator, name.
						if (l != (likerArr.length - 1)) {
							TextView likerSepView = (TextView) factory.inflate(
									R.layout.link_item_sep, null);
							likerSepView.setTag(likerId);
							likesView.addView(likerSepView);
						}
					}
				}

				if (liked) {
					likeBtnView.setText(R.string.cancel);
					likeBtnView.setTag(LesConst.YES);
				}

				views.add(itemContainer);
			}
			return views;
		}

		return views;
	}
}
