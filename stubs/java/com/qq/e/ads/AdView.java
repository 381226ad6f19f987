// Stand-in for the GDT ad SDK's banner view: shows nothing and tells its listener, at once, that there is no ad.
package com.qq.e.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String appId, String posId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void fetchAd(AdRequest adRequest) {
		adListener.onNoAd();
	}
}
