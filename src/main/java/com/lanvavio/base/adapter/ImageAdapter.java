/*
 * Adapts an array of photo entries into 120 by 120 image views for a Gallery. Each entry is an id
 * and a photo path joined by LesConst.PAIR_VALUE_SP. getView splits the entry, passes the built
 * URL to the inherited loadImage and marks one view as selected. It also records the selected
 * photo's id and URL in the caller's photoPicked list.
 */
package com.lanvavio.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lanvavio.app.constant.LesConst;

import java.util.List;

public class ImageAdapter extends ImageLoader {
    
    private Context context;
    
    private String[] photoInfoArr = null;
    
    /**
     * Each getView call overwrites this with the split of the current entry: index 0 is compared
     * with photoId, and index 1 is appended to the photo base URL.
     */
    private String[] photoInfo = null;
    
    private long photoId;
    
    private List<String> photoPicked = null;

    public ImageAdapter() {
    }
    
    /**
     * photoPicked is held by reference, so the ids and URLs that getView appends show up in the
     * caller's list.
     */
    public ImageAdapter(Context context, String[] photoInfo, long photoId, List<String> photoPicked) {
        this.context = context;
        this.photoInfoArr = photoInfo;
        this.photoId = photoId;
        this.photoPicked = photoPicked;
    }

    @Override
    public int getCount() {
        return photoInfoArr.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is built for every position, and convertView is not reused.
        ImageView iv = new ImageView(context);
        photoInfo = photoInfoArr[position].split(LesConst.PAIR_VALUE_SP);
        try {
            loadImage(iv, LesConst.WEBSITE_ROOT + LesConst.BIZ_PHOTO_NORMAL_BASE + photoInfo[1]);
        } catch (Exception e) {
            // If an entry has no separator, photoInfo[1] fails inside this try, and the catch only
            // prints the stack trace.
            e.printStackTrace();
        }
        // The view's tag holds the whole unsplit entry, with id and path together.
        iv.setTag(photoInfoArr[position]);
        iv.setLayoutParams(new Gallery.LayoutParams(120, 120));
        iv.setPadding(15, 15, 15, 15);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With photoId 0 the first item is selected. Otherwise the item whose id matches is
        // selected, and its id and then its full URL are appended to photoPicked if that id is
        // not already in it.
        if (position == 0 && photoId == 0L) {
            iv.setSelected(true);
        } else {
            if (photoInfo[0].equals(photoId + "")) {
                iv.setSelected(true);
                if (!photoPicked.contains(photoId + "")) {
                    photoPicked.add(photoId + "");
                    photoPicked.add(LesConst.WEBSITE_ROOT + LesConst.BIZ_PHOTO_NORMAL_BASE + photoInfo[1]);
                }
            }
        }
        return iv;
    }
    
}
