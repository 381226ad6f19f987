/*
 * Turns header and value pairs into info_item rows held in a list, which getView returns by
 * position. addViews() must run before any rows exist, and each call appends a full new set built
 * from the constructor's array.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

public class UserInfoSetAdapter extends ImageLoader {
	private Context context;
	/**
	 * Stays null until addViews handles at least one entry, and getCount reports zero until then.
	 */
	private List<View> items;
	private String[] userInfoArr;
	
	public UserInfoSetAdapter(Context c, String[] infoArr) {
		super();
		this.context = c;
		this.userInfoArr = infoArr;
	}

	@Override
	public int getCount() {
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
		// Returns the prebuilt row and ignores convertView.
		View item = this.items.get(pos);
		return item;
	}
	
	public void addViews() {
		// A null array throws NullPointerException here. Each entry needs index 0 (the header) and
		// index 1 (the value). An entry without a value throws out of the loop, keeping only the
		// rows added before it.
		for (String userInfoObj : this.userInfoArr) {
			String[] infoSet = userInfoObj.split(LesConst.VALUE_SP);
			
			LinearLayout infoItemV = (LinearLayout)View.inflate(this.context, R.layout.info_item, null);
			
			TextView infoHeaderV = (TextView) infoItemV.findViewById(R.id.infoHeader);
			infoHeaderV.setText(LesDealer.decodeUTF8(infoSet[0]));
			
			TextView infoV = (TextView) infoItemV.findViewById(R.id.info);
			infoV.setText(LesDealer.decodeUTF8(infoSet[1]));
			
			//init
			if (this.items == null) {
				this.items = new ArrayList<View>();
			}
			this.items.add(infoItemV);
		}
	}
}
