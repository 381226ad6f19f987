/*
 * Builds a drop-down menu of user actions anchored to the settings button box and routes each
 * picked row to an overridable hook, sending logged-out users to the login popup instead. A click
 * on the view with id settingsBtnBox, through subRootActivityListener, fills settingsOptItemList,
 * builds the list and popup window, and shows it. The item listener later uses the same
 * settingsWindow to dismiss it. Subclasses must set settingsBtnBoxView before that click, since
 * the popup is anchored to it, and set faned and friended to choose which labels appear.
 */
package com.lanvavio.activity.base;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.tui.R;

public class UserActivityBase extends ActivityBase {
	/**
	 * Kept as a field so the inner adapter and listeners can inflate layouts with the activity as
	 * context.
	 */
	private final Context context = this;
	private String[] settingsOptItemList;
	private ListView settingsOptItemsView;
	protected RelativeLayout settingsBtnBoxView;
	private PopupWindow settingsWindow;
	
	/**
	 * Read only when the menu is built for a logged-in user: faned picks label 1 over 0 and
	 * friended picks label 3 over 2 of user_settings_items.
	 */
	protected boolean faned = false;
	protected boolean friended = false;
	
	private final class SettingsOptItemsAdapter extends BaseAdapter{
		private final class ViewHolder {
        	TextView popupOptItem;
        }
		@Override
		public int getCount() {
			// settingsOptItemList is assigned in onClick before this adapter is attached, so it is
			// never read while null on that path.
			return settingsOptItemList.length;
		}

		@Override
		public Object getItem(int position) {
			return settingsOptItemList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and caches the TextView in a ViewHolder only for a new row; recycled rows
			// reuse the holder from their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_opt_item, null);
				viewHolder = new ViewHolder();
				viewHolder.popupOptItem = (TextView)convertView.findViewById(R.id.popupOptItem);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.popupOptItem.setText(settingsOptItemList[position]);
			return convertView;
		}
		
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each handled position dismisses the popup first and then checks login state at click
			// time. Positions above 3 do nothing. The logged-in list has three rows, so position 3
			// can only come from the logged-out list, where it leads to the login popup.
			if(position == 0) {
				settingsWindow.dismiss();
				if(AppConst.userState.isLoggedIn()) {
					action0();
				} else {
					popupLoginWindow(null);
				}
			} else if (position == 1) {
				settingsWindow.dismiss();
				if(AppConst.userState.isLoggedIn()) {
					action1();
				} else {
					popupLoginWindow(null);
				}
			} else if (position == 2) {
				settingsWindow.dismiss();
				if(AppConst.userState.isLoggedIn()) {
					action2();
				} else {
					popupLoginWindow(null);
				}
			}else if (position == 3) {
				settingsWindow.dismiss();
				if(AppConst.userState.isLoggedIn()) {
					action3();
				} else {
					popupLoginWindow(null);
				}
			}
		}
	};

	/**
	 * Empty hooks for menu rows 0 to 3; subclasses override the ones they use.
	 */
	protected void action0() { }
	
	protected void action1() { }
	
	protected void action2() { }
	
	protected void action3() { }
	
	protected View.OnClickListener subRootActivityListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Only the settings button box is handled; clicks from any other view are ignored.
			if(R.id.settingsBtnBox == v.getId()){
				String[] userSettings0 = getResources().getStringArray(R.array.user_settings_items0);
				String[] userSettings = getResources().getStringArray(R.array.user_settings_items);
				View settingsOptsView = LayoutInflater.from(context).inflate(R.layout.popup_opts, null);
				settingsOptItemsView = (ListView)settingsOptsView.findViewById(R.id.popupOptItems);
				settingsOptItemsView.setOnItemClickListener(itemClickListener);
				// Example for a logged-in user with faned true and friended false: the menu is
				// userSettings[1], userSettings[2], userSettings[4]. user_settings_items therefore
				// needs at least five entries.
				if(!AppConst.userState.isLoggedIn()) {
					settingsOptItemList = userSettings0;
				} else {
					String[] optItemList = new String[3]; 
					if(faned) {
						optItemList[0] = userSettings[1]; 
					} else {
						optItemList[0] = userSettings[0]; 
					}
					if(friended) {
						optItemList[1] = userSettings[3]; 
					} else {
						optItemList[1] = userSettings[2]; 
					}
					optItemList[2] = userSettings[4]; 
					settingsOptItemList = optItemList;
				}
				settingsOptItemsView.setAdapter(new SettingsOptItemsAdapter());
				// A new window is built on every click and replaces the stored reference; width is
				// a fixed 180 pixels and height wraps the list.
				settingsWindow = new PopupWindow(settingsOptsView, 180, ViewGroup.LayoutParams.WRAP_CONTENT);   
				// A non-null background, together with focusable and outside-touchable, lets a
				// touch outside or the back key dismiss the popup on older Android versions.
				settingsWindow.setBackgroundDrawable(new BitmapDrawable());
				settingsWindow.setFocusable(true);
				settingsWindow.setOutsideTouchable(true);
				// Shown below the anchor and shifted 100 pixels to the left of its left edge.
				settingsWindow.showAsDropDown(settingsBtnBoxView, -100, 0);
				settingsWindow.update();
			}
		}
	};
}
