package com.lanvavio.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Zoomable slide of a photo gallery. Until the picture is first zoomed, one-finger touches go to
 * the activity, whose gesture detector flips the slides; after that they move the picture.
 */
public class ZoomableSlideImageView extends ZoomableImageView {

	public ZoomableSlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() == 1 && getScaleType() != ScaleType.MATRIX) {
			((Activity) getContext()).onTouchEvent(event);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
