/*
 * Shows paged user search results for the keyword passed as extra "k". onCreate adds a load-more
 * footer to the list and creates respHandler. It then starts PullThread, which fetches the first
 * page from offset 0. When the user stops scrolling on the footer, onScrollStateChanged calls
 * loadMore with the number of loaded rows as the offset. loadMore runs pullData on a worker and
 * posts the result to moreItemsHandler, which appends the rows. Both handlers share the adapter,
 * resultCount, hasMore and loading with the scroll callbacks.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.SearchUserListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.tui.SearchFriendWS;

public class FriendSearchActivity extends ListActivityBase implements AbsListView.OnScrollListener {
	private final Context context = this;
	
	private ImageView backBtnView;
	private ImageView refreshBtnView;
	
	private String keyword = "";
	
	private ListView listViewView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private LinearLayout dataLoadingBoxView;
	
	/**
	 * The footer occupies one list position after the data rows, which is why onScrollStateChanged
	 * adds 1 to the last data index.
	 */
	private View loadMoreView; //加载更多
	
	private Handler respHandler;
	private Handler moreItemsHandler;
	
	private SearchUserListAdapter adapter;
	
	/**
	 * Refreshed by onScroll and used after a page is appended to restore the scroll position.
	 */
	private int visibleItemCount; //当前窗口可见项总数 
	private int visibleLastIndex = 0; //当前窗口可见最后项的索引
	
	/**
	 * The total reported by the first response; it stays 0 until that arrives.
	 */
	private int resultCount = 0;
	
	/**
	 * Cleared once the adapter holds resultCount rows; nothing in this class sets it back to true.
	 */
	private boolean hasMore = true;
	/**
	 * Prevents a second page request while one is still pending. moreItemsHandler resets it, and
	 * so does loadMore when there is nothing to fetch.
	 */
	private boolean loading = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_friend_search);
		
		Intent intent = getIntent();
		
		if(intent != null) {
			keyword = LesDealer.toStringValue(intent.getStringExtra("k"), "");
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener); 
		
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener); 
		
		listViewView = getListView();
		
		loadMoreView =getLayoutInflater().inflate(R.layout.load_more, null);
        listViewView.addFooterView(loadMoreView);                                
        listViewView.setOnScrollListener(this); 
        
        listViewView.setOnItemClickListener(itemClickListener);
		
		// Handles the first page. It always hides the loading box. On success it reads the total
		// and the row string. An empty result shows a "nothing found" box and hides the refresh
		// icon, but an adapter is still built and set, so the list and footer exist.
		respHandler = new MessageHandler() {
    		public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					
	    			int res = msg.what;
	    			Bundle bundle = msg.getData();
	    			
	    			if(res == LesConst.YES) {
	    				// The total falls back to 0 if the response omits it, which makes the
	    				// hasMore check in resetHasMore end paging at once.
	    				resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
	    				
	    				String results = bundle.getString(AppConst.RESULT_LIST);
	    				
	    				if(LesDealer.isNullOrEmpty(results)) {
	    					loadFailedBoxView.setVisibility(View.VISIBLE);
	    					loadFailedTextView.setText("搜索不到相关朋友，换其它关键词试试吧");
	    					refreshBtnView.setVisibility(View.GONE);
	    				}
	    				
	    				initAdapter(results);
	    				setListAdapter(adapter);					
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(FriendSearchActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					};
					
				} catch(Exception e) {
					Toast.makeText(FriendSearchActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
    		}
    	};
    	
    	// Starts the first fetch. Only respHandler is needed for it, so this may run before
    	// moreItemsHandler is assigned below.
    	new PullThread().start();
    	
    	// Handles each appended page. It first hides the footer and clears loading, so another
    	// page can be requested even if this one fails.
    	moreItemsHandler = new MessageHandler() {
    		public void handleMessage(Message msg) {
				try {
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					
	    			int res = msg.what;
	    			Bundle bundle = msg.getData();
	    			
	    			if(res == LesConst.YES) {
	    				String results = bundle.getString(AppConst.RESULT_LIST);
	    				
	    				if(LesDealer.isNullOrEmpty(results)) {
	    					Toast.makeText(FriendSearchActivity.this, LesConst.DATA_EMPTY, Toast.LENGTH_SHORT).show();
    					} else {
    						listItems(results);
    						adapter.notifyDataSetChanged();   					
    						
    						// Moves the list back near where the user stopped. For example, with
    						// visibleLastIndex 20 and visibleItemCount 8, row 14 is selected.
    						listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
    					}
					} else {
						Toast.makeText(FriendSearchActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					};
					
				} catch(Exception e) {
					Toast.makeText(FriendSearchActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
    		}
    	};
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this activity with the same keyword, rather
				// than reloading this list in place.
				Bundle extras = new Bundle();
    			extras.putString("k", keyword);
				
				Intent friendSearchActivity = new Intent(FriendSearchActivity.this, FriendSearchActivity.class);
				friendSearchActivity.putExtras(extras);
				startActivity(friendSearchActivity);
			} 
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		// The footer row has no user tag. Every other row carries the user id as its view tag.
    		if (view == loadMoreView) {
    			return;
    		}
    		String userId = view.getTag().toString();
    		
			Bundle extras = new Bundle();
			extras.putString("user_id", userId);
			
			Intent userIntent = new Intent(FriendSearchActivity.this, UserHomeActivity.class);
			userIntent.putExtras(extras);
			
			startActivity(userIntent);
    	}
    };
	
	/**
	 * Fills msg with the server response for one page of LesConst.DEFAULT_LIST_SIZE rows, starting
	 * at start. If the request throws, the trace is printed and msg is sent on unchanged.
	 */
	private void pullData(Message msg, int start) {
		try {
			SearchFriendWS searchFriendWS = new SearchFriendWS();
			String res = searchFriendWS.request(context, keyword, start, LesConst.DEFAULT_LIST_SIZE);

			MsgWrapper.wrap(res, msg);
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
	
	private void initAdapter(String results) {
		String[] resultArr = null;

		// Rows are separated by LesConst.OBJECT_SP. A null result reaches the adapter as a null
		// array.
		if(results != null) resultArr = results.split(LesConst.OBJECT_SP);
		
		adapter = new SearchUserListAdapter(context, resultArr);
		
		adapter.addViews();
		
		resetHasMore();
	}
	
	private void resetHasMore() {
		// Paging stops once loaded rows reach the total. For example, with resultCount 25 and 25
		// rows loaded, hasMore becomes false.
		if(adapter.getCount() >= resultCount) hasMore = false;
	}
	
	private void listItems(String results) {
		String[] resultArr = results.split(LesConst.OBJECT_SP);
		
		adapter.addViews(resultArr);
		
		resetHasMore();
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// The index of the last visible position, which includes the footer when it is on screen.
		this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, with 20 rows the data indices are 0 to 19 and the footer is at 20. So 20 is
		// both the footer's position and the offset of the next page.
		int itemsLastIndex = adapter.getCount() - 1;    //数据集最后一项的索引 
	    int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
		
	    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
	    		&& visibleLastIndex == lastIndex
	    		&& (! loading)){
	    	loadMore(lastIndex);
	    	
	    	loading = true;
	    }
	}
	
	public void loadMore(final int start) {
		// A fetch starts only when the offset is below the reported total and paging has not
		// ended.
		if(start < resultCount && hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			
			new Thread() {
				public void run() {
					Message msg = new Message(); 
					pullData(msg, start); 
					moreItemsHandler.sendMessage(msg);
				}
			}.start();
		} else {
			loading = false;
		}
	}
}
