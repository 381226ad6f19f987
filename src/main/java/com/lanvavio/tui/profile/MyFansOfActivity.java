/*
 * Shows a paged list of entries fetched from a web service, with controls to page through them,
 * remove one, send its person a message or open their home page. Each network call runs on a new
 * thread, which turns the response into a Message with MsgWrapper and posts it to one of four
 * handlers that update the views on the main thread. The fields start and resultCount are shared
 * by the fetch, the pager layout and the previous/next clicks: start is the offset sent with each
 * request, and resultCount is the total reported by the last successful response. fanId carries
 * the chosen entry from the remove click to the confirm click. Each handler must be assigned
 * before any thread that posts to it starts.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.FanOfListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.FollowUserWS;
import com.lanvavio.tui.webservice.endpoint.profile.MyFansOfWS;
import com.lanvavio.tui.webservice.endpoint.profile.SendMsgWS;

import java.util.List;

public class MyFansOfActivity extends ActivityBase {
	/**
	 * Alias of this activity, passed to the web-service calls, inflaters, dialogs and the adapter
	 * from inside anonymous threads and listeners.
	 */
	private final Context context = this;
	
	/**
	 * Offset of the first entry of the page being shown or fetched; reloadCurrentPage resets it to
	 * 0, and the previous/next clicks move it by pageSize.
	 */
	private int start = 0;
	
	/**
	 * Total from the latest successful response. It starts at 0, so before any response
	 * pageRequest's guard start <= resultCount passes only for start 0.
	 */
	private int resultCount = 0;
	
	/**
	 * Id of the entry to remove. It is set from the tag of the clicked remove view, read when the
	 * confirm button is clicked, and left set after the removal.
	 */
	private String fanId = null;
	
	/**
	 * Static; reset in onCreate so each instance of this activity measures its own width once.
	 */
	private static int windowWidth = 0;
	
	/**
	 * Rebuilt on every listResults call.
	 */
	private FanOfListAdapter adapter;
	
	private LinearLayout dataLoadingBoxView;	
	private ScrollView resultsInfoBoxView;	
	private LinearLayout loadFailedBoxView;	
	private TextView loadFailedTextView;	
	private LinearLayout resultListBoxView;
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	private ImageView refreshBtnView;
	/**
	 * Replaced on each answerMsg click; the send branch reads its input from the most recent one.
	 */
	private CommonDialog answerMsgDialogView;
	/**
	 * Created on the first popupComfirmDialog call and reused after that.
	 */
	private CommonDialog delComfirmDialogView;
	private ImageView backBtnView;
	
	/**
	 * respHandler receives the initial load and reloads, pagerHandler the previous/next fetches,
	 * msgHandler the outcome of sending a message, and fanHandler the outcome of a removal.
	 */
	private Handler respHandler;
	private Handler pagerHandler;
	private Handler msgHandler;
	private Handler fanHandler;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans_of);
        windowWidth = 0;
        
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        
        dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
        
        resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);        
        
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
        
        // On success the list is rebuilt before the pager, because readResults sets resultCount
        // and parseResultsPager reads it. On failure the checks run in order: LOGGED_IN, then 404,
        // then 500, then a generic connection text shown in the failure box. The first non-empty
        // value wins. Any exception while updating the views shows the DATA_UNLOADED text instead.
        respHandler = new MessageHandler() {
        	@Override 
            public void handleMessage(Message msg) {
        		try {
        			// The loading box is hidden first, so it goes away in every branch, including
        			// the exception path.
        			dataLoadingBoxView.setVisibility(View.GONE);
                	int res = msg.what;
    				Bundle bundle = msg.getData();
                	if (res == LesConst.YES) {
                		readResults(bundle);
                		parseResultsPager(bundle);
                	} else {
                		// A non-empty LOGGED_IN value opens LoginActivity with a "tip" extra. This
                		// activity stays on the back stack underneath it.
                		String loginMsg = bundle.getString(LesConst.LOGGED_IN);
            			if (!LesDealer.isNullOrEmpty(loginMsg)) {
            				Bundle extras = new Bundle();
            				extras.putString("tip", "请先登录你的帐户");
            				
            				Intent loginActivity = new Intent(MyFansOfActivity.this, LoginActivity.class);
            				loginActivity.putExtras(extras);
            				startActivity(loginActivity);
            			} else {
            				String notFoundMsg = bundle.getString(LesConst.ERROR_404);
            				if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
            					Toast.makeText(MyFansOfActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
            				} else {
                				String errMsg = bundle.getString(LesConst.ERROR_500);
                				if (!LesDealer.isNullOrEmpty(errMsg)) {
                					Toast.makeText(MyFansOfActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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
        
        // Same handling as respHandler; it receives the fetches started by pageRequest.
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
            				Bundle extras = new Bundle();
            				extras.putString("tip", "请先登录你的帐户");
            				
            				Intent loginActivity = new Intent(MyFansOfActivity.this, LoginActivity.class);
            				loginActivity.putExtras(extras);
            				startActivity(loginActivity);
            			} else {
            				String notFoundMsg = bundle.getString(LesConst.ERROR_404);
            				if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
            					Toast.makeText(MyFansOfActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
            				} else {
                				String errMsg = bundle.getString(LesConst.ERROR_500);
                				if (!LesDealer.isNullOrEmpty(errMsg)) {
                					Toast.makeText(MyFansOfActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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
	           
        // Started after respHandler is assigned, because the thread reads that field when it
        // posts. msgHandler and fanHandler are used only by threads started from later clicks.
        new PullThread().start();
        
        // Only shows toasts and never touches the list. Unlike the fetch handlers, a plain
        // connection failure appears as a toast rather than in the failure box.
        msgHandler = new MessageHandler() {
        	@Override 
            public void handleMessage(Message msg) {
        		try {
                	int res = msg.what;
    				Bundle bundle = msg.getData();
                	if (res == LesConst.YES) {
                		Toast.makeText(MyFansOfActivity.this, LesConst.MSG_POSTED, Toast.LENGTH_SHORT).show();
                	} else {
                		String loginMsg = bundle.getString(LesConst.LOGGED_IN);
            			if (!LesDealer.isNullOrEmpty(loginMsg)) {
            				Bundle extras = new Bundle();
            				extras.putString("tip", "请先登录你的帐户");
            				
            				Intent loginActivity = new Intent(MyFansOfActivity.this, LoginActivity.class);
            				loginActivity.putExtras(extras);
            				startActivity(loginActivity);
            			} else {
            				String notFoundMsg = bundle.getString(LesConst.ERROR_404);
            				if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
            					Toast.makeText(MyFansOfActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
            				} else {
                				String errMsg = bundle.getString(LesConst.ERROR_500);
                				if (!LesDealer.isNullOrEmpty(errMsg)) {
                					Toast.makeText(MyFansOfActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                				} else {
                					Toast.makeText(MyFansOfActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                				}
                			}
            			}
                	}
                } catch (Exception e) {
                	Toast.makeText(MyFansOfActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
       	    }
        }; 
        
        // On success it shows a toast and reloads from offset 0, so the removed entry drops out
        // and paging restarts at the first page.
        fanHandler = new MessageHandler() {
        	@Override 
            public void handleMessage(Message msg) {
        		try {
                	int res = msg.what;
    				Bundle bundle = msg.getData();
                	if (res == LesConst.YES) {
                		Toast.makeText(MyFansOfActivity.this, LesConst.FAN_OF_REMOVED, Toast.LENGTH_SHORT).show();
                		reloadCurrentPage();                		
                	} else {
                		String loginMsg = bundle.getString(LesConst.LOGGED_IN);
            			if (!LesDealer.isNullOrEmpty(loginMsg)) {
            				Bundle extras = new Bundle();
            				extras.putString("tip", "请先登录你的帐户");
            				
            				Intent loginActivity = new Intent(MyFansOfActivity.this, LoginActivity.class);
            				loginActivity.putExtras(extras);
            				startActivity(loginActivity);
            			} else {
            				String notFoundMsg = bundle.getString(LesConst.ERROR_404);
            				if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
            					Toast.makeText(MyFansOfActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
            				} else {
                				String errMsg = bundle.getString(LesConst.ERROR_500);
                				if (!LesDealer.isNullOrEmpty(errMsg)) {
                					Toast.makeText(MyFansOfActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                				} else {
                					Toast.makeText(MyFansOfActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                				}
                			}
            			}
                	}
                } catch (Exception e) {
                	Toast.makeText(MyFansOfActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
       	    }
        };
    }
	
	/**
	 * Fetches the page at the current start, which is 0 at creation, and reports to respHandler.
	 */
	class PullThread extends Thread {
	    public void run() {
	    	Message msg = new Message();	        	
        	pullData(msg);    
        	respHandler.sendMessage(msg);
	    }
	}
	    
    /**
     * Requests pageSize entries from offset start through MyFansOfWS, and MsgWrapper fills msg's
     * what and data from the response string. Exceptions are printed and swallowed, so the caller
     * still posts msg, left unfilled if the request threw before wrapping.
     */
    private void pullData(Message msg) {
    	try {
			MyFansOfWS myFansOfWS = new MyFansOfWS();
			String res = myFansOfWS.request(context, start, pageSize);
			MsgWrapper.wrap(res, msg); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
    /**
     * Goes back to the first page and posts the result to respHandler. Unlike pageRequest, it
     * shows no loading box and does not clear the rows first; readResults clears them when the
     * response arrives.
     */
    private void reloadCurrentPage() {
    	start = 0;
    	
    	new Thread() {
        	@Override
    		public void run() {
	        	Message msg = new Message();	        	
	        	pullData(msg);        	
        		respHandler.sendMessage(msg);    
    		}
    	}.start();
    }
    
    private void readResults(Bundle bundle) {
    	// The total arrives as a string in the bundle and is turned into an int by
    	// LesDealer.toIntValue.
    	resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		
    	// Old rows are removed before either branch, so an empty result leaves the list blank.
    	resultListBoxView.removeAllViews();			
		String resultList = bundle.getString(AppConst.RESULT_LIST);			
		
		// A null list means no entries at this offset. The failure box then shows the empty-list
		// text, and the refresh button is hidden.
		if (resultList != null) {
			listResults(resultList);
		} else {	
			loadFailedTextView.setText("没有关注或找不到更多关注");		
        	loadFailedBoxView.setVisibility(View.VISIBLE);
        	refreshBtnView.setVisibility(View.GONE);
		}
    }
    
    /**
     * Sets pager visibility, labels and widths from pageSize, resultCount and start. There are
     * three cases: more than one page but fewer than two, two or more full pages, and at most one
     * page (resultCount <= pageSize), where the pager is hidden.
     */
    private void parseResultsPager(Bundle bundle) {
		// Measured on the first call and kept in the static field for later calls.
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		
		// Example with pageSize 10 and resultCount 15: at start 0, only next is shown, labelled
		// with the 5 remaining entries and at full width; on the second page, only previous is
		// shown, labelled 10. A resultCount of exactly 2 * pageSize falls to the next branch.
		if (pageSize < resultCount && resultCount < pageSize * 2) {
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
		} else {
			// Example with pageSize 10 and resultCount 30: start 10 shows both buttons at half
			// width. At start 20, 20 + 10 >= 30, so next is hidden and previous takes the full
			// width.
			if (resultCount >= pageSize * 2) {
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
    }
    
    /**
     * Hides the failure box and splits the list string into entries on LesConst.OBJECT_SP.
     * FanOfListAdapter builds the row views with activityListener attached, so row clicks come
     * back to onClick here.
     */
    private void listResults(String resultsInfo) {
    	resultListBoxView.setVisibility(View.VISIBLE);
    	loadFailedBoxView.setVisibility(View.GONE);
    	
    	String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);

		adapter = new FanOfListAdapter(context, activityListener, resultInfoArr);
		adapter.addViews();		
		
		List<View> views = adapter.getItems();		
		if (views != null && views.size() > 0) {
			for (int i=0; i<views.size(); i++) {				
				View view = views.get(i);
				// Inserted at index i so the rows keep the adapter's order.
				resultListBoxView.addView(view, i);
			}
		}
    	
		// Posted so the scroll runs after the new rows are laid out, which shows each new page
		// from its top.
		resultsInfoBoxView.post(new Runnable() { 
            public void run() { 
            	resultsInfoBoxView.scrollTo(0, 0);
            } 
        }); 
	}

    /**
     * Fetches the page at start on a worker thread and reports to pagerHandler. The nextBtn branch
     * caps start at resultCount, so the guard normally passes. Showing the loading box and
     * clearing the rows keeps the old page out of sight while the new one loads.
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
     * One listener serves the header buttons, the pager, every row (through the adapter) and both
     * dialogs. It dispatches on the view id, and several branches read an id or other data stored
     * in the view's tag.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {        	
        	// Perform action on clicks      		        	
            if (R.id.backBtn == v.getId()) {
            	back();
            } else if (R.id.removeFan == v.getId()) {
	        	// The remove view's tag holds the entry's id, which is kept in fanId until the
	        	// user confirms.
	        	fanId = v.getTag().toString();
	        	
	        	popupComfirmDialog();
        	} else if (R.id.delCancel == v.getId()) {
	        	delComfirmDialogView.cancel();
	        } else if (R.id.delConfirm == v.getId()) {
	        	// Uses the id stored by the most recent remove click.
	        	removeFanOf(fanId);
	        } else if (R.id.answerMsg == v.getId()) {
            	// The tag holds fields joined by OBJECT_SP: index 0 is the id handed to the send
            	// button, and index 1 is the UTF-8-encoded name shown in the hint.
            	String[] friendInfoArr = v.getTag().toString().split(LesConst.OBJECT_SP);	            	
				View msgAnswerPopupView = LayoutInflater.from(MyFansOfActivity.this.context).inflate(R.layout.msg_answer_box, null);
				
				String posterName = LesDealer.decodeUTF8(friendInfoArr[1]);
				
				EditText answerInp = (EditText) msgAnswerPopupView.findViewById(R.id.answerInp);
				// String.replace swaps every "#" for "@" and every "T" for the name in the
				// message_to resource text.
				answerInp.setHint(
        				getResources().getString(R.string.message_to)
        				.replace("#", "@")
        				.replace("T", posterName));
					
				TextView sendBtnView = (TextView) msgAnswerPopupView.findViewById(R.id.sendBtn);
				sendBtnView.setTag(friendInfoArr[0]);
				sendBtnView.setOnClickListener(activityListener);
				
				// A new dialog is built on each click and stored in the field, so the send branch
				// reads the input from the dialog opened last.
				answerMsgDialogView = new CommonDialog(MyFansOfActivity.this.context, msgAnswerPopupView);
				answerMsgDialogView.show();
            } else if (R.id.sendBtn == v.getId()) {
            	String friendId = v.getTag().toString();
            	
            	EditText answerInp = (EditText) answerMsgDialogView.findViewById(R.id.answerInp);            	
            	String msgAnswer = answerInp.getText().toString();            	
            	
            	// USER_TO_USER is turned into a string by concatenation. The typed text is passed
            	// on as it is, even when empty.
            	answerMsgPoster(LesConst.USER_TO_USER + "", friendId, msgAnswer);
            	
            	answerMsgDialogView.cancel();
            } else if (R.id.prevBtn == v.getId()) {						
				// Example with pageSize 10: start 10 becomes 0, which hides previous, and with
				// resultCount 25, 0 + 10 <= 25 keeps next visible. Math.max stops start from going
				// negative. parseResultsPager sets the buttons again when the response arrives.
				start = Math.max(start - pageSize, 0);
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				
				if ((start + pageSize) <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				
				pageRequest();
			} else if (R.id.nextBtn == v.getId()) {						
				// Example: with start 10, pageSize 10 and resultCount 25, start becomes 20, the
				// last page.
				start = Math.min(start + pageSize, resultCount);
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				
				// Previous becomes visible once start has moved at least one page from the
				// beginning.
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				
				pageRequest();
			} else if (R.id.userPhoto == v.getId() 
					|| R.id.userName == v.getId()) {	            	
            	// The photo and name views carry the user id in their tag, which is passed as
            	// "user_id".
            	String userId = v.getTag().toString();
            	
            	Bundle extras = new Bundle();
            	extras.putString("user_id", userId);
				
				Intent userActivity = new Intent(MyFansOfActivity.this, UserHomeActivity.class);
				userActivity.putExtras(extras);
				startActivity(userActivity);
            } else if (R.id.refreshBtn == v.getId()) {
            	// Opens a new instance of this activity on top of the current one, which loads
            	// again from offset 0, instead of reloading in place.
            	Intent myFansOfActivity = new Intent(MyFansOfActivity.this, MyFansOfActivity.class);
				startActivity(myFansOfActivity);
            }
        }
    };
    
    /**
     * The dialog is built on the first call and reused after that. Its title text is set, and the
     * cancel and confirm listeners are bound again on each call.
     */
    private void popupComfirmDialog() {
    	View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);

		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
			
		TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText(getResources().getString(R.string.remove_fan_of_confirm));

		TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);

		TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);  	

		delComfirmDialogView.show();
	}
    
    /**
     * Sends the removal through FollowUserWS on a worker thread and posts the wrapped result to
     * fanHandler. The dialog is closed on the UI thread right away, without waiting for the
     * request. If the request or the wrapping throws, the exception is printed and no message is
     * posted, so no toast or reload follows.
     */
    private void removeFanOf(final String fanId) {
		new Thread() {
			public void run() {
				try {										
					FollowUserWS followUserWS = new FollowUserWS();
					String res = followUserWS.request(context, fanId);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
			    	fanHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
		
		delComfirmDialogView.cancel();
	}
    
    /**
     * Sends the text through SendMsgWS on a worker thread, with null as its second argument, and
     * posts the wrapped result to msgHandler. As in removeFanOf, an exception is only printed and
     * no message is posted.
     */
    public void answerMsgPoster(final String msgType, final String toId, 
    		final String msgAnswer) {
		new Thread() {
			public void run() {
				try {										
					SendMsgWS answerMsgWS = new SendMsgWS();
					String res = answerMsgWS.request(context, null, msgType, toId, msgAnswer);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
			    	msgHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}
}
