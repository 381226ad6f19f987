/*
 * Shows one business's promoters as a paged list and lets the owner remove a promoter. onCreate
 * binds the views and three Handlers, then starts a background fetch: pullData calls the promoter
 * web service with bizId, start and pageSize and wraps the reply into a Message. A handler then
 * renders the rows through parseResults and the pager buttons through parseResultsPager. The
 * fields start and resultCount are shared by the request offset, the pager layout and the
 * prev/next clicks. Removal goes through a confirmation dialog that stores userIdToDel, then a
 * worker thread calls the remove service and removeHandler reloads from the first page.
 */
package com.lanvavio.tui.bizowner;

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
import com.lanvavio.adapter.ListUserListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.biz.ShowBizPromotersWS;
import com.lanvavio.tui.webservice.endpoint.bizowner.RemoveBizPromoterWS;

import java.util.List;

public class BizPromotersActivity extends ActivityBase {
	
	private ImageView backBtnView;
	private TextView pageTitleView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView resultsInfoBoxView;
	private LinearLayout resultListBoxView;
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	private CommonDialog delComfirmDialogView;
	
	private ListUserListAdapter adapter;
	
	private final Context context = this;
	private Handler respHandler;
	private Handler removeHandler;
	private Handler pagerHandler;
	/**
	 * Width used to size the pager buttons, measured lazily by parseResultsPager; 0 means not yet
	 * measured.
	 */
	private static int windowWidth = 0;
	
	private String bizId;
	/**
	 * Offset of the first result on the current page, sent with every request and moved by
	 * pageSize on prev/next.
	 */
	private int start = 0;
	/**
	 * Total number of promoters as reported by the last successful response; drives which pager
	 * buttons appear and bounds start.
	 */
	private int resultCount = 0;
	/**
	 * Id of the promoter picked by a delete button, held until the dialog is confirmed and then
	 * read by the removal thread.
	 */
	private String userIdToDel = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bizowner_biz_promoters);
        windowWidth = 0;
        
        Intent myIntent = getIntent();
        // Without an intent bizId stays null and is still passed to the services.
        if (myIntent != null) {
        	bizId = myIntent.getStringExtra("biz_id");
        }
	    
	    backBtnView = (ImageView) findViewById(R.id.backBtn);
	    backBtnView.setOnClickListener(activityListener);
	    
	    pageTitleView = (TextView) findViewById(R.id.pageTitle);
	    
	    dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
	    loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
	    loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
	    refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
	    refreshBtnView.setOnClickListener(activityListener);
	    
	    resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);
	    
	    resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
	    resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);
	    prevBtnView = (Button) findViewById(R.id.prevBtn);
	    prevBtnView.setOnClickListener(activityListener);
	    nextBtnView = (Button) findViewById(R.id.nextBtn);
	    nextBtnView.setOnClickListener(activityListener);
	    
	    // Renders the first load. A non-YES result is explained by the first non-empty bundle key
	    // in this order: not logged in, 404 text, 500 text, otherwise a generic connection
	    // message. Any exception while rendering falls back to the data-unloaded text.
	    respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
				    dataLoadingBoxView.setVisibility(View.GONE);
				        
					int res = msg.what;
					Bundle bundle = msg.getData();
							
					if (res == LesConst.YES) {
						parseResults(bundle);
	                    parseResultsPager(bundle);
	                        
					} else {
						// Not logged in opens the login screen with a tip, and this activity stays
						// underneath it.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
                    	    Bundle extras = new Bundle();
			                extras.putString("tip", "请先登录你的帐户");
			                Intent loginActivity = new Intent(BizPromotersActivity.this, LoginActivity.class);
			                loginActivity.putExtras(extras);
			                startActivity(loginActivity);
                       								
	    				} else {
	    					String notFoundMsg = bundle.getString(LesConst.ERROR_404);
	    					if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
	    						loadFailedTextView.setText(notFoundMsg);
	    						loadFailedBoxView.setVisibility(View.VISIBLE);
	    						
	    					} else {
	    						String errMsg = bundle.getString(LesConst.ERROR_500);
	    						if (!LesDealer.isNullOrEmpty(errMsg)) {
	    							loadFailedTextView.setText(errMsg);
		    						loadFailedBoxView.setVisibility(View.VISIBLE);
		    						
	    						} else {
	    							loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
		    						loadFailedBoxView.setVisibility(View.VISIBLE);
		    					}
	    					}
	    				}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
				    loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// Same handling as respHandler, but it also re-shows the scroll box that pageRequest hid
		// while a page was loading.
		pagerHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
				    dataLoadingBoxView.setVisibility(View.GONE);
				    resultsInfoBoxView.setVisibility(View.VISIBLE);
				        
					int res = msg.what;
					Bundle bundle = msg.getData();
							
					if (res == LesConst.YES) {
						parseResults(bundle);
	                    parseResultsPager(bundle);
	                        
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
                    	    Bundle extras = new Bundle();
			                extras.putString("tip", "请先登录你的帐户");
			                Intent loginActivity = new Intent(BizPromotersActivity.this, LoginActivity.class);
			                loginActivity.putExtras(extras);
			                startActivity(loginActivity);
                       								
	    				} else {
	    					String notFoundMsg = bundle.getString(LesConst.ERROR_404);
	    					if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
	    						loadFailedTextView.setText(notFoundMsg);
	    						loadFailedBoxView.setVisibility(View.VISIBLE);
	    						
	    					} else {
	    						String errMsg = bundle.getString(LesConst.ERROR_500);
	    						if (!LesDealer.isNullOrEmpty(errMsg)) {
	    							loadFailedTextView.setText(errMsg);
		    						loadFailedBoxView.setVisibility(View.VISIBLE);
		    						
	    						} else {
	    							loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
		    						loadFailedBoxView.setVisibility(View.VISIBLE);
		    					}
	    					}
	    				}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
				    loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
			
	    (new PullThread()).start();
	    
	    // Removal results are shown as toasts rather than the failure box, so the current list
	    // stays visible; a not-logged-in reply opens a login popup instead of a new activity.
	    removeHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
							
					if (res == LesConst.YES) {
					    Toast.makeText(BizPromotersActivity.this, LesConst.REMOVED, Toast.LENGTH_SHORT).show();
					    reloadCurrentPage();
					    
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
                        	popupLoginWindow("请先登录你的帐户");
                       								
	    				} else {
	    					String notFoundMsg = bundle.getString(LesConst.ERROR_404);
	    					if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
	    						Toast.makeText(BizPromotersActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
	    						
	    					} else {
	    						String errMsg = bundle.getString(LesConst.ERROR_500);
	    						if (!LesDealer.isNullOrEmpty(errMsg)) {
	    						    Toast.makeText(BizPromotersActivity.this, errMsg, Toast.LENGTH_SHORT).show();
		    						
	    						} else {
	    						    Toast.makeText(BizPromotersActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
		    					}
	    					}
	    				}
					}
				} catch (Exception e) {
					Toast.makeText(BizPromotersActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
    }
	
	/**
	 * Runs the first fetch off the UI thread and hands the filled message to respHandler for
	 * rendering.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
		    pullData(msg);
		    respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Fills msg in place; if the request or wrapping throws, msg is still sent by the caller
	 * holding whatever wrap had set, or nothing.
	 */
	private void pullData(Message msg) {
		try {
			ShowBizPromotersWS showBizPromotersWS = new ShowBizPromotersWS();
            String res = showBizPromotersWS.request(context, LesDealer.toLongValue(bizId), start, pageSize);
            
		    MsgWrapper.wrap(res, msg);
			        
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Resets start to 0, so after a removal the list always returns to the first page; it reports
	 * through respHandler, so the loading box is not shown again.
	 */
	private void reloadCurrentPage() {
		start = 0;
		new Thread() {
			public void run() {
				Message msg = new Message();
			    pullData(msg);
				respHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sets the title from biz_name, stores the total and clears old rows before adding new ones. A
	 * missing list with a count of 0 means the business has no promoters, and the refresh button
	 * is hidden; a missing list with a positive count is treated as a load failure.
	 */
	private void parseResults(Bundle bundle) {
		String bizName = LesDealer.toStringValue(bundle.getString("biz_name"), "");
		pageTitleView.setText(bizName + "的推手");
		
		resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		resultListBoxView.removeAllViews();
		String resultList = bundle.getString(AppConst.RESULT_LIST);
		if (resultList != null) {
		    listResults(resultList);		
		    
		} else {
			if (resultCount == 0) {
				loadFailedTextView.setText("这个品牌还没有任何推手");
			    loadFailedBoxView.setVisibility(View.VISIBLE);
			    refreshBtnView.setVisibility(View.GONE);
			    
			} else {
				loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			    loadFailedBoxView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void parseResultsPager(Bundle bundle) {
		// windowWidth is static but reset in onCreate, so each instance of this activity measures
		// it once.
		if (windowWidth == 0) {
		    windowWidth = LesDealer.getWindowWidth(this);
		}
		
		// resultCount < 2 * PageSize
		if ((pageSize < resultCount) && (resultCount < pageSize * 2)) {  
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
		}
		
		// 2 * PageSize <= resultCount
		else if (resultCount >= pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			boolean previousBtnValid = true;
			boolean nextBtnValid = true;
			
			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);
				previousBtnValid = false;
				
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("上" + pageSize + "条");
			}
			
			// no next page once the current page reaches the last result
			if (start + pageSize >= resultCount) {
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
				
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}
			
			if (previousBtnValid && nextBtnValid) {
				prevBtnView.setWidth(windowWidth / 2);
				nextBtnView.setWidth(windowWidth / 2);
				
			} else if (previousBtnValid) {
				prevBtnView.setWidth(windowWidth);
				
			} else if (nextBtnValid) {
				nextBtnView.setWidth(windowWidth);
			}
		} else {
			resultsPagerBoxView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Splits the payload on OBJECT_SP, and the adapter builds one view per item wired to
	 * activityListener, so row taps and delete buttons come back to onClick. Views are inserted in
	 * list order; the scroll to the top is posted so it runs after the new rows are laid out.
	 */
	private void listResults(String resultsInfo) {
		loadFailedBoxView.setVisibility(View.GONE);
		resultListBoxView.setVisibility(View.VISIBLE);
			
		String[] itemArr = resultsInfo.split(LesConst.OBJECT_SP);
		adapter = new ListUserListAdapter(context, activityListener, itemArr, true);
		adapter.addViews();	
        List<View> views = adapter.getItems();
		if ((views != null) && (views.size() > 0)) {
		    for (int i = 0; i < views.size(); i++) {
		    	View view = views.get(i);
		    	resultListBoxView.addView(view, i);
		    }
		}		
		resultsInfoBoxView.post(new Runnable() {  
            public void run() {  
            	resultsInfoBoxView.scrollTo(0, 0);  
            }
        }); 
	}
	
	/**
	 * Runs only while start does not exceed resultCount. It hides the list and clears rows before
	 * fetching, and pagerHandler restores the list when the reply arrives.
	 */
	public void pageRequest() {
		if (start <= resultCount) {
			dataLoadingBoxView.setVisibility(View.VISIBLE);
	    	resultsInfoBoxView.setVisibility(View.GONE);
	    	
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
	 * Dispatches on view id; user rows and delete buttons carry the user id in their tag.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
				
			} else if (R.id.userItem == v.getId()) {
				String userId = v.getTag().toString();
				Bundle extras = new Bundle();
            	extras.putString("user_id", userId);
				Intent userIntent = new Intent(BizPromotersActivity.this, UserHomeActivity.class);
	            userIntent.putExtras(extras);
	            startActivity(userIntent);
	            
			} else if (R.id.delBtn == v.getId()) {
				userIdToDel = v.getTag().toString();
				popupComfirmDialog();
				
			} else if (R.id.delConfirm == v.getId()) {
				delComfirmDialogView.cancel();
				removePromoter();
				
			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
				
			} else if (R.id.prevBtn == v.getId()) {
				// Clamped at 0, e.g. start 10 with pageSize 10 gives 0 and hides prev. These
				// visibility changes are provisional, because parseResultsPager lays the buttons
				// out again once the page arrives.
				start = Math.max(start - pageSize, 0); 
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				if (start + pageSize <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}				
				pageRequest();
				
			} else if (R.id.nextBtn == v.getId()) {
				// Clamped at the total, e.g. start 20, pageSize 10, resultCount 25 gives min(30,
				// 25) = 25, which hides next.
				start = Math.min(start + pageSize, resultCount);
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}				
				pageRequest();
				
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh opens a new instance of this activity for the same biz_id instead of
				// refetching in place; the new instance remeasures windowWidth in its onCreate.
				Bundle extras = new Bundle();
            	extras.putString("biz_id", bizId);
				Intent bizPromotersActivity = new Intent(BizPromotersActivity.this, BizPromotersActivity.class);
				bizPromotersActivity.putExtras(extras);
				startActivity(bizPromotersActivity);
			}
		}
	};
	
	/**
	 * The dialog is created on first use and then reused; title and button listeners are set again
	 * on every call, and confirm/cancel are routed back to activityListener.
	 */
	private void popupComfirmDialog() {
		View delComfirmView = (LayoutInflater.from(context)).inflate(R.layout.confirm_del, null);
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		((TextView) delComfirmDialogView.findViewById(R.id.pageTitle))
		.setText("你真的要移除这个推手吗？");
		
		TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		
		TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);
		
		delComfirmDialogView.show();
	}
	
	/**
	 * Reads userIdToDel and bizId from the fields at the time the thread runs. If the call throws,
	 * the exception is only printed, no message reaches removeHandler and the user sees no toast.
	 */
	private void removePromoter() {
		new Thread() {
			public void run() {
				try {
					RemoveBizPromoterWS removeBizPromoterWS = new RemoveBizPromoterWS();
					String res = removeBizPromoterWS.request(context, userIdToDel, bizId);
					        
			        Message msg = new Message();
			        MsgWrapper.wrap(res, msg);
					removeHandler.sendMessage(msg);
					        
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}
}
