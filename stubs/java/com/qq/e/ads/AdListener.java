// Stand-in for the GDT ad SDK's banner listener.
package com.qq.e.ads;

public interface AdListener {

	void onAdReceiv();

	void onNoAd();

	void onBannerClosed();

	void onAdExposure();

	void onAdClicked();
}
