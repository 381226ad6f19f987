/*
 * Produces photo thumbnails for the caller to place itself. getViews inflates one biz_photo_item
 * per record, loads its image scaled to PHOTO_WIDTH square, and tags it with the photo id and full
 * URL. getCount reports the record count, but views come only from getViews.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;

public class ProductPhotoItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] proPhotoArr;
	private boolean lastItemNoBorderBottom=false;
	
	private final int PHOTO_WIDTH = 200;

	public ProductPhotoItemAdapter(Context context,
			View.OnClickListener clickListener, String[] proPhotoArr,
			boolean lastItemNoBorderBottom) {
		super();
		this.context = context;
		this.clickListener = clickListener;
		this.proPhotoArr = proPhotoArr;
		this.lastItemNoBorderBottom = lastItemNoBorderBottom;
	}
	
	public int getCount() {
		return (proPhotoArr!=null)?proPhotoArr.length:0;
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {  
        return position;
    }	

	public View getView(int position, View convertView, ViewGroup parent) {
       return null;
    }	
	
	/**
	 * Returns null for a null or empty array and fresh views on each call. No record is caught
	 * individually, so a record without a second field throws out of the method.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		
		if(proPhotoArr!=null && proPhotoArr.length>0) {
			views = new ArrayList<View>();
			
			for(int i=0; i<proPhotoArr.length; i++) {
				// The layout's root view is cast directly to ImageView, so that layout must have
				// an ImageView at its root.
				ImageView proPhotoItem = (ImageView) 
				View.inflate(context, R.layout.biz_photo_item, null);				

				// A null listener leaves the thumbnails without a click handler.
				if(clickListener!=null)
					proPhotoItem.setOnClickListener(clickListener);
				
				// Clearing the background removes the bottom border from the last thumbnail only
				// when the flag is set.
				if(lastItemNoBorderBottom && i==proPhotoArr.length-1)
					proPhotoItem.setBackgroundDrawable(null);
				
				String proPhotoInfo = proPhotoArr[i];
				
				// Each record is an id and a site-relative link split on PAIR_VALUE_SP. The link
				// is made absolute with WEBSITE_ROOT before loading.
				String[] proPhotoInfoArr = proPhotoInfo.split(LesConst.PAIR_VALUE_SP);
				String proPhotoId = proPhotoInfoArr[0];
				String proPhotoLink = proPhotoInfoArr[1];
				
				proPhotoLink = new StringBuilder()
					.append(LesConst.WEBSITE_ROOT)
					.append(proPhotoLink)
					.toString();
				
				loadZoomedImage(proPhotoItem, proPhotoLink, PHOTO_WIDTH, PHOTO_WIDTH);
				
				// The tag is the id, a single space, then the absolute link. The id comes first
				// and the link has WEBSITE_ROOT prepended, so the first space separates the two.
				proPhotoItem.setTag(
						new StringBuilder()
						.append(proPhotoId)
						.append(" ")
						.append(proPhotoLink)
						.toString());
			
				views.add(proPhotoItem);
			}									
		}
		
		return views;
	}
	
}
