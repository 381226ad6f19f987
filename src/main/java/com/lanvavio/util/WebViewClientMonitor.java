package com.lanvavio.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens links in the same view. When a page has loaded, a tap on any of its pictures calls
 * openImage of the "imagelistener" object (see JavascriptInterface) with the picture's URL.
 */
public class WebViewClientMonitor extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.loadUrl("javascript:(function(){var imgs=document.getElementsByTagName('img');"
				+ "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){window.imagelistener.openImage(this.src);};}})()");
	}
}
