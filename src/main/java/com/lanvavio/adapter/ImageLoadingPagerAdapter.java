/*
 * Pages through a caller-supplied list of FrameLayout pages, using each page view itself as its
 * page key. setImages stores the caller's list reference, and prefixImages and appendImages then
 * change that same list. Those two methods and getCount use the list directly, so setImages must
 * be called first. For example, prefixing [a, b] onto [x] gives [a, b, x].
 */
package com.lanvavio.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * ImageLoading pager adapter
 */
public class ImageLoadingPagerAdapter extends PagerAdapter {

	private List<FrameLayout> images = null;

	public void setImages(List<FrameLayout> images) {
		this.images = images;
	}

	public void prefixImages(List<FrameLayout> images) {
		for (int i = 0; i < images.size(); i++) {
			FrameLayout image = images.get(i);
			// Inserting each page at its own index keeps the prefixed pages in their given order.
			this.images.add(i, image);
		}
	}

	public void appendImages(List<FrameLayout> images) {
		this.images.addAll(images);
	}

	public FrameLayout getImage(int position) {
		return (images != null && images.size() != 0) ? (images.get(position))
				: null;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (FrameLayout) object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout imageView = null;
		if (images != null && images.size() != 0) {
			imageView = images.get(position);
			// Adds the page only when it has no parent, because a view that is already attached
			// cannot be added again.
			if (imageView.getParent() == null) {
				((ViewPager) container).addView(imageView);
			}
		}
		// Null when no pages are set.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((FrameLayout) object);
	}

}
