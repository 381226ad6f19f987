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
import com.lanvavio.adapter.ListFriendUserListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.tui.ShowCircleFollowersWS;

/**
 * The page is to show circle's followers.
 */
public class CircleFollowersActivity extends ListActivityBase  implements AbsListView.OnScrollListener {
	
	private final Context context = this;
	
	private ImageView backBtnView;
	private TextView pageTitleView;            // title
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;   // loading failure box
	private TextView loadFailedTextView;      // loading failure text
	private ImageView refreshBtnView;
	private ListView listViewView;      // list view
	private LinearLayout homeTabsWrapView;    // bottom tabs

	private View loadMoreView;              // Loading more tip 
	private ListFriendUserListAdapter adapter;          // data source of list view
	
	private String circleId;           // circle id
	private String circleName = "";    // circle name
	private int totalFollowerCount = 0;  // numbers of users are returned
	private int visibleLastIndex = 0;   // index of last visible list item
	private int visibleItemCount;       // count of visible list items
	private boolean hasMore = true;    // still have more data to be requested
	private boolean loading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_followers);
		
		Intent intent = getIntent();
		if (intent != null) {
			// get circle id
			circleId = intent.getStringExtra("circle_id");
			
			// get circle name
			circleName = LesDealer.toStringValue(intent.getStringExtra("circle_name"), "");
		}		
		// go back
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		// title
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		// Puts the circle name and 的 in front of the title text from the layout. A missing name
		// leaves only 的 in front.
		pageTitleView.setText(circleName + "的" + pageTitleView.getText());
		
		// getting data result
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		
		// loading failure result
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		// refresh
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		// list view
		listViewView = getListView();
		listViewView.setSelector(R.drawable.transparent_bg);
		listViewView.setOnItemClickListener(circleItemClickListener);

		// Loading more
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		// The footer comes after all adapter rows, so its position equals adapter.getCount().
		// onScrollStateChanged relies on this to detect that the bottom has been reached.
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		
		// bottom tabs
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);
		
		// This must be assigned before PullThread starts at the end of onCreate, because that
		// thread posts its result here.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
						if (res == LesConst.YES) {
						// The total is kept for loadMore, which stops paging once the start offset
						// reaches it. A missing count becomes 0, which also stops paging.
						totalFollowerCount = LesDealer.toIntValue(
								bundle.getString(AppConst.RESULT_COUNT), 0); // the count of objects returned
						
						String users = bundle.getString(AppConst.RESULT_LIST);		
						// An empty first page shows the empty notice and hides refresh, but the
						// adapter is still built and attached below.
						if (LesDealer.isNullOrEmpty(users)){
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							refreshBtnView.setVisibility(View.GONE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
						
						initAdapter(users);
	
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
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
		
		new PullThread().start();
		
		moreUsersHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadMoreView.setVisibility(View.GONE);
					loading = false;
		
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {				
						String users = bundle.getString(AppConst.RESULT_LIST);		
						if (! LesDealer.isNullOrEmpty(users)){
							listUsers(users);
							adapter.notifyDataSetChanged(); // notify list view of changing data
							// Keeps the viewport near where it was. With first visible row 12 and
							// 9 rows visible, visibleLastIndex is 20, and 20 - 9 + 2 = 13, one row
							// past the old first row. The values come from the last onScroll
							// before the page arrived.
							listViewView.setSelection(visibleLastIndex - visibleItemCount + 2); // avoid list view jumping
						}
					}
				} catch (Exception e) {
					Toast.makeText(CircleFollowersActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
				
			}

		};
				

	}

	/**
	 * Runs on a worker thread. If the request throws, the message is sent without being wrapped,
	 * so the handler receives a blank Message.
	 */
	private void pullData(Message msg, int start) {
		try {	
			ShowCircleFollowersWS showCircleFollowersWS = new ShowCircleFollowersWS();
			String res = showCircleFollowersWS.request(context, circleId, start, LesConst.DEFAULT_LIST_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Init list adapter 
	 * @param users
	 */
	private void initAdapter(String users){
		String[] userArr = null;
		// A null list gives the adapter a null array, not an empty one.
		if (users != null) {
			userArr = users.split(LesConst.OBJECT_SP);
		}
		adapter = new ListFriendUserListAdapter(context, userArr);
		
		// init view
		adapter.addViews();
	}
	
	/**
	 * List users
	 * 
	 * @param users
	 */
	private void listUsers(String users){
		String[] userArr = users.split(LesConst.OBJECT_SP);
		// append newly-loaded users
		adapter.addViews(userArr);
		// If the number of newly-loaded users is less than a full page, there are no more 
		if (userArr.length <LesConst.DEFAULT_LIST_SIZE) {
			hasMore = false;
		}
	}
	
	/**
	 * Scrolling listener for list view, avoid jumping during pulling.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Position of the last visible row, counting the footer: first row 12 with 9 visible gives
		// 20.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Scrolling listener
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1; // index of last item in list
		// This equals adapter.getCount(), which is both the footer's position and the offset of
		// the next page. With 20 rows loaded, the footer is at 20 and paging asks for rows from
		// 20.
		int lastIndex = itemsLastIndex + 1; // Loading more tip
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && ! loading) {
			// avoid infinitely loading when double scrolling listener triggered
			loadMore(lastIndex);
			loading = true;
		}
		
	}
	/**
	 * loading more users
	 * @param start
	 */
	public void loadMore(final int start) {
		// With 45 followers and start 40, another page is requested. With start 45, paging stops.
		if (start < totalFollowerCount // displayed count less than total count
				&& hasMore) { // still has more
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					moreUsersHandler.sendMessage(msg);

				}
			}.start();

		} else {
			loading = false;
		}

	}
	
	
	// return listener
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.refreshBtn == v.getId()) {
				Bundle bundle = new Bundle();
				bundle.putString("circle_id", circleId);
				bundle.putString("circle_name", circleName);
				// Reloads by starting a new instance of this page with the same circle_id and name.
				Intent intent = new Intent(CircleFollowersActivity.this, CircleFollowersActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	// user item click listener
	private AdapterView.OnItemClickListener circleItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int p,
				long id) {
			if (v == loadMoreView) {
				return;
			}
			// The row view's tag holds the user id.
			String userId = v.getTag().toString();
			Bundle bundle = new Bundle();
			bundle.putString("user_id", userId);
			Intent intent = new Intent(CircleFollowersActivity.this, UserHomeActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	class PullThread extends Thread{
		public void run(){
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
	
	private Handler respHandler;
	private Handler moreUsersHandler;


}
