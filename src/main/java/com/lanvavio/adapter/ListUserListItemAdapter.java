/*
 * Turns an array of delimited user records into one inflated list_user_item view per record and
 * returns them together from getViews, not through getView. Each record is split on
 * LesConst.VALUE_SP into id, encoded name, photo path, interest, profession and skill. These
 * fields fill the row and its tags. In editable mode the row and its delete button are wired to
 * the caller's listener, which reads the tags to learn which user was clicked.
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

/**
 * 通用列表Adapter
 * 
 */
public class ListUserListItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] resultArr;
	/**
	 * Passed as both width and height to loadZoomedImage, so each photo is scaled into a square
	 * box.
	 */
	private final int PHOTO_WIDTH = 60;
	private boolean editable = false;

	public ListUserListItemAdapter(Context context,
			View.OnClickListener activityListener, String[] resultArr,
			boolean editable) {
		this.context = context;
		this.activityListener = activityListener;
		this.resultArr = resultArr;
		this.editable = editable;
	}

	@Override
	public int getCount() {
		// Counts raw records, not built views, because the views come only from getViews.
		return (resultArr != null ? resultArr.length : 0);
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
		return null;
	}

	/**
	 * 得到生成后的item view集合
	 */
	public ArrayList<View> getViews() {
		// Stays null when the array is null or empty, so callers get null rather than an empty
		// list.
		ArrayList<View> listUserItemViews = null;

		if (resultArr != null && resultArr.length > 0) {
			listUserItemViews = new ArrayList<View>();

			View listUserItemView = null;

			for (int i = 0; i < resultArr.length; i++) {
				listUserItemView = View.inflate(context,
						R.layout.list_user_item, null);

				ImageView userPhoto = (ImageView) listUserItemView
						.findViewById(R.id.userPhoto);

				TextView userName = (TextView) listUserItemView
						.findViewById(R.id.userName);

				TextView interest = (TextView) listUserItemView
						.findViewById(R.id.interest);

				TextView profession = (TextView) listUserItemView
						.findViewById(R.id.profession);

				TextView skill = (TextView) listUserItemView
						.findViewById(R.id.skill);

				TextView delBtn = (TextView) listUserItemView
						.findViewById(R.id.delBtn);

				// A record needs at least six fields. A shorter one throws
				// ArrayIndexOutOfBoundsException, and nothing here catches it, so the exception
				// leaves getViews.
				String[] resultItemArr = resultArr[i]
						.split(LesConst.VALUE_SP);

				String userId = resultItemArr[0];

				listUserItemView.setTag(userId);

				String userNameValue = LesDealer
						.decodeUTF8(resultItemArr[1]);

				String userPhotoValue = resultItemArr[2];

				String interestValue = LesDealer
						.decodeUTF8(resultItemArr[3]).trim();

				String professionValue = LesDealer
						.decodeUTF8(resultItemArr[4]).trim();

				String skillValue = LesDealer
						.decodeUTF8(resultItemArr[5]).trim();

				// Joins the raw id and the re-encoded name with LesConst.OBJECT_SP. For example,
				// id "42" and name "Ann" give "42" + OBJECT_SP + encodeUTF8("Ann"). The photo and
				// name views both carry this tag.
				String info = userId + LesConst.OBJECT_SP
						+ LesDealer.encodeUTF8(userNameValue);

				// 图片
				userPhotoValue = LesConst.WEBSITE_ROOT + userPhotoValue;
				loadZoomedImage(userPhoto, userPhotoValue, PHOTO_WIDTH,
						PHOTO_WIDTH);
				userPhoto.setTag(info);

				// 用户名
				userName.setText(userNameValue);
				userName.setTag(info);

				// An empty field leaves the layout's default text in place rather than clearing
				// it.
				if (!"".equals(interestValue)) {
					interest.setText(interestValue);
				}

				if (!"".equals(professionValue)) {
					profession.setText(professionValue);
				}

				if (!"".equals(skillValue)) {
					skill.setText(skillValue);
				}

				// 编辑状态
				if (editable) {
					// Only in edit mode do the row and the delete button get the listener. The
					// delete tag is the bare id, unlike the id-and-name tag on the photo and name.
					listUserItemView.setOnClickListener(activityListener);
					
					delBtn.setVisibility(View.VISIBLE);
					delBtn.setOnClickListener(activityListener);
					delBtn.setTag(userId);
				}

				listUserItemViews.add(listUserItemView);
			}
		}

		return listUserItemViews;
	}
}
