/*
 * Shows a paged list of businesses fetched from a search web service, filtered by keyword or
 * category, sort order and a seller value read from the launching Intent. onCreate reads those
 * extras, wires the views to one shared click listener, adds an ad banner, starts PullThread and
 * shows a progress dialog. The worker calls pullData to fill a Message, and respHandler renders
 * the results, category facets and pager buttons on the UI thread. Most filter changes start a new
 * instance of this same activity with fresh extras. Paging instead moves start and calls
 * pageRequest, which reloads through pagerHandler.
 */
package com.lanvavio.tui.biz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.BizListItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.R;
import com.lanvavio.tui.bizowner.BizsActivity;
import com.lanvavio.tui.webservice.endpoint.biz.SearchBizsWS;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

import java.util.List;

/**
 * 进入品牌列表
 *
 */
public class BizListActivity extends ActivityBase {
	
	/**
	 * The activity itself, kept as a Context for inflating layouts, building dialogs and calling
	 * the search service.
	 */
	private final Context context = this;
	
	private RelativeLayout bannerContainerView;
	
	private Handler respHandler;
	
	private ImageView backBtnView;	
	
	private TextView pageTitleView;	
	
	private EditText searchInpView;
	
	private LinearLayout searchBtnBoxView;
	private RelativeLayout searchBoxView;
	
	private LinearLayout resultListNarrowView;
	
	private ScrollView scrollBoxView;
	
	private RadioGroup bizsNarrowBoxView;
	
	private RadioButton verifiedView;
	
	private RadioButton notVerifiedView;
	
	private LinearLayout loadFailedBoxView;
	
	private TextView loadFailedTextView;
	
	private ImageView refreshBtnView;
	
	private LinearLayout resultListBoxView;
	
	private LinearLayout resultsPagerBoxView;
	
	private Button prevBtnView;
	
	private Button nextBtnView;
	
	private TextView filterBtnView;
	
	private LinearLayout homeTabsWrapView;
	
	private LinearLayout moreKvsWrapView;
	
	/**
	 * Query state copied from the Intent extras in onCreate. When searches are rebuilt, catId
	 * takes precedence over the typed keyword.
	 */
	private String keyword;
	private String catId;
	private String catName;
	private String sort;
	private String seller;
	
	/**
	 * Zero-based offset of the first result on the current page. It is passed to the service and
	 * moved by pageSize in the prev and next handlers.
	 */
	private int start = 0;
	/**
	 * Total number of hits from the last response, parsed in parseResultsPager. It bounds the
	 * paging offsets.
	 */
	private int resultCount = 0;
	/**
	 * Static, so it is shared by every instance. onCreate resets it to 0, which makes
	 * parseResultsPager measure the window again.
	 */
	private static int windowWidth = 0;
	
	public ProgressDialog progressDialog;
	
	/**
	 * Stays false until pageRequest runs. Once true, parseResults skips building the category row,
	 * so a page change does not append a second copy of it to resultListNarrowView.
	 */
	private boolean pageReq = false;
	
	private BizListItemAdapter adapter;
	
	private CommonDialog filterDialogView;	
		
	private CommonDialog facetsFilterDialogView;
	
	private TextView verifyBizView;
	
	/**
	 * Raw facet string from the first response, kept so the "more" popup can list the entries past
	 * the first TOP_4.
	 */
	private String facetCatsSet;	
	
	/**
	 * A single listener dispatches on view id. It is shared by the activity's own views, the
	 * adapter rows, facet links, popup rows and the filter dialog buttons.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.verifyBiz == v.getId()) {
				Intent bizsActivity = new Intent(BizListActivity.this, BizsActivity.class);
				startActivity(bizsActivity);
				
			} else if (R.id.searchBtnBox == v.getId() || R.id.refreshBtn == v.getId()) {
				// Search and refresh keep the current category if one is set, otherwise they use
				// the trimmed input text. Sort is not carried over, so the new instance starts
				// with sort null.
				Bundle extras = new Bundle();				
				if (catId != null) {
					extras.putString("cat_id", catId);
					extras.putString("cat_name", catName);
				} else {
					String key = searchInpView.getText().toString().trim();
					extras.putString("k", key);
				}
				if (seller != null) {
					extras.putString("seller", seller);
				}
				// Passes pageSize as a decimal string under "l". onCreate here does not read it.
				extras.putString("l", new StringBuilder().append(pageSize).toString());
				
				Intent searchIntent = new Intent(BizListActivity.this, BizListActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
				
			} else if (R.id.linkItem == v.getId()) {
				Bundle extras = new Bundle();
				// The tag has the form "type:id", set in printFacetsInfo, so "cat:12" gives type
				// "cat" and id "12". The link text becomes cat_name. Only type "cat" adds category
				// extras.
				String eTag = v.getTag().toString();
				String[] eTagArr = eTag.split(":");
				String type = eTagArr[0];
				String id = eTagArr[1];
				String k = ((TextView)v).getText().toString();
				
				if ("cat".equals(type)) {
					extras.putString("cat_id", id);
					extras.putString("cat_name", k);
				} 
				
				if (seller != null) {
					extras.putString("seller", seller);
				}
				
				extras.putString("l", new StringBuilder().append(pageSize).toString());
				
				Intent searchIntent = new Intent(BizListActivity.this, BizListActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
				
			} else if (R.id.linkItemRow == v.getId()) {
				Bundle extras = new Bundle();
				String eTag = v.getTag().toString();
				String[] eTagArr = eTag.split(":");
				String type = eTagArr[0];
				String id = eTagArr[1];				
				// Popup rows carry their tag on the row layout, so the label is read from its
				// linkItemText child.
				View v1 = (LinearLayout) v;
				String k = ((TextView)((LinearLayout)v1).findViewById(R.id.linkItemText)).getText().toString();				
				
				if ("cat".equals(type)) {
					extras.putString("cat_id", id);
					extras.putString("cat_name", k);
				} 
				
				if (seller != null) {
					extras.putString("seller", seller);
				}
				
				extras.putString("l", new StringBuilder().append(pageSize).toString());
				
				Intent searchIntent = new Intent(BizListActivity.this, BizListActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
				
			} else if (R.id.delBtn == v.getId()) {
				// The delete button on the picked-category chip from printPickedInfo drops the
				// category by going back.
				String type = v.getTag().toString();
				if ("cat".equals(type)) {
					back();
				}
			} else if (R.id.moreKvsWrap == v.getId()) {
				// This view only gets the listener when there are more than TOP_4 facets. It opens
				// the popup with the remaining entries from facetCatsSet.
				String type = v.getTag().toString();
				if ("cat".equals(type)) {
					popupMoreFacetsInfo("cat", "按分类过滤", facetCatsSet);
				}
			} else if (R.id.closeSearchFiltersPopupWrapper == v.getId()) {
				facetsFilterDialogView.cancel();
			} else if (R.id.filterBtn == v.getId()) {
				// The dialog is built once and then reused. A newly inflated confirmView only
				// matters on the first click, and all later lookups go through the dialog.
				LayoutInflater factory = LayoutInflater.from(context);
				View confirmView = factory.inflate(R.layout.search_biz_filter, null);
				
				if (filterDialogView == null) {
					filterDialogView = new CommonDialog(context, confirmView);
				}
				
				// This local value shadows the static field. It is the display width minus 65,
				// split evenly among the sort toggles. For example, 720 px with three toggles
				// gives 655 / 3 = 218 px each, and the confirm and cancel buttons get 327 px each.
				int windowWidth = (filterDialogView.getWindow().getWindowManager().getDefaultDisplay().getWidth()) - 65;
				
				RadioGroup sortByBox = (RadioGroup) filterDialogView.findViewById(R.id.sortByBox);
				sortByBox.setOnCheckedChangeListener(toggleListener);
				int childCount = sortByBox.getChildCount();
				for (int i = 0; i < childCount; i++) {					
					ToggleButton sortByBtn = (ToggleButton) sortByBox.getChildAt(i);
					sortByBtn.setWidth(windowWidth / childCount);
					// The toggle whose tag equals the current sort starts checked. When sort is
					// null or empty, bestMatch is checked instead.
					if (sortByBtn.getTag().toString().equals(sort)) {
						sortByBtn.setChecked(true);
					} else {
						sortByBtn.setChecked(false);
					}
				}
				if (LesDealer.isNullOrEmpty(sort)) {
					ToggleButton sortByBtn = (ToggleButton) filterDialogView.findViewById(R.id.bestMatch);
					sortByBtn.setChecked(true);
				}
				
				Button confirmBtn = (Button) filterDialogView.findViewById(R.id.confirmFilter);
				confirmBtn.setWidth(windowWidth / 2);
				confirmBtn.setOnClickListener(activityListener);
				
				Button cancelBtn = (Button) filterDialogView.findViewById(R.id.cancelFilter);
				cancelBtn.setWidth(windowWidth / 2);
				cancelBtn.setOnClickListener(activityListener);
				
				filterDialogView.show();
				
			} else if (R.id.confirmFilter == v.getId()) {
				filterDialogView.cancel();
				Bundle extras = new Bundle();
				
				String sortBy = null;
				RadioGroup sortByBox = (RadioGroup) filterDialogView.findViewById(R.id.sortByBox);
				// -1 means no toggle is checked. If several are checked, the last one wins, and
				// its tag becomes the sort extra.
				int checkedOptId = -1;
				for (int i = 0; i < sortByBox.getChildCount(); i++) {
					ToggleButton child = (ToggleButton) sortByBox.getChildAt(i);
					if (child.isChecked()) {
						checkedOptId = child.getId();
					}
				}
				if (checkedOptId > 0) {
					ToggleButton sortByChecked = (ToggleButton) filterDialogView.findViewById(checkedOptId);
					sortBy = sortByChecked.getTag().toString();
				}
				if (!LesDealer.isNullOrEmpty(sortBy)) {
					extras.putString("sort", sortBy);
				}
				
				String keyword = searchInpView.getText().toString().trim();
				// The category is kept only while the input text still equals catName. Editing the
				// text turns the search into a keyword search.
				if (catId != null && catName.equals(keyword)) {
					extras.putString("cat_id", catId);
					extras.putString("cat_name", catName);
				} else {					
					extras.putString("k", keyword);						
				}
				
				if (seller != null) {
					extras.putString("seller", seller);
				}
				
				extras.putString("l", new StringBuilder().append(pageSize).toString());
				Intent searchIntent = new Intent(BizListActivity.this, BizListActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
				
			} else if (R.id.cancelFilter == v.getId()) {
				filterDialogView.cancel();				
			} else if (R.id.bizItem == v.getId()) {
				// The row tag holds the business id, which is handed to BizActivity as biz_id.
				String bizId = v.getTag().toString();
				Bundle extras = new Bundle();				
				extras.putString("biz_id", bizId);
				Intent bizIntent = new Intent(BizListActivity.this, BizActivity.class);
				bizIntent.putExtras(extras);
				startActivity(bizIntent);
				
			} else if (R.id.prevBtn == v.getId()) {
				// Steps back by one page, clamped at 0. For example, with pageSize 10 and start
				// 10, start becomes 0, prev is hidden, and next is shown when 10 <= resultCount.
				// parseResultsPager sets these buttons again once the response arrives.
				start = Math.max((start - pageSize), 0);
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				if ((start + pageSize) <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
				
			} else if (R.id.nextBtn == v.getId()) {
				// Steps forward, capped at resultCount. For example, with start 10, pageSize 10
				// and resultCount 20, start becomes 20 and next is hidden.
				start = Math.min((start + pageSize), resultCount);
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
				
			} 
			
		}
	};
	
	/**
	 * Makes the ToggleButton children act as a single choice. RadioGroup's built-in exclusivity
	 * only covers RadioButton children, so on every change only the child whose id matches stays
	 * checked.
	 */
	private RadioGroup.OnCheckedChangeListener toggleListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int i) {
			for (int j = 0; j < radioGroup.getChildCount(); j++) {
				ToggleButton view = (ToggleButton) radioGroup.getChildAt(j);
                view.setChecked(view.getId() == i);
            }			
		}
	};
	
	/**
	 * Checking the id through the parent RadioGroup fires toggleListener, which leaves only this
	 * toggle on.
	 */
	public void onToggle1(View view) {
        ((RadioGroup) view.getParent()).check(view.getId());
    }
	
	/**
	 * Same behaviour as onToggle1, for the other toggle.
	 */
	public void onToggle2(View view) {
        ((RadioGroup) view.getParent()).check(view.getId());
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biz_list);
		// Forces parseResultsPager to measure the window again for this instance.
		windowWidth = 0;
		Intent intent = getIntent();
		// Missing extras stay null. A non-null catId puts the screen into category mode.
		if (intent != null) {
			keyword = intent.getStringExtra("k");
			catId = intent.getStringExtra("cat_id");
			catName = intent.getStringExtra("cat_name");
			sort = intent.getStringExtra("sort");
			seller = intent.getStringExtra("seller");
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		String searchTitle = getResources().getString(R.string.find_bizs);
		// Any non-null seller value switches to the verified-search title.
		if (seller != null) {
			searchTitle = getResources().getString(R.string.find_bizs_verified);
		}
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		pageTitleView.setText(searchTitle);
		
		verifyBizView = (TextView) findViewById(R.id.verifyBiz);
		verifyBizView.setOnClickListener(activityListener);
		
		bannerContainerView = (RelativeLayout) this.findViewById(R.id.bannerContainer);
    	// The banner ad refreshes every 30 seconds and shows a close button. All of its listener
    	// callbacks are empty.
    	AdView adv = new AdView(this, AdSize.BANNER, AppConst.QQ_APP_ID, AppConst.QQ_AD1_POST_ID);
    	bannerContainerView.addView(adv);
		AdRequest adr = new AdRequest();
		adr.setRefresh(30);
		adr.setShowCloseBtn(true);
		adv.setAdListener(new AdListener() {			
			@Override
			public void onNoAd() {				
			}
			
			@Override
			public void onBannerClosed() {									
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
		
		searchBtnBoxView = (LinearLayout) findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);
		
		searchInpView = (EditText) findViewById(R.id.searchInp);
		searchInpView.setOnClickListener(activityListener);
		
		searchInpView.setFocusableInTouchMode(true);		
		if (keyword != null) {
			searchInpView.setText(keyword);
		}
		
		searchBoxView = (RelativeLayout) findViewById(R.id.searchBox);
		
		filterBtnView = (TextView) findViewById(R.id.filterBtn);
		filterBtnView.setOnClickListener(activityListener);
		
		resultListNarrowView = (LinearLayout) findViewById(R.id.resultListNarrow);
		
		moreKvsWrapView = (LinearLayout) findViewById(R.id.moreKvsWrap);		
		
		bizsNarrowBoxView = (RadioGroup) findViewById(R.id.bizsNarrowBox);
		
		verifiedView = (RadioButton) findViewById(R.id.verified);
		// Seller "2" maps to the verified radio and "0|1" to the not-verified one. These are
		// checked before the group listener is attached, so restoring them does not relaunch the
		// activity.
		if ("2".equals(seller)) {
			verifiedView.setChecked(true);
		}
		
		notVerifiedView = (RadioButton) findViewById(R.id.notVerified);
		if ("0|1".equals(seller)) {
			notVerifiedView.setChecked(true);
		}
		
		bizsNarrowBoxView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// If neither radio matches, type stays null and the new instance gets a null
				// seller.
				String type = null;
				if (checkedId == R.id.verified) {
					type = "2";
				} else if (checkedId == R.id.notVerified) {
					type = "0|1";
				}
								
				Bundle extras = new Bundle();
				if (catId != null) {
					extras.putString("cat_id", catId);
					extras.putString("cat_name", catName);
				} else {
					String key = searchInpView.getText().toString().trim();
					extras.putString("k", key);
				}
				
				extras.putString("seller", type);
				
				extras.putString("l", new StringBuilder().append(pageSize).toString());
				
				Intent searchIntent = new Intent(BizListActivity.this, BizListActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
			}
		});
		
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		
		resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);
		
		prevBtnView = (Button) findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		
		nextBtnView = (Button) findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);
		
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		this.inflateBottomNavBar(1, homeTabsWrapView);
		
		// Handles the first load. It dismisses the dialog and reveals the header views. A YES
		// result renders the list and pager, and any other result shows the connection message. An
		// exception while rendering shows the data-unloaded message instead.
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					progressDialog.dismiss();
					bannerContainerView.setVisibility(View.VISIBLE);
					verifyBizView.setVisibility(View.VISIBLE);
					searchBoxView.setVisibility(View.VISIBLE);
					bizsNarrowBoxView.setVisibility(View.VISIBLE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						parseResults(bundle);
						parseResultsPager(bundle);
						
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
		
		// Handles page loads. It re-shows the scroll box that pageRequest hid. Failures only raise
		// a toast, and the result list stays empty because pageRequest already cleared it.
		pagerHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				
				try {
					progressDialog.dismiss();
					scrollBoxView.setVisibility(View.VISIBLE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						parseResults(bundle);		
						parseResultsPager(bundle);
						
					}  else {
						Toast.makeText(BizListActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e) {
					Toast.makeText(BizListActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
				
			}
			
		};
		
		(new PullThread()).start();
		// respHandler dismisses this dialog when the first response arrives.
		progressDialog = ProgressDialog.show(this, null, LesConst.DATA_LOADING);
	}
	
	/**
	 * Runs on a worker thread with the current query fields and start offset, asking for
	 * LesConst.TOP_10 results. MsgWrapper.wrap fills msg from the response. On an exception only
	 * the stack trace is printed, and the handler then decides by whatever what value msg carries.
	 */
	private void pullData(Message msg) {
		try {
			SearchBizsWS search = new SearchBizsWS();
			String res = search.request(context, keyword, catId, sort, seller, start, LesConst.TOP_10);
			MsgWrapper.wrap(res, msg);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void parseResults(Bundle bundle) {
		
		String facetCats = bundle.getString("facet_cats");
		// The category row is only built on the first load. With no facets but a chosen category,
		// it shows a removable chip. With facets, it shows facet links and keeps the string in
		// facetCatsSet.
		if (!pageReq) {
			if (facetCats == null && catId != null) {
				printPickedInfo("cat", "分类：", catName);
				resultListNarrowView.setVisibility(View.VISIBLE);
							
			} else if (facetCats != null) {
				printFacetsInfo("cat", "分类：", facetCats);
				resultListNarrowView.setVisibility(View.VISIBLE);				
				facetCatsSet = facetCats;
			}
		}
		
		String resultList = bundle.getString(AppConst.RESULT_LIST);
		// A null list covers both "no match" and "past the last page". The refresh button is
		// hidden in this case.
		if (resultList == null) {
			this.loadFailedTextView.setText("找不到或没有更多符合搜索条件的品牌.");
			this.loadFailedBoxView.setVisibility(View.VISIBLE);
			refreshBtnView.setVisibility(View.GONE);			
			
		} else {
			listResults(resultList);
		}
	}
	
	private void printPickedInfo(String type, String title, String pickedText) {
		LinearLayout kvView = (LinearLayout) View.inflate(context, R.layout.kv_h, null);
		TextView kView = (TextView) kvView.findViewById(R.id.k);
		kView.setText(title);
		
		TextView vView = (TextView) kvView.findViewById(R.id.v);
		vView.setText(pickedText);
		
		TextView delBtnView = (TextView) kvView.findViewById(R.id.delBtn);
		delBtnView.setTag(type);
		delBtnView.setOnClickListener(activityListener);
		
		resultListNarrowView.addView(kvView);
	}
	
	/**
	 * Does nothing for a null or empty string. Entries are split by OBJECT_SP, and each entry by
	 * VALUE_SP into an id and a name that is passed through LesDealer.decodeUTF8. At most TOP_4
	 * links are shown, and the currently chosen category is drawn in dark grey.
	 */
	private void printFacetsInfo(String type, String title, String facetsInfoParam) {
		if (!LesDealer.isNullOrEmpty(facetsInfoParam)) {
			LinearLayout kvsView = (LinearLayout) View.inflate(context, R.layout.kvs_h, null);
			TextView kView = (TextView) kvsView.findViewById(R.id.k);
			kView.setText(title);
			
			LinearLayout vsView = (LinearLayout) kvsView.findViewById(R.id.vs);
			String[] facetsInfoArr = facetsInfoParam.split(LesConst.OBJECT_SP);
			for (int i = 0; i < facetsInfoArr.length && i < LesConst.TOP_4; i++) {
				String facetsInfo = facetsInfoArr[i];
				String[] kv = facetsInfo.split(LesConst.VALUE_SP);
				
				LinearLayout facetItemView = (LinearLayout) View.inflate(context, R.layout.link_item_col_right_10, null);
				TextView facetView = (TextView) facetItemView.findViewById(R.id.linkItem);
				facetView.setText(LesDealer.decodeUTF8(kv[1]));
				facetView.setMaxWidth(100);
				facetView.setSingleLine(true);
				facetView.setEllipsize(TextUtils.TruncateAt.END);
				
				String iTag = type + ":" + kv[0];
				if (iTag.equals(type + ":" + catId)) {
					facetView.setTextColor(getResources().getColor(R.color.dark_grey));
				}			
				facetView.setTag(iTag);
				facetView.setOnClickListener(activityListener);
				
				vsView.addView(facetItemView);
			}	
			
			// The tag is set even when the "more" view stays hidden. activityListener reads it to
			// choose the popup type.
			moreKvsWrapView.setTag(type);
			if (facetsInfoArr.length > LesConst.TOP_4) {				
				moreKvsWrapView.setVisibility(View.VISIBLE);
				moreKvsWrapView.setOnClickListener(activityListener);
			}
			
			resultListNarrowView.addView(kvsView);
		}
	}
	
	/**
	 * Lists facet entries from index TOP_4 onward, the ones printFacetsInfo left out. Each row is
	 * tagged "type:id" and handled under linkItemRow.
	 */
	private void popupMoreFacetsInfo(String type, String title, String facetsInfoParam) {
		View facetsFilterView = LayoutInflater.from(context).inflate(R.layout.search_facets_filter, null);
		
		if (facetsFilterDialogView == null) {
			facetsFilterDialogView = new CommonDialog(context, facetsFilterView);
		}
		
		TextView searchFiltersTitleView = (TextView) facetsFilterDialogView.findViewById(R.id.searchFiltersTitle);
		searchFiltersTitleView.setText(title);
		
		LinearLayout closeSearchFiltersPopupView = (LinearLayout)facetsFilterDialogView.findViewById(R.id.closeSearchFiltersPopupWrapper);
		closeSearchFiltersPopupView.setOnClickListener(activityListener);
		
		LinearLayout facetsView = (LinearLayout) facetsFilterView.findViewById(R.id.facetsBox);
		String[] facetsInfoArr = facetsInfoParam.split(LesConst.OBJECT_SP);
		for (int i = LesConst.TOP_4; i < facetsInfoArr.length; i++) {
			String facetsInfo = facetsInfoArr[i];
			String[] kv = facetsInfo.split(LesConst.VALUE_SP);
			
			LinearLayout facetItemView = (LinearLayout) View.inflate(context, R.layout.link_item_row, null);
			TextView facetTextView = (TextView) facetItemView.findViewById(R.id.linkItemText);
			facetTextView.setText(LesDealer.decodeUTF8(kv[1]));
			
			String iTag = type + ":" + kv[0];			
			facetItemView.setTag(iTag);
			facetItemView.setOnClickListener(activityListener);
			
			facetsView.addView(facetItemView);
		}
		
		facetsFilterDialogView.show();
	}	
	
	/**
	 * Picks one of three pager layouts from resultCount and pageSize. For example, with pageSize
	 * 10 and 15 results at start 0, it shows one full-width next button labelled "下5条". With 35
	 * results at start 10, prev and next each get half the width. At start 30, 30 + 10 >= 35 hides
	 * next, and prev takes the full width. With 10 or fewer results the pager is hidden.
	 */
	private void parseResultsPager(Bundle bundle) {
		resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		// Measured only once per instance, because onCreate resets the static value.
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}

		if (this.pageSize < resultCount && resultCount < (this.pageSize * 2)) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);
				nextBtnView.setText("下" + (resultCount - pageSize) + "条");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("上" + pageSize + "条");
				nextBtnView.setVisibility(View.GONE);
			}			

		} else if (resultCount >= (this.pageSize * 2)) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			
			boolean previousBtnValid = true;
			boolean nextBtnValid = true;
			
			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);
				previousBtnValid = false;
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("上" + pageSize + "条");
			}
			
			if ((start + pageSize) >= resultCount) {
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}
			
			if (previousBtnValid && nextBtnValid) {
				prevBtnView.setWidth(windowWidth / 2);
				nextBtnView.setWidth(windowWidth / 2);
			} else if (previousBtnValid) {
				prevBtnView.setWidth(windowWidth);
			} else if (nextBtnValid) {
				nextBtnView.setWidth(windowWidth);
			}
			
		} else {
			resultsPagerBoxView.setVisibility(View.GONE);
		}
	}
	
	private void listResults(String resultsInfo) {
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		
		// Entries are split by OBJECT_SP. The adapter builds one view per entry, wired to
		// activityListener, and the views are inserted at the top in order.
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);		
		adapter = new BizListItemAdapter(context, activityListener, resultInfoArr, false);
		List<View> views = adapter.getViews();
		if (views != null && views.size() > 0) {			
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				resultListBoxView.addView(view, i);			
			}
		}
		
		// Posting the scroll lets it run after the new rows are laid out, so each load starts at
		// the top.
		scrollBoxView.post(new Runnable() {			
			@Override
			public void run() {
				scrollBoxView.scrollTo(0, 0);				
			}
		});		
	}
	
	/**
	 * Used only for the initial load, and posts its Message to respHandler.
	 */
	class PullThread extends Thread {
		
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Only runs while start <= resultCount. It shows a dialog, hides the scroll box and filter
	 * button, clears the old rows and fetches on a new thread for pagerHandler. Neither handler
	 * makes the filter button visible again.
	 */
	public void pageRequest() {
		
		if (start <= resultCount) {
			progressDialog = ProgressDialog.show(this, null, LesConst.DATA_LOADING);			
			scrollBoxView.setVisibility(View.GONE);
			filterBtnView.setVisibility(View.GONE);
			
			resultListBoxView.removeAllViews();
			
			(new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					pullData(msg);
					pagerHandler.sendMessage(msg);
				}
			}).start();
			
			pageReq = true;
		}
	}
	
	/**
	 * Assigned in onCreate and used only by the thread started in pageRequest.
	 */
	private Handler pagerHandler;
	
}
