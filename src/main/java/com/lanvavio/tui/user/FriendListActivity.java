/*
 * Shows a paged list of one user's friends and lets the viewer send that user a friend message.
 * onCreate reads the user id and name from the intent extras, wires the views and listener, builds
 * three handlers and starts PullThread to fetch the first page. Later pages come from pageRequest,
 * after the prev/next clicks move the shared start offset. Each network call runs on a worker
 * thread that fills a Message through MsgWrapper and posts it to a handler on the UI thread.
 * respHandler and pagerHandler render lists through readResults and parseResultsPager, while
 * msgHandler only reports send results as toasts.
 */
package com.lanvavio.tui.user;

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
import com.lanvavio.adapter.UserFriendListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.profile.SendMsgWS;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserFriendsWS;

import java.util.List;

public class FriendListActivity extends ActivityBase {
	/**
	 * Kept as a field so worker threads, the adapter and dialogs can reach the activity without
	 * FriendListActivity.this.
	 */
	private final Context context = this;
	/**
	 * Receives the first-page response from PullThread; unlike pagerHandler it also reveals the
	 * add-friend button.
	 */
	private Handler respHandler;
	
	private Handler pagerHandler;	
	/**
	 * Falls back to 0 when the extras are missing or the id string cannot be parsed by
	 * toLongValue.
	 */
	private long userId;
	private String userName = "";
	private TextView pageTitleView;
	private ImageView backBtnView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout resultListBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private Button addFriendView;
	private Handler msgHandler;
	private Button prevBtnView;
	private Button nextBtnView;
	private LinearLayout resultsPagerBoxView;
	private ScrollView resultsInfoBoxView;
	private UserFriendListAdapter adapter;
	private CommonDialog sendMsgDialogView;
	
    /**
     * Zero-based offset of the first friend on the current page; the prev/next clicks change it on
     * the UI thread before pullData reads it on a worker thread.
     */
    private int start = 0;	
	/**
	 * Total friend count reported by the server, rewritten by readResults on every successful
	 * load; parseResultsPager and the prev/next clicks compare start against it.
	 */
	private int resultCount = 0;
	private static int windowWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_friend_list);
        windowWidth = 0;
        
        // Without extras, userId stays 0 and userName stays empty, so the title shows only the "的"
        // suffix and the friends label.
        Bundle params = getIntent().getExtras();
		if (params != null) {	 			
			userId = LesDealer.toLongValue(params.getString("user_id"), 0L);
			userName = LesDealer.toStringValue(params.getString("user_name"), "");
		}
		
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);		
		
		pageTitleView = (TextView)findViewById(R.id.pageTitle);
		pageTitleView.setText(userName + "的" + getResources().getString(R.string.friends));
		
		dataLoadingBoxView = (LinearLayout)findViewById(R.id.dataLoadingBox);		
		resultsInfoBoxView = (ScrollView)findViewById(R.id.scrollBox);		
		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);		
		
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		addFriendView = (Button)findViewById(R.id.addFriend);
		addFriendView.setOnClickListener(activityListener);
		
		resultListBoxView = (LinearLayout)findViewById(R.id.resultListBox);
		
		resultsPagerBoxView = (LinearLayout)findViewById(R.id.resultsPagerBox);
		prevBtnView = (Button)findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		
		nextBtnView = (Button)findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);
		
		// The loading box is hidden before the result is inspected, so it disappears whatever the
		// outcome, including the exception path.
		respHandler = new MessageHandler() {         
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
		        	dataLoadingBoxView.setVisibility(View.GONE);
		        	addFriendView.setVisibility(View.VISIBLE);
		        	
		      		int res = msg.what;				
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {		
						readResults(bundle);
						parseResultsPager(bundle);
		        	} else {
		        		// Failures are checked in a fixed order: a login marker opens
		        		// LoginActivity with a tip, then a 404 text, then a 500 text is toasted,
		        		// and only if none is present is the connection-unavailable notice shown
		        		// in the failure box.
		        		String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle params = new Bundle();
				   			params.putString("tip", "请先登录你的帐户");				   		
				   			Intent intent = new Intent(FriendListActivity.this, LoginActivity.class);
				            intent.putExtras(params);
				            
				            startActivity(intent);
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(FriendListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(FriendListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {		        			
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
			        	}
		        	}        			        
	        	} catch (Exception e) {	        		
	        		// Any exception thrown while rendering, such as a missing view or bad data in
	        		// the bundle, ends in the data-unloaded notice instead of crashing the UI
	        		// thread.
	        		loadFailedTextView.setText(LesConst.DATA_UNLOADED);
		        	loadFailedBoxView.setVisibility(View.VISIBLE);
	        	}
	        }
		};
		
		// Same handling as respHandler for page changes, except that it leaves the add-friend
		// button's visibility untouched.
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
							Bundle params = new Bundle();
				   			params.putString("tip", "请先登录你的帐户");				   		
				   			Intent intent = new Intent(FriendListActivity.this, LoginActivity.class);
				            intent.putExtras(params);
				            
				            startActivity(intent);
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(FriendListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(FriendListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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
		
		// The fetch starts only after respHandler is assigned, because PullThread posts to it;
		// msgHandler is only used by sends that follow user clicks, so it can be built afterwards.
		new PullThread().start();
		
		// Reports send outcomes with toasts only and never touches the list or the failure box.
		msgHandler = new MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;				
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {		
						Toast.makeText(FriendListActivity.this, LesConst.MSG_POSTED, Toast.LENGTH_SHORT).show();
		        	} else {
		        		String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle params = new Bundle();
				   			params.putString("tip", "请先登录你的帐户");				   		
				   			Intent intent = new Intent(FriendListActivity.this, LoginActivity.class);
				            intent.putExtras(params);
				            
				            startActivity(intent);
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(FriendListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(FriendListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {		        			
									Toast.makeText(FriendListActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
								}
							}
			        	}					
		        	}        			        
	        	} catch (Exception e) {	        		
	        		Toast.makeText(FriendListActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
	        	}
			}
		};
	}

	/**
	 * Runs on a worker thread and requests pageSize friends starting at the current start offset.
	 * If the request or wrapping throws, msg is still posted by the caller with whatever a new
	 * Message carries.
	 */
	private void pullData(Message msg) {
		try {				
			ShowUserFriendsWS showUserFriendsWS = new ShowUserFriendsWS();
			String res = showUserFriendsWS.request(context, userId, start, pageSize);

			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {		
			ex.printStackTrace();
		}
	}	
	
	/**
	 * The list is cleared before new results are added so rows from the previous page never
	 * remain; a missing result list shows the no-friends text and hides the refresh button.
	 */
	private void readResults(Bundle bundle) {		
		resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));		
		
		resultListBoxView.removeAllViews();
		
		String resultList = bundle.getString(AppConst.RESULT_LIST);
		if (resultList != null) {
			listResults(resultList);
		} else {		
			loadFailedTextView.setText("没有好友或找不到更多好友");
        	loadFailedBoxView.setVisibility(View.VISIBLE);
        	
        	refreshBtnView.setVisibility(View.GONE);
		}	
	}
	
	private void parseResultsPager(Bundle bundle) {		
		// windowWidth is static but reset in onCreate, so each instance of this screen measures
		// it once.
		if (windowWidth == 0) 			
			windowWidth = LesDealer.getWindowWidth(this);

		// Three cases by total count. With pageSize 10: resultCount 15 falls in the first band,
		// and at start 0 the next button reads "下5条" at full width; resultCount 20 or more takes
		// the second band; 10 or fewer hides the pager.
		if (pageSize < resultCount && resultCount < pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);

			// In this band there are only two pages, so any nonzero start means the second page
			// and only the prev button is shown.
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

			boolean previousBtnValid = true;
			boolean nextBtnValid = true;

			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);
				previousBtnValid = false;
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("上" + pageSize + "条");
			}

			// The next button hides once the current page reaches the end of the results.
			if (start + pageSize >= resultCount) {
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}

			// Visible pager buttons share the window width
			if (previousBtnValid && nextBtnValid) {
				// With both buttons visible each takes half the width, e.g. a window width of 1080
				// gives 540 each.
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
	
	// Loads the first page of friends in the background
	class PullThread extends Thread {		 
		@Override
		public void run() {
			// pullData fills this Message before it is posted, so the handler always receives a
			// message even if the request failed.
			Message msg = new Message();			
			pullData(msg);			
			
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Splits the server text on LesConst.OBJECT_SP into one entry per friend. The adapter gets
	 * activityListener, so clicks on friend rows come back to the friendItem branch here.
	 */
	private void listResults(String resultsInfo) {
		resultListBoxView.setVisibility(View.VISIBLE);
    	loadFailedBoxView.setVisibility(View.GONE);
		
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		adapter = new UserFriendListAdapter(context, activityListener, 
				resultInfoArr);
		
		adapter.addViews();
		List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				// Inserting at index i keeps the rows in the adapter's order.
				resultListBoxView.addView(view, i);
			}
		}
		
		// Posting defers the scroll until the new rows are laid out, so each page opens at the
		// top.
		resultsInfoBoxView.post(new Runnable() {
            @Override
            public void run() {
            	resultsInfoBoxView.scrollTo(0,0);
            }
        });
	}
	
	/**
	 * Only fetches while start does not exceed resultCount; the next click clamps start to
	 * resultCount, so this holds after normal paging. The list is emptied and the loading box
	 * shown before the worker thread starts.
	 */
	public void pageRequest() {		
		if (start <= resultCount) {
			dataLoadingBoxView.setVisibility(View.VISIBLE);
						
			resultListBoxView.removeAllViews();	
			
	        new Thread() {			 	
				@Override
				public void run() {
					Message msg = new Message();
					pullData(msg);	        		
	
					pagerHandler.sendMessage(msg);
				}  				
			}.start();									
		}
	}	
	
	/**
	 * Sends a message of the given type to toId instead of the displayed user, reporting through
	 * msgHandler; if the request throws, the stack trace is printed and no message reaches the
	 * handler, so the user sees no toast.
	 */
	public void answerMsgPoster(String msgType, String toId, String msgAnswer) {			
        new Thread(){			 	
			@Override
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
	
	/**
	 * The dialog is built once and reused, so on later calls the newly inflated view is not used.
	 * The message type is stored as a string tag on the input so sendMsg can read it back. The
	 * hint replaces every "#" with "@" and every "T" with userName in the message_to string.
	 */
	private void popupSendMsgDialog(int msgType) {
		View tuiCommentView = LayoutInflater.from(context).inflate(R.layout.msg_answer_box, null);
		if (sendMsgDialogView == null) {
			sendMsgDialogView = new CommonDialog(context, tuiCommentView);
		} 
		
		TextView answerInpView = (TextView)sendMsgDialogView
				.findViewById(R.id.answerInp);
		// Clears any key listener left on the shared input from an earlier use of the dialog.
		answerInpView.setOnKeyListener(null);
		answerInpView.setText("");
		answerInpView.setTag(msgType + "");
		
		answerInpView.setHint(getResources().getString(R.string.message_to)
				.replace("#", "@").replace("T", userName));
		
		TextView sendBtnView = (TextView)sendMsgDialogView
				.findViewById(R.id.sendBtn);
		sendBtnView.setOnClickListener(activityListener);
		
		sendMsgDialogView.show();
	}
	
	/**
	 * Requires popupSendMsgDialog to have run first, since it reads the dialog's input. Empty text
	 * returns early and leaves the dialog open; otherwise the send runs in the background and the
	 * dialog closes at once without waiting for the result.
	 */
	public void sendMsg() {		
		TextView answerInpView = (TextView)sendMsgDialogView
    			.findViewById(R.id.answerInp);
		// Both values are final so the anonymous thread below can capture them.
		final String msgType = answerInpView.getTag().toString();
		final String answerInp = answerInpView.getText().toString();
	    		
		if (LesDealer.isNullOrEmpty(answerInp)) return;
		
		try {
			new Thread() {			 
	    		@Override
	    		public void run() {
	    			SendMsgWS sendMsgWS = new SendMsgWS();
	    			String res = sendMsgWS.request(context, null, msgType, 
	    					Long.toString(userId), answerInp);
	        		
	        		Message msg = new Message();
	    			MsgWrapper.wrap(res, msg);	        		
	        		
	    			msgHandler.sendMessage(msg);
	    		}
	    	}.start();
		} catch (Exception ex) {		
			ex.printStackTrace();
		}
		
		sendMsgDialogView.cancel();	    			
	}
	
	/**
	 * Dispatches by view id; it is shared by this screen's buttons, the dialog's send button and
	 * the adapter's friend rows.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.addFriend == v.getId()) {
				// A logged-out viewer gets the login popup instead of the message dialog.
				if (AppConst.userState.isLoggedIn())
					popupSendMsgDialog(LesConst.USER_TO_USER_FRIEND);
				else
					popupLoginWindow(null);
			} else if (R.id.sendBtn == v.getId()) {
				sendMsg();
			} else if (R.id.prevBtn == v.getId()) {				
				// Steps back one page and never below zero: with pageSize 10, start 20 becomes 10
				// and start 5 becomes 0.
				start = Math.max(start - pageSize, 0);				
	        	
				if (start == 0) prevBtnView.setVisibility(View.GONE);										
				// These visibility changes apply right away; parseResultsPager sets the final
				// button state once the new page arrives.
				if (start + pageSize <= resultCount)					
					nextBtnView.setVisibility(View.VISIBLE);
												
				pageRequest();					
	        } else if (R.id.nextBtn == v.getId()) {				
				// Clamping keeps start within the range pageRequest accepts; with pageSize 10,
				// resultCount 25 and start 10, start becomes 20, the last page.
				start = Math.min(start + pageSize, resultCount);
								
	        	if (start >= resultCount) nextBtnView.setVisibility(View.GONE);
	        	if (start >= pageSize) prevBtnView.setVisibility(View.VISIBLE);
								
				pageRequest();			
	        } else if (R.id.friendItem == v.getId()) {				
				// Each friend row carries that friend's user id as its tag, which is passed on to
				// UserHomeActivity.
				String toIdValue = v.getTag().toString();
				
				Bundle params = new Bundle();
	   			params.putString("user_id", toIdValue);				   					   		
	   			Intent intent = new Intent(FriendListActivity.this, UserHomeActivity.class);
	            intent.putExtras(params);
	            
	            startActivity(intent);
	        } else if (R.id.refreshBtn == v.getId()) {	        	
				// Refresh opens a new instance of this screen with the same user id and name,
				// rather than reloading the list in place.
				Bundle params = new Bundle();
				params.putString("user_id", userId + "");				
	   			params.putString("user_name", userName);
	
	   			Intent intent = new Intent(FriendListActivity.this, FriendListActivity.class);
	            intent.putExtras(params);
	            
	            startActivity(intent);
	        }
		}
	};	
}
