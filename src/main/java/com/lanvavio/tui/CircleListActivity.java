/*
 * Shows circles matching a keyword from the launching intent, with an ad banner, a search box and
 * paged loading. A PullThread calls SearchCirclesWS for offset 0 off the UI thread, and
 * respHandler builds the adapter from the reply on the UI thread. When scrolling stops with the
 * footer as the last visible row, loadMore starts another thread for the next page, and
 * moreCirclesHandler appends it. The total count stored as the tag of resultListBoxView, the
 * hasMore flag and the loading flag are shared between the scroll callbacks and the handlers.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.CircleItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.webservice.endpoint.tui.SearchCirclesWS;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

/**
 * The page is to show circles' list.
 */
public class CircleListActivity extends ListActivityBase implements
		AbsListView.OnScrollListener {

	/**
	 * The activity itself, used as the context for web service calls made from worker threads and
	 * for the adapter.
	 */
	private final Context context = this;

	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView; // loading failure box
	private TextView loadFailedTextView; // loading failure text
	private ImageView refreshBtnView;
	private RelativeLayout bannerContainerView; // ads container view

	private LinearLayout resultListBoxView;
	
	private ImageView backBtnView;
	private ListView listViewView; // list view
	private LinearLayout homeTabsWrapView; // bottom tabs
	private LinearLayout searchBtnBoxView;
	private EditText searchInpView;

	private View loadMoreView; // loading more
	private CircleItemAdapter adapter; // data source of list view

	/**
	 * Updated by onScroll and read by onScrollStateChanged and by the selection restore after a
	 * page is appended.
	 */
	private int visibleLastIndex = 0; // index of last visible list item
	private int visibleItemCount; // count of visible list items
	private boolean hasMore = true; // still has more data to be requested
	/**
	 * True while a load-more request is in flight, so repeated idle scroll events at the footer
	 * don't start parallel requests.
	 */
	private boolean loading = false;

	/**
	 * Stays null when the intent has no "key" extra, and is passed as is to SearchCirclesWS.
	 */
	private String keyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_list);

		Intent intent = getIntent();
		if (intent != null) {
			keyword = LesDealer.toStringValue(
					intent.getStringExtra("key"), null);
		}
		// go back
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		// search button
		searchBtnBoxView = (LinearLayout) findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);

		// search text
		searchInpView = (EditText) findViewById(R.id.searchInp);
		if (keyword != null) {
			searchInpView.setText(keyword);
		}

		// ads banner
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		// Banner ad using the app and placement ids from AppConst, added to the container before
		// the list data arrives.
		AdView adv = new AdView(this, AdSize.BANNER, AppConst.QQ_APP_ID, AppConst.QQ_AD1_POST_ID);
		bannerContainerView.addView(adv);
		AdRequest adr = new AdRequest();
		adr.setRefresh(30);
		adr.setShowCloseBtn(true);
		// Every ad callback is empty, so ad events don't change the page.
		adv.setAdListener(new AdListener() {
			@Override
			public void onBannerClosed() {
			}
			@Override
			public void onNoAd() {				
			}
			@Override
			public void onAdReceiv() {			
			}
			@Override
			public void onAdExposure() {
			}
			@Override
			public void onAdClicked() {				
			}
		});
		adv.fetchAd(adr);
		
		// getting data result
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.resultListLoadingBox);

		// loading failure result
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);

		// refresh
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		// result list box
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		
		// list view
		listViewView = getListView();
		listViewView.setSelector(R.drawable.transparent_bg);
		listViewView.setOnItemClickListener(circleItemClickListener);

		// loading more
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);

		// bottom tabs
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);

		// Assigned before PullThread starts, because its run method sends its result to this
		// handler.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					// The banner container is made visible only once the first response has been
					// handled.
					bannerContainerView.setVisibility(View.VISIBLE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						int totalRc = LesDealer.toIntValue(
								bundle.getString(AppConst.RESULT_COUNT), 0); // the count of objects returned
						// save count of all result records
						resultListBoxView.setTag(totalRc);
						
						String circles = bundle.getString(AppConst.RESULT_LIST);		
						// An empty result still falls through to initAdapter, so the list gets an
						// adapter behind the empty-data message.
						if (LesDealer.isNullOrEmpty(circles)){
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}

						initAdapter(circles);

						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// Any exception thrown while handling the reply shows the not-loaded message
					// instead.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}

			}
		};

		new PullThread().start();
		
		moreCirclesHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadMoreView.setVisibility(View.GONE);
					// The flag is cleared first, so the next idle stop at the footer can request
					// another page.
					loading = false;

					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {				
						String circles = bundle.getString(AppConst.RESULT_LIST);		
						if (! LesDealer.isNullOrEmpty(circles)){
							listCircles(circles);
							adapter.notifyDataSetChanged(); // notify list view of changing data
							// visibleLastIndex - visibleItemCount + 2 equals firstVisibleItem + 1;
							// for example, first 12 and count 8 give last 19 and selection 13,
							// which keeps the view near its old position.
							listViewView.setSelection(visibleLastIndex - visibleItemCount + 2); // avoid list view jumping
						}
					}
				} catch (Exception e) {
					Toast.makeText(CircleListActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
				
			}

		};

	}

	private void pullData(Message msg, int start) {
		try {	
			SearchCirclesWS searchCirclesWS = new SearchCirclesWS();
			// Arguments are the keyword, a null second filter, the offset of the first record and
			// the page size.
			String res = searchCirclesWS.request(context, keyword, null, start, LesConst.DEFAULT_LIST_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			// If the request or wrapping throws, the same msg is still sent by the caller, with
			// whatever MsgWrapper had set on it before the failure.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds a new adapter each time, replacing any earlier one; a null string gives the adapter a
	 * null array.
	 */
	private void initAdapter(String circles) {
		String[] circleArr = null;
		if (circles != null) {
			circleArr = circles.split(LesConst.OBJECT_SP);
		}
		adapter = new CircleItemAdapter(context, circleArr);
		//init view
		adapter.addViews();
	}

	/**
	 * List circles
	 * 
	 * @param circles
	 */
	private void listCircles(String circles) {
		String[] circleArr = circles.split(LesConst.OBJECT_SP);
		// append newly-loaded circles
		adapter.addViews(circleArr);
		// If the number of newly-loaded circles is less than a full page, there are no more
		if (circleArr.length < LesConst.DEFAULT_LIST_SIZE) {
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
		// The index counts the footer too, since the footer is a row of the list view.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Scrolling listener
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1; // index of last item in list
		// The footer sits right after the items, so its position equals the item count; with 20
		// circles, items take 0 to 19, the footer is 20, and loadMore(20) asks for records from
		// offset 20.
		int lastIndex = itemsLastIndex + 1; // Loading more tip
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && ! loading) { // avoid infinitely loading when double scrolling listener triggered
			loadMore(lastIndex);
			loading = true;
		}

	}

	/**
	 * loading more circles
	 * 
	 * @param start
	 */
	public void loadMore(final int start) {
		// Reads back the total that respHandler stored, so this relies on the first page having
		// been handled.
		int tc = LesDealer.toIntValue(resultListBoxView.getTag());
		// For example, with a total of 45, start 40 and hasMore still true, the page from offset
		// 40 is requested.
		if (start < tc && hasMore) { // displayed count less than total count and still has more
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					moreCirclesHandler.sendMessage(msg);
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
			} else if (R.id.searchBtnBox == v.getId()) {
				// A non-empty search text opens TuiSearchActivity with the text under "k"; empty
				// text does nothing.
				String key = searchInpView.getText().toString();
				if (! LesDealer.isNullOrEmpty(key)) {
					Bundle bundle = new Bundle();
					bundle.putString("k", key); // key
					Intent intent = new Intent(CircleListActivity.this,
							TuiSearchActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this page; "key" is added only for non-empty
				// text, so an empty box reloads with a null keyword.
				Bundle bundle = new Bundle();
				// refresh with the current key word
				String key = searchInpView.getText().toString();
				if (! LesDealer.isNullOrEmpty(key)) {
					bundle.putString("key", key); // key
				}
				
				Intent intent = new Intent(CircleListActivity.this, CircleListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	// circle item click listener
	private AdapterView.OnItemClickListener circleItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
			// Clicks on the footer row are ignored, because it carries no circle id.
			if (v == loadMoreView) {
				return;
			}
			// The row's tag is read as the circle id and passed to CircleActivity as "circle_id".
			String circleId = v.getTag().toString();
			Bundle bundle = new Bundle();
			bundle.putString("circle_id", circleId);
			Intent intent = new Intent(CircleListActivity.this,
					CircleActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Loads the first page from offset 0 and hands the filled message to respHandler.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	private Handler respHandler;
	private Handler moreCirclesHandler;

}
