/*
 * ImageView that turns touches into a transformation matrix. One finger pans the picture; a second
 * finger scales it around the midpoint between the two fingers. onTouchEvent keeps the gesture
 * state in mode, along with the last finger position and the last finger distance. On the first
 * move it copies the matrix that the layout's scale type produced and switches to MATRIX, so the
 * picture does not jump. ZoomableSlideImageView checks that switch to tell whether the picture has
 * been moved yet.
 */
package com.lanvavio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers and moves the picture with one. The first move switches
 * it to a matrix that starts from the layout's scaling.
 */
public class ZoomableImageView extends ImageView {
	/**
	 * NONE between gestures, DRAG while one finger is down, ZOOM once a second finger lands.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	/**
	 * Kept so that getImageBitmap can return the Bitmap, since ImageView holds only a Drawable.
	 */
	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private int mode = NONE;
	/**
	 * lastX and lastY are used by DRAG, lastDist by ZOOM.
	 */
	private float lastX, lastY, lastDist;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
	}

	public Bitmap getImageBitmap() {
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// This distance when the second finger lands is the base for the first scale step.
			lastDist = distance(event);
			mode = ZOOM;
			break;
		case MotionEvent.ACTION_MOVE:
			// The copy must come before the switch. Otherwise the picture would lose the layout's
			// fit and position.
			if (getScaleType() != ScaleType.MATRIX) {
				matrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
			}
			if (mode == DRAG) {
				// A drag from (100,100) to (110,95) shifts the picture 10 right and 5 up.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float dist = distance(event);
				// Skips scaling when both fingers started on one point, which would divide by
				// zero.
				if (lastDist > 0) {
					// Fingers moving from 100 px apart to 150 px apart scale the picture by 1.5.
					matrix.postScale(dist / lastDist, dist / lastDist,
							(event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				lastDist = dist;
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		// After either finger lifts, mode becomes NONE, so a remaining finger does not pan until a
		// new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		// Every event is consumed so that later moves keep arriving here.
		return true;
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
