/*
 * Works as a view factory that turns each response string into an inflated row showing photo,
 * name, words and a time tip. getViews builds every row at once and callers take the list; getView
 * returns null, so this adapter is not attached to a list view directly. Parsing is not guarded,
 * so one malformed entry makes the whole call throw.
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

public class ActRespListItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] respArr;
	/**
	 * Pixel size passed as both width and height when loading the responder photo.
	 */
	private final int PHOTO_WIDTH = 60;

	public ActRespListItemAdapter(Context c, View.OnClickListener clickListener, String[] respArr) {
		this.context = c;
		this.clickListener = clickListener;
		this.respArr = respArr;
	}

	@Override
	public int getCount() {
		return respArr != null ? respArr.length : 0;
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
	public View getView(int position, View view, ViewGroup parent) {
		return null;
	}

	public ArrayList<View> getViews() {
		// Stays null for a null or empty array; ActRespListAdapter only calls this with a
		// non-empty array, so it always gets a list.
		ArrayList<View> views = null;
		if (respArr != null && respArr.length > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < respArr.length; i++) {
				View viewContainer = View.inflate(context, R.layout.act_resp_item, null);
				ImageView actResperPhotoView = (ImageView) viewContainer.findViewById(R.id.actResperPhoto);
				actResperPhotoView.setOnClickListener(clickListener);
				TextView actResperNameView = (TextView) viewContainer.findViewById(R.id.actResperName);
				actResperNameView.setOnClickListener(clickListener);
				TextView actRespWordsView = (TextView) viewContainer.findViewById(R.id.actRespWords);
				TextView updateTimeView = (TextView) viewContainer.findViewById(R.id.updateTime);
				
				String resp = respArr[i];

				// Fields are split by PAIR_SP. The first three carry the prefixes uid:, un: and
				// up:, and the last two carry rw: and at:. The words and time are read from the
				// end, so extra fields in between do not shift them. replace strips every
				// occurrence of a prefix, not only a leading one. Fewer than three fields throws.
				String[] respInfo = resp.split(LesConst.PAIR_SP);
				String resperId = respInfo[0].replace("uid:", "");
				// The container, name and photo all carry the responder id.
				// ActRespListAdapter.delView matches on the container tag, and the click listener
				// can read the id from the name or photo.
				viewContainer.setTag(resperId);
				String resperName = LesDealer.decodeUTF8(respInfo[1].replace("un:", ""));
				String uPhoto = respInfo[2].replace("up:", "");
				String respWords = LesDealer.decodeUTF8(respInfo[respInfo.length - 2].replace("rw:", ""));
				String postTime = LesDealer.decodeUTF8(respInfo[respInfo.length - 1].replace("at:", ""));

				actResperNameView.setText(resperName);
				actResperNameView.setTag(resperId);
				actResperPhotoView.setVisibility(View.VISIBLE);
				actResperPhotoView.setTag(resperId);
				// The stored photo value is a path relative to WEBSITE_ROOT.
				uPhoto = LesConst.WEBSITE_ROOT + uPhoto;
				loadZoomedImage(actResperPhotoView, uPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
				actRespWordsView.setText(respWords);
				updateTimeView.setText(LesDealer.getTimeTip(postTime));

				views.add(viewContainer);
			}
			return views;
		}
		return views;
	}
}
