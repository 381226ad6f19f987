/*
 * Builds one friend row per delimited record from the friend_item layout and stores the rows in
 * items; getView hands back the stored row and ignores any recycled view. Record fields are read
 * by position: id at 0, encoded name at 1, photo path at 2. The photo, name, remove-friend and
 * message views all use the one activityListener and are told apart by their tags. An exception
 * while handling one record is printed and that record is skipped, while the loop carries on.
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

public class FriendListAdapter extends ImageLoader
{
	private List<View> items;
	private View.OnClickListener activityListener;
	private Context context;
	private String[] friendArr;
	private final int PHOTO_WIDTH = 60;

	public FriendListAdapter(Context context,View.OnClickListener activityListener,String[] friendArr)
	{
		this.context = context;
		this.activityListener = activityListener;
		this.friendArr = friendArr;
	}

	@Override
	public int getCount()
	{
		int count = 0;
		if (items != null)
		{
			count = items.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(final int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		View itemView = items.get(position);
		return itemView;
	}

	public List<View> getItems()
	{
		return items;
	}
	
	public void addViews()
	{
		// Reuses the constructor's array; calling it twice appends every friend twice.
		addViews(friendArr);
	}

	public void addViews(String[] friendArr)
	{
		if (friendArr != null && friendArr.length > 0)
		{
			if (items == null)
			{
				// Lazily created, so the list exists only after a non-empty array arrives and
				// getCount reports zero before that.
				items = new ArrayList<View>();
			}

			for (int i = 0; i < friendArr.length; i++)
			{
				try
				{
					// split takes LesConst.VALUE_SP as a regular expression; a record with fewer
					// than three parts fails at index 1 or 2 and is dropped by the catch.
					String[] friendInfoArr = friendArr[i].split(LesConst.VALUE_SP);
					String friendId = friendInfoArr[0];
					// 装入正文容器包裹对象.
					View friendItemView = View.inflate(context, R.layout.friend_item, null);
					friendItemView.setTag(friendId);

					ImageView userPhotoView = (ImageView) friendItemView.findViewById(R.id.userPhoto);
					TextView userNameView = (TextView) friendItemView.findViewById(R.id.userName);
					TextView removeFriendView = (TextView) friendItemView.findViewById(R.id.removeFriend);
					TextView answerMsgView = (TextView) friendItemView.findViewById(R.id.answerMsg);
					// 好友头像.
					String userPhoto = LesConst.WEBSITE_ROOT + friendInfoArr[2];
					loadZoomedImage(userPhotoView, userPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
					userPhotoView.setOnClickListener(activityListener);
					userPhotoView.setTag(friendId);
					
					// 好友昵称.
					String userName = LesDealer.decodeUTF8(friendInfoArr[1]);
					userNameView.setText(userName);
					userNameView.setOnClickListener(activityListener);
					userNameView.setTag(friendId);
					
					//删除.
					removeFriendView.setVisibility(View.VISIBLE);
					removeFriendView.setTag(friendId);
					removeFriendView.setOnClickListener(activityListener);
					
					//发消息.
					answerMsgView.setTag(friendId+LesConst.OBJECT_SP+LesDealer.encodeUTF8(userName));
					answerMsgView.setOnClickListener(activityListener);

					items.add(friendItemView);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}// end for.
		}// end if.
	}
}
