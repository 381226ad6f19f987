/*
 * Lets the user add web video links, up to TuiEditState.MAX_VIDEO_COUNT, to the post being edited
 * and preview them. All edits go to the shared TuiEditState. After each change, listVideos()
 * redraws three fixed WebView slots from getTotalWebVideos(), and the count label is refreshed.
 * One click listener serves every button, including those in the delete-confirm dialog. videoToDel
 * carries the chosen URL from the remove tap to the confirm tap. The WebViews are blanked on pause
 * and on back, reloaded on resume and destroyed with the activity.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.state.TuiEditState;

import java.util.List;

public class AddTuiVideosActivity extends ActivityBase {
    /**
     * Kept so the dialog code can inflate and build with the activity as its Context.
     */
    private final Context context = this;
    private ImageView backBtnView;
    private TextView finishBtnView;
    private LinearLayout addBtnBoxView;
    private TextView countTipView;
    
    /**
     * Outer box for the three preview slots; it stays hidden whenever there are no videos.
     */
    private LinearLayout insertListBoxView; 
    private EditText linkInpView;
    
    /**
     * Each slot pairs a wrapper, a tappable icon box, a WebView and a remove label. The icon box
     * and the remove label carry the slot's URL as their tag.
     */
    private LinearLayout insert1WrapperView;
    private FrameLayout videoIconBox1View;
    private WebView insert1VideoView;
    
    private LinearLayout insert2WrapperView;
    private FrameLayout videoIconBox2View;
    private WebView insert2VideoView;
    
    private LinearLayout insert3WrapperView;
    private FrameLayout videoIconBox3View;
    private WebView insert3VideoView;
    private TextView removeVideo1View;
    private TextView removeVideo2View;
    private TextView removeVideo3View;
    
    private CommonDialog delComfirmDialogView;
    
    /**
     * Refers to the object in AppConst.tuiEditState when the activity is built. Every add or
     * remove made here changes that shared object.
     */
    private TuiEditState tuiEditState = AppConst.tuiEditState;
    /**
     * URL picked by a remove label, held until the dialog's confirm or cancel; cancel resets it to
     * null.
     */
    private String videoToDel = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_tui_videos);
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		finishBtnView = (TextView) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		
		linkInpView = (EditText) findViewById(R.id.linkInp);
		addBtnBoxView = (LinearLayout) findViewById(R.id.addBtnBox);
		addBtnBoxView.setOnClickListener(activityListener);
		countTipView = (TextView) findViewById(R.id.countTip);
		// Label reads as current total slash limit and is built from the shared state before any
		// slot is drawn.
		countTipView.setText(tuiEditState.getWebVideoCount() + "/" + TuiEditState.MAX_VIDEO_COUNT);
		
		
        //插入式视频区域
		insertListBoxView = (LinearLayout) findViewById(R.id.insertListBox);
        insert1WrapperView = (LinearLayout) findViewById(R.id.insert1Wrapper);
        videoIconBox1View = (FrameLayout) findViewById(R.id.videoIconBox1);
        videoIconBox1View.setOnClickListener(activityListener);
        insert1VideoView = (WebView) findViewById(R.id.insert1Video);
        insert1VideoView.setOnClickListener(activityListener);
        insert2WrapperView = (LinearLayout) findViewById(R.id.insert2Wrapper);
        videoIconBox2View = (FrameLayout) findViewById(R.id.videoIconBox2);
        videoIconBox2View.setOnClickListener(activityListener);
        insert2VideoView = (WebView) findViewById(R.id.insert2Video);
        insert2VideoView.setOnClickListener(activityListener);
        insert3WrapperView = (LinearLayout) findViewById(R.id.insert3Wrapper);
        videoIconBox3View = (FrameLayout) findViewById(R.id.videoIconBox3);
        videoIconBox3View.setOnClickListener(activityListener);
        insert3VideoView = (WebView) findViewById(R.id.insert3Video);
        insert3VideoView.setOnClickListener(activityListener);
        removeVideo1View = (TextView) findViewById(R.id.removeVideo1);
        removeVideo1View.setOnClickListener(activityListener);
        removeVideo2View = (TextView) findViewById(R.id.removeVideo2);
        removeVideo2View.setOnClickListener(activityListener);
        removeVideo3View = (TextView) findViewById(R.id.removeVideo3);
        removeVideo3View.setOnClickListener(activityListener);
        
        // Draws slots for videos already in the shared state, for example ones added on an earlier
        // visit.
        listVideos();

	}
	
	private void listVideos() {
		// Every slot and remove label is hidden first, so a slot whose video was removed does not
		// stay on screen.
		insertListBoxView.setVisibility(View.GONE);
        insert1WrapperView.setVisibility(View.GONE);
        insert2WrapperView.setVisibility(View.GONE);
        insert3WrapperView.setVisibility(View.GONE);
        
        removeVideo1View.setVisibility(View.GONE);
        removeVideo2View.setVisibility(View.GONE);
        removeVideo3View.setVisibility(View.GONE);
        
		List<String> allVideos = tuiEditState.getTotalWebVideos();
		// A null or empty list leaves the whole box hidden.
		if (null != allVideos && allVideos.size() > 0) {
			insertListBoxView.setVisibility(View.VISIBLE);

	        // Hardware acceleration is turned on for the window before the WebViews load, and only
	        // when getPhoneAndroidSDK() reports 14 or higher.
	        if (getPhoneAndroidSDK() >= 14) {
	        	getWindow().setFlags(
	                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
	                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	        }
	        
			// Index i goes to slot (i % MAX_VIDEO_COUNT) + 1 when the remainder is 0, 1 or 2; any
			// other remainder draws nothing. The first URL always fills slot 1 because 0 % n is 0.
			// A later URL with the same remainder overwrites that slot's WebView and tags.
			for (int i=0; i<allVideos.size(); i++) {
				String videoUrl = allVideos.get(i);
				if (i%TuiEditState.MAX_VIDEO_COUNT == 0) {
					insert1WrapperView.setVisibility(View.VISIBLE);
					initInsertedVideoBox(insert1VideoView, videoUrl);
					videoIconBox1View.setTag(videoUrl);
					removeVideo1View.setTag(videoUrl);
					removeVideo1View.setVisibility(View.VISIBLE);
				} else if (i%TuiEditState.MAX_VIDEO_COUNT == 1) {
					insert2WrapperView.setVisibility(View.VISIBLE);
					initInsertedVideoBox(insert2VideoView, videoUrl);
					videoIconBox2View.setTag(videoUrl);
					removeVideo2View.setTag(videoUrl);
					removeVideo2View.setVisibility(View.VISIBLE);
				} else if (i%TuiEditState.MAX_VIDEO_COUNT == 2) {
					insert3WrapperView.setVisibility(View.VISIBLE);
					initInsertedVideoBox(insert3VideoView, videoUrl);
					videoIconBox3View.setTag(videoUrl);
					removeVideo3View.setTag(videoUrl);
					removeVideo3View.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// One listener handles the page buttons, slot taps and dialog buttons, told apart by
        	// view id.
        	int fid = v.getId();
        	
            if (R.id.backBtn == fid) {
                back();
                
            } else if (R.id.finishBtn == fid) {
            	// Finish repeats the add-button logic with the current link. It then opens
            	// AddTuiActivity and closes this screen whether or not validation or the add
            	// succeeded.
            	if (validateTuiVideo()) {
            		String link = linkInpView.getText().toString();
            		// This limit is checked on the total across both lists, while validateTuiVideo
            		// checks the tail list alone.
            		if (tuiEditState.getWebVideoCount() < TuiEditState.MAX_VIDEO_COUNT) {
            			boolean result = false;
            			// When the post's detail text is blank, the link goes to the head list;
            			// otherwise it goes to the tail list. The count label and slots refresh
            			// only when the add returns true.
            			if (tuiEditState.getDetail().trim().equals("")) {
            				result = tuiEditState.addHeadWebVideo(link);
            			} else {
            				result = tuiEditState.addTailWebVideo(link);
            			}
            			if (result) {
            				countTipView.setText(tuiEditState.getWebVideoCount() + "/" + TuiEditState.MAX_VIDEO_COUNT);
            				listVideos();
            			}
        				
            		} else {
            			Toast.makeText(AddTuiVideosActivity.this, getResources().getString(R.string.video_max), Toast.LENGTH_SHORT).show();
            		}
            	}
            	
            	Intent intent = new Intent(AddTuiVideosActivity.this, AddTuiActivity.class);
        		startActivity(intent);
        		finish();
        		
            } else if (R.id.addBtnBox == fid) {
            	if (validateTuiVideo()) {
            		String link = linkInpView.getText().toString();
            		if (tuiEditState.getWebVideoCount() < TuiEditState.MAX_VIDEO_COUNT) {
            			boolean result = false;
            			if (tuiEditState.getDetail().trim().equals("")) {
            				result = tuiEditState.addHeadWebVideo(link);
            			} else {
            				result = tuiEditState.addTailWebVideo(link);
            			}
            			if (result) {
            				countTipView.setText(tuiEditState.getWebVideoCount() + "/" + TuiEditState.MAX_VIDEO_COUNT);
            				listVideos();
            			}
        				
            		} else {
            			Toast.makeText(AddTuiVideosActivity.this, getResources().getString(R.string.video_max), Toast.LENGTH_SHORT).show();
            		}
            	}
            	
            } else if (R.id.videoIconBox1 == fid || R.id.videoIconBox2 == fid || R.id.videoIconBox3 == fid) {
                // The tag is the URL set by listVideos; it is handed to WebVideoActivity under the
                // key "video".
                String video = v.getTag().toString();
                Bundle bundle = new Bundle();
                bundle.putString("video", video);
                Intent intent = new Intent(AddTuiVideosActivity.this, WebVideoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                
            } else if (R.id.removeVideo1 == fid || R.id.removeVideo2 == fid || R.id.removeVideo3 == fid) {
                // The URL is only stored here; removal waits for the dialog's confirm button.
                videoToDel = v.getTag().toString();
                popupComfirmDialog();
                
            } else if (R.id.delCancel == fid) {
                videoToDel = null;
                delComfirmDialogView.cancel();
                
            } else if (R.id.delConfirm == fid) {
            	// The dialog closes first. Then the stored URL is removed, the slots are redrawn
            	// and the count label is updated.
            	delComfirmDialogView.cancel();
    			tuiEditState.removeWebVideo(videoToDel);
    			listVideos();
    			countTipView.setText(tuiEditState.getWebVideoCount() + "/" + TuiEditState.MAX_VIDEO_COUNT);
            }
        }
    };

    /**
     * 验证视频链接
     * @return
     */
    private boolean validateTuiVideo() {
    	boolean result = false;
    	
		// Here the limit is measured on the tail list alone; at or past it, a toast is shown and
		// false is returned.
		if (tuiEditState.getTailWebVideos().size() >= TuiEditState.MAX_VIDEO_COUNT) {
			Toast.makeText(AddTuiVideosActivity.this, "最多只能添加" + TuiEditState.MAX_VIDEO_COUNT + "个", Toast.LENGTH_SHORT).show();
		} else {
			// Only the trimmed link is checked. An empty one just moves focus to the field with no
			// message, and one over 1000 characters shows a toast. Callers read the untrimmed text
			// again for the add.
			String linkStr = linkInpView.getText().toString().trim();
			if (linkStr.equals("")) {
        		linkInpView.requestFocus();
        		
        	} else if (linkStr.length() > 1000) {
        		Toast.makeText(AddTuiVideosActivity.this, "视频地址不能多于1000个字符", Toast.LENGTH_SHORT).show();
        		linkInpView.requestFocus();
        		
            } else {
            	result = true;
            }
		}
    	
    	return result;
    }


    /**
     * 初始化 Web-View 并加载视频地址
     * 
     * @param insertBoxView
     * @param itemVideo
     */
    private void initInsertedVideoBox(WebView insertBoxView, String itemVideo) {
    	// The screen width from LesDealer is passed to initWebView together with a
    	// MyWebChromeClient, which clears the slot's icon box once loading ends.
    	int realPx = LesDealer.getWindowWidth(AddTuiVideosActivity.this);

        initWebView(insertBoxView, new MyWebChromeClient(), realPx);
        insertBoxView.loadUrl(itemVideo);
        WebSettings webSettings = insertBoxView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }
	
    private void popupComfirmDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View delComfirmView = inflater.inflate(R.layout.confirm_del, null);
		// The dialog is created only on the first call and reused afterwards. Its two buttons are
		// looked up and bound to activityListener each time it is shown.
		if(delComfirmDialogView == null){
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);
		delComfirmDialogView.show();
	}

    
    /**
     * 页面加载完成后移除视频小图标框，并更新进度
     */
    public class MyWebChromeClient extends WebChromeClient {

        public void onProgressChanged(WebView view, int progress)
        {
            
        	// At 100 the page has loaded. The WebView's parent is taken as a FrameLayout whose
        	// second child is the icon box, and emptying that box removes the placeholder over the
        	// video.
        	if (progress == 100) {
        		// 移除小图标框
        		FrameLayout pWrapperView = (FrameLayout) view.getParent();
        		FrameLayout videoIconBoxView = (FrameLayout) pWrapperView.getChildAt(1);
        		if (videoIconBoxView != null) {
        			videoIconBoxView.removeAllViews();
        		}
        	}
            
        	// WebView progress runs from 0 to 100, while Activity.setProgress expects 0 to 10000,
        	// so the value is scaled; for example, 45 becomes 4500.
        	AddTuiVideosActivity.this.setProgress(progress * 100);
           
            super.onProgressChanged(view, progress);
        }
    }
    
    @Override
    protected void onPause() {
    	// pauseTimers acts on every WebView in the process, not just this one. Loading empty HTML
    	// stops playback, and onResume loads the videos again.
    	insert1VideoView.pauseTimers();
    	insert1VideoView.loadData("", LesConst.TEXT_HTML, LesConst.UTF_8);
    	
    	insert2VideoView.pauseTimers();
    	insert2VideoView.loadData("", LesConst.TEXT_HTML, LesConst.UTF_8);
    	
    	insert3VideoView.pauseTimers();
    	insert3VideoView.loadData("", LesConst.TEXT_HTML, LesConst.UTF_8);
    	
        // All three slots are blanked on every pause, whether or not they were showing a video.
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
    	insert1VideoView.destroy();
    	insert2VideoView.destroy();
    	insert3VideoView.destroy();
    	
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
    	// Timers stopped in onPause are resumed. listVideos then reloads every URL, since onPause
    	// replaced each page with empty HTML.
    	insert1VideoView.resumeTimers();
    	insert2VideoView.resumeTimers();
    	insert3VideoView.resumeTimers();
    	listVideos();
    	
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On back key down, the three slots are blanked to stop playback and the activity
        // finishes. Returning true keeps the default back handling from also running.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
        	insert1VideoView.loadData("", "text/html; charset=UTF-8", null);
        	insert2VideoView.loadData("", "text/html; charset=UTF-8", null);
        	insert3VideoView.loadData("", "text/html; charset=UTF-8", null);
        	finish();
        	
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
