/*
 * Gives adapters a shared way to fill an ImageView from a URL, using one AsyncImageLoader per
 * adapter instance. Its own adapter methods return empty defaults for subclasses to replace. Each
 * load method shows whatever loadDrawable returns at once if it is non-null. Otherwise the image
 * appears when the callback fires.
 */
package com.lanvavio.base.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvavio.util.AsyncImageLoader;
import com.lanvavio.util.ImageUtil;

public class ImageLoader extends BaseAdapter {
    
    /**
     * Each adapter instance gets its own loader, so two adapters do not share this object.
     */
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
    
    public void loadImage(final ImageView imageView, String imageUrl) {
        Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
    
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                // The loaded drawable is turned into a bitmap and passed through corner rounding
                // with radius 0 before it is displayed.
                Bitmap bitmap = ImageUtil.getRoundedCornerBitmap(ImageUtil.drawableToBitmap(imageDrawable), 0);
                imageView.setImageBitmap(bitmap);
            }
        });
        // A drawable that is returned directly is set as it is, without the bitmap steps the
        // callback applies.
        if (cacheImage != null) {
            imageView.setImageDrawable(cacheImage);
        }
    }
    
    public void loadZoomedImage(final ImageView imageView, String imageUrl, final int w, final int h) {
        Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
    
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                Bitmap bitmap = ImageUtil.drawableToBitmap(imageDrawable);
                // Scaling to w and h runs before the rounding step.
                bitmap = ImageUtil.zoomBitmap(bitmap, w, h);
                bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 0);
                imageView.setImageBitmap(bitmap);
            }
        });
        if (cacheImage != null) {
            imageView.setImageDrawable(cacheImage);
        }
    }

    @Override
    public int getCount() {
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

}
