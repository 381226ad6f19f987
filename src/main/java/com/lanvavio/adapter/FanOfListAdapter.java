/*
 * Builds a row for each delimited record using the fan_of_item layout and keeps the rows in items,
 * which getView returns directly without reusing views. A record supplies an id, an encoded name
 * and a photo path at indexes 0, 1 and 2. Photo, name, remove button and message button all share
 * activityListener and carry the id as a tag. A failing record is printed and left out while the
 * remaining records are still processed.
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

public class FanOfListAdapter extends ImageLoader
{
	private List<View> items;
	private View.OnClickListener activityListener;
	private Context context;
	private String[] fanArr;
	private final int PHOTO_WIDTH = 60;

	public FanOfListAdapter(Context context,View.OnClickListener activityListener,String[] fanArr)
	{
		this.context = context;
		this.activityListener = activityListener;
		this.fanArr = fanArr;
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
		// Takes the constructor's array; a second call appends duplicate rows for the same
		// records.
		addViews(fanArr);
	}

	public void addViews(String[] fanArr)
	{
		if (fanArr != null && fanArr.length > 0)
		{
			if (items == null)
			{
				// items only exists after a non-empty call, which keeps getCount at zero for an
				// empty or null array.
				items = new ArrayList<View>();
			}

			for (int i = 0; i < fanArr.length; i++)
			{
				try
				{
					// Reading index 1 or 2 on a short record throws
					// ArrayIndexOutOfBoundsException; the catch below skips that record, and its
					// row never reaches items.
					String[] fanInfoArr = fanArr[i].split(LesConst.VALUE_SP);
					String fanId = fanInfoArr[0];
					// 装入正文容器包裹对象.
					View fanItemView = View.inflate(context, R.layout.fan_of_item, null);
					fanItemView.setTag(fanId);

					ImageView userPhotoView = (ImageView) fanItemView.findViewById(R.id.userPhoto);
					TextView userNameView = (TextView) fanItemView.findViewById(R.id.userName);
					TextView removeFanView = (TextView) fanItemView.findViewById(R.id.removeFan);
					TextView answerMsgView = (TextView) fanItemView.findViewById(R.id.answerMsg);
					// 我关注的人头像.
					String userPhoto = LesConst.WEBSITE_ROOT + fanInfoArr[2];
					loadZoomedImage(userPhotoView, userPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
					userPhotoView.setOnClickListener(activityListener);
					userPhotoView.setTag(fanId);
					
					// 我关注的人昵称.
					String userName = LesDealer.decodeUTF8(fanInfoArr[1]);
					userNameView.setText(userName);
					userNameView.setOnClickListener(activityListener);
					userNameView.setTag(fanId);
					
					//删除.
					removeFanView.setVisibility(View.VISIBLE);
					removeFanView.setTag(fanId);
					removeFanView.setOnClickListener(activityListener);
					
					//发消息.
					answerMsgView.setTag(fanId+LesConst.OBJECT_SP+LesDealer.encodeUTF8(userName));
					answerMsgView.setOnClickListener(activityListener);

					items.add(fanItemView);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}// end for.
		}// end if.
	}
}
