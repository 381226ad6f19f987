package com.lanvavio.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images by URL and keeps them (softly) for the next request of the same URL.
 */
public class AsyncImageLoader {

	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(
			new HashMap<String, SoftReference<Drawable>>());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * On the main thread: returns the cached drawable, or null while it loads on a new thread; the
	 * callback then gets it on the main thread. On any other thread the image is loaded (or taken
	 * from the cache) right away, given to the callback there and returned. A failed load calls
	 * nothing back.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		Drawable cached = ref == null ? null : ref.get();
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Drawable drawable = cached != null ? cached : load(imageUrl);
			if (drawable != null) {
				imageCallback.imageLoaded(drawable);
			}
			return drawable;
		}
		if (cached != null) {
			return cached;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = load(imageUrl);
				if (drawable != null) {
					handler.post(new Runnable() {
						public void run() {
							imageCallback.imageLoaded(drawable);
						}
					});
				}
			}
		}.start();
		return null;
	}

	private Drawable load(String imageUrl) {
		try {
			Drawable drawable = ImageUtil.loadImageFromUrl(imageUrl);
			imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
