/*
 * Plays the video whose address comes in the "video" intent extra, in a full-screen VideoView with
 * standard media controls. Playback starts in onStart; onPause records the position and stops, and
 * onResume seeks back to it. The activity closes when the video completes, or on the back key or
 * back button.
 */
package com.lanvavio.tui;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.assistant.LesDealer;

public class AppVideoActivity extends ActivityBase implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	private VideoView mVideoView;

	private Uri mUri;

	/**
	 * -1 means no position is saved; onResume seeks only when a non-negative position was stored,
	 * then resets it to -1.
	 */
	private int mPositionWhenPaused = -1;
	
	private ImageView backBtnView;
	
	private MediaController mMediaController;
	private String video;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_video);

		// 获取视频地址
		Intent intent = getIntent();
		if(intent != null) {
			// A missing extra becomes an empty string, so Uri.parse below never receives null.
			video = LesDealer.toStringValue(intent.getStringExtra("video"), "");
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(clickListener);
		
		mVideoView = (VideoView) findViewById(R.id.videoItem);
		mVideoView.setBackgroundColor(Color.TRANSPARENT);
		
		mUri = Uri.parse(video);
		
		mMediaController = new MediaController(this);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
	}
	

	@Override
	public void onStart() {
		// The URI is set again on every start because onPause calls stopPlayback, which releases
		// the player.
		mVideoView.setVideoURI(mUri);
		mVideoView.start();
		super.onStart();
	}

	@Override
	public void onPause() {
		mPositionWhenPaused = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mPositionWhenPaused >= 0) {
			mVideoView.seekTo(mPositionWhenPaused);
			mPositionWhenPaused = -1;
		}
		super.onResume();
	}


	@Override
	public boolean onError(MediaPlayer player, int arg1, int arg2) {
		// Returning false leaves the error unhandled here, so VideoView's own error handling takes
		// over.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}


	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (R.id.backBtn == view.getId()) {
				back();
			}
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Playback is stopped before finishing, and the key event is still passed to the
        	// superclass.
        	mVideoView.stopPlayback();
        	finish();
        }
		return super.onKeyDown(keyCode, event);
	}
	
}
