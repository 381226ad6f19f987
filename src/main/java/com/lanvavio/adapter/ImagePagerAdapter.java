package com.lanvavio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of photo ImageViews, each tagged with the photo's meta fields. The photo galleries keep
 * one but show their photos in a ViewFlipper, so it holds no pages.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private List<ImageView> images = new ArrayList<ImageView>();

	public ImageView getImage(int position) {
		return images.get(position);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
