/*
 * Shows one express group: a header with its name, icon, item count and follower count, and a
 * paged list of user rows below it. onCreate wires the views and starts a PullThread. That thread
 * fetches the first page through SearchExpressWS and posts the result to respHandler, which fills
 * the header and builds the list adapter. Scrolling onto the load-more footer calls loadMore,
 * whose worker thread fetches the next offset and hands it to moreItemsHandler. Joining and direct
 * messages work the same way: a background thread makes the web call and a dedicated Handler
 * updates the views. Search and refresh restart this same activity with the current parameters.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.ListUserListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.profile.SendMsgWS;
import com.lanvavio.tui.webservice.endpoint.tui.SearchExpressWS;
import com.lanvavio.tui.webservice.endpoint.tui.SubscribeExpressWS;

public class ExpressItemActivity extends ListActivityBase implements AbsListView.OnScrollListener{
	private final Context context = this;
	
	private LinearLayout homeTabsWrapView;
	
	private TextView pageTitleView;
	private ImageView backBtnView;
	private LinearLayout searchBtnBoxView;
	private EditText searchInpView;
	private TextView addTuiView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	
	private LinearLayout expItemView;
	private ImageView expPhotoView;
	private TextView expNameView;
	private TextView itemCountView;
	private TextView joinBtnView;
	private LinearLayout browseByTabsView;
	private TextView browseByTab2View;

	private LinearLayout dataLoadingResultBoxView;
	private TextView dataLoadingResultView;
	
	private ListView listViewView;
	private View loadMoreView;
	private Button joinNowBtnView;
	
	/**
	 * Each handler receives the Message filled by one kind of worker thread: first page, later
	 * pages, subscribe result and sent-message result. Worker threads only post; all view changes
	 * happen inside these handlers.
	 */
	private Handler respHandler, moreItemsHandler, subscribeHandler, msgHandler;
	
	private String expId = null;
	/**
	 * Holds the LesConst.DATA_INSERTED extra. When it is non-null, the back button opens
	 * ExpressHomeActivity instead of going back, and it is forwarded on search, refresh and the
	 * browse tab.
	 */
	private String tuiIdNew = null;
	private String keyword = null;
	private String sort = null;
	private String expIcon = null;
	/**
	 * Upper bound for paging offsets in loadMore; it stays 0 until printExpInfo runs, so no later
	 * page is requested before the first response has filled the header.
	 */
	private int expItemCount = 0;
	private ListUserListAdapter adapter;
	/**
	 * Absolute position of the last visible row, footer included, kept current by onScroll and
	 * compared with the footer position in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * Set to false by listItems when a page comes back shorter than LesConst.DEFAULT_LIST_SIZE; it
	 * is never set back to true within this instance.
	 */
	private boolean hasMore = true;
	/**
	 * Guards against starting a second page request while one is in flight; moreItemsHandler
	 * clears it when the response arrives.
	 */
	private boolean loading = false;
	
	/**
	 * Created lazily on the first friend request and reused afterwards; sendMsg reads its tagged
	 * views, so it must not run before popupSendMsgDialog.
	 */
	private CommonDialog sendMsgDialogView;

    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_express);
        
        //get data from another activity
        Intent intent = getIntent();
        if(intent != null) {
        	this.expId	= LesDealer.toStringValue(intent.getStringExtra("exp_id"), null);
        	// keyword and sort, read below, are passed unchanged to every SearchExpressWS call and
        	// are copied into the intent when this screen restarts itself.
        	this.tuiIdNew	= LesDealer.toStringValue(intent.getStringExtra(LesConst.DATA_INSERTED), null);
        	this.keyword	= LesDealer.toStringValue(intent.getStringExtra("key"), null);
        	this.sort	= LesDealer.toStringValue(intent.getStringExtra("sort"), null);
        }
       
        pageTitleView = (TextView)findViewById(R.id.pageTitle);
        backBtnView	= (ImageView)findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        searchBtnBoxView	= (LinearLayout)findViewById(R.id.searchBtnBox);
        searchBtnBoxView.setOnClickListener(activityListener);
        searchInpView = (EditText)findViewById(R.id.searchInp);
        if(this.keyword != null) {
        	searchInpView.setText(keyword);
        }
        addTuiView = (TextView)findViewById(R.id.addTui);
        addTuiView.setOnClickListener(activityListener);
        dataLoadingBoxView	= (LinearLayout)findViewById(R.id.resultListLoadingBox);
        loadFailedBoxView	= (LinearLayout)findViewById(R.id.loadFailedBox);
        loadFailedTextView	= (TextView)findViewById(R.id.loadFailedText);
        
        refreshBtnView	= (ImageView)findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);
        expItemView	= (LinearLayout)findViewById(R.id.expItem);
        expPhotoView = (ImageView)findViewById(R.id.expPhoto);
        expNameView	= (TextView)findViewById(R.id.expName);
        itemCountView	= (TextView)findViewById(R.id.itemCount);
        joinBtnView	= (TextView)findViewById(R.id.joinBtn);
        joinBtnView.setOnClickListener(activityListener);
        browseByTabsView	= (LinearLayout)findViewById(R.id.browseByTabs);
        browseByTab2View	= (TextView)findViewById(R.id.browseByTab2);
        browseByTab2View.setOnClickListener(activityListener);
        dataLoadingResultBoxView	= (LinearLayout)findViewById(R.id.dataLoadingResultBox);
        dataLoadingResultView = (TextView)findViewById(R.id.dataLoadingResult);
        
        joinNowBtnView	= (Button)findViewById(R.id.joinNowBtn);
        joinNowBtnView.setOnClickListener(activityListener);
        
        //init list view after finding it
        listViewView	= getListView();
        // The footer is added before any list adapter is set, which older Android releases require
        // for addFooterView.
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);  
        listViewView.addFooterView(loadMoreView);
        //set scroll listener for list view
        listViewView.setOnScrollListener(this); 
        listViewView.setOnItemClickListener(itemClickListener);
        
        //init nav btn click listener
        homeTabsWrapView	= (LinearLayout)findViewById(R.id.homeTabsWrap);
        this.inflateBottomNavBar(0, homeTabsWrapView);
        
        // respHandler must be assigned before PullThread starts, because that thread posts to it
        // as soon as the request returns.
        respHandler = new ListActivityBase.MessageHandler() {
            @Override  
            public void handleMessage(Message msg) {  
                try {
                	dataLoadingBoxView.setVisibility(View.GONE);
                	int res = msg.what;
                	Bundle bundle = msg.getData();
                	// A what equal to LesConst.YES means the request succeeded. Other codes show
                	// the connection message, and a missing header shows the unloaded message
                	// without touching the list.
                	if(res == LesConst.YES) {
                		String expInfo = bundle.getString("exp"); 	
                		if(expInfo == null) {
                			loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                			loadFailedBoxView.setVisibility(View.VISIBLE);
                		}
                		else {
                			printExpInfo(expInfo);
                			
                    		String expItems	=   bundle.getString(AppConst.RESULT_LIST);
                    		// An empty first page leaves adapter null; subscribeHandler checks for
                    		// that case before adding the caller's own row.
                    		if(LesDealer.isNullOrEmpty(expItems)) {
                    			dataLoadingResultView.setText(LesConst.DATA_EMPTY);
                    			dataLoadingResultBoxView.setVisibility(View.VISIBLE);
                    		}
                    		else {
                    			initAdapter(expItems);
                    			setListAdapter(adapter);
                    			adapter.notifyDataSetChanged();
                    		}
                		}
                	} 
                	else {
                		loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
                		loadFailedBoxView.setVisibility(View.VISIBLE);
                	} 
            	} catch(Exception e) {
            		loadFailedTextView.setText(LesConst.DATA_UNLOADED);
            		loadFailedBoxView.setVisibility(View.VISIBLE);
            	}
            }
        };
        new PullThread().start();
        
        moreItemsHandler = new ListActivityBase.MessageHandler() {
            @Override  
            public void handleMessage(Message msg) {  
            	try {
            		loadMoreView.setVisibility(View.GONE);
            		// loading is cleared before the response is checked, so even a failed or empty
            		// page lets the next scroll-to-footer try again.
            		loading = false;
                	int res = msg.what;
                	Bundle bundle = msg.getData();
                	if(res == LesConst.YES) {
                		String items = bundle.getString(AppConst.RESULT_LIST); 	
                		if(!LesDealer.isNullOrEmpty(items)) {
                			listItems(items);
                			adapter.notifyDataSetChanged();
		                	// With 20 rows, the footer is at 20. If 8 rows were visible when the
		                	// footer came into view, visibleLastIndex is 20, and the list moves to
		                	// 20 - 8 + 2 = 14, one row below the previous first visible row at 13.
		                	listViewView.setSelection(visibleLastIndex - visibleItemCount + 2); //keep the scroll position near the newly loaded items
                		}
                		else {
                			Toast.makeText(ExpressItemActivity.this, LesConst.NO_MORE, Toast.LENGTH_SHORT).show();
                		}
                	}
            	} catch(Exception e) {
            		Toast.makeText(ExpressItemActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
            	}   
            }
        };
        
        subscribeHandler = new ListActivityBase.MessageHandler() {
            @Override  
            public void handleMessage(Message msg) {  
            	try {
            		int res = msg.what;
                	Bundle bundle = msg.getData();
                	if(res == LesConst.YES) {
                		popupConfirmWindow(LesConst.JOINED);
                		// An unparsable or missing follower_count shows as 0. The button text is
                		// rebuilt from the join string rather than appended to, as printExpInfo
                		// does.
                		int followerCount = LesDealer.toIntValue(bundle.getString("follower_count"), 0);
                		joinBtnView.setText(new StringBuilder().append(getResources().getString(R.string.join)).append(" ").append(followerCount).toString());
                		String subsInfo = LesDealer.toStringValue(bundle.getString("subs_info"), null); 	
                		if(!LesDealer.isNullOrEmpty(subsInfo)) {
                			// A group whose first page was empty has no adapter yet, so one is
                			// created holding only the new subscriber row and the empty-result
                			// message is hidden.
                			if(adapter == null) {
                				dataLoadingResultBoxView.setVisibility(View.GONE);
                    			adapter	=  new ListUserListAdapter(context, null, new String[] {subsInfo}, false); 
                    			adapter.addViews();
                    			setListAdapter(adapter);
                    			adapter.notifyDataSetChanged();
                			}
                			else {
                				// The new subscriber row is inserted at position 0, ahead of the
                				// already loaded rows.
                				adapter.addViews(new String[] {subsInfo}, 0);
                				adapter.notifyDataSetChanged();
            				}
                		}
                	}
                	else {
	                	Toast.makeText(ExpressItemActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                	}
            	} catch(Exception e) {
                	Toast.makeText(ExpressItemActivity.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
            	}     	        
            }
        };
        
        msgHandler = new ListActivityBase.MessageHandler() {
            @Override  
            public void handleMessage(Message msg) {  
            	try {
            		int res = msg.what;
                	if(res == LesConst.YES) {
                		Toast.makeText(ExpressItemActivity.this, LesConst.MSG_POSTED, Toast.LENGTH_SHORT).show();
                	}
                	else {
                		Toast.makeText(ExpressItemActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                	}
            	} catch(Exception e) {
            		Toast.makeText(ExpressItemActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
            	}            
            }
        };
    }  
	
	/**
	 * Runs on a worker thread. If the request throws, the exception is printed and msg is sent on
	 * exactly as it was created, without data.
	 */
	private void pullData(Message msg, int start) {
		try {
			SearchExpressWS searchExpressWS	= new SearchExpressWS();
			String res	= searchExpressWS.request(context, expId, tuiIdNew, keyword, sort, start, LesConst.DEFAULT_LIST_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Later pages are requested with the same keyword and sort as the first page in pullData.
	 */
	private void pullMoreUserData(Message msg, int start) {
		try {
			SearchExpressWS searchExpressWS	= new SearchExpressWS();
			String res	=  searchExpressWS.request(context, expId, tuiIdNew, keyword, sort, start, LesConst.DEFAULT_LIST_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The header string is split on LesConst.VALUE_SP. Field 1 is the UTF-8-encoded name and field
	 * 2 the icon path, loaded only when non-empty and prefixed with LesConst.WEBSITE_ROOT. Field 3
	 * is the item count text and field 4 the follower count; field 0 is not read here.
	 */
	private void printExpInfo(String expInfo) {
		expItemView.setVisibility(View.VISIBLE);
		browseByTabsView.setVisibility(View.VISIBLE);
		
		String[] expItemInfoArr = expInfo.split(LesConst.VALUE_SP);
		String expName = LesDealer.decodeUTF8(expItemInfoArr[1]);
		pageTitleView.setText(expName);
		expNameView.setText(expName);
		this.expIcon = LesDealer.decodeUTF8(expItemInfoArr[2]).trim();
		if(!LesDealer.isNullOrEmpty(this.expIcon)) {
			String expIconWeb = new StringBuilder().append(LesConst.WEBSITE_ROOT).append(this.expIcon).toString();
			loadImage(this.expPhotoView, expIconWeb);
		}
		String itemCount = expItemInfoArr[3];
		itemCountView.setText(new StringBuilder().append(itemCount).append(" ").append(getResources().getString(R.string.tuis)).toString());
		// A value of 25 here lets loadMore keep requesting pages at offsets 0 to 24.
		this.expItemCount = LesDealer.toIntValue(expItemInfoArr[4]);
		String followerCount	= expItemInfoArr[4];
		// The count is appended to whatever text the join button already shows, so this runs once
		// per header response.
		joinBtnView.setText(joinBtnView.getText() + " " + followerCount);
		joinBtnView.setOnClickListener(activityListener);
	}
	
	private void initAdapter(String items) {
		String[] itemArr = null;
		if(items != null) {
			// A null items string leaves itemArr null, and the adapter is built with no rows.
			itemArr = items.split(LesConst.OBJECT_SP);
		}
		adapter	=  new ListUserListAdapter(context, null, itemArr, false); 
		adapter.addViews(); 
	}
	
	private void listItems(String items) {
		String[] itemArr  = items.split(LesConst.OBJECT_SP);
		this.adapter.addViews(itemArr); 
		this.adapter.notifyDataSetChanged();
		// Example: with DEFAULT_LIST_SIZE 20, a page of 7 rows is added and then ends paging. A
		// page of exactly 20 keeps hasMore true, so one more request is made and may return empty.
		if(itemArr.length < LesConst.DEFAULT_LIST_SIZE)
			hasMore	= false;
	}
	
	private void subscribeExp() {
		// The request runs off the main thread, and its result is posted to subscribeHandler,
		// which updates the join button and the list.
		new Thread() {
			@Override
			public void run() {
				SubscribeExpressWS subscribeExpressWS	= new SubscribeExpressWS();
				String res	= subscribeExpressWS.request(context, expId);
				Message msg = new Message();
		    	MsgWrapper.wrap(res, msg);
		    	subscribeHandler.sendMessage(msg);
			}//end run
		}.start();
	}
	
	View.OnClickListener activityListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			if(R.id.backBtn == v.getId()) {
				// A non-null tuiIdNew skips the normal back() and opens the express home screen
				// instead.
				if(tuiIdNew != null) {
	                Intent expHomeActivity = new Intent(ExpressItemActivity.this, ExpressHomeActivity.class);
	                ExpressItemActivity.this.startActivity(expHomeActivity);
				}
				else {
					ExpressItemActivity.this.back();
				}
			}
			else if(R.id.searchBtnBox == v.getId()) {
				Bundle bundle = new Bundle();
				bundle.putString("exp_id", expId);
				String newKeyword	= searchInpView.getText().toString();
				// An empty search box does nothing. Otherwise a new instance of this activity is
				// started with the new keyword, keeping tuiIdNew and sort.
				if(!LesDealer.isNullOrEmpty(newKeyword)) {
					bundle.putString("key", newKeyword);
					if(!LesDealer.isNullOrEmpty(tuiIdNew)) {
						bundle.putString(LesConst.DATA_INSERTED, tuiIdNew);
					}
					if(!LesDealer.isNullOrEmpty(sort)) {
						bundle.putString("sort", sort);
					}
		            Intent expActivity = new Intent(ExpressItemActivity.this, ExpressItemActivity.class);
		            expActivity.putExtras(bundle);
		            ExpressItemActivity.this.startActivity(expActivity);
				}
			}
			else if(R.id.joinBtn == v.getId() || R.id.joinNowBtn == v.getId()) {
				if(AppConst.userState.isLoggedIn()) {
					subscribeExp();
				}
				else {
					popupLoginWindow(null);
				}
			}
			else if(R.id.addTui == v.getId()) {
				if(AppConst.userState.isLoggedIn()) {
					Bundle bundle = new Bundle();
					bundle.putString("exp_id", expId);
					// The circle name sent on is whatever the header currently shows, which is
					// blank until the first response has arrived.
					bundle.putString("circle_name", expNameView.getText().toString());
					Intent addTuiActivity = new Intent(ExpressItemActivity.this, AddTuiActivity.class);
					addTuiActivity.putExtras(bundle);
					ExpressItemActivity.this.startActivity(addTuiActivity);
				}
				else {
					popupLoginWindow(null);
				}
			}
			else if(R.id.refreshBtn == v.getId()) {
				// Refresh restarts this activity with the same group, sort and tuiIdNew, and with
				// the box's current keyword if it is not empty.
				Bundle bundle = new Bundle();
				bundle.putString("exp_id", expId);
				String newKeyword	= searchInpView.getText().toString();
				if(!LesDealer.isNullOrEmpty(newKeyword)) {
					bundle.putString("key", newKeyword);
				}
				if(!LesDealer.isNullOrEmpty(tuiIdNew)) {
					bundle.putString(LesConst.DATA_INSERTED, tuiIdNew);
				}
				if(!LesDealer.isNullOrEmpty(sort)) {
					bundle.putString("sort", sort);
				}
	            Intent expActivity = new Intent(ExpressItemActivity.this, ExpressItemActivity.class);
	            expActivity.putExtras(bundle);
	            ExpressItemActivity.this.startActivity(expActivity);		
			}
			else if(R.id.browseByTab2 == v.getId()) {
				Bundle bundle = new Bundle();
				bundle.putString("exp_id", expId);
				bundle.putString("exp_name", expNameView.getText().toString());
				if(tuiIdNew != null) {
					bundle.putString(LesConst.DATA_INSERTED, tuiIdNew);
				}
	            Intent expPostsActivity = new Intent(ExpressItemActivity.this, ExpressItemPostsActivity.class);
				expPostsActivity.putExtras(bundle);
	            ExpressItemActivity.this.startActivity(expPostsActivity);		
			}
			else if(R.id.userPhoto == v.getId() 
					|| R.id.userName == v.getId() ) {
				// These tags hold several fields joined by LesConst.OBJECT_SP; field 0 is the user
				// id. This differs from list rows, whose tag is the bare user id.
				String userInfo = v.getTag().toString();
				String[] userInfoArr	= userInfo.split(LesConst.OBJECT_SP);
				Bundle bundle = new Bundle();
				bundle.putString("user_id", userInfoArr[0]);
				Intent userActivity = new Intent(ExpressItemActivity.this, UserHomeActivity.class);
				userActivity.putExtras(bundle);
				ExpressItemActivity.this.startActivity(userActivity);
			}
			else if(R.id.addFriendBtn == v.getId()) {
				String userInfo = v.getTag().toString();
				String[] userInfoArr	= userInfo.split(LesConst.OBJECT_SP);
				// The tag's field 1 is the user's UTF-8-encoded name, shown in the dialog's hint,
				// and the message is typed as a friend request.
				popupSendMsgDialog(userInfoArr[0], LesDealer.decodeUTF8(userInfoArr[1]), LesConst.USER_TO_USER_FRIEND);
			}
			else if(R.id.sendBtn == v.getId()) {
				// The send button is wired to this listener by popupSendMsgDialog, which also
				// stores the target user and message type in view tags.
				sendMsg();
			}
		}
    };
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() { 
        @Override
        public void onItemClick(AdapterView<?> adapterView, View viewClicked, int position, long id) 
        {
        	// Each row's tag holds the user id to open. The load-more footer has no tag.
        	if(viewClicked.getTag() == null) {
        		return;
        	}
        	// The whole tag string is used as the user id, with no splitting.
        	String userId = viewClicked.getTag().toString();
        	Bundle bundle = new Bundle();
			bundle.putString("user_id", userId);
			Intent userIntent = new Intent(ExpressItemActivity.this, UserHomeActivity.class);
			userIntent.putExtras(bundle);
			ExpressItemActivity.this.startActivity(userIntent);
        } 
    };
    
    /**
     * Loads the first page at offset 0 and posts it to respHandler; only onCreate starts it.
     */
    class PullThread extends Thread  
    {  
        @Override  
        public void run()  
        {  
            Message msg = new Message(); 
            pullData(msg, 0);
            respHandler.sendMessage(msg);
        }
    }
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Both values are kept for onScrollStateChanged, which detects the footer, and for
		// moreItemsHandler, which restores the position after a load.
		this.visibleItemCount	= visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount()-1; //index of the last loaded item
		int lastIndex = itemsLastIndex + 1; //index of the load-more footer
		// Example: with 20 loaded rows the footer sits at 20, so a page load starts when the list
		// comes to rest with row 20 as the last visible one. That 20 then becomes the offset of
		// the next request.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !loading){
			loadMore(lastIndex);
			loading = true;
		}
	}
	
	//load more data
	public void loadMore(final int start) {
		// expItemCount comes from the header's follower (member) count, and hasMore is cleared by
		// listItems once a short page arrives. Either one ends paging.
		if(start < expItemCount && hasMore) {
			// The footer is shown while the request runs, and moreItemsHandler hides it again.
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					pullMoreUserData(msg, start);
					moreItemsHandler.sendMessage(msg);
				}
			}.start();
		}
		else {
			// When paging is over, no request is made and the footer stays hidden.
			loading = false;
		}
	}
	
	public void sendMsg() {	
		TextView answerInpView = (TextView)sendMsgDialogView.findViewById(R.id.answerInp);
		TextView sendBtnView = (TextView)sendMsgDialogView.findViewById(R.id.sendBtn);
		// The target user id and message type come from tags set by popupSendMsgDialog, so the
		// dialog must have been opened through that method first.
		final String userId	= sendBtnView.getTag().toString();
		final String msgType = answerInpView.getTag().toString();
		final String answerInp	= answerInpView.getText().toString();
		//send the message through the webservice
		if(!LesDealer.isNullOrEmpty(answerInp)) {
			try {
				new Thread() {
					@Override
					public void run() {
						SendMsgWS sendMsgWS	= new SendMsgWS();
						String res = sendMsgWS.request(context, null, msgType, userId, answerInp);
		    	    	Message msg = new Message();
		    	    	MsgWrapper.wrap(res, msg);
		    			msgHandler.sendMessage(msg);
					}//end run
				}.start();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			// The dialog closes as soon as the send thread starts, before any result arrives;
			// msgHandler reports the outcome later as a toast.
			sendMsgDialogView.cancel();
		}
	}
	
	//---------------------------------------------------- POPUP SEND MESSAGE WINDOW ---------------------------------------------//
	private void popupSendMsgDialog(String userId, String userName, int msgType) { 
		// A layout is inflated on every call, but only the first call's view is given to the
		// dialog, which is then reused. Its fields are reset below each time.
		View tuiCommentView = LayoutInflater.from(context).inflate(R.layout.msg_answer_box, null);  
		if(this.sendMsgDialogView == null) {
			this.sendMsgDialogView = new CommonDialog(context, tuiCommentView);
		}
		TextView answerInpView = (TextView)this.sendMsgDialogView.findViewById(R.id.answerInp);
		answerInpView.setOnKeyListener(null);
		answerInpView.setText("");
		answerInpView.setTag(new StringBuilder().append(msgType).toString());
		// In the message_to string, every "#" becomes "@" and every capital "T" becomes the user's
		// name.
		answerInpView.setHint(getResources().getString(R.string.message_to).replace("#", "@").replace("T", userName));
		TextView sendBtnView = (TextView)this.sendMsgDialogView.findViewById(R.id.sendBtn);
		sendBtnView.setTag(userId);
		// The send button gets the shared activity listener, which routes its click to sendMsg.
		sendBtnView.setOnClickListener(activityListener);
		sendMsgDialogView.show(); 
    } 
}
