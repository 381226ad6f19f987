/*
 * Shows the user's favourited photos a page at a time and lets them open a photo or remove a
 * favourite. onCreate binds the views and builds three main-thread handlers, then PullThread
 * fetches the first page through pullData and passes it to respHandler. Prev/next clicks move
 * start and call pageRequest, whose result goes to pagerHandler. A remove click stores favToDel
 * and opens the confirm dialog, whose confirm runs delFav, and favHandler drops the matching rows.
 * start and resultCount are written on the main thread and read by pullData on worker threads.
 */
package com.lanvavio.tui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.PhotoFavListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.PhotoActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.profile.MyPhotoFavsWS;
import com.lanvavio.tui.webservice.endpoint.profile.RemovePhotoFavWS;

import java.util.List;

public class MyPhotoFavsActivity extends ActivityBase{

	/**
	 * Used by worker threads for web service calls and by the adapter.
	 */
	private final Context context = this;
	/**
	 * Offset of the first item on the current page, sent to MyPhotoFavsWS by pullData.
	 */
	private int start = 0;
	/**
	 * Total reported by the server, which bounds the prev/next arithmetic and pageRequest.
	 */
	private int resultCount = 0;
	/**
	 * Tag of the row whose remove button was pressed, kept here because the later dialog confirm
	 * click carries no tag.
	 */
	private String favToDel = null;
	/**
	 * Set by the first response and passed to every adapter built afterwards.
	 */
	private String userInfo = null;
	/**
	 * Static, so the width is cached across instances, and parseResultsPager re-reads it when the
	 * display width differs.
	 */
	private static int windowWidth = 0;

	private ImageView backBtnView = null;
	private TextView pageTitleView = null;

	private LinearLayout dataLoadingBoxView = null;
	private LinearLayout loadFailedBoxView = null;
	private ImageView refreshBtnView = null;
	private ScrollView scrollBoxView = null;
	private LinearLayout resultListBoxView = null;
	private LinearLayout resultsPagerBoxView = null;
	private Button prevBtnView = null;
	private Button nextBtnView = null;
	private TextView loadFailedTextView = null;
	private CommonDialog delComfirmDialogView = null;

	private PhotoFavListAdapter adapter = null;

	private Handler respHandler = null;
	private Handler pagerHandler = null;
	private Handler favHandler = null;

	//listening
	private View.OnClickListener activityListener = new View.OnClickListener(){
		// The page buttons, list rows and dialog buttons all share this listener, which branches
		// on view id.
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();

			}else if(R.id.favPhoto == v.getId()){
				// The row's tag string is passed to PhotoActivity as the photo URL.
				String photoUrl = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("photo_url", photoUrl);
				Intent photoIntent = new Intent(MyPhotoFavsActivity.this, PhotoActivity.class);
				photoIntent.putExtras(extras);
				startActivity(photoIntent);

			}else if(R.id.removeFavItem == v.getId()){
				if(AppConst.userState.isLoggedIn()) {
					favToDel = v.getTag().toString();
					popupComfirmDialog();
				} else {
					popupLoginWindow(LesConst.SESSION_INVALID);
				}

			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
			
			} else if (R.id.delConfirm == v.getId()) {
				// The dialog closes before the request starts, so it is gone whatever the outcome.
				delComfirmDialogView.cancel();
				delFav(favToDel);
				
			} else if (R.id.prevBtn == v.getId()) {
				// Example: with pageSize 10, start 20 becomes 10, and start 5 becomes 0, which
				// hides prev.
				start = Math.max(start - pageSize, 0);
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				// Next shows again once a full page fits below resultCount, for example start 10 +
				// 10 <= 25.
				if (start + pageSize <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
				
			} else if (R.id.nextBtn == v.getId()) {
				// Clamped to resultCount. With pageSize 10 and resultCount 25, start 10 becomes
				// 20, the last page.
				start = Math.min(start + pageSize, resultCount);
				// Next hides once start reaches resultCount, which happens here only when the
				// clamp hits the total.
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
				
			} else if(R.id.refreshBtn == v.getId()){
				// Starts a fresh instance of this activity, which repeats the first pull.
				Intent myPhotoFavsActivity = new Intent(MyPhotoFavsActivity.this, MyPhotoFavsActivity.class);
				startActivity(myPhotoFavsActivity);
			
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo_favs);

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		pageTitleView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);
		prevBtnView = (Button) findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		nextBtnView = (Button) findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);

		// Handles only the first pull. On failure it shows the failure box, not a toast.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
		        	Bundle bundle = msg.getData();
		            if (res == LesConst.YES) {
		    			// 0 is passed as the fallback, so a missing count keeps the pager hidden.
		    			resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
		    			userInfo = bundle.getString("user");

						String favs = bundle.getString(AppConst.RESULT_LIST);
						if(LesDealer.isNullOrEmpty(favs)){
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							// On an empty list the refresh button is hidden, while on a connection
							// failure it is left as laid out.
							refreshBtnView.setVisibility(View.GONE);
						} else {
							listResults(favs);
						}
						
						// Runs even for an empty list, so the pager is set from the new count.
						parseResultsPager(bundle);
		            } else {
		                loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
		                loadFailedBoxView.setVisibility(View.VISIBLE);
		            }
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		//first pulling
		new PullThread().start();
		
		// Handles later page loads, showing failures as toasts in a fixed order: login message,
		// then 404, then 500, then a generic connection message.
		pagerHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
		            if (res == LesConst.YES) {
						readResults(bundle);
						parseResultsPager(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow("会话已过期，请重新登录");
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyPhotoFavsActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyPhotoFavsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MyPhotoFavsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyPhotoFavsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// On success, reads photo_url from the response and removes child rows whose tag equals
		// it.
		favHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
		        	Bundle bundle = msg.getData();
		            if (res == LesConst.YES) {
		            	String photoFav = bundle.getString("photo_url");
		        		if(LesDealer.isNullOrEmpty(photoFav)) {
		        			Toast.makeText(MyPhotoFavsActivity.this, LesConst.DATA_EMPTY, Toast.LENGTH_SHORT).show();
		        		}
		        		int childCount = resultListBoxView.getChildCount();
		        		for(int i = 0; i < childCount; i++){
		        			View v = resultListBoxView.getChildAt(i);
		        			if(v != null && v.getTag() != null && v.getTag().toString().equals(photoFav)){
		        				resultListBoxView.removeViewAt(i);
		        			}
		        		}
		        		// When the last row is gone, the empty message replaces the list.
		        		if(resultListBoxView.getChildCount() == 0) {
		        			loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
		        		}
		            } else {
		    			Toast.makeText(MyPhotoFavsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
		    		}
				} catch (Exception e) {
					Toast.makeText(MyPhotoFavsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
            }
		};
	}
	
	/**
	 * Runs on a worker thread and fetches LesConst.DEFAULT_LIST_SIZE items from offset start. If
	 * the request throws, msg is sent as created, and the handlers treat any what other than
	 * LesConst.YES as failure.
	 */
	private void pullData(Message msg){
		MyPhotoFavsWS myPhotoFavsWS = null;

		try {
			myPhotoFavsWS = new MyPhotoFavsWS();
			String res = myPhotoFavsWS.request(context, start, LesConst.DEFAULT_LIST_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Clears the current rows and replaces resultCount. Unlike respHandler, no fallback count is
	 * passed here.
	 */
	private void readResults(Bundle bundle) {
		resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		resultListBoxView.removeAllViews();

		String resultList = bundle.getString(AppConst.RESULT_LIST);
		if (resultList != null){
			listResults(resultList);
		} else {
			loadFailedTextView.setText("没有收藏或找不到更多收藏");
			loadFailedBoxView.setVisibility(View.VISIBLE);
			refreshBtnView.setVisibility(View.GONE);
		}
	}

    /**
     * Three cases. Example with pageSize 10: resultCount 15 at start 0 shows only a full-width
     * next labelled with 5. At start 10 it shows only prev. resultCount 35 at start 10 shows both
     * at half width. resultCount <= 10 hides the bar. resultCount equal to 20 falls into the
     * second branch.
     */
    private void parseResultsPager(Bundle bundle) {
    	boolean previousBtnValid = true;
    	boolean nextBtnValid = true;
    	if (windowWidth != LesDealer.getWindowWidth(this)) {
    		windowWidth = LesDealer.getWindowWidth(this);
    	}

		if(pageSize < resultCount && resultCount < pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);
				nextBtnView.setText("下" + (resultCount - pageSize) + "条");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("上" + pageSize + "条");
				nextBtnView.setVisibility(View.GONE);
			}
		} else if (resultCount >= pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);
				previousBtnValid = false;
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("上" + pageSize + "条");
			}

			if (start + pageSize >= resultCount) {
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}

			// Both buttons split the width. Otherwise the one visible button takes the full width.
			if(previousBtnValid && nextBtnValid) {
				prevBtnView.setWidth(windowWidth / 2);
				nextBtnView.setWidth(windowWidth / 2);
			} else if(previousBtnValid) {
				prevBtnView.setWidth(windowWidth);
			} else if(nextBtnValid) {
				nextBtnView.setWidth(windowWidth);
			}
		} else {
			resultsPagerBoxView.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits the list string on LesConst.PAIR_SP and builds a new adapter each time. Its views are
	 * inserted in order at indexes 0..n-1.
	 */
	private void listResults(String resultsInfo) {
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);

		String[] resultInfoArr = resultsInfo.split(LesConst.PAIR_SP);
		adapter = new PhotoFavListAdapter(context, activityListener, resultInfoArr, userInfo);
		adapter.addViews();
		List<View> views = adapter.getItems();
		if(views != null && views.size() > 0){
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				resultListBoxView.addView(view, i);
			}
		}

		// Posted so the scroll reset runs after the new rows are laid out.
		scrollBoxView.post(new Runnable() {
			@Override
			public void run() {
				scrollBoxView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Used once, for the first load, and reports to respHandler.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		};
	}
	
	/**
	 * Runs only while start <= resultCount. It shows the loading box and clears the rows before
	 * the worker starts, so the old page is not visible during the load.
	 */
	public void pageRequest() {
		if (start <= resultCount) {
			dataLoadingBoxView.setVisibility(View.VISIBLE);
			resultListBoxView.removeAllViews();
			
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg);
					pagerHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	/**
	 * The delete request and message wrapping run on a worker thread, and the result is sent to
	 * favHandler.
	 */
	public void delFav (final String fav) {
		try {
			new Thread() {
				public void run() {
					RemovePhotoFavWS removePhotoFavWS = new RemovePhotoFavWS();
					String res = removePhotoFavWS.request(context, fav);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					favHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The dialog is built once and then reused, with its title and button listeners set again on
	 * each call.
	 */
	private void popupComfirmDialog () {
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);	
		
	    if (delComfirmDialogView == null) {
	    	delComfirmDialogView = new CommonDialog(context, delComfirmView);
	    }
	    
	    // This local shadows the field and refers to the dialog's title view.
	    TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
	    pageTitleView.setText(getResources().getString(R.string.remove_fav_confirm));
	    
	    TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
	    delCancelView.setOnClickListener(activityListener);
	    TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
	    delConfirmView.setOnClickListener(activityListener);
	    
	    delComfirmDialogView.show();
	}
}
