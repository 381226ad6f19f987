/*
 * Shows a paged, searchable list of items fetched by SearchTuiWS. The list is filtered by the
 * keyword box, by values passed in the launching Intent, by a type chosen with four radio buttons,
 * and by a tag chosen from a strip of tabs. Each fetch runs pullData on a new thread, which fills
 * a Message. One of three handlers consumes it: respHandler rebuilds the list and the tag strip,
 * tabHandler rebuilds only the list after a tag tab is tapped, and moreTuisHandler appends a page
 * when scrolling reaches the footer. The filter fields are shared between click callbacks and
 * these threads and are read when a request starts.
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
import android.widget.EditText;
import android.widget.HorizontalScrollView;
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
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.profile.MyTuiFavsActivity;
import com.lanvavio.tui.webservice.endpoint.tui.SearchTuiWS;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

public class TuiSearchActivity extends ListActivityBase implements
		AbsListView.OnScrollListener {

	/**
	 * Alias for the activity, used inside anonymous classes where this would refer to the inner
	 * class.
	 */
	private final Context context = this;

	// 列表项
	private ListView listViewView;
	private TuiListAdapter adapter;

	// 控件
	private ImageView backBtnView;
	private TextView pageTitleView;
	private LinearLayout searchBtnBoxView;
	private EditText searchInpView;
	private View loadMoreView;
	private RelativeLayout bannerContainerView;
	private RadioGroup narrowBoxView;
	private RadioButton promotionView;
	private RadioButton providesView;
	private RadioButton wantsView;
	private RadioButton friendsView;
	private LinearLayout resultListBoxView;
	private HorizontalScrollView resultListNarrowBoxView;
	private LinearLayout resultListNarrowView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout homeTabsWrapView;
	private CommonDialog facetsFilterDialogView;

	// 数据
	private String exp;
	private String act;
	private String tag;
	private String tuiIdNew;
	private String keyword;
	/**
	 * -1 means no type filter, because pullData then sends null; 0 to 3 match the promotion,
	 * provides, wants and friends radio buttons.
	 */
	private int type;
	/**
	 * Raw separator-joined tag string from the last full search, kept so the more-tags popup can
	 * rebuild its entries from it.
	 */
	private String tuiTagsSet;

	// 辅助变量
	private Handler respHandler;
	private Handler moreTuisHandler;
	private Handler tabHandler;
	/**
	 * Static; reset in onCreate so each instance measures its own window width once.
	 */
	private static int windowWidth;
	/**
	 * Adapter position of the last visible row, footer included, updated by onScroll and compared
	 * with the item count to detect that the footer was reached.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * Blocks a second page request while one is running; loadMore sets it and moreTuisHandler
	 * clears it.
	 */
	private boolean loadingMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tui_search);
		windowWidth = 0;

		// 获取传过来的参数
		Intent intent = getIntent();
		if (intent != null) {
			// Every extra arrives as a string; -1 is passed as the default for type, so the -1
			// no-filter case is used when that extra gives no number.
			type = LesDealer.toIntValue(intent.getStringExtra("type"), -1);
			keyword = intent.getStringExtra("k");
			exp = intent.getStringExtra("exp");
			act = intent.getStringExtra("act");
			tag = intent.getStringExtra("tag");
			tuiIdNew = intent.getStringExtra(LesConst.DATA_INSERTED);
		}

		// 返回按钮
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		if (act != null) {
			pageTitleView.setText(getResources().getString(R.string.acts_title));
		}
		pageTitleView.setOnClickListener(activityListener);

		searchBtnBoxView = (LinearLayout) findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);

		searchInpView = (EditText) findViewById(R.id.searchInp);
		if (keyword != null) {
			searchInpView.setText(keyword);
		}

		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		AdView adv = new AdView(this, AdSize.BANNER, AppConst.QQ_APP_ID,
				AppConst.QQ_AD1_POST_ID);
		bannerContainerView.addView(adv);
		// 设置广告刷新时间
		AdRequest adr = new AdRequest();
		adr.setRefresh(30);
		adr.setShowCloseBtn(true);
		adv.setAdListener(new AdListener() {

			@Override
			public void onNoAd() {
				// 广告条没有产品投放时，通知后可以利用其他广告进行填充，可为空
			}

			@Override
			public void onAdReceiv() {
				// 通知广告已经被成功加载，可为空
			}

			@Override
			public void onBannerClosed() {
				// 通知banner条被用户关闭，可为空
			}

			@Override
			public void onAdExposure() {
				// 通知广告成功展示，可为空
			}

			@Override
			public void onAdClicked() {
				// 通知banner条被用户点击，可为空
			}
		});
		// 发起广告请求，收到广告数据后会展示在屏幕上
		adv.fetchAd(adr);

		narrowBoxView = (RadioGroup) findViewById(R.id.narrowBox);
		promotionView = (RadioButton) findViewById(R.id.promotion);
		// These preselections run before the change listener is attached below, so they do not
		// start an extra search.
		if (type == 0) {
			promotionView.setChecked(true);
		}
		providesView = (RadioButton) findViewById(R.id.provides);
		if (type == 1) {
			providesView.setChecked(true);
		}
		wantsView = (RadioButton) findViewById(R.id.wants);
		if (type == 2) {
			wantsView.setChecked(true);
		}
		friendsView = (RadioButton) findViewById(R.id.friends);
		if (type == 3) {
			friendsView.setChecked(true);
		}
		narrowBoxView
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						if (checkedId == R.id.promotion) {
							type = 0;
						}
						else if (checkedId == R.id.provides) {
							type = 1;
						}
						else if (checkedId == R.id.wants) {
							type = 2;
						}
						else if (checkedId == R.id.friends) {
							type = 3;
						}
						// Any radio change starts a full new search from offset 0; keyword and tag
						// keep their current values.
						searchTui();
					}

				});

		resultListNarrowBoxView = (HorizontalScrollView) findViewById(R.id.resultListNarrowBox);
		resultListNarrowView = (LinearLayout) findViewById(R.id.resultListNarrow);

		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);

		listViewView = getListView();
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		// The footer is added before any adapter exists; it is the extra row past the data that
		// onScrollStateChanged treats as the end of the list.
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);

		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		// 生成底部导航栏控件
		inflateBottomNavBar(0, homeTabsWrapView);

		// 响应处理函数
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {

				try {
					// The loading box is hidden and the banner and radio group are shown whether
					// or not the request succeeded.
					dataLoadingBoxView.setVisibility(LinearLayout.GONE);
					bannerContainerView
							.setVisibility(RelativeLayout.VISIBLE);
					narrowBoxView.setVisibility(RadioGroup.VISIBLE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						int totalRc = LesDealer.toIntValue(
								bundle.getString(AppConst.RESULT_COUNT), 0);
						// The total count is kept as this view's tag for loadMore to read; a
						// missing count becomes 0 here, so loadMore then never pages.
						resultListBoxView.setTag(totalRc);

						String tuiTags = bundle.getString("tui_tags");
						// The tag strip is rebuilt from the same response, and the raw string is
						// saved for the popup.
						listTuiTags(tuiTags);
						tuiTagsSet = tuiTags;

						String tuis = bundle.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(tuis)) {
							Toast.makeText(TuiSearchActivity.this,
									LesConst.DATA_EMPTY, Toast.LENGTH_SHORT)
									.show();
						}
						// A new adapter is built on every full search, dropping earlier pages; an
						// empty result still goes through here, so old rows are replaced by an
						// empty list.
						initAdapter(tuis);
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {

						Toast.makeText(TuiSearchActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception ex) {
					// Any exception while applying the response ends in this toast only; views
					// already changed above stay as they are.
					Toast.makeText(context, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 启动子线程加载相关数据
		searchTui();

		// 响应处理函数
		moreTuisHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {

				// Cleared before anything else, so a failed or empty page still lets the next
				// scroll to the footer try again.
				loadingMore = false;
				try {
					loadMoreView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {

						String tuis = bundle.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(tuis)) {
							Toast.makeText(TuiSearchActivity.this,
									LesConst.DATA_EMPTY, Toast.LENGTH_SHORT)
									.show();
						} else {
							// Appends to the existing adapter rather than replacing it.
							listTui(tuis);
							adapter.notifyDataSetChanged();
							// The value equals the previous first visible position plus one.
							// Example: first visible 12 with 9 rows visible gives a last index of
							// 20, and 20 - 9 + 2 = 13.
							listViewView
									.setSelection(visibleLastIndex
											- visibleItemCount
											+ 2); // 设置选中项
						}
					} else {
						Toast.makeText(TuiSearchActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception ex) {

					Toast.makeText(context, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 响应处理函数
		tabHandler = new MessageHandler() {

			// Unlike respHandler, this handler leaves the loading box, the tag strip and the
			// stored total count alone, so loadMore keeps using the total from the last full
			// search.
			@Override
			public void handleMessage(Message msg) {

				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {

						String tuis = bundle.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(tuis)) {
							Toast.makeText(TuiSearchActivity.this,
									LesConst.DATA_EMPTY, Toast.LENGTH_SHORT)
									.show();
						}

						initAdapter(tuis);
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();

					} else {
						Toast.makeText(TuiSearchActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception ex) {

					Toast.makeText(context, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

	}

	// 页面其它UI元素触发出发事件
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (R.id.backBtn == v.getId()) {
				back();
			}
			else if (R.id.tabItem == v.getId()) {
				// The tapped tab's text becomes the tag filter; the tab tagged "-1" is the all tab
				// and clears the filter instead.
				tag = ((TextView) v).getText().toString();
				String tagI = v.getTag().toString();
				if ("-1".equals(tagI)) {
					tag = null;
				}
				// Every tab is reset to unselected colours first, so exactly the tapped one ends
				// up highlighted.
				int tabCount = resultListNarrowView.getChildCount();
				for (int i = 0; i < tabCount; i++) {
					TextView childView = (TextView) resultListNarrowView
							.getChildAt(i);
					childView.setBackgroundColor(getResources().getColor(
							R.color.white));
					childView.setTextColor(getResources().getColor(
							R.color.dark_grey));
				}

				v.setBackgroundColor(getResources().getColor(R.color.dark_grey));
				((TextView) v).setTextColor(getResources().getColor(
						R.color.white));
				// Fetches from offset 0 with the new tag; tabHandler then replaces the list.
				new Thread() {

					public void run() {

						Message msg = new Message();
						pullData(msg, 0);
						tabHandler.sendMessage(msg);
					}

				}.start();
			}
			else if (R.id.moreKvsWrap == v.getId()) {
				// Opens the dialog listing the tags from index LesConst.TOP_4 onward.
				popupMoreFacetsInfo("更多标签", tuiTagsSet);
			}
			else if (R.id.closeSearchFiltersPopupWrapper == v.getId()) {
				facetsFilterDialogView.cancel();
			}
			else if (R.id.searchBtnBox == v.getId()) {
				// The keyword is read from the input only here, so typed text has no effect until
				// the search button is tapped.
				keyword = searchInpView.getText().toString();
				searchTui();
			}
			else if (R.id.favBtn == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent myFavsActivity = new Intent(TuiSearchActivity.this,
							MyTuiFavsActivity.class);
					startActivity(myFavsActivity);
				} else {
					popupLoginWindow(null);
				}
			}
		}

	};

	/**
	 * Fetches the first page for a full search and hands the result to respHandler.
	 */
	class PullThread extends Thread {

		public void run() {

			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	private void searchTui() {

		// The loading box stays visible until respHandler handles the reply.
		dataLoadingBoxView.setVisibility(LinearLayout.VISIBLE);
		new PullThread().start();
	}

	/**
	 * 读取数据
	 * 
	 * @param msg
	 * @param start
	 */
	private void pullData(Message msg, int start) {

		try {
			// type is sent as a string only when set; -1 becomes null.
			String typeObj = null;
			if (this.type != -1) {
				typeObj = this.type + "";
			}
			SearchTuiWS searchTuiWS = new SearchTuiWS();
			// start is the row offset into the results, and each request asks for
			// LesConst.DEFAULT_LIST_SIZE rows.
			String res = searchTuiWS.request(context, keyword, exp, act, tag,
					tuiIdNew, typeObj, start, LesConst.DEFAULT_LIST_SIZE);
			MsgWrapper.wrap(res, msg);
		}
		catch (Exception ex) {
			// On failure the Message is left unwrapped; the calling thread still sends it to its
			// handler.
			ex.printStackTrace();
		}
	}

	private void initAdapter(String tuis) {

		String[] tuiArr = null;
		// A null string yields a null array passed to the adapter.
		if (tuis != null) {
			tuiArr = tuis.split(LesConst.OBJECT_SP);
		}
		adapter = new TuiListAdapter(context, null, false, false, imageGetter, tuiArr);
		adapter.addViews();
	}

	private void listTuiTags(String tuiTags) {

		printFacetsInfo(tuiTags);
	}

	private void listTui(String tuis) {

		// Callers reach this only with a non-empty string, so split is not called on null.
		String[] tuiArr = tuis.split(LesConst.OBJECT_SP);
		adapter.addViews(tuiArr);
	}

	/**
	 * 跳转至被点击的项目
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Rows with no tag, such as the footer, which never has one set, are ignored.
			if (view.getTag() == null) {
				return;
			}
			String tuiId = view.getTag().toString();
			Bundle extras = new Bundle();
			extras.putString("tui_id", tuiId);
			Intent tuiIntent = new Intent(TuiSearchActivity.this,
					TuiActivity.class);
			tuiIntent.putExtras(extras);
			startActivity(tuiIntent);
		}
	};

	/**
	 * 滚动事件监听
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		this.visibleItemCount = visibleItemCount;
		// Example: first visible 5 with 8 visible rows gives 5 + 8 - 1 = 12.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 滚动状态监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		int itemsLastIndex = adapter.getCount() - 1;
		// adapter.getCount() is also the footer's position, since the footer follows all data
		// rows; with 20 rows lastIndex is 20, and that value doubles as the offset of the next
		// page.
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !loadingMore) {

			loadMore(lastIndex);
		}
	}

	private void printFacetsInfo(String facetsInfoParam) {

		// An empty or null tag string leaves the strip exactly as it was.
		if (!LesDealer.isNullOrEmpty(facetsInfoParam)) {
			resultListNarrowBoxView.setVisibility(HorizontalScrollView.VISIBLE);
			resultListNarrowView.removeAllViews();
			// The width is measured only while the static field is still 0, so once per onCreate.
			if (windowWidth == 0) {
				windowWidth = LesDealer.getWindowWidth(this);
			}
			// Fits four tabs across the screen after a 25 px margin; for example, a 1080 px width
			// gives (1080 - 25) / 4 = 263 px each.
			int TAB_COL_WIDTH = (windowWidth - 25) / 4;
			TextView kView = (TextView) View.inflate(context,
					R.layout.tab_item_on, null);
			kView.setText("全部");
			// The "-1" tag marks the all tab, which onClick checks to clear the tag filter.
			kView.setTag("-1");
			kView.setWidth(TAB_COL_WIDTH);
			kView.setHeight(67);
			kView.setOnClickListener(activityListener);
			resultListNarrowView.addView(kView);
			String[] facetsInfoArr = facetsInfoParam.split(LesConst.OBJECT_SP);
			for (int i = 0; i < facetsInfoArr.length; i++) {
				// Each tag is decoded before being shown, and the decoded text becomes the filter
				// when tapped.
				String tagTemp = LesDealer.decodeUTF8(facetsInfoArr[i]);
				TextView facetItemView = (TextView) View.inflate(context,
						R.layout.tab_item, null);
				facetItemView.setText(tagTemp);
				// The other tabs get their index as tag; onClick only tests for "-1".
				facetItemView.setTag(i + "");
				facetItemView.setWidth(TAB_COL_WIDTH);
				facetItemView.setHeight(67);
				facetItemView.setOnClickListener(activityListener);
				resultListNarrowView.addView(facetItemView);
			}
		}
	}

	private void popupMoreFacetsInfo(String title, String facetsInfoParam) {

		View facetsFilterView = LayoutInflater.from(context).inflate(
				R.layout.search_facets_filter, null);
		// The dialog is created once and reused; on later calls the view just inflated is not
		// used, and only the children of the existing dialog's facetsBox are refreshed.
		if (facetsFilterDialogView == null) {
			facetsFilterDialogView = new CommonDialog(context,
					facetsFilterView);
		}

		TextView searchFiltersTitleView = (TextView) facetsFilterDialogView
				.findViewById(R.id.searchFiltersTitle);
		searchFiltersTitleView.setText(title);

		LinearLayout closeSearchFiltersPopupWrapperView = (LinearLayout) facetsFilterDialogView
				.findViewById(R.id.closeSearchFiltersPopupWrapper);
		closeSearchFiltersPopupWrapperView.setOnClickListener(activityListener);

		LinearLayout facetsView = (LinearLayout) facetsFilterDialogView
				.findViewById(R.id.facetsBox);
		// Clears entries from the previous opening before adding the current ones.
		facetsView.removeAllViews();
		String[] facetsInfoArr = facetsInfoParam.split(LesConst.OBJECT_SP);
		// Starts at LesConst.TOP_4, skipping that many leading tags.
		for (int i = LesConst.TOP_4; i < facetsInfoArr.length; i++) {
			String tagTemp = LesDealer.decodeUTF8(facetsInfoArr[i]);
			TextView facetItemView = (TextView) View.inflate(context,
					R.layout.center_link_item, null);
			facetItemView.setText(tagTemp);
			facetItemView.setOnClickListener(activityListener);
			facetsView.addView(facetItemView);
		}
		facetsFilterDialogView.show();
	}

	public void loadMore(final int start) {

		// Reads back the total count stored by respHandler.
		int tc = LesDealer.toIntValue(resultListBoxView.getTag());
		// Pages only while the offset is below the total, so nothing is requested past the last
		// result.
		if (start < tc) {
			loadingMore = true;
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {

				public void run() {

					Message msg = new Message();
					pullData(msg, start);
					moreTuisHandler.sendMessage(msg);
				}

			}.start();
		}
	}
}
