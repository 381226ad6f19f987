/*
 * Shows the photos held in the shared business edit state as a grid of thumbnails, while a
 * background thread fetches the business record and a handler reveals the finish button and
 * content on success or a failure box otherwise. A single click listener routes every tap by view
 * id: back, finish, the two buttons of a no-photos confirm dialog, adding photos, opening one
 * photo in the gallery, and refresh. The finish and discard paths both go to BizActivity with the
 * same biz_id and close this screen. The handler is assigned in onCreate before the thread is
 * started, because the thread's run sends its result to that handler.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.state.BizEditState;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.biz.ShowBaseBizWS;
import com.lanvavio.util.ImageUtil;

import java.util.List;

public class EditBizStep3Activity extends ActivityBase {

	private final Context context = this;
	
	private LinearLayout dataLoadingBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;	
	private LinearLayout loadFailedBoxView;
	
	private ImageView backBtnView;
	private TextView finishBtnView;
	
	private RelativeLayout photoInsertsBoxView;
	private LinearLayout photosInsertedBoxView;
	
	private CommonDialog noPhotosComfirmDialogView;
	
	private ScrollView scrollBoxView;
	
	private LinearLayout homeTabsWrapView;
	
	/**
	 * Shared edit state read from a static holder on AppConst; listPhotos reads its photo list,
	 * and the discard path clears it.
	 */
	private BizEditState bizEditState = AppConst.bizEditState;

	private String bizId;
	private String from;
		
	private static final int PHOTO_WIDTH = 100;
	private static final int PHOTO_HEIGHT = 100;
	
	private Handler respHandler;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        // 正文
        setContentView(R.layout.activity_edit_biz_step3);
        
        // bundle from other activity
        Intent intent = getIntent();
        if (intent!=null) {
        	// Both extras fall back to null when absent, and later code adds "from" to outgoing
        	// intents only when it is non-null.
        	bizId = LesDealer.toStringValue(intent.getStringExtra("biz_id"), null);
        	from = LesDealer.toStringValue(intent.getStringExtra("from"), null);
        }
        
        // header
        backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		finishBtnView = (TextView) this.findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);

		// boxes and content
		dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.dataLoadingBox);
		
		loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
		loadFailedTextView =  (TextView) this.findViewById(R.id.loadFailedText);
		
		refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
				
		scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);
								
        photoInsertsBoxView = (RelativeLayout) this.findViewById(R.id.photoInsertsBox);
        photoInsertsBoxView.setOnClickListener(activityListener);        
        photosInsertedBoxView = (LinearLayout) this.findViewById(R.id.photosInsertedBox);

        //listPhotos        
        listPhotos();
                
        //homeTabs
        homeTabsWrapView = (LinearLayout)this.findViewById(R.id.homeTabsWrap);
		// The first argument, 0, is passed to the inherited bottom navigation helper as given.
		inflateBottomNavBar(0, homeTabsWrapView);
		
		// Runs when PullThread posts its message; the loading box is hidden first so it disappears
		// on success, failure and exception alike.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					// Only a message whose what equals LesConst.YES counts as loaded; any other
					// value shows the connection message instead.
					if(res == LesConst.YES) {
						String bizInfo = bundle.getString("biz");
						LesDealer.isNullOrEmpty(bizInfo);
						
						// header
						finishBtnView.setVisibility(View.VISIBLE);

						scrollBoxView.setVisibility(View.VISIBLE);
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch(Exception e) {
					// Any exception while applying the result falls back to the data-not-loaded
					// text in the same failure box.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);					
				}
			}
		};
	
		new PullThread().start();
		
    }
    
	/**
	 * Runs on the PullThread, not the UI thread. On success MsgWrapper.wrap fills msg from the raw
	 * response. If the request throws, the stack trace is printed and msg is left unwrapped but is
	 * still sent by the caller.
	 */
	private void pullData(Message msg) {
		try {			
			/*--------------------------------------------------
			 * 获取商家数据
			 *--------------------------------------------------*/
			ShowBaseBizWS showBaseBizWS = new ShowBaseBizWS();
			// The LesConst.NO argument is passed through to ShowBaseBizWS.request.
			String res = showBaseBizWS.request(context, bizId, LesConst.NO);
			
			MsgWrapper.wrap(res, msg);

		} catch (Exception ex) {
			ex.printStackTrace();	
		}
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.finishBtn == v.getId()) {
				// Counts row views, not photos. Rows exist only when the photo list is non-empty,
				// so zero rows means no photos and the confirm dialog appears instead of leaving.
				int photoCount = photosInsertedBoxView.getChildCount();
				if (photoCount<=0) {
					popupComfirmDialog();
				} else {					
				   	Bundle extras = new Bundle();
			        extras.putString("biz_id", bizId);
					
					Intent bizActivity = new Intent(EditBizStep3Activity.this, BizActivity.class);
					bizActivity.putExtras(extras);
			        startActivity(bizActivity);
					
					finish();
				}
			} else if (R.id.discardBtn == v.getId()) { // discard comfirm dialog
												
				noPhotosComfirmDialogView.cancel();

				// Discarding clears the shared edit state before moving on, so the next edit
				// starts from empty state.
				bizEditState.clear();
				
			   	Bundle extras = new Bundle();
		        extras.putString("biz_id", bizId);
				
				Intent bizActivity = new Intent(EditBizStep3Activity.this, BizActivity.class);
				bizActivity.putExtras(extras);
		        startActivity(bizActivity);
				
				finish();				
			} else if (R.id.continueBtn == v.getId()) { // discard comfirm dialog
				// Only closes the dialog, so the user stays on this screen to add photos.
				noPhotosComfirmDialogView.cancel();
			} else if (R.id.photoInsertsBox == v.getId()) {
			   	Bundle extras = new Bundle();
		        extras.putString("biz_id", bizId);
		        if (from != null) {
		        	extras.putString("from", from);
		        }
				
				Intent bizPhotoUploadDirsActivity = new Intent(EditBizStep3Activity.this, BizPhotoUploadDirsActivity.class);
				bizPhotoUploadDirsActivity.putExtras(extras);
		        startActivity(bizPhotoUploadDirsActivity);
			} else if (R.id.itemPhoto1==v.getId() || R.id.itemPhoto2==v.getId() || R.id.itemPhoto3==v.getId()) {
				// The tag is the photo's index in the list, set as an Integer in listPhotos. It is
				// sent as a string under "pos", so a tap on the seventh photo sends "6".
				String pos = v.getTag().toString();
		        Bundle extras = new Bundle();
				extras.putString("pos", pos);
		        extras.putString("biz_id", bizId);
		        if (from != null) {
		        	extras.putString("from", from);
		        }
				
				Intent bizEditPhotoGalleryActivity = new Intent(EditBizStep3Activity.this, BizEditPhotoGalleryActivity.class);
				bizEditPhotoGalleryActivity.putExtras(extras);
		        startActivity(bizEditPhotoGalleryActivity);
			} else if (R.id.refreshBtn == v.getId()) {
				Bundle extras = new Bundle();
				if (bizId != null) {
					extras.putString("biz_id", bizId);
				}
		        if (from != null) {
		        	extras.putString("from", from);
		        }
				
				// Starts a fresh instance of this screen with the same extras, each added only
				// when non-null. This instance is not finished here.
				Intent editBizStep3Activity = new Intent(EditBizStep3Activity.this, EditBizStep3Activity.class);
				editBizStep3Activity.putExtras(extras);
				startActivity(editBizStep3Activity);
			}
		}
		
	};
	
	/**
	 * Rebuilds the thumbnail grid from scratch in rows of three. For example, 7 photos give
	 * ROW_COUNT 2 and one left over: rows 0 and 1 hold indices 0 to 5 in a three-column layout,
	 * and index 6 goes in a one-column row added at position 2.
	 */
	private void listPhotos() {
		photosInsertedBoxView.removeAllViews();
        List<String> photos = bizEditState.getPhotos();
		if (photos==null || photos.size()<=0) {
		} else {
	        LayoutInflater factory = LayoutInflater.from(context);        
	        int ROW_COUNT = photos.size()/3;
	        int PHOTO_COUNT_LEFTED = photos.size()%3;
	        
	        for (int i=0; i<ROW_COUNT; i++) {
	        	View tuiPhotoBoxView = factory.inflate(R.layout.row_3cols_box, null);
				
	        	// show 3 photos int line
	        	for (int j=i*3; j<(i+1)*3 && j<photos.size(); j++) {
	        		ImageView tuiPhotoView = null;
	        		
	        		// The column is chosen by j mod 3, so index 4 lands in itemPhoto2 of its row.
	        		if (j%3 == 0) {
		        		tuiPhotoView = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto1);
	        		} else if (j%3 == 1) { 
	        			tuiPhotoView = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto2);
	        		} else if (j%3 == 2) {
	        			tuiPhotoView = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto3);
	        		}	        		

					// Each file is decoded and then scaled to 100 by 100 before display.
					Bitmap bm = LesDealer.decodeFile(photos.get(j));
					bm = ImageUtil.zoomBitmap(bm, PHOTO_WIDTH, PHOTO_HEIGHT);						
					tuiPhotoView.setImageBitmap(bm);

					// The list index is stored as the tag so the click handler can pass the
					// photo's position on.
					tuiPhotoView.setTag(j);
					tuiPhotoView.setOnClickListener(activityListener);
	        	}
	        	photosInsertedBoxView.addView(tuiPhotoBoxView, i); 
	        }

	        // remaining photos in the last row
	        if (PHOTO_COUNT_LEFTED == 1) {
	        	View tuiPhotoBoxView = factory.inflate(R.layout.row_1cols_box, null);
	        	ImageView tuiPhotoView = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto1);
	            
	        	Bitmap bm = LesDealer.decodeFile(photos.get(photos.size()-1));
				bm = ImageUtil.zoomBitmap(bm, PHOTO_WIDTH, PHOTO_HEIGHT);						
				tuiPhotoView.setImageBitmap(bm);				

				tuiPhotoView.setTag(photos.size()-1);
				tuiPhotoView.setOnClickListener(activityListener);
	        	
	        	photosInsertedBoxView.addView(tuiPhotoBoxView, ROW_COUNT);	        	
	        } else if (PHOTO_COUNT_LEFTED == 2) {
	        	View tuiPhotoBoxView = factory.inflate(R.layout.row_2cols_box, null);

	        	// first photo
				Bitmap bm1 = LesDealer.decodeFile(photos.get(photos.size()-2));
				bm1 = ImageUtil.zoomBitmap(bm1, PHOTO_WIDTH, PHOTO_HEIGHT);						
	        	ImageView tuiPhoto1View = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto1);
	        	
	        	tuiPhoto1View.setImageBitmap(bm1);				

	        	tuiPhoto1View.setTag(photos.size()-2);
	        	tuiPhoto1View.setOnClickListener(activityListener);
	        	
	        	// second photo
				Bitmap bm2 = LesDealer.decodeFile(photos.get(photos.size()-1));
				bm2 = ImageUtil.zoomBitmap(bm2, PHOTO_WIDTH, PHOTO_HEIGHT);						
	        	ImageView tuiPhoto2View = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto2);
	        	
	        	tuiPhoto2View.setImageBitmap(bm2);				

	        	tuiPhoto2View.setTag(photos.size()-1);
	        	tuiPhoto2View.setOnClickListener(activityListener);
	        	
	        	photosInsertedBoxView.addView(tuiPhotoBoxView, ROW_COUNT);	        	
	        }
		}
	}
    
	/**
	 * The dialog is built once and reused on later taps. A new confirm view is inflated on each
	 * call but is handed to the dialog only on the first.
	 */
	private void popupComfirmDialog() {
		LayoutInflater factory = LayoutInflater.from(context);
		View comfirmView = factory.inflate(R.layout.confirm_action, null);
				
		if (noPhotosComfirmDialogView == null) {
			noPhotosComfirmDialogView = new CommonDialog(context, comfirmView);
		}
		
		// page title
		TextView pageTitleView = (TextView) noPhotosComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText("\u66f4\u591a\u56fe\u7247\u53ef\u4ee5\u63d0\u9ad8\u5173\u6ce8\u5ea6\u54e6\u3002");
		
		// discard button
		TextView discardBtnView = (TextView) noPhotosComfirmDialogView.findViewById(R.id.discardBtn);
		discardBtnView.setOnClickListener(activityListener);

		// continue button
		TextView continueBtnView = (TextView)noPhotosComfirmDialogView.findViewById(R.id.continueBtn);
		continueBtnView.setOnClickListener(activityListener);
											
		noPhotosComfirmDialogView.show();			
	}

	
	/**
	 * Moves the network request off the UI thread, then hands the filled Message to respHandler so
	 * views are changed only inside the handler.
	 */
	class PullThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
		
}
