/*
 * Lets the user compose a post (type, title, tags, body text, photos, web videos and recorded
 * videos) and submit it. The form is backed by the shared TuiEditState taken from AppConst:
 * onCreate fills the widgets from it, and saveTuiEditState copies the widgets back before each
 * move to another screen or a submission, so edits survive the round trip. One click listener
 * routes every tap, opening picker dialogs, other editing activities or the camera, and the
 * camera's reply returns through onActivityResult. Submission validates on the UI thread, sends
 * the request on a worker thread and hands the reply to tuiHandler, which records the new id and
 * opens the business, circle or list screen.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.state.TuiEditState;
import com.lanvavio.tui.bizowner.BizActivity;
import com.lanvavio.tui.webservice.endpoint.tui.SubmitTuiWS;
import com.lanvavio.util.ImageUtil;
import com.lanvavio.util.PictureUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Activity for creating a post; apart from its widgets it keeps no draft of its own and reads and
 * writes the shared tuiEditState instead.
 */
public class AddTuiActivity extends ActivityBase {

    /**
     * Request code that onActivityResult matches to recognize the camera's reply.
     */
    private static final int TAKE_PHOTO_REQUEST = 1;
    /**
     * Target size in pixels passed to ImageUtil.zoomBitmap for each photo thumbnail in listPhotos;
     * PHOTO_HEIGHT is the matching height.
     */
    private static final int PHOTO_WIDTH = 100;
    private static final int PHOTO_HEIGHT = 100;
    /**
     * Static, so the window width is measured once per process and reused by later instances; 0
     * means it has not been measured yet.
     */
    private static int windowWidth = 0;

    /**
     * The activity itself, kept as the Context for inflaters and dialogs built inside the
     * anonymous listener, where this would refer to the listener.
     */
    private final Context context = this;

    private ImageView backBtnView, reloadBtnView, typePickerView, tagPickerView, picPickerView;
    private EditText titleInpView, typeInpView, tagInpView, tuiInpView;
    private LinearLayout titleBoxWrapperView, photosInsertedBoxView, videosInsertedBoxView;
    private FrameLayout videoIconBox1View, videoIconBox2View, videoIconBox3View;
    private RelativeLayout visibleBoxView, pricesBoxView, actBoxView;
    private LinearLayout insert1WrapperView, insert2WrapperView, insert3WrapperView;
    private WebView insert1VideoView, insert2VideoView, insert3VideoView;
    private RelativeLayout playVideoBox1View, playVideoBox2View, playVideoBox3View;
    private TextView visibleChkView, actOptView,  pricesValueView;
    private Button submitView;
    /**
     * Dialogs are created lazily on first use and then reused; a null field means that dialog has
     * not been built yet, which the onClick branches check before hiding one.
     */
    private CommonDialog delComfirmDialogView, typePickerDialogView, tagPickerDialogView;
    private CommonDialog insertsDialogView;

    /**
     * Target circle, circle name and business; taken from the launching intent, but values already
     * present in tuiEditState take precedence.
     */
    private String circleId = null;
    private String circleName = null;
    private String bizId = null;

    /**
     * The same instance as the static AppConst.tuiEditState, so changes made here are seen by any
     * other code that reads that field.
     */
    private TuiEditState tuiEditState = AppConst.tuiEditState;
    /**
     * Path reserved for the next camera photo; set by createImageFile and consumed in
     * onActivityResult.
     */
    private String currentPhotoPath;
    /**
     * Last camera bitmap and its JPEG bytes, used only while the photo file is being written.
     */
    private Bitmap myBitmap;
    private byte[] mContent;
    /**
     * Receives the submit result from the worker thread in submitTui; created at the end of
     * onCreate.
     */
    private Handler tuiHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tui);
        Intent intent = getIntent();
        // Intent extras are read first and then overridden by any non-null value already in the
        // draft, so returning to the editor keeps the circle and business chosen earlier rather
        // than the new intent's.
        if (intent != null) {
            circleId = LesDealer.toStringValue(intent.getStringExtra("circle_id"), null);
            if(tuiEditState.getCircleId() != null) {
            	circleId = tuiEditState.getCircleId();
            }
            circleName = LesDealer.toStringValue(intent.getStringExtra("circle_name"), null);
            if(tuiEditState.getCircleName() != null) {
            	circleName = tuiEditState.getCircleName();
            }
            bizId = intent.getStringExtra("biz_id");
            if(tuiEditState.getBizId() != null) {
            	bizId = tuiEditState.getBizId();
            }
        }
        if(windowWidth == 0) {
        	windowWidth = LesDealer.getWindowWidth(this);
        }
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        reloadBtnView = (ImageView) findViewById(R.id.reloadBtn);
        reloadBtnView.setOnClickListener(activityListener);
        submitView = (Button) findViewById(R.id.submit);
        submitView.setOnClickListener(activityListener);

        titleBoxWrapperView = (LinearLayout) findViewById(R.id.titleBoxWrapper);
        titleBoxWrapperView.setOnClickListener(activityListener);
        typeInpView = (EditText) findViewById(R.id.typeInp);
        // The tag holds the numeric type that saveTuiEditState and submitTui read back; the text
        // only shows that type's label plus a hint.
        typeInpView.setTag(tuiEditState.getType());
        typeInpView.setText(TuiEditState.parseTuiTypeText(tuiEditState.getType())
        		+ " (" + getResources().getString(R.string.type_hint) + ")");
        typePickerView = (ImageView) findViewById(R.id.typePicker);
        typePickerView.setOnClickListener(activityListener);
        titleInpView = (EditText) findViewById(R.id.titleInp);
        titleInpView.setText(tuiEditState.getTitle());
        titleInpView.requestFocus();
        tagInpView = (EditText) findViewById(R.id.tagInp);
        // A draft with no tags is prefilled with the circle name, and a draft that already has
        // tags keeps them; equals is called on getTags(), so a null tag string would throw here.
        if(circleName != null && tuiEditState.getTags().equals("")) {
        	tagInpView.setText(circleName);
        } else {
            tagInpView.setText(tuiEditState.getTags());
        }
        tagPickerView = (ImageView) findViewById(R.id.tagPicker);
        tagPickerView.setOnClickListener(activityListener);

        tuiInpView = (EditText) findViewById(R.id.tuiInp);
        tuiInpView.setText(tuiEditState.getDetail());

        picPickerView = (ImageView) findViewById(R.id.picPicker);
        picPickerView.setOnClickListener(activityListener);
        photosInsertedBoxView = (LinearLayout) findViewById(R.id.photosInsertedBox);
        videosInsertedBoxView = (LinearLayout) findViewById(R.id.videosInsertedBox);
        insert1WrapperView = (LinearLayout) findViewById(R.id.insert1Wrapper);
        insert1WrapperView.setOnClickListener(activityListener);
        insert1VideoView = (WebView) findViewById(R.id.insert1Video);
        videoIconBox1View = (FrameLayout) findViewById(R.id.videoIconBox1);
        videoIconBox1View.setOnClickListener(activityListener);
        insert2WrapperView = (LinearLayout) findViewById(R.id.insert2Wrapper);
        insert2WrapperView.setOnClickListener(activityListener);
        insert2VideoView = (WebView) findViewById(R.id.insert2Video);
        videoIconBox2View = (FrameLayout) findViewById(R.id.videoIconBox2);
        videoIconBox2View.setOnClickListener(activityListener);
        insert3WrapperView = (LinearLayout) findViewById(R.id.insert3Wrapper);
        insert3WrapperView.setOnClickListener(activityListener);
        insert3VideoView = (WebView) findViewById(R.id.insert3Video);
        videoIconBox3View = (FrameLayout) findViewById(R.id.videoIconBox3);
        videoIconBox3View.setOnClickListener(activityListener);
        playVideoBox1View = (RelativeLayout) findViewById(R.id.playVideoBox1);
        playVideoBox1View.setOnClickListener(activityListener);
        playVideoBox2View = (RelativeLayout) findViewById(R.id.playVideoBox2);
        playVideoBox2View.setOnClickListener(activityListener);
        playVideoBox3View = (RelativeLayout) findViewById(R.id.playVideoBox3);
        playVideoBox3View.setOnClickListener(activityListener);
        
        pricesBoxView = (RelativeLayout) findViewById(R.id.pricesBox);
        pricesBoxView.setOnClickListener(activityListener);
        
        visibleBoxView = (RelativeLayout) findViewById(R.id.visibleBox);
        visibleBoxView.setOnClickListener(activityListener);
        visibleChkView = (TextView) findViewById(R.id.visibleChk);
        visibleChkView.setText(visibleText(tuiEditState.getVisible())); // 可见
        
        actBoxView = (RelativeLayout) findViewById(R.id.actBox);
        actBoxView.setOnClickListener(activityListener);
        actOptView = (TextView) findViewById(R.id.actOpt);
        actOptView.setText(activityText(tuiEditState.getActOpt()));
        
        pricesValueView = (TextView) findViewById(R.id.pricesValue);
        String prices = tuiEditState.getPrices();
        // Prices are shown only when the draft has some; LesDealer.parsePrices turns the stored
        // string into display text.
        if(!LesDealer.isNullOrEmpty(prices)) {
        	String priceLst = LesDealer.parsePrices(prices);
        	pricesValueView.setText(priceLst);
        }

        // Rebuilds the photo grid and both video areas from the draft, so every view they use must
        // already be looked up above.
        listPhotos();
        listWebVideos();
        listAppVideos();

        // Handles the worker's reply: what carries LesConst.YES on success, and the data bundle
        // carries the new post id or the failure details.
        tuiHandler = new ActivityBase.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if(res == LesConst.YES) {
                        String tuiIdNew = bundle.getString(LesConst.DATA_INSERTED);
                        // A success code without an id is still treated as a failed post.
                        if (LesDealer.isNullOrEmpty(tuiIdNew)){
                            Toast.makeText(AddTuiActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
                        } else {
                        	// The draft is stamped with the new id and flagged as added, then
                        	// stored in the tuiEditStateSaved fields of both base classes.
                        	tuiEditState.setTuiId(tuiIdNew);
                        	tuiEditState.setAddTui(LesConst.YES);
                        	ActivityBase.tuiEditStateSaved = tuiEditState;
                        	ListActivityBase.tuiEditStateSaved = tuiEditState;
                            // After posting, a business draft opens BizActivity; otherwise the
                            // circle in the reply decides between CircleActivity and
                            // TuiListActivity, both given the new id.
                            if(bizId != null) {
                            	Bundle extras = new Bundle();
                            	extras.putString("biz_id", bizId);
                            	Intent bizIntent = new Intent(AddTuiActivity.this, BizActivity.class);
                            	bizIntent.putExtras(extras);
                            	startActivity(bizIntent);
                            } else {
                            	Bundle extras = new Bundle();
                            	extras.putString(LesConst.DATA_INSERTED, tuiIdNew);
                            	// circleId is replaced by the circle named in the server reply,
                            	// not the one the form started with; a null there leads to the
                            	// list screen.
                            	circleId = bundle.getString("circle");
                            	if(circleId != null) {
                            		extras.putString("circle_id", circleId);
                            		// 跳到圈子
                                	Intent circleActivity = new Intent(AddTuiActivity.this, CircleActivity.class);
                                	circleActivity.putExtras(extras);
                                    startActivity(circleActivity);
                                } else {
                                    Intent tuiListIntent = new Intent(AddTuiActivity.this, TuiListActivity.class);
                                    tuiListIntent.putExtras(extras);
                                    startActivity(tuiListIntent);
                                }
                            }
                        }
                    } else {
                        // A non-empty LOGGED_IN entry in a failure reply means the session is no
                        // longer valid, so the login popup is shown instead of the plain failure
                        // toast.
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if(!LesDealer.isNullOrEmpty(loginMsg)) {
                            popupLoginWindow(LesConst.SESSION_INVALID);
                        } else {
                            Toast.makeText(AddTuiActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e){
                    // Any exception while handling the reply ends in the same failure toast.
                    Toast.makeText(AddTuiActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Redraws the photo grid from getTotalPhotos in rows of three: full rows first, then a one- or
     * two-column row for the remainder. Each thumbnail's tag is its index in that list, later
     * passed as pos to the gallery. Example: 7 photos give ROW_COUNT 2 and PHOTO_COUNT_LEFTED 1,
     * so indices 0 to 5 fill two three-column rows and index 6 goes into a single-column row at
     * position 2.
     */
    private void listPhotos() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        photosInsertedBoxView.removeAllViews();
        List<String> photos = tuiEditState.getTotalPhotos();
        if(photos != null && photos.size() > 0) {
	        LayoutInflater factory = LayoutInflater.from(context);
	        int ROW_COUNT = photos.size() / 3;
	        int PHOTO_COUNT_LEFTED = photos.size() % 3;
	        for (int i = 0; i < ROW_COUNT; i++){
	            View tuiPhotoBoxView = factory.inflate(R.layout.row_3cols_box, null);
	            // j runs over the three indices of row i, and j % 3 picks the matching column slot
	            // in that row.
	            for(int j = i * 3; j < (i+1) * 3 && j < photos.size(); j++) {
	                ImageView tuiPhotoView = null;
	                if(j % 3 == 0) {
	                    tuiPhotoView = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto1);
	                } else if (j % 3 == 1) {
	                    tuiPhotoView = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto2);
	                } else if (j % 3 == 2) {
	                    tuiPhotoView = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto3);
	                }
	                // Each file is decoded and then scaled to PHOTO_WIDTH by PHOTO_HEIGHT for the
	                // thumbnail.
	                Bitmap bm = LesDealer.decodeFile(photos.get(j));
	                bm = ImageUtil.zoomBitmap(bm, PHOTO_WIDTH, PHOTO_HEIGHT);
	                tuiPhotoView.setImageBitmap(bm);
	                tuiPhotoView.setTag(j);
	                tuiPhotoView.setOnClickListener(activityListener);
	            }
	            photosInsertedBoxView.addView(tuiPhotoBoxView,i);
	        }
	        if (PHOTO_COUNT_LEFTED == 1){
	            View tuiPhotoBoxView = factory.inflate(R.layout.row_1cols_box, null);
	            ImageView tuiPhotoView = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto1);
	            Bitmap bm = LesDealer.decodeFile(photos.get(photos.size() - 1));
	            bm = ImageUtil.zoomBitmap(bm, PHOTO_WIDTH, PHOTO_HEIGHT);
	            tuiPhotoView.setImageBitmap(bm);
	            tuiPhotoView.setTag(photos.size() - 1);
	            tuiPhotoView.setOnClickListener(activityListener);
	            // Added at position ROW_COUNT so the partial row comes after all full rows.
	            photosInsertedBoxView.addView(tuiPhotoBoxView,ROW_COUNT);
	        }  else if (PHOTO_COUNT_LEFTED == 2){
	            View tuiPhotoBoxView = factory.inflate(R.layout.row_2cols_box, null);
	            Bitmap bm1 = LesDealer.decodeFile(photos.get(photos.size() - 2));
	            bm1 = ImageUtil.zoomBitmap(bm1, PHOTO_WIDTH, PHOTO_HEIGHT);
	            ImageView tuiPhoto1View = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto1);
	            tuiPhoto1View.setImageBitmap(bm1);
	            tuiPhoto1View.setTag(photos.size() - 2);
	            tuiPhoto1View.setOnClickListener(activityListener);
	            Bitmap bm2 = LesDealer.decodeFile(photos.get(photos.size() - 1));
	            bm2 = ImageUtil.zoomBitmap(bm2, PHOTO_WIDTH, PHOTO_HEIGHT);
	            ImageView tuiPhoto2View = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto2);
	            tuiPhoto2View.setImageBitmap(bm2);
	            tuiPhoto2View.setTag(photos.size() - 1);
	            tuiPhoto2View.setOnClickListener(activityListener);
	            photosInsertedBoxView.addView(tuiPhotoBoxView,ROW_COUNT);
	        }
        }
    }
    
    /**
     * Shows up to three web video previews. Everything is hidden first; then each video's index
     * modulo MAX_VIDEO_COUNT picks box 1, 2 or 3, loads the link in that box's WebView and tags
     * its icon box with the link. Any other remainder shows nothing, and when two indices share a
     * remainder the later one replaces the earlier.
     */
    private void listWebVideos() {
    	// Hiding every box up front means an empty list leaves the whole video area hidden.
    	videosInsertedBoxView.setVisibility(View.GONE);
    	insert1WrapperView.setVisibility(View.GONE);
        insert2WrapperView.setVisibility(View.GONE);
        insert3WrapperView.setVisibility(View.GONE);
    	List<String> videos = tuiEditState.getTotalWebVideos();
    	if(videos != null && videos.size() > 0) {
	    	videosInsertedBoxView.setVisibility(View.VISIBLE);
	    	if(getPhoneAndroidSDK() >= 14) {
	    		// Hardware acceleration for the video web views, available since Android 4.0 (api = 14)
	    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	    	}
	    	for(int i = 0; i < videos.size(); i++) {
	    		String video = videos.get(i);
	    		if(i % TuiEditState.MAX_VIDEO_COUNT == 0) {
	    			insert1WrapperView.setVisibility(View.VISIBLE);
	    			initInsertedWebVideoBox(insert1VideoView, video);
	    			videoIconBox1View.setTag(video);
	    		} else if(i % TuiEditState.MAX_VIDEO_COUNT == 1) {
	    			insert2WrapperView.setVisibility(View.VISIBLE);
	    			initInsertedWebVideoBox(insert2VideoView, video);
	    			videoIconBox2View.setTag(video);
	    		} else if(i % TuiEditState.MAX_VIDEO_COUNT == 2) {
	    			insert3WrapperView.setVisibility(View.VISIBLE);
	    			initInsertedWebVideoBox(insert3VideoView, video);
	    			videoIconBox3View.setTag(video);
	    		}
	    	}
    	}
    }
    
    /**
     * Uses the same slot scheme as listWebVideos for recorded videos, but nothing is loaded: each
     * matching play box is only made visible and tagged with its video string.
     */
    private void listAppVideos() {
    	playVideoBox1View.setVisibility(View.GONE);
    	playVideoBox2View.setVisibility(View.GONE);
    	playVideoBox3View.setVisibility(View.GONE);
    	List<String> videos = tuiEditState.getTotalAppVideos();
    	if(videos != null && videos.size() > 0) {
	    	for(int i = 0; i < videos.size(); i++) {
	    		String video = videos.get(i);
	    		if(i % TuiEditState.MAX_VIDEO_COUNT == 0) {
	    			playVideoBox1View.setVisibility(View.VISIBLE);
	    			playVideoBox1View.setTag(video);
	    		} else if(i % TuiEditState.MAX_VIDEO_COUNT == 1) {
	    			playVideoBox2View.setVisibility(View.VISIBLE);
	    			playVideoBox2View.setTag(video);
	    		} else if(i % TuiEditState.MAX_VIDEO_COUNT == 2) {
	    			playVideoBox3View.setVisibility(View.VISIBLE);
	    			playVideoBox3View.setTag(video);
	    		}
	    	}
    	}
    }

    /**
     * Prepares one preview WebView through the inherited initWebView with a fresh
     * MyWebChromeClient and the current window width, then starts loading the link. The local
     * windowWidth is measured again on each call and shadows the static field.
     */
    private void initInsertedWebVideoBox(WebView insertWrapperView, String videoLink) {
    	int windowWidth = LesDealer.getWindowWidth(this);
    	initWebView(insertWrapperView, new MyWebChromeClient(), windowWidth);
        insertWrapperView.loadUrl(videoLink);
		insertWrapperView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    /**
     * When a page reaches 100, empties the second child of the WebView's parent FrameLayout; both
     * the parent and that child must be FrameLayouts or the casts fail.
     */
    public class MyWebChromeClient extends WebChromeClient {
		@Override
        public void onProgressChanged(WebView view, int progress) {
            if(progress == 100) {
                FrameLayout videoIconBoxView = (FrameLayout)((FrameLayout)view.getParent()).getChildAt(1);
                if(videoIconBoxView != null) {
                    videoIconBoxView.removeAllViews();
                }
            }
            // Activity.setProgress uses a 0 to 10000 scale, so page progress 100 maps to 10000, a
            // full bar.
            setProgress(progress * 100);
            super.onProgressChanged(view, progress);
        }
    }
    
    /**
     * Builds the type dialog once from the common_types array, one list_item row per entry tagged
     * with its index; later calls only show it again. The listItem branch of onClick reads that
     * index back.
     */
    private void popupTypePickerDialog() {
        LayoutInflater factory = LayoutInflater.from(context);
        // A new box is inflated on every call but is used only when the dialog is first created.
        View typePickerBoxView = factory.inflate(R.layout.rows_box, null);
        LinearLayout typePickerView = (LinearLayout) typePickerBoxView.findViewById(R.id.rowsBox);

        if(typePickerDialogView == null) {
        	typePickerDialogView = new CommonDialog(context, typePickerBoxView);
            String[] tuiTypes = getResources().getStringArray(R.array.common_types);
            for(int i = 0; i < tuiTypes.length; i ++) {
                String commonType = tuiTypes[i];
                LinearLayout optsItemView = (LinearLayout) factory.inflate(R.layout.list_item, null);
                optsItemView.setOnClickListener(activityListener);
                optsItemView.setTag(i);
                TextView optTxtView = (TextView) optsItemView.findViewById(R.id.optTxt);
                optTxtView.setText(commonType);
                typePickerView.addView(optsItemView, i);
            }
        }
        typePickerDialogView.show();
    }
    
    /**
     * Same lazy pattern for tags, but each opts_item row is tagged with the tag text itself, which
     * the optItem branch appends to the tag field.
     */
    private void popupTagPickerDialog() {
        LayoutInflater factory = LayoutInflater.from(context);
        View tagPickerBoxView = factory.inflate(R.layout.rows_box, null);
        LinearLayout tagPickerView = (LinearLayout) tagPickerBoxView.findViewById(R.id.rowsBox);

        if(tagPickerDialogView == null) {
        	tagPickerDialogView = new CommonDialog(context, tagPickerBoxView);
            String[] commonTags = getResources().getStringArray(R.array.common_tags);
            for(int i = 0; i < commonTags.length; i ++) {
                String commonTag = commonTags[i];
                LinearLayout optsItemView = (LinearLayout) factory.inflate(R.layout.opts_item, null);
                optsItemView.setOnClickListener(activityListener);
                optsItemView.setTag(commonTag);
                TextView optTxtView = (TextView) optsItemView.findViewById(R.id.optTxt);
                optTxtView.setText(commonTag);
                tagPickerView.addView(optsItemView, i);
            }
        }
        tagPickerDialogView.show();
    }

    /**
     * Builds once the dialog with the photo, camera, web video and local video entries; all four
     * route to activityListener by view id.
     */
    private void popupInsertPicDialog() {
        View insertsBoxView = LayoutInflater.from(context).inflate(R.layout.inserts_box, null);
        if(insertsDialogView == null) {
        	insertsDialogView = new CommonDialog(context, insertsBoxView);
            TextView picView = (TextView) insertsBoxView.findViewById(R.id.pic);
            picView.setOnClickListener(activityListener);
            TextView cameraView = (TextView) insertsBoxView.findViewById(R.id.camera);
            cameraView.setOnClickListener(activityListener);
            TextView videoNetView = (TextView) insertsBoxView.findViewById(R.id.videoNet);
            videoNetView.setOnClickListener(activityListener);
            TextView videoLocalView = (TextView) insertsBoxView.findViewById(R.id.videoLocal);
            videoLocalView.setOnClickListener(activityListener);
        }
        //Show the window
        insertsDialogView.show();
    }
    
    /*
     * 取摄像头数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only camera replies are handled here; other request codes get only the base class
        // handling.
        super.onActivityResult(requestCode, resultCode, data);
         if (requestCode == TAKE_PHOTO_REQUEST) {
             if (resultCode == RESULT_OK) {
                 try {
                     // The capture intent carries no output location, so the camera returns a
                     // small bitmap in the data extra, which is re-encoded as JPEG at quality 100
                     // and written to currentPhotoPath.
                     Bundle bundle = data.getExtras();
                     //取得拍照返回的Bitmap
                     myBitmap = (Bitmap) bundle.get("data");
                     //存储为字节数据
                     ByteArrayOutputStream baos = new ByteArrayOutputStream();
                     //设置JPG格式，质量100
                     myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                     //转为字节数组
                     mContent = baos.toByteArray();
                     //写入文件
                     OutputStream out = new BufferedOutputStream(
                     				new FileOutputStream(currentPhotoPath));
                     // The finally closes the stream even if the write throws; the exception then
                     // reaches the outer catch and shows the failure toast.
                     try {
                         out.write(mContent);
                     } finally {
                         out.close();
                     }
                     // Photos taken while the body text is still empty go to the head list,
                     // otherwise to the tail list.
                     if (LesDealer.isNullOrEmpty(tuiEditState.getDetail())) {
                         tuiEditState.getHeadPhotos().add(currentPhotoPath);
                     } else {
                         tuiEditState.getTailPhotos().add(currentPhotoPath);
                     }
                     // Redraws the grid so the new photo appears at once.
                     listPhotos();
                 } catch (Exception e) {
                     e.printStackTrace();
                     Toast.makeText(this, "照片加载失败.", Toast.LENGTH_SHORT).show();
                 }
             } else {
                 // On cancel the file reserved by takePhoto through createImageFile is deleted by
                 // its currentPhotoPath.
                 PictureUtil.deleteTempFile(currentPhotoPath);
             }
        }
    }
    
    /**
     * Launches the camera and then reserves the file name; startActivityForResult returns at once,
     * so currentPhotoPath is set before the reply reaches onActivityResult. If createImageFile
     * throws, currentPhotoPath keeps its previous value.
     */
    private void takePhoto() {
    	// 启动摄像头
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(getImageByCamera, TAKE_PHOTO_REQUEST);
		try {
			createImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /*
     * 文件名
     */
    @Override
    protected File createImageFile() throws IOException {
    	// current picture file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Name pattern photo_yyyyMMdd_HHmmss.jpg in the album directory, so two captures within
        // the same second map to the same path. Only the path is computed; no file is created
        // here.
        String imageFileName = "photo_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Collects form and draft values on the UI thread, then sends them from a worker thread so the
     * request stays off the UI thread; the worker touches no views and reports back only through
     * tuiHandler.
     */
    private void submitTui() {
        // The type comes from the view tag set in onCreate or by the type picker, not from the
        // displayed text.
        String typeInp = typeInpView.getTag().toString();
        String titleInp = titleInpView.getText().toString();
    	String tagText = tagInpView.getText().toString();
    	String tuiText = tuiInpView.getText().toString();
    	
    	// Each head web video link is UTF-8 encoded and joined with OBJECT_SP: links a and b give
    	// enc(a), OBJECT_SP, enc(b) with no trailing separator, and an empty list gives an empty
    	// string. The tail list below is joined the same way.
    	StringBuffer headWebVideosBuf = new StringBuffer();
    	List<String> headWebVideos = tuiEditState.getHeadWebVideos();
		if(headWebVideos.size() > 0 ) {
			for(int i = 0; i < headWebVideos.size(); i++) {
	    		headWebVideosBuf.append(LesDealer.encodeUTF8(headWebVideos.get(i)));
	    		if(i != headWebVideos.size() - 1) {
	    			headWebVideosBuf.append(LesConst.OBJECT_SP);
	    		}
	    	}
		}

    	StringBuffer tailWebVideosBuf = new StringBuffer();
    	List<String> tailWebVideos = tuiEditState.getTailWebVideos();
		if(tailWebVideos.size() > 0 ) {
	    	for(int i = 0; i < tailWebVideos.size(); i++) {
	    		tailWebVideosBuf.append(LesDealer.encodeUTF8(tailWebVideos.get(i)));
	    		if(i != tailWebVideos.size() - 1) {
	    			tailWebVideosBuf.append(LesConst.OBJECT_SP);
	    		}
	    	}
		}
    	
    	String headWebVideosTemp = headWebVideosBuf.toString();
		String tailWebVideosTemp = tailWebVideosBuf.toString();
		// Visibility is turned into text by string concatenation before crossing to the worker.
		String visibleTemp = "" + tuiEditState.getVisible();
		String actInfoTemp = tuiEditState.getActOpt();
		// The business id comes from the draft; the submit click runs saveTuiEditState first, so
		// it matches the bizId field.
		String bizIdTemp = tuiEditState.getBizId();
		String prices = tuiEditState.getPrices();

		try {
			new Thread() {
			    @Override
			    public void run() {
		    	    SubmitTuiWS submitTuiWS = new SubmitTuiWS();
		    	    String res = submitTuiWS.request(AddTuiActivity.this.context,
                            bizIdTemp, typeInp, titleInp, tagText,
		    	    		tuiText, headWebVideosTemp, tailWebVideosTemp,
                            visibleTemp, actInfoTemp, prices);
		    	    Message msg = new Message();
		    	    // MsgWrapper fills msg from the raw reply, and the handler built in onCreate
		    	    // interprets what and its data.
		    	    MsgWrapper.wrap(res, msg);
		    	    tuiHandler.sendMessage(msg);
			    }
			}.start();
		} catch (Exception ex){
			ex.printStackTrace();
		}
    }
    
    /**
     * Checks the form in a fixed order and stops at the first problem, showing a toast and
     * focusing that field; returns true only when every check passes.
     */
    private boolean validateTui() {
        boolean flag = false;
        String titleInp = titleInpView.getText().toString().trim();
        if(LesDealer.isNullOrEmpty(titleInp)) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            titleInpView.requestFocus();
        } else if(titleInp.length() > 200) {
            Toast.makeText(this, "标题不能多于200字符", Toast.LENGTH_SHORT).show();
            titleInpView.requestFocus();
        } else {
        	String tagText = tagInpView.getText().toString().trim();
        	// Tags may be separated by spaces, ASCII commas or full-width commas; each comma
        	// becomes a space before splitting. Example: a,b c d splits into four entries and is
        	// rejected by the three-tag limit.
        	String[] tagResolved = tagText.replace("，", " ").replace(",", " ").split(" ");
        	int tagLen = tagResolved.length;
        	// An empty field still splits into one empty entry, so it is caught here rather than
        	// by the count.
        	if(LesDealer.isNullOrEmpty(tagText)) {
        		Toast.makeText(this, "请输入标签", Toast.LENGTH_SHORT).show();
                tagInpView.requestFocus();
        	} else if(tagLen > 3) {
        		Toast.makeText(this, "最多只能添加3 个标签", Toast.LENGTH_SHORT).show();
        		tagInpView.requestFocus();
        	} else if(tagText.length() > 30) {
        		Toast.makeText(this, "标签过长", Toast.LENGTH_SHORT).show();
                tagInpView.requestFocus();
        	} else {
            	String tuiText = tuiInpView.getText().toString().trim();
                // An empty body is accepted if the draft holds at least one photo, recorded video
                // or web video.
                if(LesDealer.isNullOrEmpty(tuiText)) {
                	if(tuiEditState.getPhotoCount() == 0 && tuiEditState.getAppVideoCount() == 0 && tuiEditState.getWebVideoCount() == 0) {
	                    Toast.makeText(this, "请输入推文", Toast.LENGTH_SHORT).show();
	                    tuiInpView.requestFocus();
                	} else {
                		flag = true;
                	}
                } else if(tuiText.length() > 100000) {
                	Toast.makeText(this, "推文最多100000个字符", Toast.LENGTH_SHORT).show();
                    tuiInpView.requestFocus();
                    
                } else {
                	flag = true;
                }
            }
        }
        return flag;
    }
    
    /**
     * Asks before clearing the draft. The dialog is created once, while its title and both button
     * listeners are set again on every call through the dialog's own view lookup.
     */
    private void popupComfirmDialog() {
        View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
        //Create window object
        if(delComfirmDialogView == null) {
        	delComfirmDialogView = new CommonDialog(context, delComfirmView);
        }

        TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
        pageTitleView.setText(getResources().getString(R.string.edit_refresh_confirm));
        // Cancel button
        TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
        delCancelView.setOnClickListener(activityListener);
        // Confirm button
        TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
        delConfirmView.setOnClickListener(activityListener);
        
        delComfirmDialogView.show();
    }

    /**
     * Copies the widget values into the shared draft; the click listener runs this before every
     * screen change and before submitting, so other screens and submitTui see current values.
     * Visibility, activity option and prices are not written here, only read from the draft.
     */
    private void saveTuiEditState() {
    	// 0 is the fallback handed to toIntValue for the type tag.
    	int type = LesDealer.toIntValue(this.typeInpView.getTag(), 0);
    	tuiEditState.setType(type);
    	tuiEditState.setCircleId(this.circleId);
    	tuiEditState.setCircleName(this.circleName);
        tuiEditState.setBizId(this.bizId);
    	String title = this.titleInpView.getText().toString();
    	tuiEditState.setTitle(title);
    	String tags = this.tagInpView.getText().toString();
    	tuiEditState.setTags(tags);
    	String detail = this.tuiInpView.getText().toString();
    	tuiEditState.setDetail(detail);
    }

    /**
     * One listener for every clickable view, dispatching on view id; every branch that opens
     * another screen, goes back or submits calls saveTuiEditState first so the draft carries the
     * current text.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        //重写onClick事件
        @Override
        public void onClick(View v) {
            if (R.id.backBtn == v.getId() || R.id.returnBack == v.getId()) {
            	saveTuiEditState();
            	AddTuiActivity.this.back();
            } else if (R.id.reloadBtn == v.getId()) {
                // Edit in-progress confirm.
            	popupComfirmDialog();
            } else if (R.id.delCancel == v.getId()) {
            	delComfirmDialogView.cancel();
            } else if (R.id.delConfirm == v.getId()) {
            	// Confirming resets the draft and the three text fields but redraws only the photo
            	// grid; the type, video and option displays keep what they showed.
            	delComfirmDialogView.cancel();
            	// clear the page
            	tuiEditState.clear();
            	titleInpView.setText("");
                tagInpView.setText("");
                tuiInpView.setText("");
            	listPhotos();
            } else if (R.id.typePicker == v.getId()) {
                popupTypePickerDialog();
            } else if (R.id.listItem == v.getId()) {
                // The null check covers a list_item click arriving before the type dialog exists.
                if(typePickerDialogView != null) {
                	typePickerDialogView.hide();
                	int typePicked = LesDealer.toIntValue(v.getTag(), 0);
                    typeInpView.setText(TuiEditState.parseTuiTypeText(typePicked)
                    		+ " (" + getResources().getString(R.string.type_hint) + ")");
                    typeInpView.setTag(typePicked);
                    // Type index 3 hides the prices box, and any other type shows it.
                    if(typePicked == 3) {
                    	pricesBoxView.setVisibility(View.GONE);
                    } else {
                    	pricesBoxView.setVisibility(View.VISIBLE);
                    }
                    titleInpView.requestFocus();
                }
            } else if (R.id.tagPicker == v.getId()) {
            	popupTagPickerDialog();
            } else if (R.id.optItem == v.getId()) {
                if(tagPickerDialogView != null) {
                	tagPickerDialogView.hide();
                    String tagPicked = v.getTag().toString();
                    StringBuffer newOpts = new StringBuffer();
                    String oldOpts = tagInpView.getText().toString();
                    // Any existing copy of the picked tag is dropped and the tag is appended last,
                    // so picking never duplicates it. With tags A and B, picking A yields B then
                    // A. An empty field splits into one empty entry, which is skipped.
                    String[] oldOptArr = oldOpts.split(LesConst.PAIR_SP);
                    for(String oldOpt : oldOptArr) {
                    	if(!oldOpt.isEmpty() && !oldOpt.equals(tagPicked)) {
                    		newOpts.append(oldOpt).append(LesConst.PAIR_SP);
                    	}
                    }
                    newOpts.append(tagPicked);
                    tagInpView.setText(newOpts.toString());
                    tuiInpView.requestFocus();
                }
            } else if (R.id.picPicker == v.getId()) {
                popupInsertPicDialog();
            } else if (R.id.pic == v.getId()) {
            	insertsDialogView.cancel();
            	saveTuiEditState();
                Intent photosCatsActivity = new Intent(AddTuiActivity.this, PhotoUploadDirsActivity.class);
                startActivity( photosCatsActivity);
            } else if (R.id.camera == v.getId()) {
            	insertsDialogView.cancel();
            	saveTuiEditState();
            	// The camera is offered only while the draft has fewer than MAX_PHOTO_COUNT
            	// photos.
            	if(tuiEditState.getPhotoCount() < TuiEditState.MAX_PHOTO_COUNT) {
            		takePhoto();
            	} else {
            		Toast.makeText(AddTuiActivity.this, 
            						getResources().getString(R.string.photo_max), 
            						Toast.LENGTH_SHORT).show();;
            	}
            } else if (R.id.videoNet == v.getId()) {
            	insertsDialogView.cancel();
            	saveTuiEditState();
            	//start passing video;
                Intent addTuiVideosActivity = new Intent(AddTuiActivity.this, AddTuiVideosActivity.class);
                startActivity( addTuiVideosActivity);
            } else if (R.id.videoLocal == v.getId()) {
            	insertsDialogView.cancel();
            	saveTuiEditState();
            	// start passing video;
            	Intent vaRecorderActivity = new Intent(AddTuiActivity.this, VaRecorderActivity.class);
                startActivity(vaRecorderActivity);
            } else if (R.id.itemPhoto1 == v.getId() || 
            						R.id.itemPhoto2 == v.getId() || 
            						R.id.itemPhoto3 == v.getId()) {
            	saveTuiEditState();
            	// The thumbnail's tag is its index from listPhotos, handed to the gallery as the
            	// string extra pos.
            	String pos = v.getTag().toString();
            	Bundle extras = new Bundle();
            	extras.putString("pos", pos);
            	Intent tuiEditPhotoGalleryActivity = new Intent(AddTuiActivity.this, TuiEditPhotoGalleryActivity.class);
            	tuiEditPhotoGalleryActivity.putExtras(extras);
            	startActivity(tuiEditPhotoGalleryActivity);
            } else if (R.id.videoIconBox1 == v.getId() || 
            						R.id.videoIconBox2 == v.getId() || 
            						R.id.videoIconBox3 == v.getId()) {
            	saveTuiEditState();
            	Intent addTuiVideosActivity = new Intent(AddTuiActivity.this, AddTuiVideosActivity.class);
                startActivity( addTuiVideosActivity);
            } else if (R.id.playVideoBox1 == v.getId() || 
						R.id.playVideoBox2 == v.getId() || 
						R.id.playVideoBox3 == v.getId()) {
            	saveTuiEditState();
                //start passing video;
            	Intent vaRecorderActivity = new Intent(AddTuiActivity.this, VaRecorderActivity.class);
                startActivity( vaRecorderActivity);
            } else if (R.id.submit == v.getId()) {
            	saveTuiEditState();
                // Nothing is sent when validation fails; validateTui has already shown the reason.
                if (validateTui()) {
                    // client side done
                    submitTui();
                }
            } else if (R.id.pricesBox == v.getId()) {
            	saveTuiEditState();
            	Intent tuiPricesSetActivity = new Intent(AddTuiActivity.this, TuiPricesSetActivity.class);
                startActivity( tuiPricesSetActivity);
            } else if (R.id.visibleBox == v.getId()) {
            	saveTuiEditState();
            	Intent tuiVisibleSetActivity = new Intent(AddTuiActivity.this, TuiVisibleSetActivity.class);
                startActivity( tuiVisibleSetActivity);
            } else if (R.id.actBox == v.getId()) {
            	saveTuiEditState();
            	Intent tuiActivitySetActivity = new Intent(AddTuiActivity.this, TuiActivitySetActivity.class);
                startActivity( tuiActivitySetActivity);
            }
            return;
        }
    };
}
