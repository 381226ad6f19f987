/*
 * Shows one circle's header and a paged list of its posts, with a banner ad, type filter buttons,
 * search, follow and add-post actions. onCreate wires the views, then PullThread fetches the first
 * page off the UI thread and hands the result to respHandler, which fills the header and builds
 * the adapter. Scrolling to the footer calls loadMore, whose worker thread feeds moreItemsHandler
 * to append rows. The follow action runs the same way through followCircle and addCircleHandler.
 * Changing the filter, searching or refreshing starts a new CircleActivity with the current extras
 * instead of reloading in place.
 */
package com.lanvavio.tui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.CircleTuiListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.webservice.endpoint.tui.FollowCircleWS;
import com.lanvavio.tui.webservice.endpoint.tui.SearchCircleWS;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

public class CircleActivity extends ListActivityBase implements AbsListView.OnScrollListener {
	private final Context context = this;
	private String type = null;
	private String circleId = null;
	/**
	 * Id passed in under LesConst.DATA_INSERTED; it goes into every list request and is carried
	 * into each relaunch.
	 */
	private String tuiIdNew = null;
	private String keyword = null;
	private String sort = null;
	/**
	 * Icon path taken from the circle info; it is sent along when following the circle.
	 */
	private String circleIcon = null;
	/**
	 * Total post count from the circle header; loadMore stops once the next start offset reaches
	 * it.
	 */
	private int circleItemCount = 0;
	/**
	 * List position of the last visible row, kept by onScroll and compared with the footer
	 * position to trigger paging.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount; // 当前窗口可见项总数
	private boolean hasMore = true; // 是否还有更多数据，后台返回数据集大小小于指定大小时，会被设为false；
	/**
	 * Set while a next-page request is in flight so that another scroll stop does not start a
	 * second one.
	 */
	private boolean loading = false;
	/**
	 * True once the server reports the user follows this circle or a follow succeeds; it decides
	 * what the followers button does.
	 */
	private boolean following = false;

	private TextView pageTitleView;
	private ImageView backBtnView;
	private LinearLayout searchBtnBoxView;
	private EditText searchInpView;
	private TextView addTuiView;
	private RelativeLayout bannerContainerView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private LinearLayout circleItemView;
	private ImageView circlePhotoView;
	private TextView circleNameView;
	private TextView itemCountView;
	private Button followersView;
	private RadioGroup narrowBoxView;
	private RadioButton promotionView;
	private RadioButton providesView;
	private RadioButton wantsView;
	private RadioButton friendsView;
	private LinearLayout dataLoadingResultBoxView;
	private TextView dataLoadingResultView;
	private Button addNewTuiBtnView;
	private ListView listViewView;
	private View loadMoreView;
	private LinearLayout homeTabsWrapView;
	private CircleTuiListAdapter adapter;
	private Handler respHandler;
	private Handler moreItemsHandler;
	private Handler addCircleHandler;
	public ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);

		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getStringExtra("type");
			circleId = intent.getStringExtra("circle_id");
			// Every extra may be absent, leaving the field null; later code checks these with
			// isNullOrEmpty before forwarding them.
			tuiIdNew = intent.getStringExtra(LesConst.DATA_INSERTED);
			keyword = intent.getStringExtra("key");
			sort = intent.getStringExtra("sort");
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		pageTitleView = (TextView) findViewById(R.id.pageTitle);

		searchBtnBoxView = (LinearLayout) findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);

		searchInpView = (EditText) findViewById(R.id.searchInp);
		if (keyword != null) {
			searchInpView.setText(keyword);
		}

		addTuiView = (TextView) findViewById(R.id.addTui);
		addTuiView.setOnClickListener(activityListener);

		// 创建、并设置AdView 实例
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		// The banner is added to bannerContainer, which respHandler makes visible only after the
		// first load finishes.
		AdView adv = new AdView(this, AdSize.BANNER, AppConst.QQ_APP_ID,
				AppConst.QQ_AD1_POST_ID);
		bannerContainerView.addView(adv);
		// 设置广告刷新时间
		AdRequest adr = new AdRequest();
		// The ad is set to refresh on an interval of 30 and to show a close button; the listener
		// callbacks below do nothing.
		adr.setRefresh(30);
		adr.setShowCloseBtn(true);
		adv.setAdListener(new AdListener() {

			@Override
			public void onNoAd() {
			}

			@Override
			public void onAdReceiv() {
			}

			@Override
			public void onBannerClosed() {
			}

			@Override
			public void onAdExposure() {
			}

			@Override
			public void onAdClicked() {
			}
		});
		// 开始加载广告
		adv.fetchAd(adr);

		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);

		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		circleItemView = (LinearLayout) findViewById(R.id.circleItem);
		circlePhotoView = (ImageView) findViewById(R.id.circlePhoto);
		circleNameView = (TextView) findViewById(R.id.circleName);
		itemCountView = (TextView) findViewById(R.id.itemCount);
		followersView = (Button) findViewById(R.id.followers);
		followersView.setOnClickListener(activityListener);

		narrowBoxView = (RadioGroup) findViewById(R.id.narrowBox);
		// The type extra arrives as a string; 0 to 3 pick promotion, provides, wants and friends,
		// and any other value checks no button.
		int typeInt = LesDealer.toIntValue(type, -1);
		promotionView = (RadioButton) findViewById(R.id.promotion);
		if (typeInt == 0) {
			promotionView.setChecked(true);
		}
		providesView = (RadioButton) findViewById(R.id.provides);
		if (typeInt == 1) {
			providesView.setChecked(true);
		}
		wantsView = (RadioButton) findViewById(R.id.wants);
		if (typeInt == 2) {
			wantsView.setChecked(true);
		}
		friendsView = (RadioButton) findViewById(R.id.friends);
		if (typeInt == 3) {
			friendsView.setChecked(true);
		}
		// The listener is attached only after the setChecked calls above, so marking the initial
		// button does not fire it and relaunch the screen.
		narrowBoxView
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// A checked id that matches none of the four buttons sends "-1" as the
						// type.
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

						Bundle extras = new Bundle();
						extras.putString("type", type + "");
						extras.putString("circle_id", circleId);
						String key = searchInpView.getText().toString();
						if (!LesDealer.isNullOrEmpty(key)) {
							extras.putString("key", key);
						}
						if (!LesDealer.isNullOrEmpty(tuiIdNew)) {
							extras.putString(LesConst.DATA_INSERTED, tuiIdNew);
						}
						if (!LesDealer.isNullOrEmpty(sort)) {
							extras.putString("sort", sort);
						}

						// Each filter change opens a new CircleActivity on top of this one rather
						// than reloading this list.
						Intent circleActivity = new Intent(CircleActivity.this,
								CircleActivity.class);
						circleActivity.putExtras(extras);
						startActivity(circleActivity);
					}
				});

		dataLoadingResultBoxView = (LinearLayout) findViewById(R.id.dataLoadingResultBox);
		dataLoadingResultView = (TextView) findViewById(R.id.dataLoadingResult);
		addNewTuiBtnView = (Button) findViewById(R.id.addNewTuiBtn);
		addNewTuiBtnView.setOnClickListener(activityListener);

		listViewView = getListView();
		// The footer row sits after the adapter's last item; its position is what
		// onScrollStateChanged watches for.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);

		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		// The argument 0 is passed to the shared bottom navigation builder.
		inflateBottomNavBar(0, homeTabsWrapView);

		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The loading box is hidden and the banner and filter bar shown whatever the
					// outcome, before the result is checked.
					dataLoadingBoxView.setVisibility(View.GONE);
					bannerContainerView.setVisibility(View.VISIBLE);
					narrowBoxView.setVisibility(View.VISIBLE);
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						String followingCircleInfo = bundle
								.getString("following_circle");
						// A following flag equal to LesConst.YES marks the user as a follower; any
						// other value leaves following unchanged.
						if (LesDealer.toIntValue(followingCircleInfo) == LesConst.YES) {
							following = true;
						}

						String circleInfo = bundle.getString("circle");
						// A missing circle record shows the not-loaded message and skips both the
						// header and the list.
						if (circleInfo == null) {
							loadFailedTextView
									.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							printCircleInfo(circleInfo);

							String circleItems = bundle
									.getString(AppConst.RESULT_LIST);
							// An empty first page shows the empty-data box, which holds the
							// add-post button, and no adapter is created.
							if (LesDealer.isNullOrEmpty(circleItems)) {
								dataLoadingResultView
										.setText(LesConst.DATA_EMPTY);
								dataLoadingResultBoxView
										.setVisibility(View.VISIBLE);
							} else {
								initAdapter(circleItems);
								setListAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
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

		moreItemsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadMoreView.setVisibility(View.GONE);
					// The flag is cleared here, on the UI thread, once the page reply is handled.
					loading = false;
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						String items = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(items)) {
							listItems(items);
							adapter.notifyDataSetChanged();
							// visibleLastIndex - visibleItemCount + 2 equals the first visible row
							// plus one; with rows 10 to 15 visible it selects row 11.
							listViewView.setSelection(visibleLastIndex
									- visibleItemCount + 2); // 设置选中项
						} else {
							Toast.makeText(CircleActivity.this,
									LesConst.NO_MORE, Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(CircleActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		addCircleHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The dialog shown by followCircle is dismissed first, whatever the reply
					// holds.
					progressDialog.dismiss();
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						following = true;
						Toast.makeText(
								CircleActivity.this,
								getResources().getString(R.string.followed),
								Toast.LENGTH_SHORT).show();
						String followerCount = bundle
								.getString("follower_count");
						// The button text is rebuilt from the label resource plus the new count,
						// replacing the count added by printCircleInfo.
						followersView.setText(getResources().getString(
								R.string.circle_followers)
								+ " (" + followerCount + ")");
					} else {
						// A server error text stored under LesConst.ERROR_500 is shown if present;
						// otherwise the connection message is used.
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(CircleActivity.this,
									errMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CircleActivity.this,
									LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(CircleActivity.this,
							LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.searchBtnBox == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("circle_id", circleId);
				String key = searchInpView.getText().toString();
				// A search with an empty box does nothing; a search does not carry the type, so
				// the new screen starts with no filter.
				if (!LesDealer.isNullOrEmpty(key)) {
					extras.putString("key", key);
					if (!LesDealer.isNullOrEmpty(tuiIdNew)) {
						extras.putString(LesConst.DATA_INSERTED, tuiIdNew);
					}
					if (!LesDealer.isNullOrEmpty(sort)) {
						extras.putString("sort", sort);
					}

					Intent circleActivity = new Intent(CircleActivity.this,
							CircleActivity.class);
					circleActivity.putExtras(extras);
					startActivity(circleActivity);
				}
			} else if (R.id.followers == v.getId()) {
				// Followers see the follower list; others are asked to follow, or to log in first
				// when logged out.
				if (following) { // following
					Bundle extras = new Bundle();
					extras.putString("circle_id", circleId);
					extras.putString("circle_name", circleNameView.getText()
							.toString());

					Intent circleFollowersActivity = new Intent(
							CircleActivity.this, CircleFollowersActivity.class);
					circleFollowersActivity.putExtras(extras);
					startActivity(circleFollowersActivity);
				} else {
					if (AppConst.userState.isLoggedIn()) {
						followCircle();
					} else {
						popupLoginWindow(null);
					}
				}
			} else if (R.id.addTui == v.getId()
					|| R.id.addNewTuiBtn == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Bundle extras = new Bundle();
					extras.putString("circle_id", circleId);
					extras.putString("circle_name", circleNameView.getText()
							.toString());

					Intent addTuiActivity = new Intent(CircleActivity.this,
							AddTuiActivity.class);
					addTuiActivity.putExtras(extras);
					startActivity(addTuiActivity);
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh relaunches with circle, search text, inserted id and sort but without
				// the type, so the filter resets.
				Bundle extras = new Bundle();
				extras.putString("circle_id", circleId);
				String key = searchInpView.getText().toString();
				if (!LesDealer.isNullOrEmpty(key)) {
					extras.putString("key", key);
				}
				if (!LesDealer.isNullOrEmpty(tuiIdNew)) {
					extras.putString(LesConst.DATA_INSERTED, tuiIdNew);
				}
				if (!LesDealer.isNullOrEmpty(sort)) {
					extras.putString("sort", sort);
				}

				Intent circleActivity = new Intent(CircleActivity.this,
						CircleActivity.class);
				circleActivity.putExtras(extras);
				startActivity(circleActivity);
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Rows without a tag, such as the load-more footer, are ignored; a tagged row's tag is
			// the post id opened in TuiActivity.
			if (v.getTag() == null) {
				return;
			}
			String tuiId = v.getTag().toString();

			Bundle extras = new Bundle();
			extras.putString("tui_id", tuiId);
			Intent tui = new Intent(CircleActivity.this, TuiActivity.class);
			tui.putExtras(extras);
			startActivity(tui);
		}
	};

	/**
	 * Runs on a worker thread: asks the search service for up to DEFAULT_LIST_SIZE posts starting
	 * at offset start, and MsgWrapper.wrap fills msg from the reply. Exceptions are only printed
	 * and the callers still send msg to their handler.
	 */
	private void pullData(Message msg, int start) {
		try {
			SearchCircleWS searchCircleWS = new SearchCircleWS();
			String res = searchCircleWS.request(context, circleId, tuiIdNew,
					keyword, sort, type, start, LesConst.DEFAULT_LIST_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void printCircleInfo(String circleInfo) {
		circleItemView.setVisibility(View.VISIBLE);
		// The record splits on LesConst.VALUE_SP into name at index 1, icon path at 2, post count
		// at 3 and follower count at 4; index 0 is not read here.
		String circleItemInfoArr[] = circleInfo.split(LesConst.VALUE_SP);
		String circleName = LesDealer.decodeUTF8(circleItemInfoArr[1]);
		pageTitleView.setText(circleName);
		circleNameView.setText(circleName);
		circleIcon = LesDealer.decodeUTF8(circleItemInfoArr[2]).trim();
		if (!LesDealer.isNullOrEmpty(circleIcon)) {
			// The icon path is relative and is prefixed with LesConst.WEBSITE_ROOT before loading.
			String circleIconWeb = LesConst.WEBSITE_ROOT + circleIcon;
			loadImage(circlePhotoView, circleIconWeb);
		}
		String itemCount = circleItemInfoArr[3];
		itemCountView.setText(itemCount + " "
				+ getResources().getString(R.string.tuis));
		// This count caps paging: with a count of 20, loadMore(20) returns without a request.
		circleItemCount = LesDealer.toIntValue(itemCount);
		String followerCount = circleItemInfoArr[4];
		// The count is appended to the button's existing label, for example "label (7)".
		followersView.setText(followersView.getText() + " (" + followerCount
				+ ")");
	}

	private void initAdapter(String items) {
		String itemArr[] = null;
		if (items != null) {
			// Items are split on LesConst.OBJECT_SP; a null string leaves the array null for the
			// adapter.
			itemArr = items.split(LesConst.OBJECT_SP);
		}

		adapter = new CircleTuiListAdapter(context, null, false, false,
				imageGetter, itemArr);
		adapter.addViews();
	}

	private void listItems(String items) {
		String itemArr[] = items.split(LesConst.OBJECT_SP);

		adapter.addViews(itemArr);

		// A page shorter than DEFAULT_LIST_SIZE means the server has no more, so further paging
		// stops; this check runs only for pages after the first.
		if (itemArr.length < LesConst.DEFAULT_LIST_SIZE)
			hasMore = false;
	}

	private void followCircle() {
		// The request runs off the UI thread, and addCircleHandler receives the wrapped reply; the
		// circle name is read from the header text.
		Thread thread = new Thread() {
			@Override
			public void run() {
				FollowCircleWS followCircleWS = new FollowCircleWS();
				String res = followCircleWS.request(context, circleId,
						circleNameView.getText().toString(), circleIcon);

				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addCircleHandler.sendMessage(msg);
			}
		};
		thread.start();
		// The posting dialog is stored in progressDialog so addCircleHandler can dismiss it when
		// the reply arrives.
		progressDialog = ProgressDialog.show(this, null, LesConst.DATA_POSTING);
	}

	/** 下拉线程 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			// The first page always starts at offset 0, and the result goes to respHandler.
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// With first visible row 5 and 8 rows visible, the last visible index is 12.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1; // 获取数据集中的最后一个项的索引
		// The footer's position equals the adapter's item count; with 20 items it is 20.
		int lastIndex = itemsLastIndex + 1; // 加上底部的LoadMore按鈕项

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !loading) {
			// The footer position doubles as the next start offset, since it equals the number of
			// rows already loaded.
			loadMore(lastIndex);
			loading = true;
		}
	}

	public void loadMore(final int start) {
		// Paging ends when the offset reaches the circle's total post count or a short page has
		// cleared hasMore.
		if ((start >= circleItemCount) || !hasMore) {
			loading = false;
			return;
		}
		// The footer shows the loading state until moreItemsHandler hides it.
		loadMoreView.setVisibility(View.VISIBLE);

		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				pullData(msg, start);
				moreItemsHandler.sendMessage(msg);
			}
		};
		thread.start();
	}
}
