/*
 * Turns favorited-photo records into ready-made list rows. addViews parses each delimited record,
 * inflates a pic_fav_item row, fills it and appends it to items. getView hands back the stored row
 * for a position and ignores convertView. Rows accumulate across calls, so further batches can be
 * appended, and getCount stays 0 until the first non-empty batch arrives.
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

public class PhotoFavListAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private List<View> items;
	private String[] favArr;
	private String userInfo;
	
	public PhotoFavListAdapter(Context context, View.OnClickListener activityListener, 
			String[] favArr, String userInfo) {
		super();
		this.context = context;
		this.activityListener = activityListener;
		this.favArr = favArr; 
		this.userInfo = userInfo;
	}
	
	public int getCount() {
		return (items!=null)?items.size():0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {  
        return position;  
    }

    public View getView(int position, View convertView, ViewGroup parent) {  
    	View item = items.get(position);
        return item;  
    } 
    
	public List<View> getItems() {
		return items;
	}
	
	public void addViews() {
		addViews(favArr);
	}
	
	/**
	 * The parameter shadows the field, so a later batch can be passed in without replacing the
	 * records given to the constructor.
	 */
	public void addViews(String[] favArr) {
		if(favArr!=null && favArr.length>0) {
			if(items==null)
				items = new ArrayList<View>();
			
			// The owner record is split once per batch: field 1 is the encoded name and field 3 is
			// a site-relative photo path, and every row shows this same owner. A malformed owner
			// record throws here, outside the per-row try, so no row of the batch is added.
			final String[] userInfoArr = userInfo.split(LesConst.VALUE_SP);
			final String userName = LesDealer.decodeUTF8(userInfoArr[1]);
			final String userPhoto = LesConst.WEBSITE_ROOT+userInfoArr[3];
			
			for(int i=0; i<favArr.length; i++) {
				try{
					String favInfo = favArr[i];
					// Each record holds an encoded photo URL in field 0 and the time text in field
					// 1.
					String[] favInfoArr = favInfo.split(LesConst.VALUE_SP);
					final String favPhotoUrl = LesDealer.decodeUTF8(favInfoArr[0]);
					final String favTime = favInfoArr[1];
					
					View fanItemView = View.inflate(context, R.layout.pic_fav_item, null);
					// The photo URL is set as the tag on the row, the photo and the remove link,
					// so each of these views passes that URL to the shared listener.
					fanItemView.setTag(favPhotoUrl);
					
					ImageView userPhotoView = (ImageView)fanItemView.findViewById(R.id.userPhoto);
					TextView userNameView = (TextView)fanItemView.findViewById(R.id.userName);
					TextView addTimeView = (TextView)fanItemView.findViewById(R.id.addTime);
					ImageView favPhotoView = (ImageView)fanItemView.findViewById(R.id.favPhoto);
					TextView removeFavItemView = (TextView)fanItemView.findViewById(R.id.removeFavItem);
					
					loadImage(userPhotoView, userPhoto);
					userNameView.setText(userName);
					addTimeView.setText(favTime);
					loadImage(favPhotoView, favPhotoUrl);
					favPhotoView.setTag(favPhotoUrl);
					favPhotoView.setOnClickListener(activityListener);
					removeFavItemView.setTag(favPhotoUrl);
					removeFavItemView.setOnClickListener(activityListener);
						
					items.add(fanItemView);								
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}									
		}
	}
}
