/*
 * Builds a read-only friend row, with only a photo and a name, for each delimited record and
 * stores the rows in items, which getView returns directly. Records give an id at index 0, an
 * encoded name at 1 and a photo path at 2. No click listeners are set here; the row, the photo and
 * the name are only tagged with the friend id. A record that throws is printed and skipped.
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

public class FriendListSimpleAdapter extends ImageLoader
{
	private List<View> items;
	private Context context;
	private String[] friendArr;
	private final int PHOTO_WIDTH = 60;

	public FriendListSimpleAdapter(Context context,String[] friendArr)
	{
		this.context = context;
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
		// Passes the array given to the constructor; repeating the call appends the same rows
		// again.
		addViews(friendArr);
	}

	public void addViews(String[] friendArr)
	{
		if (friendArr != null && friendArr.length > 0)
		{
			if (items == null)
			{
				// Not created until a non-empty array is added, so getCount is zero before that.
				items = new ArrayList<View>();
			}

			for (int i = 0; i < friendArr.length; i++)
			{
				try
				{
					// A record needs at least three fields after split; a shorter one throws at
					// index 1 or 2 and is skipped without a row.
					String[] friendInfoArr = friendArr[i].split(LesConst.VALUE_SP);
					String friendId = friendInfoArr[0];
					// 装入正文容器包裹对象.
					View friendItemView = View.inflate(context, R.layout.friend_item_simple, null);
					friendItemView.setTag(friendId);

					ImageView userPhotoView = (ImageView) friendItemView.findViewById(R.id.userPhoto);
					TextView userNameView = (TextView) friendItemView.findViewById(R.id.userName);
					
					// 好友头像.
					String userPhoto = LesConst.WEBSITE_ROOT + friendInfoArr[2];
					loadZoomedImage(userPhotoView, userPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
					// The tags give any listener attached later a way to read the friend id.
					userPhotoView.setTag(friendId);
					
					// 好友昵称.
					String userName = LesDealer.decodeUTF8(friendInfoArr[1]);
					userNameView.setText(userName);
					userNameView.setTag(friendId);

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
