/*
 * Builds msg_item views from delimited message records and keeps them in items. getView hands back
 * the prebuilt view for each position and ignores convertView. addViews may be called again to
 * append more rows, and getCount follows the built views, not the input records. Each record is
 * split on LesConst.VALUE_SP, and its type decides the layout: a system notice shows the app logo,
 * while a user message shows the poster's photo and name with reply or add-friend buttons. Every
 * clickable control reports to the caller's listener with a tag built from the record's fields.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.AppTagHandler;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.LesFiltersSorts;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表Adapter
 * 
 */
public class MsgListAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] msgArr;
	/**
	 * Null until the first addViews call with a non-empty array, so getItems may return null.
	 */
	private List<View> items;
	private final int PHOTO_WIDTH = 60;

	public MsgListAdapter(Context context, View.OnClickListener activityListener,
			String[] msgArr) {
		this.context = context;
		this.activityListener = activityListener;
		this.msgArr = msgArr;
	}

	@Override
	public int getCount() {
		// Counts only views that were built without error. A record that threw adds nothing.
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
		// getCount returns 0 while items is null, so a list asks for no position before addViews
		// has built something.
		View listResultItemView = items.get(position);
		return listResultItemView;
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		// Uses the array given at construction. Calling it twice appends the same rows twice.
		addViews(msgArr);
	}

	/**
	 * 新增item view到集合
	 * 
	 * @param msgArr
	 */
	public void addViews(String[] msgArr) {
		// Null or empty input leaves items unchanged, and possibly still null.
		if (msgArr != null && msgArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}

			View listResultItemView = null;
			for (int i = 0; i < msgArr.length; i++) {
				try {
					String[] resultItemArr = msgArr[i]
							.split(LesConst.VALUE_SP);

					String msgId = resultItemArr[0];

					// Defaults to the system-to-user type. Only records with more than four fields
					// carry their own type, taken from field 7. For example, a four-field record
					// (id, time, state, text) is shown as a system notice.
					String msgType = LesConst.SYS_TO_USER + "";

					if (resultItemArr.length > 4) {
						msgType = resultItemArr[7];
					}

					// Joins the id, the type and fields 1 and 2 with OBJECT_SP. In a system record
					// fields 1 and 2 are time and state; in a user record they are poster id and
					// encoded name. The skip, reply and add-friend buttons share this tag.
					String info = msgId + LesConst.OBJECT_SP + msgType
							+ LesConst.OBJECT_SP + resultItemArr[1]
							+ LesConst.OBJECT_SP + resultItemArr[2];

					listResultItemView = View.inflate(context,
							R.layout.msg_item, null);
					listResultItemView.setTag(resultItemArr[0]);

					ImageView posterPhoto = (ImageView) listResultItemView
							.findViewById(R.id.posterPhoto);

					TextView posterName = (TextView) listResultItemView
							.findViewById(R.id.posterName);

					TextView postTime = (TextView) listResultItemView
							.findViewById(R.id.postTime);

					TextView msgTypeView = (TextView) listResultItemView
							.findViewById(R.id.msgType);

					TextView msgText = (TextView) listResultItemView
							.findViewById(R.id.msgText);

					TextView answerMsg = (TextView) listResultItemView
							.findViewById(R.id.answerMsg);

					TextView addFriend = (TextView) listResultItemView
							.findViewById(R.id.addFriend);

					int msgState;

					if (LesDealer.toIntValue(msgType) == LesConst.SYS_TO_USER) {

						// The logo is found by name in the com.lanvavio.tui package. getIdentifier
						// returns 0 when there is no match, and the photo then keeps the layout
						// default.
						int iconId = context
								.getResources()
								.getIdentifier(LesConst.LOGO_IMG, "drawable",
										"com.lanvavio.tui");

						// Sets the logo only when a drawable was found. Otherwise the layout's
						// default image stays.
						if (iconId > 0) {
							Drawable bitmapDrawable = context.getResources()
									.getDrawable(iconId);
							posterPhoto.setImageDrawable(bitmapDrawable);
						}

						String posterNameValue = "消息中心";
						posterName.setText(posterNameValue);

						String postTimeValue = resultItemArr[1];
						postTime.setText(postTimeValue);

						// System record layout: field 1 is the time, field 2 the state and field 3
						// the UTF-8 encoded HTML text.
						msgState = LesDealer.toIntValue(resultItemArr[2]);
						msgTypeView.setText(LesFiltersSorts
								.getMsgStatusText(msgState));

						String msgTextValue = LesDealer
								.decodeUTF8(resultItemArr[3]);
						// Renders the text as HTML. AppTagHandler receives any tags that Html does
						// not handle itself.
						msgText.setText(Html.fromHtml(msgTextValue, null,
								new AppTagHandler(context)));

						// System notices offer no reply button.
						answerMsg.setVisibility(View.GONE);
					} else {

						{
							// User record layout: field 1 poster id, 2 encoded name, 3 photo path,
							// 4 time, 5 state, 6 encoded text, 7 type. The photo and name share a
							// tag of id, type and the still-encoded name.
							String posterId = resultItemArr[1];
							String posterPhotoValue = LesConst.WEBSITE_ROOT
									+ resultItemArr[3];

							loadZoomedImage(posterPhoto, posterPhotoValue,
									PHOTO_WIDTH, PHOTO_WIDTH);
							posterPhoto.setOnClickListener(activityListener);

							posterPhoto.setTag(posterId + LesConst.OBJECT_SP
									+ msgType + LesConst.OBJECT_SP
									+ resultItemArr[2]);
						}

						{
							String posterId = resultItemArr[1];

							String posterNameValue = LesDealer
									.decodeUTF8(resultItemArr[2]);

							posterName.setText(posterNameValue);

							posterName.setOnClickListener(activityListener);

							posterName.setTag(posterId + LesConst.OBJECT_SP
									+ msgType + LesConst.OBJECT_SP
									+ resultItemArr[2]);
						}

						// 新的好友添加请求
						msgState = LesDealer.toIntValue(resultItemArr[5]);

						// Three cases: an unread friend request shows add-friend and hides reply;
						// a read friend request hides both; any other user message keeps reply,
						// tagged with info.
						if (LesDealer.toIntValue(msgType) == LesConst.USER_TO_USER_FRIEND
								&& msgState == LesConst.UN_READ) {
							addFriend.setVisibility(View.VISIBLE);
							addFriend.setTag(info);
							addFriend.setOnClickListener(activityListener);

							answerMsg.setVisibility(View.GONE);
						} else if (LesDealer.toIntValue(msgType) == LesConst.USER_TO_USER_FRIEND) {
							answerMsg.setVisibility(View.GONE);
						} else {
							answerMsg.setTag(info);
							answerMsg.setOnClickListener(activityListener);
						}

						msgTypeView.setText(LesFiltersSorts
								.getMsgTypeText(LesDealer.toIntValue(msgType)));

						String msgTextValue = LesDealer
								.decodeUTF8(resultItemArr[6]);
						msgText.setText(Html.fromHtml(msgTextValue, null,
								new AppTagHandler(context)));

						String postTimeValue = resultItemArr[4];
						postTime.setText(postTimeValue);
					}

					TextView skipMsg = (TextView) listResultItemView
							.findViewById(R.id.skipMsg);

					// The skip button is always wired, but it is only made visible for unread
					// messages. Otherwise it keeps the layout's visibility.
					skipMsg.setTag(info);
					skipMsg.setOnClickListener(activityListener);

					if (msgState == LesConst.UN_READ) {
						skipMsg.setVisibility(View.VISIBLE);
					}

					items.add(listResultItemView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
