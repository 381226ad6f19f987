/*
 * Lists the users who promote one brand, one page of DEFAULT_LIST_SIZE at a time, with a banner ad
 * above the list. A worker thread fetches the first page, and respHandler sets the title from the
 * brand name in the reply, records the total count and builds the adapter. When scrolling stops
 * with the load-more footer in view, onScrollStateChanged calls loadMore with the number of loaded
 * items as the offset. morePromotersHandler then appends that page. The loading and hasMore flags,
 * together with promoterCount, decide whether another request is sent.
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
import com.lanvavio.tui.webservice.endpoint.biz.ShowBizPromotersWS;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

/**
 * 品牌推手的浏览界面
 * 
 */
public class BizPromotersActivity extends ListActivityBase implements
		AbsListView.OnScrollListener {
	
	/* 当前界面对应的Context */
	private final Context context = this;
	
	/**
	 * Both are refreshed on every onScroll call and read when scrolling stops and when a new page
	 * is shown.
	 */
	private int visibleItemCount;
	private int visibleLastIndex = 0;
	/**
	 * Total promoter count taken from the first reply; offsets at or beyond it are not requested.
	 */
	private int promoterCount = 0;
	/**
	 * Becomes false once a page comes back shorter than DEFAULT_LIST_SIZE, which stops further
	 * requests.
	 */
	private boolean hasMore = true;
	
	private Handler respHandler;
	private Handler morePromotersHandler;
	
	private RelativeLayout bannerContainerView;
	private ImageView backBtnView;
	private TextView pageTitleView;
	private ImageView refreshBtnView;
	
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ListView listViewView;
	
	private long bizId = 0;
	private ListUserListAdapter adapter;
	private View loadMoreView;
	/**
	 * Set while a next-page request is outstanding, so idle scroll events do not start duplicates.
	 */
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_biz_promoters);
		
		Intent intent = getIntent();
		if (intent != null) {
			bizId = LesDealer.toLongValue(intent.getStringExtra("biz_id"), 0L);
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		// 创建QQ的横幅广告
		AdView adv = new AdView(this, AdSize.BANNER, AppConst.QQ_APP_ID, AppConst.QQ_AD1_POST_ID);
		// The banner is added at once, but its container is made visible only when the first reply
		// arrives.
		bannerContainerView.addView(adv);
		/*
		 * 向SDK请求广告数据，成功返回之后将请求的数据展现给用户
		 */
		AdRequest adr = new AdRequest();
		adr.setRefresh(30); // 设置广告刷新间隔
		adr.setShowCloseBtn(true); // 设置展示关闭按钮
		// Every callback is empty, so ad events change nothing on this screen.
		adv.setAdListener(new AdListener() {
			@Override
			public void onBannerClosed() {
			}
			@Override
			public void onAdExposure() {
			}
			@Override
			public void onAdClicked() {
			}
			@Override
			public void onAdReceiv() {
			}
			@Override
			public void onNoAd() {
			}
		});
		adv.fetchAd(adr); // 这一句代码即可主动向SDK发起一次广告请求

		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		listViewView = getListView();
		// The footer is added now, before setListAdapter runs in the reply handler, because older
		// ListView versions accept footers only before an adapter is set.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);
		
		// Assigned before PullThread starts below, because that thread posts its result here.
		respHandler = new MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView
							.setVisibility(View.GONE);
					bannerContainerView.setVisibility(View.VISIBLE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The page title comes from the reply, not from the intent, since only the
						// id is passed in.
						String bizName = LesDealer.toStringValue(bundle.getString("biz_name"), "");
						pageTitleView.setText(bizName + "的推手");
						promoterCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
						String bizPromoters = bundle.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(bizPromoters)) {
							loadFailedTextView.setText("这个品牌还没有任何推手");
							refreshBtnView.setVisibility(View.GONE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							// The adapter is created and attached only here, for a non-empty first
							// page.
							initAdapter(bizPromoters);
							setListAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					} else {
						loadFailedTextView.setText(LesConst.CONN_UNAVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		new PullThread().start();
		
		morePromotersHandler = new MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				try {
					// Hides the footer and clears loading before parsing, so failures also allow
					// another attempt.
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String bizPromoters = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(bizPromoters)) {
							listUsers(bizPromoters);
							adapter.notifyDataSetChanged();
							// Keeps the view near where the user was. With the first visible item
							// at 12 and 9 items visible, visibleLastIndex is 20, and 20 - 9 + 2
							// selects position 13.
							listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
						}
					} else {
						Toast.makeText(BizPromotersActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(BizPromotersActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}
	
	/**
	 * Runs on a worker thread and requests DEFAULT_LIST_SIZE promoters from offset start. If the
	 * request throws, the stack trace is printed and msg is sent as it was.
	 */
	private void pullData(Message msg, int start) {
		try {
			ShowBizPromotersWS showBizPromotersWS = new ShowBizPromotersWS();
			String res = showBizPromotersWS.request(context, bizId, start,
					LesConst.DEFAULT_LIST_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 主界面的点击事件监听类
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.refreshBtn == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				Intent bizPromotersActivity = new Intent(BizPromotersActivity.this, BizPromotersActivity.class);
				bizPromotersActivity.putExtras(extras);
				startActivity(bizPromotersActivity);
			}
		}
	};
	
	/**
	 * 列表Item的点击事件监听类
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			// Clicks on the load-more footer are ignored, because it carries no user tag.
			if (v == loadMoreView) {
				return;
			}
			// The row's tag is read as the user id passed to the user home screen.
			String userId = v.getTag().toString();
			Bundle extras = new Bundle();
			extras.putString("user_id", userId);
			Intent userIntent = new Intent(BizPromotersActivity.this, UserHomeActivity.class);
			userIntent.putExtras(extras);
			startActivity(userIntent);
		}
	};
	
	class PullThread extends Thread {
		
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds a fresh adapter from the separator-joined items, replacing any earlier one.
	 */
	private void initAdapter(String items) {
		String[] itemArr = null;
		if (items != null) {
			itemArr = items.split(LesConst.OBJECT_SP);
		}
		adapter = new ListUserListAdapter(context, null, itemArr, false);
		adapter.addViews();
	}
	
	/**
	 * Appends a further page to the existing adapter; a page of 7 items, when DEFAULT_LIST_SIZE is
	 * larger, turns hasMore off.
	 */
	private void listUsers(String items) {
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		adapter.addViews(itemArr);
		adapter.notifyDataSetChanged();
		
		if (itemArr.length < LesConst.DEFAULT_LIST_SIZE) {
			hasMore = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Position of the last visible row, counting the footer; first item 12 with 9 visible
		// gives 20.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastIndex equals the adapter's item count, which is the footer's position in the list.
		// With 20 users loaded, the footer sits at 20, so seeing it requests offset 20.
		int itemsLastIndex = adapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		// Loading is checked only once the list comes to rest, not during every scroll frame.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (visibleLastIndex == lastIndex) {
				/* 滚动到底部时自动加载更多 */
				if (!loading) {
					loadMore(lastIndex);
					loading = true;
				}
			}
		}
	}

	/**
	 * 点击加载更多
	 * 加载更多的用户
	 * @param start 开始位置
	 */
	public void loadMore(final int start) {
		// A request is sent only while the offset is below promoterCount and no short page has
		// been seen.
		if (start < promoterCount && hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					morePromotersHandler.sendMessage(msg);
				}
			}.start();
		} else {
			loading = false;
		}
	}
}
