/*
 * Shows a paged list of tuis, filtered by a type and a tag taken from the launching intent, and
 * fetches the pages from a search web service on background threads. onCreate wires the views, a
 * banner ad and a filter radio group, then starts PullThread, which pulls the first page and posts
 * it to respHandler to build the adapter and record the total count. Scrolling the footer into
 * view while idle calls loadMore, whose worker thread posts the next page to moreTuisHandler to
 * append rows. Changing the filter or tapping refresh launches a fresh instance of this activity
 * with updated extras instead of reloading in place.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.TuiListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.webservice.endpoint.tui.SearchTuiWS;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

/**
 * 
 * @Description: tui list activity
 */
public class TuiListActivity extends ListActivityBase implements AbsListView.OnScrollListener {
	
	/**
	 * Alias of this activity, passed to the search request and the adapter from code where this
	 * would mean an inner object.
	 */
	private final Context context = this;
	
	private Handler respHandler;
	private Handler moreTuisHandler;
	
	private LinearLayout homeTabsWrapView;
	
	/**
	 * Raw "type" extra, forwarded unchanged to the search request; stays null when the intent
	 * carries no such extra.
	 */
	private String type = null;
	private String tag;
	
	/**
	 * Id carried in the LesConst.DATA_INSERTED extra, forwarded to every search request and to
	 * every relaunch of this activity.
	 */
	private String tuiIdNew;
	
	private ImageView backBtnView;
	
	private TextView pageTitleView;
	
	private TextView browseByBtnView;
	
	private ImageView favBtnView;
	
	private RelativeLayout bannerContainerView;
	
	private LinearLayout dataLoadingBoxView;

	private LinearLayout loadFailedBoxView;
	
	private TextView loadFailedTextView;
	
	private ImageView refreshBtnView;
	
	private RadioGroup narrowBoxView;
	
	private RadioButton promotionView;
	
	private RadioButton providesView;
	
	private RadioButton wantsView;
	
	private RadioButton friendsView;
	
	private LinearLayout resultListBoxView;
	
	private ListView listViewView;
	
	private View loadMoreView;
	
	private TuiListAdapter adapter;
	
	/**
	 * Position of the last visible row, counting the footer, kept current by onScroll and compared
	 * with the footer position to trigger paging.
	 */
	private int visibleLastIndex = 0;
	
	private int visibleItemCount;
	
	/**
	 * Cleared by listTui once a page returns fewer rows than a full page; loadMore then stops
	 * requesting.
	 */
	private boolean hasMore = true;
	
	/**
	 * Set when a page request starts and cleared by moreTuisHandler, so repeated idle scrolls at
	 * the bottom do not start overlapping requests.
	 */
	private boolean loading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tui_list);
		
		final Intent intent = getIntent();
		if (intent != null) {
			type = intent.getStringExtra("type");
			tag = intent.getStringExtra("tag");
			tuiIdNew = intent.getStringExtra(LesConst.DATA_INSERTED);
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		pageTitleView.setOnClickListener(activityListener);
		
		browseByBtnView = (TextView) findViewById(R.id.browseByBtn);
		browseByBtnView.setOnClickListener(activityListener);
		
		favBtnView = (ImageView) findViewById(R.id.favBtn);
		favBtnView.setOnClickListener(activityListener);
		
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		AdView adv = new AdView(this, AdSize.BANNER, AppConst.QQ_APP_ID, AppConst.QQ_AD1_POST_ID);
		bannerContainerView.addView(adv);
		AdRequest adr = new AdRequest();
		adr.setRefresh(30);
		adr.setShowCloseBtn(true);
		adv.setAdListener(new AdListener(){
			public void onBannerClosed() {}
			public void onNoAd() {}
			public void onAdReceiv(){}
			public void onAdExposure(){}
			public void onAdClicked(){}
		});
		adv.fetchAd(adr);
		
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		narrowBoxView = (RadioGroup) findViewById(R.id.narrowBox);
		
		// Null or unparsable type gives -1, which checks no button; "2" checks wants.
		int typeInt = LesDealer.toIntValue(type, -1);
		promotionView = (RadioButton) findViewById(R.id.promotion);
		// The buttons are checked before the listener is registered below, so this initial state
		// does not trigger a relaunch.
		if (typeInt == 0) { promotionView.setChecked(true); }
		
		providesView = (RadioButton) findViewById(R.id.provides);
		if (typeInt == 1) { providesView.setChecked(true); }
		
		wantsView = (RadioButton) findViewById(R.id.wants);
		if (typeInt == 2) { wantsView.setChecked(true); }
		
		friendsView = (RadioButton) findViewById(R.id.friends);
		if (typeInt == 3) { friendsView.setChecked(true); }
		
		narrowBoxView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id that matches no button leaves -1, which is sent as the string "-1".
				int type = -1;
				if (checkedId == R.id.promotion) {
					type = 0;
				} else if (checkedId == R.id.provides) {
					type = 1;
				} else if (checkedId == R.id.wants) {
					type = 2;
				} else if (checkedId == R.id.friends) {
					type = 3;
				}
				// Relaunches rather than reloading, carrying over the tag and inserted id so only
				// the type changes.
				Bundle bundle = new Bundle();
				bundle.putString("type", type + "");
				if (tag != null) { bundle.putString("tag", tag); }
				if (!LesDealer.isNullOrEmpty(tuiIdNew)) {
					bundle.putString(LesConst.DATA_INSERTED, tuiIdNew);
				}
				Intent tuiListActivity = new Intent(TuiListActivity.this, TuiListActivity.class);
				tuiListActivity.putExtras(bundle);
				startActivity(tuiListActivity);
			}
		});
		
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		
		listViewView = this.getListView();
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		// The footer is added here, before setListAdapter runs in respHandler, so it sits at
		// position adapter.getCount() in the list.
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);
		
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);
		
		// Runs on the main thread with the first page result: it hides the loading box and reveals
		// the banner and filter row whatever the outcome.
		respHandler = new ListActivityBase.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					bannerContainerView.setVisibility(View.VISIBLE);
					narrowBoxView.setVisibility(View.VISIBLE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// init result box, add the result count to the box tag
						int totalRc = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
						resultListBoxView.setTag(totalRc);
						
						String tuis = bundle.getString(AppConst.RESULT_LIST);
						// An empty result shows the empty text with refresh hidden, but an adapter
						// is still built so the list and footer stay attached.
						if (LesDealer.isNullOrEmpty(tuis)) {
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							refreshBtnView.setVisibility(View.GONE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
						initAdapter(tuis);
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
		// Started only after respHandler is assigned, because the thread posts to it.
		new PullThread().start();
		
		moreTuisHandler = new ListActivityBase.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String tuis = bundle.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(tuis)) {
							Toast.makeText(TuiListActivity.this, LesConst.DATA_EMPTY, Toast.LENGTH_SHORT).show();
						} else {
							listTui(tuis);
							adapter.notifyDataSetChanged();
							// Example: last visible 20 with 8 rows visible means the first visible
							// row was 13; selecting 14 scrolls by one row so new items show.
							listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
						}
					} else {
						Toast.makeText(TuiListActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TuiListActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Blocking network call, run only on worker threads; on an exception the stack trace is
	 * printed and msg is left as created, so the handler decides from its default fields.
	 */
	private void pullData(Message msg, int start) {
		try {
			SearchTuiWS searchTuiWS = new SearchTuiWS();
			// request search tui
			String res = searchTuiWS.request(context, null, null, null, tag, tuiIdNew, type, start, LesConst.DEFAULT_LIST_SIZE);
			// wrap the response
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A null response yields a null row array, which is passed to the adapter as is.
	 */
	private void initAdapter(String tuis) {
		String[] tuiArr = null;
		if (tuis != null) {
			tuiArr = tuis.split(LesConst.OBJECT_SP);
		}
		adapter = new TuiListAdapter(context, null, false, false, imageGetter, tuiArr);
		adapter.addViews();
	}
	
	private void listTui(String tuis) {
		String[] tuiArr = tuis.split(LesConst.OBJECT_SP);
		adapter.addViews(tuiArr);
		// Example: with a page size of 20, a page of 7 rows marks the end of the data.
		if (tuiArr.length < LesConst.DEFAULT_LIST_SIZE) { hasMore = false; }
	}
	
	/**
	 * Always requests from offset 0, the first page.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Dispatches on the clicked view's id; each branch returns, and ids not listed are ignored.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (R.id.backBtn == v.getId()) { 
				back();
				return;
			} 
			
			else if (R.id.tuiItem == v.getId()) { 
				((LinearLayout) v).getChildAt(0).setBackgroundColor(getResources().getColor(R.color.light_gray));
				// Flashes the row light gray and restores white 20 ms later as tap feedback.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						((LinearLayout) v).getChildAt(0).setBackgroundColor(getResources().getColor(R.color.white));
					}
				}, 20);
				// The row's tag holds the tui id opened in TuiActivity.
				String tuiId = v.getTag().toString();
				Bundle bundle = new Bundle();
				bundle.putString("tui_id", tuiId);
				Intent tuiIntent = new Intent(TuiListActivity.this, TuiActivity.class);
				tuiIntent.putExtras(bundle);
				startActivity(tuiIntent);
				return;
			} 
			
			else if (R.id.videoIconBox == v.getId()) { 
				// The icon box's grandparent is the row's inner box, which receives the tap
				// highlight.
				final LinearLayout itemInnerBox = (LinearLayout) v.getParent().getParent();
				itemInnerBox.setBackgroundColor(getResources().getColor(R.color.light_gray));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						itemInnerBox.setBackgroundColor(getResources().getColor(R.color.white));
					}
				}, 20);
				String tuiId = v.getTag().toString();
				Bundle bundle = new Bundle();
				bundle.putString("tui_id", tuiId);
				Intent tuiIntent = new Intent(TuiListActivity.this, TuiActivity.class);
				tuiIntent.putExtras(bundle);
				startActivity(tuiIntent);
				return;
			} 
			
			else if (R.id.browseByBtn == v.getId()) { 
				Intent circleListActivity = new Intent(TuiListActivity.this, CircleListActivity.class);
				startActivity(circleListActivity);
				return;
			} 
			
			else if (R.id.refreshBtn == v.getId()) { 
				Bundle bundle = new Bundle();
				// Reuses the original type string, so a null type stays absent instead of becoming
				// "-1" as in the filter listener.
				if (type != null) { bundle.putString("type", type); }
				if (tag != null) { bundle.putString("tag", tag); }
				if (!LesDealer.isNullOrEmpty(tuiIdNew)) {
					bundle.putString(LesConst.DATA_INSERTED, tuiIdNew);
				}
				Intent tuiListActivity = new Intent(TuiListActivity.this, TuiListActivity.class);
				tuiListActivity.putExtras(bundle);
				startActivity(tuiListActivity);
				return;
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The footer carries no tui id tag, so clicks on it are dropped.
			if (v == loadMoreView) {
				return;
			}
			String tuiId = v.getTag().toString();
			Bundle bundle = new Bundle();
			bundle.putString("tui_id", tuiId);
			Intent tuiIntent = new Intent(TuiListActivity.this, TuiActivity.class);
			tuiIntent.putExtras(bundle);
			startActivity(tuiIntent);
		}
	};
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: first visible 13 with 8 rows visible gives last index 20.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 20 rows the adapter holds indices 0 to 19 and the footer is at 20; paging fires
		// only when the scroll stops with the footer as the last visible row.
		int itemsLastIndex = adapter.getCount() - 1;    
		int lastIndex = itemsLastIndex + 1;             
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			if (!loading) {
				loadMore(lastIndex);
				loading = true;
			}
		}
	}
	
	public void loadMore(final int start) {
		// Example: tag 45 and start 40 fetches another page; start 45 does not.
		int tc = LesDealer.toIntValue(resultListBoxView.getTag());
		if (start < tc && hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					moreTuisHandler.sendMessage(msg);
				}
			}.start();
		} else {
			// Nothing was requested, so the flag is reset here.
			loading = false;
		}
	}
	
}
