/*
 * Plays a video by loading the URL from the "video" extra into a WebView, and shows the
 * "video_title" extra as the page title. A WebView keeps HTML5 media playing on its own, so the
 * lifecycle methods manage it. onPause blanks the page and sets a flag, and onResume reloads the
 * URL when that flag is set. Both the back key and the back icon blank the page before finishing,
 * and onDestroy destroys the view.
 */
package com.lanvavio.tui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;

/**
 * 视屏播放页
 */
public class WebVideoActivity extends ActivityBase {

	private WebView webviewPlayerView;
	private ImageView backBtnView;
	private TextView pageTitleView;

	private String videoTitle;
	private String video;
	private boolean videoCleared = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.activity_web_video);
		
		Intent intent = this.getIntent();
		if (intent != null) {
			
			video = LesDealer.toStringValue(intent.getStringExtra("video"),"");
			videoTitle = LesDealer.toStringValue(intent.getStringExtra("video_title"),"");
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(clickListener);
		
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		pageTitleView.setText(videoTitle);

		initViews();
		
		int windowWidth = LesDealer.getWindowWidth(this);
		// initViews must have looked up the WebView first; otherwise initWebView and the calls
		// below would get null.
		initWebView(webviewPlayerView, null, windowWidth);
		 
		// 开启硬件加速
		if (getPhoneAndroidSDK() >= 14) {
			getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		 
		webviewPlayerView.setWebViewClient(new AppViewClient());
		webviewPlayerView.loadUrl(video);
	} 

	private void initViews() {
		
		webviewPlayerView = (WebView) findViewById(R.id.webviewPlayer);
	}
	
	/**
	 * Returning true after loading the URL into the same view keeps every link navigation inside
	 * this screen instead of handing it to another app.
	 */
	class AppViewClient extends WebViewClient {
			
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
	        view.loadUrl(url);        
	        return true;
	    }      
	} 

	@Override
	public void onDestroy() {

		webviewPlayerView.destroy();
		super.onDestroy();
	}

	protected void onPause() {

	    webviewPlayerView.pauseTimers();
	    // Replacing the page with empty HTML stops any playing video while the screen is hidden.
	    // videoCleared tells onResume that it must reload.
	    webviewPlayerView.loadData("", LesConst.TEXT_HTML, LesConst.UTF_8);
	    videoCleared = true;
	    super.onPause();
	}

	@Override
	public void onResume() {

	    webviewPlayerView.resumeTimers();
	    // Reloads only after a pause cleared the page, so the first resume after onCreate does not
	    // load the URL a second time.
	    if (videoCleared) {
	        videoCleared = false;
	        webviewPlayerView.loadUrl(video);
	    }
	    super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

	        webviewPlayerView.loadData("", "text/html; charset=UTF-8", null); // so html5 video stop playing
	        finish();
	        return true;
	    } 

	    return super.onKeyDown(keyCode, event);
	}

	View.OnClickListener clickListener = new View.OnClickListener () {

		public void onClick(View v) {
			
			if (R.id.backBtn == v.getId()) {
				
			    webviewPlayerView.loadData("", "text/html; charset=UTF-8", null); // so html5 video stop playing
		        finish();
			    
				back();
			}
		}
    };
}
