/*
 * Shows the page given in extra "g_url" in a WebView with JavaScript and the app cache enabled.
 * AppViewClient intercepts link navigation and opens each target URL in a new GameActivity instead
 * of the current view. The back key destroys the WebView and finishes the activity.
 */
package com.lanvavio.tui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.assistant.LesDealer;

public class GameActivity extends ActivityBase {
	private String gUrl;
	
	private ImageView backBtnView;
	private WebView wvItemView;
	/**
	 * Static, so the width is measured once and then shared by every instance in the process.
	 */
	private static int windowWidth = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_game);
		
		Intent intent = getIntent();
		
		if(intent != null) {
			gUrl = intent.getStringExtra("g_url");
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(clickListener); 
		
		wvItemView = (WebView) findViewById(R.id.wvItem);
		// Color 0 is fully transparent, so the layout shows through behind the page.
		wvItemView.setBackgroundColor(0);
		
    	//获取窗口宽度
    	if(windowWidth == 0) windowWidth = LesDealer.getWindowWidth(this);

    	WebSettings settings = wvItemView.getSettings();   
    	// JavaScript is enabled further down, but the page cannot read local files.
    	settings.setAllowFileAccess(false);
		
		//下面缓存用的
		//网页缓存   
		settings.setAppCacheEnabled(true); //允许缓存 
		// 设置缓存模式LOAD_DEFAULT    
		settings.setCacheMode(settings.LOAD_DEFAULT);   
		// 设置最大缓存   
		settings.setAppCacheMaxSize(1024*1024*8);//8m
		
    	settings.setJavaScriptEnabled(true);
    	
    	wvItemView.setWebViewClient(new AppViewClient());
    	// A missing extra leaves gUrl null.
    	wvItemView.loadUrl(gUrl);	
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()) {
				back();
			} 
		}
	};
	
	class AppViewClient extends WebViewClient {
	   	/**
	   	 * Returning true stops the WebView from loading the URL itself. Each link the WebView
	   	 * hands to this method adds a new GameActivity on top of the current one.
	   	 */
	   	public boolean shouldOverrideUrlLoading(WebView view, String url){
    		Bundle extras = new Bundle();
			extras.putString("g_url", url);
			
			Intent gameActivity = new Intent(GameActivity.this, GameActivity.class);
			gameActivity.putExtras(extras);
			startActivity(gameActivity);
	   		
			return true;
	   	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The WebView is destroyed and the activity finished, and the key is still passed to
			// the superclass.
			wvItemView.destroy();
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
