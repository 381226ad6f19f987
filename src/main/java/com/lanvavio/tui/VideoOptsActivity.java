/*
 * Lets the user pick where a promoted-product video comes from. Tapping the local wrapper opens
 * the recorder screen, tapping the network wrapper opens the screen for adding web videos, and the
 * back icon leaves. All three views share one click listener that branches on the view id.
 */
package com.lanvavio.tui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvavio.activity.base.ActivityBase;

/**
 * 推品视频选择页
 */
public class VideoOptsActivity extends ActivityBase {

	private ImageView backBtnView;
	private RelativeLayout localVideoWrapView;
	private RelativeLayout netVideoWrapView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.activity_video_opts);
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		localVideoWrapView = (RelativeLayout) findViewById(R.id.localVideoWrap);
		localVideoWrapView.setOnClickListener(activityListener);
		
		netVideoWrapView = (RelativeLayout) findViewById(R.id.netVideoWrap);
		netVideoWrapView.setOnClickListener(activityListener);
	}
	
    /**
     * Package-visible field built before onCreate, so it can be registered while the views are
     * looked up. Clicks on views with any other id do nothing.
     */
    View.OnClickListener activityListener = new View.OnClickListener () {

		public void onClick(View v) {
			
			if (R.id.backBtn == v.getId()) {
				
				back();
			}
			else if (R.id.localVideoWrap == v.getId()) {
				
				Intent intent = new Intent(VideoOptsActivity.this, VaRecorderActivity.class);
				startActivity(intent);
			}
			else if (R.id.netVideoWrap == v.getId()) {
				
				Intent intent = new Intent(VideoOptsActivity.this, AddTuiVideosActivity.class);
				startActivity(intent);
			}
		}
    };
}
