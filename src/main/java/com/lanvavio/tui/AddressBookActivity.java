/*
 * Shows the signed-in user's friends as a list that loads more as the user scrolls. onCreate wires
 * the views and starts a PullThread that fetches the first page through MyFriendsWS; respHandler
 * then builds the adapter from the reply, or shows an empty or failed state. When the list stops
 * with the load-more footer in view, onScrollStateChanged calls loadMore, which fetches the next
 * page on a new thread and hands it to moreFriendsHandler to append. The fields friendCount,
 * hasMore and loading are shared by these steps and decide whether another page may be requested.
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
import com.lanvavio.adapter.FriendListSimpleAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.user.FriendThumbActivity;
import com.lanvavio.tui.webservice.endpoint.profile.MyFriendsWS;

public class AddressBookActivity extends ListActivityBase implements AbsListView.OnScrollListener {

	private final Context context = this;
	private ListView listViewView;

	private TextView addFriendBtnView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ImageView backBtnView;
	private LinearLayout homeTabsWrapView;

	private View loadMoreView;
	/**
	 * Index of the last visible list row, including the footer, as recorded by onScroll; compared
	 * with the footer's position to detect that the end has been reached.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Total friend count from the first reply; loadMore requests no page whose start offset is at
	 * or beyond it.
	 */
	private int friendCount = 0;
	private FriendListSimpleAdapter adapter;

	/**
	 * Cleared by listFriends once a page comes back shorter than the page size, which stops any
	 * further loadMore requests.
	 */
	private boolean hasMore = true;
	/**
	 * Set while a next-page request is in flight, so repeated idle scroll states do not start
	 * duplicate requests; moreFriendsHandler clears it when the page arrives.
	 */
	private boolean loading = false;
	private int visibleItemCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_address_book);


		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		addFriendBtnView = (TextView) findViewById(R.id.addFriendBtn);
		addFriendBtnView.setOnClickListener(activityListener);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		listViewView = getListView();
		listViewView.setSelector(R.drawable.transparent_bg);
		listViewView.setOnItemClickListener(circleItemClickListener);

		// 创建加载更多视图
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		// The footer sits right after the last adapter row, at position adapter.getCount(), which
		// is the position onScrollStateChanged checks for.
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(2, homeTabsWrapView);

		// 装载处理程序
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try{
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The count arrives as a string; LesDealer.toIntValue is given 0 as the
						// fallback value.
						friendCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
						final String contacts = bundle.getString(AppConst.RESULT_LIST);
						if(LesDealer.isNullOrEmpty(contacts)) {
							loadFailedTextView.setText("你的通讯录是空的");
							loadFailedBoxView.setVisibility(View.VISIBLE);
							addFriendBtnView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						}
						// The adapter is built even for an empty result, so the list still has an
						// adapter behind the empty-state box.
						initAdapter(contacts);
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						// A reply code other than LesConst.YES is shown as the
						// connection-unavailable message.
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}

		};
		
		(new PullThread()).start();
		
		moreFriendsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try{
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					
					// do listing
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String friends = bundle.getString(AppConst.RESULT_LIST);
						if(!LesDealer.isNullOrEmpty(friends)) {
							listFriends(friends);
							adapter.notifyDataSetChanged();
							// Scrolls to one row past the first row that was visible before the
							// load. For example, with rows 12 to 20 visible, visibleLastIndex is
							// 20 and visibleItemCount is 9, so the selection is 20 - 9 + 2 = 13.
							listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
						}
					}
				}catch(Exception e){
					Toast.makeText(AddressBookActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Runs on a worker thread and fills msg with the reply for offset start. On any exception it
	 * only prints the trace, and the caller still sends msg with whatever MsgWrapper had set or
	 * the Message defaults.
	 */
	private void pullData(Message msg, int start) {
		try {
			
			// send request
			MyFriendsWS ws = new MyFriendsWS();
			String orderRes = ws.request(context, start, LesConst.DEFAULT_LIST_SIZE);
			// parse result
			MsgWrapper.wrap(orderRes, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fetches the first page, from offset 0, and posts the result to respHandler.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	private void initAdapter(String friends) {
		String[] friendsArr = null;
		// With null input the adapter receives a null array.
		if (friends != null) {
			friendsArr = friends.split(LesConst.OBJECT_SP);
		}
		
		adapter = new FriendListSimpleAdapter(context, friendsArr);
		adapter.addViews();
	}
	
	private void listFriends(String friends) {
		String[] friendsArr = friends.split(LesConst.OBJECT_SP);
		adapter.addViews(friendsArr);
		// a short page means there is nothing more to load
		if (friendsArr.length < LesConst.DEFAULT_LIST_SIZE) {
			hasMore = false;
		}
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,	int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, firstVisibleItem 12 with 9 visible rows gives 12 + 9 - 1 = 20.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1;
		// One past the last data row, which is the footer's position. With 20 loaded rows, the
		// footer is at 20, so a next page is requested from offset 20 once the footer is the last
		// visible row and scrolling has stopped.
		int lastIndex = itemsLastIndex + 1;

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !loading) {
			this.loadMore(lastIndex);
			loading = true;
		}
	}

	public void loadMore(final int start) {
		// A page is fetched only while the offset is below the reported total and the last page
		// was full; otherwise no request is made and loading is cleared.
		if (start < friendCount && hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					moreFriendsHandler.sendMessage(msg);
				}
			}.start();
		} else {
			loading = false;
		}
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (R.id.backBtn == view.getId()) {
				back();
			} else if (R.id.addFriendBtn == view.getId()) {
				Intent i = new Intent(AddressBookActivity.this, FriendSearchHintActivity.class);
				startActivity(i);
			} else if (R.id.refreshBtn == view.getId()) {
				// Refresh starts a fresh instance of this activity, which re-runs onCreate and the
				// first-page fetch.
				Intent i = new Intent(AddressBookActivity.this, AddressBookActivity.class);
				startActivity(i);
			}
		}
	};

	private AdapterView.OnItemClickListener circleItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

			// Only rows whose view carries a tag open a profile; the tag's string form is passed
			// on as the user id.
			if (view.getTag() == null) {
				return;
			}
			String userId = view.getTag().toString();

			Bundle bundle = new Bundle();
			bundle.putString("user_id", userId);
			Intent intent = new Intent(AddressBookActivity.this, FriendThumbActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	};
	private Handler respHandler;
	private Handler moreFriendsHandler;

}
