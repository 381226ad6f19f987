/*
 * Lists a brand's followers page by page, with the "biz_id" extra selecting the brand. PullThread
 * fetches the first page from offset 0. respHandler binds that page, sets the title from the
 * returned brand name and stores the total count. Later pages are requested when the list comes to
 * rest with its load-more footer in view: loadMore fetches from the current item count and
 * moreUsersHandler appends the rows. The loading flag keeps a second page request from starting,
 * and hasMore drops to false once a page comes back short.
 */
package com.lanvavio.tui.biz;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.ListUserListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.biz.ShowBizFollowersWS;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

/**
 * 品牌粉丝一览页
 */
public class BizFollowersActivity extends ListActivityBase implements AbsListView.OnScrollListener {

	private final Context context = this;

	/**
	 * Parsed from the string extra "biz_id"; stays 0 when there is no intent.
	 */
	private long bizId = 0l;

	private ImageView backBtnView;
	private TextView pageTitleView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private RelativeLayout bannerContainerView;

	private View loadMoreView;
	private ListView listViewView;
	private Handler respHandler;
	private Handler moreUsersHandler;
	private ListUserListAdapter adapter;
	/**
	 * visibleLastIndex and visibleItemCount are refreshed by onScroll. They are read when deciding
	 * to load more and when repositioning the list after a page arrives.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Total follower count reported by the first response; loadMore stops requesting once the
	 * start offset reaches it.
	 */
	private int followerCount =0;
	private boolean hasMore = true;
	private boolean loading = false;
	private int visibleItemCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.activity_biz_followers);
		
		Intent intent = this.getIntent();

		if (intent != null) {

			bizId = LesDealer.toLongValue(intent.getStringExtra("biz_id"), 0l);
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		AdView adv = new AdView(this, AdSize.BANNER, AppConst.QQ_APP_ID, AppConst.QQ_AD1_POST_ID);
		bannerContainerView.addView(adv);
		AdRequest adr = new AdRequest();
		// Sets a refresh interval of 30 and a close button for the banner; every listener callback
		// is left empty.
		adr.setRefresh(30);
		adr.setShowCloseBtn(true);
		adv.setAdListener(new AdListener() {
			
			@Override
			public void onAdReceiv() {
			}
			
			@Override
			public void onAdExposure() {
			}

			@Override
			public void onBannerClosed() {
			}

			@Override
			public void onNoAd() {
			}
			
			@Override
			public void onAdClicked() {
			}
		});
		adv.fetchAd(adr);
		
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		listViewView = getListView();
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		// The footer is added before any adapter is set, so it takes the position right after the
		// last data row. onScrollStateChanged relies on that position.
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);

	    // 加载粉丝数据
	    respHandler = new MessageHandler() {
	    	
			@Override
			public void handleMessage(Message msg) {
				
				try {
					
			    	dataLoadingBoxView.setVisibility(View.GONE);
			    	bannerContainerView.setVisibility(View.VISIBLE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						
						String bizName = LesDealer.toStringValue(bundle.getString("biz_name"), "");
						pageTitleView.setText(bizName + "的粉丝");
						
						followerCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
						
						String bizFollowers = bundle.getString(AppConst.RESULT_LIST);
						
						// An empty list means the brand has no followers. The message is shown,
						// the refresh button is hidden and no adapter is set.
						if (LesDealer.isNullOrEmpty(bizFollowers)) {
					        
							loadFailedTextView.setText("这个品牌还没有任何粉丝");
							refreshBtnView.setVisibility(LinearLayout.GONE);
						    loadFailedBoxView.setVisibility(View.VISIBLE);
						    return;
						} 
						else {
	
							// 绑定列表数据
							initAdapter(bizFollowers);
				    		setListAdapter(adapter);
				    		adapter.notifyDataSetChanged(); 
						}
					}
					else {
						
						loadFailedTextView.setText(LesConst.CONN_UNAVAILABLE);
					    loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
				    loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
	    };

	    // 加载粉丝数据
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
			    		
			    		String newList = bundle.getString(AppConst.RESULT_LIST);
						
						if (!LesDealer.isNullOrEmpty(newList)) {
							
							listUsers(newList);
				    		adapter.notifyDataSetChanged();
				    		
				    		// Moves the list to one row below the previous first visible row. For
				    		// example, with 8 rows visible and a last visible index of 20, the
				    		// selection becomes 20 - 8 + 2 = 14.
				    		listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
						}
					}
					else {

						Toast.makeText(BizFollowersActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					
					Toast.makeText(BizFollowersActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
	    };
	}
	
	class PullThread extends Thread {
		
		@Override 
		public void run() {
			
			Message msg = new Message();
			// pullData fills msg in place and swallows request errors, so a message is sent to
			// respHandler either way.
			pullData(msg, 0);
			
			respHandler.sendMessage(msg);
		}
	};

	private void pullData(Message msg, int start) {

		try {
	    	
	    	ShowBizFollowersWS showBizFollowersWS = new ShowBizFollowersWS();
	    	// Asks for DEFAULT_LIST_SIZE followers starting at the given offset. MsgWrapper.wrap
	    	// copies the response into msg, whose what and data the handlers read.
	    	String res = showBizFollowersWS.request(context, bizId, start, LesConst.DEFAULT_LIST_SIZE);
	    	
	    	MsgWrapper.wrap(res, msg);
		} 
	    catch (Exception ex) {
        
	    	ex.printStackTrace();
	    }
	}
	
	private void initAdapter(String items) {
	
		String[] itemArr = null;
		if (items != null) {
			
			// Records are joined with LesConst.OBJECT_SP; a null string leaves the array null for
			// the adapter.
			itemArr = items.split(LesConst.OBJECT_SP);
		}
		
		adapter = new ListUserListAdapter(context, null, itemArr, false);
		adapter.addViews();
	}
	
	private void listUsers(String items) {
		
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		adapter.addViews(itemArr);
		adapter.notifyDataSetChanged(); 
		
		// A short page ends paging: with a page size of 20, a page of 7 followers sets hasMore to
		// false.
		if (itemArr.length < LesConst.DEFAULT_LIST_SIZE) {
			
			hasMore = false;
		}
	}

	private View.OnClickListener activityListener = new View.OnClickListener () {
		
		public void onClick(View v) {
			
			if (R.id.backBtn == v.getId()) {
				
				back();
			}
			else if (R.id.refreshBtn == v.getId()) {
				
				// 将品牌ID添加到bundle 
 				Bundle bundle = new Bundle();
 				bundle.putString("biz_id", bizId + "");

				Intent intent = new Intent(BizFollowersActivity.this, BizFollowersActivity.class);
				// 将bundle添加到新页面
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener () {
		
		public void onItemClick(final AdapterView<?> adapter, final View v, final int position, final long id) {

			// Rows without a tag are ignored. A row's tag is taken as the user id passed to the
			// user home screen.
			if (v.getTag() == null) {
				return;
			}
			final String userId = v.getTag().toString();

			Bundle bundle = new Bundle();
			bundle.putString("user_id", userId);
			
			Intent intent = new Intent(BizFollowersActivity.this, UserHomeActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		this.visibleItemCount = visibleItemCount;

		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// lastIndex equals the item count, which is the footer's position. With 20 rows (indices 0
		// to 19) the footer is row 20, so loading starts when scrolling settles with row 20 in
		// view and no request is pending.
		int itemsLastIndex = adapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !loading) {

			loadMore(lastIndex);
			loading = true;
		}
	}
	
	public void loadMore(final int start) {
		
		// No request is made when the offset has reached the reported total or a previous page
		// came back short. The footer is shown only while a request runs.
		if (start < followerCount && hasMore) {

			loadMoreView.setVisibility(View.VISIBLE);
			
			new Thread() {

				@Override
				public void run() {
					
					Message msg = new Message();
					pullData(msg, start);
					moreUsersHandler.sendMessage(msg);
				}
			}.start(); 
		}
		else {
			
			loading = false;
		}
	}
}
