/*
 * Works as a view factory that builds one clickable view per category string. The layout is chosen
 * by a flag in the entry's first field, and the name is shown from its third field. getViews
 * returns the views, or null for a null or empty array; getView returns null and is not used for
 * display.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;

public class AllCatsAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] catArr;

	public AllCatsAdapter(Context c, View.OnClickListener clickListener, String[] catArr) {
		this.context = c;
		this.clickListener = clickListener;
		this.catArr = catArr;
	}

	@Override
	public int getCount() {
		return catArr != null ? catArr.length : 0;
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
		ArrayList<View> views = null;
		if (catArr != null && catArr.length > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < catArr.length; i++) {
				View catV;
				// Fields are split by VALUE_SP. A value of LesConst.YES in field 0 selects
				// search_cat_item and any other value selects view_cat_item. Field 1 is not read
				// here, and fewer than three fields throws with no catch.
				String[] catInfoArr = catArr[i].split(LesConst.VALUE_SP);
				if(LesConst.YES == LesDealer.toIntValue(catInfoArr[0])){
					catV = View.inflate(context, R.layout.search_cat_item, null);
				} else {
					catV = View.inflate(context, R.layout.view_cat_item, null);
				}
				TextView catNameV = (TextView)catV.findViewById(R.id.catName);
				catNameV.setText(LesDealer.decodeUTF8(catInfoArr[2]));
				
				// The tag is the whole raw entry, so the click listener can read any of its fields
				// again.
				catV.setTag(catArr[i]);
				catV.setOnClickListener(clickListener);
				views.add(catV);
			}
			return views;
		}
		return views;
	}
}
