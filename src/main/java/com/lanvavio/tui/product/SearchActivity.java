/*
 * Runs one product search described by the intent extras (keyword, category, brand tag, price,
 * sort, seller) and shows the results with facet links, a filter dialog and a prev/next pager.
 * onCreate reads the extras into fields, wires most views to the shared activityListener, builds
 * two handlers and starts PullThread. pullData sends the current fields and start offset to
 * SearchWS on a worker thread and fills a Message through MsgWrapper. respHandler renders the
 * first load and pagerHandler renders later pages requested by pageRequest. Filter, facet and
 * search actions start a new SearchActivity with a fresh Bundle, while paging reuses this instance
 * by changing start and setting pageReq.
 */
package com.lanvavio.tui.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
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
import com.lanvavio.adapter.ProductListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.R;
import com.lanvavio.tui.checkout.CheckoutStep1Activity;
import com.lanvavio.tui.webservice.endpoint.SearchWS;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

import java.util.List;

/**
 * The query fields are assigned only in onCreate, so each instance stands for one fixed query and
 * only start, resultCount, the facet strings and pageReq change afterwards.
 */
public class SearchActivity extends ActivityBase {
	
	/**
	 * Kept as a field so the anonymous listeners can inflate layouts and build dialogs without
	 * qualifying the outer instance.
	 */
	private final Context context = this;
	/**
	 * respHandler receives the first load from PullThread, and pagerHandler receives each page
	 * turn from pageRequest; both parse the same Bundle format.
	 */
	private Handler respHandler;
	private Handler pagerHandler;
	
	private ImageView backBtnView;
	
	private TextView pageTitleView;
	
	private RelativeLayout checkoutBoxView;
	
	private RelativeLayout bannerContainerView;
	
	private RelativeLayout searchBoxView;
	
	private LinearLayout searchBtnBoxView;
	
	private TextView filterBtnView;
	
	private EditText searchInpView;
	
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	
	private ScrollView resultsInfoBoxView;
	
	private LinearLayout moreKvsWrapView;
	private RadioGroup bizsNarrowBoxView;
	private RadioButton verifiedView;
	private RadioButton notVerifiedView;
	private LinearLayout resultListNarrowView;
	
	private LinearLayout resultListBoxView;
	
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	
	private LinearLayout homeTabsWrapView;
	
	private String keyword;
	private String catId;
	private String catName;
	private String sort;
	private String price;
	private String tag;
	private String seller;
	
	/**
	 * Zero-based offset of the first result on the current page; it is passed to SearchWS and to
	 * ProductListAdapter for item numbering.
	 */
	private int start = 0;
	/**
	 * Total hit count, refreshed from RESULT_COUNT in parseResultsPager after every response; the
	 * prev/next handlers clamp start against it.
	 */
	private int resultCount = 0;
	
	/**
	 * Raw facet strings saved from the first load so the "more" popup can list the entries beyond
	 * the first TOP_4.
	 */
	private String facetCatsSet;
	private String facetTagsSet;
	
	/**
	 * Set by pageRequest so that parseResults adds the facet and picked rows only on the first
	 * load and not again on every page.
	 */
	private boolean pageReq = false;
	
	/**
	 * Both dialogs are created lazily on first use and reused on every later open.
	 */
	private CommonDialog filterDialogView;
	private CommonDialog facetsFilterDialogView;
	
	private ProductListAdapter adapter;
	
	/**
	 * Replaced by each request and dismissed by whichever handler receives the response.
	 */
	public ProgressDialog progressDialog;
	
	/**
	 * Static; reset in onCreate so each instance measures its own window width once in
	 * parseResultsPager.
	 */
	private static int windowWidth = 0;
	
	/**
	 * One listener dispatches on view id for the header, search box, facet links, picked-filter
	 * delete buttons, filter dialog buttons, product rows built by ProductListAdapter and the
	 * pager.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
				
			} else if (R.id.checkoutBox == v.getId()) {
				
				// Checkout opens only for a logged-in user; otherwise the login popup is shown
				// instead.
				if (AppConst.userState.isLoggedIn()) {
					Intent checkoutIntent = new Intent(SearchActivity.this, CheckoutStep1Activity.class);
					startActivity(checkoutIntent);
					
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.searchBtnBox == v.getId()
					|| R.id.refreshBtn == v.getId()) {
				
				// Typed keywords take precedence over the current category; if the input is empty
				// and there is no category, the click does nothing.
				String keywords = searchInpView.getText().toString().trim();
				
				Bundle extras = new Bundle();
				
				if (!LesDealer.isNullOrEmpty(keywords)) {
					extras.putString("k", keywords);
					
				} else if (catId != null) {
					extras.putString("cat_id", catId);
					extras.putString("cat_name", catName);
				} else {
					return;
				}
				
				// Every relaunch passes the page size as the "l" extra, as a string.
				extras.putString("l", String.valueOf(pageSize));
				
				Intent searchIntent = new Intent(SearchActivity.this, SearchActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
				
			} else if (R.id.linkItem == v.getId()) {
				
				Bundle extras = new Bundle();
				
				// Tags set by printFacetsInfo have the form type:id, and brand tags add ":" +
				// category id + ":" + encoded category name; for example "cat:12" starts a search
				// with cat_id "12" and the link text as cat_name.
				String eTag = v.getTag().toString();
				
				String[] eTagArr = eTag.split(":");
				String type = eTagArr[0];
				String id = eTagArr[1];
				String k = ((TextView) v).getText().toString();
				
				if ("cat".equals(type)) {
					extras.putString("cat_id", id);
					extras.putString("cat_name", k);
				} else if ("tag".equals(type)) {
					extras.putString("tag", id);
					extras.putString("k", k);
					
					// Brand links carry their category at indexes 2 and 3, so the new search stays
					// inside that category, and the brand name goes in "k".
					extras.putString("cat_id", eTagArr[2]);
					extras.putString("cat_name", LesDealer.decodeUTF8(eTagArr[3]));
				}
				
				extras.putString("l", String.valueOf(pageSize));
				
				Intent searchIntent = new Intent(SearchActivity.this, SearchActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
				
			} else if (R.id.linkItemRow == v.getId()) {
				
				Bundle extras = new Bundle();
				
				// Same tag format as linkItem, but the tag sits on the row layout built by
				// popupMoreFacetsInfo and the label is read from its linkItemText child.
				String eTag = v.getTag().toString();
				
				String[] eTagArr = eTag.split(":");
				String type = eTagArr[0];
				String id = eTagArr[1];
				
				LinearLayout linkItemLayout = (LinearLayout) v;
				
				String k = ((TextView) linkItemLayout
						.findViewById(R.id.linkItemText)).getText().toString();
				
				if ("cat".equals(type)) {
					extras.putString("cat_id", id);
					extras.putString("cat_name", k);
					
				} else if ("tag".equals(type)) {
					extras.putString("tag", id);
					extras.putString("k", k);
					
					extras.putString("cat_id", eTagArr[2]);
					extras.putString("cat_name", LesDealer.decodeUTF8(eTagArr[3]));
				}
				
				extras.putString("l", String.valueOf(pageSize));
				
				Intent searchIntent = new Intent(SearchActivity.this, SearchActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
				
			} else if (R.id.delBtn == v.getId()) {
				// The delete button's tag is the filter type set in printPickedInfo; removing a
				// picked category or brand is done by going back instead of starting a new query.
				String type = v.getTag().toString();
				
				if ("cat".equals(type)
						|| "tag".equals(type)) {
					back();
				}
			} else if (R.id.moreKvsWrap == v.getId()) {
				// The tag on moreKvsWrap is the facet type last set in printFacetsInfo; it picks
				// which saved facet string and which title ("filter by category" or "filter by
				// brand") the popup gets.
				String type = v.getTag().toString();
				
				if ("cat".equals(type)) {
					popupMoreFacetsInfo(type, "按分类过滤", facetCatsSet);
					
				} else if ("tag".equals(type)) {
					popupMoreFacetsInfo(type, "按品牌过滤", facetTagsSet);
				} 
			} else if (R.id.closeSearchFiltersPopupWrapper == v.getId()) {
				facetsFilterDialogView.cancel();
				
			} else if (R.id.filterBtn == v.getId()) {
				// Opening the dialog resyncs the sort and price toggles with this screen's current
				// sort and price before showing it.
				LayoutInflater factory = LayoutInflater.from(context);
				
				View confirmView = factory.inflate(R.layout.search_filter, null);
				if (filterDialogView == null) {
					filterDialogView = new CommonDialog(context, confirmView);
				}
				
				Display display = filterDialogView.getWindow().getWindowManager().getDefaultDisplay();
				// The display width minus 65 is split evenly among the toggles by integer
				// division; for example a 720-pixel display leaves 655, so four toggles get 163
				// each.
				int windowWidth = display.getWidth() - 65;
				
				RadioGroup sortByBox = (RadioGroup) filterDialogView.findViewById(R.id.sortByBox);
				// toggleListener keeps only one toggle checked in the group.
				sortByBox.setOnCheckedChangeListener(toggleListener);
				
				int childCount = sortByBox.getChildCount();
				
				for (int i = 0; i < childCount; i++) {
					ToggleButton sortByBtn = (ToggleButton) sortByBox.getChildAt(i);
					
					sortByBtn.setWidth(windowWidth / childCount);
					
					// The toggle whose tag equals the current sort is checked; with a null sort no
					// tag matches, and the bestMatch toggle is then checked below.
					if (sortByBtn.getTag().toString().equals(sort)) {
						sortByBtn.setChecked(true);
					} else {
						sortByBtn.setChecked(false);
					}
				}
				
				if (LesDealer.isNullOrEmpty(sort)) {
					((ToggleButton) filterDialogView.findViewById(R.id.bestMatch)).setChecked(true);
				}
				
				RadioGroup priceBox = (RadioGroup) filterDialogView.findViewById(R.id.priceBox);
				priceBox.setOnCheckedChangeListener(toggleListener);
				
				childCount = priceBox.getChildCount();
				
				for (int i = 0; i < childCount; i++) {
					ToggleButton priceBtn = (ToggleButton) priceBox.getChildAt(i);
					
					priceBtn.setWidth(windowWidth / childCount);
					
					// A price toggle is preselected only when its tag equals the whole current
					// price string.
					if (priceBtn.getTag().toString().equals(price)) {
						priceBtn.setChecked(true);
					} else {
						priceBtn.setChecked(false);
					}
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
				
				// The scan records the id of the last checked toggle.
				RadioGroup sortByBox = (RadioGroup) filterDialogView.findViewById(R.id.sortByBox);
				int checkedOptId = -1;
				for (int i = 0; i < sortByBox.getChildCount(); i++) {
					ToggleButton child = (ToggleButton) sortByBox.getChildAt(i);
					if (child.isChecked()) {
						checkedOptId = child.getId();
					}
				}
				
				// checkedOptId stays -1 when no toggle is checked, so sortBy stays null
				// and no "sort" extra is sent.
				if (checkedOptId > 0) {
					sortBy = ((ToggleButton) filterDialogView.findViewById(
							checkedOptId)).getTag().toString();
				}
				
				if (!LesDealer.isNullOrEmpty(sortBy)) {
					extras.putString("sort", sortBy);
				}
				
				// Checked price tags are joined with "|" and the trailing separator removed; for
				// example checked tags "a" and "c" give "a|c". If none is checked, no "price"
				// extra is sent.
				StringBuffer prices = new StringBuffer(); 
				
				LinearLayout priceBox = (LinearLayout) filterDialogView.findViewById(R.id.priceBox);
				
				ToggleButton priceBtn = (ToggleButton) priceBox.findViewById(R.id.price1);
				if (priceBtn.isChecked()) {
					prices.append(priceBtn.getTag().toString()).append("|");
				}
				
				ToggleButton priceBtn1 = (ToggleButton) priceBox.findViewById(R.id.price2);
				if (priceBtn1.isChecked()) {
					prices.append(priceBtn1.getTag().toString()).append("|");
				}
				
				ToggleButton priceBtn2 = (ToggleButton) priceBox.findViewById(R.id.price3);
				if (priceBtn2.isChecked()) {
					prices.append(priceBtn2.getTag().toString()).append("|");
				}
				
				ToggleButton priceBtn3 = (ToggleButton) priceBox.findViewById(R.id.price4);
				if (priceBtn3.isChecked()) {
					prices.append(priceBtn3.getTag().toString()).append("|");
				}
				
				if (prices.toString().endsWith("|")) {
					prices.deleteCharAt(prices.length() - 1);
					extras.putString("price", prices.toString());
				}
				
				String keyword = searchInpView.getText().toString().trim();
				
				// The category is kept only while the input still shows the category name;
				// otherwise the typed text is used as the keyword, and an empty input ends the
				// action after the dialog has already closed.
				if (catId != null
						&& catName.equals(keyword)) {
					extras.putString("cat_id", catId);
					extras.putString("cat_name", catName);
					
				} else {
					
					if (LesDealer.isNullOrEmpty(keyword)) {
						return;
					}
					
					extras.putString("k", keyword);
				}
				
				extras.putString("l", String.valueOf(pageSize));
				
				Intent searchIntent = new Intent(SearchActivity.this, SearchActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
				
			} else if (R.id.cancelFilter == v.getId()) {
				filterDialogView.cancel();
				
			} else if (R.id.listProItem== v.getId()) {
				
				// Product row tags are split by OBJECT_SP: index 0 is the product id and index 1
				// the encoded product name.
				String proParams = v.getTag().toString();
				
				if (LesDealer.isNullOrEmpty(proParams)) {
					return;
				}
				
				String[] proParamArr = proParams.split(LesConst.OBJECT_SP);
				
				Bundle extras = new Bundle();
				
				extras.putString("pro_id", proParamArr[0]);
				
				extras.putString("pro_name", LesDealer.decodeUTF8(proParamArr[1]));
				
				Intent productIntent = new Intent(SearchActivity.this, ProductActivity.class);
				productIntent.putExtras(extras);
				startActivity(productIntent);
				
			} else if (R.id.prevBtn == v.getId()) {
				// back to previous page.
				
				start = Math.max(start - pageSize, 0);
				
				// For example, with pageSize 20 and start 40, start becomes 20 and next is shown
				// again because 40 <= resultCount when there were at least 40 hits.
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				
				if (start + pageSize <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				
				pageRequest();
				
			} else if (R.id.nextBtn == v.getId()) {
				// go to next page.
				
				start = Math.min(start + pageSize, resultCount);
				
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				
				pageRequest();
			} else if (R.id.addToCart == v.getId()) {
				// add one unit of the tagged product to the cart.
				
				String[] proInfo = v.getTag().toString().split(LesConst.OBJECT_SP);
				
				String quantity = "1";
				
				Toast.makeText(SearchActivity.this, LesConst.DATA_POSTING, Toast.LENGTH_SHORT).show();
				
				addToCart(proInfo[0], proInfo[2], LesDealer.decodeUTF8(proInfo[3]), quantity);
			}
		}
	};
	
	/**
	 * Checks only the toggle whose id matches checkedId and unchecks every other child, so the
	 * ToggleButtons behave like radio buttons.
	 */
	private RadioGroup.OnCheckedChangeListener toggleListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				ToggleButton view = (ToggleButton) radioGroup.getChildAt(i);
				view.setChecked(view.getId() == checkedId);
			}
		}
	};
	
	/**
	 * Passes a toggle click to its parent RadioGroup's check, which fires toggleListener for that
	 * group.
	 */
	public void onToggle1(View view) {
		RadioGroup rg = (RadioGroup) view.getParent();
		rg.check(view.getId());
	}
	
	public void onToggle2(View view) {
		RadioGroup rg = (RadioGroup) view.getParent();
		rg.check(view.getId());
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        windowWidth = 0;
        
        Intent intent = getIntent();
        
        // Extras that are absent leave their fields null; every later step treats null as "filter
        // not set".
        if (intent != null) {
        	keyword = intent.getStringExtra("k");
			catId = intent.getStringExtra("cat_id");
			catName = intent.getStringExtra("cat_name");
			sort = intent.getStringExtra("sort");
			price = intent.getStringExtra("price");
			tag = intent.getStringExtra("tag");
			seller = intent.getStringExtra("seller");
        }
        
        
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        
        pageTitleView = (TextView) findViewById(R.id.pageTitle);
        
        checkoutBoxView = (RelativeLayout) findViewById(R.id.checkoutBox);
		checkoutBoxView.setOnClickListener(activityListener);
		
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		
		// Builds a banner ad with a close button inside bannerContainer; its listener callbacks
		// are all empty, so ad events do not change this screen.
		AdView adv = new AdView(this, AdSize.BANNER, AppConst.QQ_APP_ID, AppConst.QQ_AD1_POST_ID);
		bannerContainerView.addView(adv);
		AdRequest adr = new AdRequest();
		adr.setRefresh(30);
		adr.setShowCloseBtn(true);
		 
		adv.setAdListener(new AdListener() {
		   @SuppressWarnings("deprecation")
		   @Override
		   public void onAdReceiv() {}
		   @Override
		   public void onAdExposure() {}
		   @SuppressWarnings("deprecation")
		   @Override
		   public void onNoAd() {}
		   @Override
		   public void onAdClicked() {}
		   @Override
		   public void onBannerClosed() {}
		});
		
		adv.fetchAd(adr);
        
        searchBoxView = (RelativeLayout) findViewById(R.id.searchBox);
        
        searchBtnBoxView = (LinearLayout) findViewById(R.id.searchBtnBox);
        searchBtnBoxView.setOnClickListener(activityListener);
        
        searchInpView = (EditText) findViewById(R.id.searchInp);
        searchInpView.setOnClickListener(activityListener);
        searchInpView.setFocusableInTouchMode(true);
        
        // A keyword fills the search input; without a keyword the category name is appended to the
        // page title. With neither, the title is left unchanged.
        if (keyword != null) {
        	searchInpView.setText(keyword);
        } else if (catName != null) {
        	pageTitleView.setText(getResources().getString(R.string.shopping)+ "：" + catName);
        }
        
        filterBtnView = (TextView) findViewById(R.id.filterBtn);
        filterBtnView.setOnClickListener(activityListener);
        
        resultListNarrowView = (LinearLayout) findViewById(R.id.resultListNarrow);
        
        moreKvsWrapView = (LinearLayout) findViewById(R.id.moreKvsWrap);
        
        bizsNarrowBoxView = (RadioGroup) findViewById(R.id.bizsNarrowBox);
        
        verifiedView = (RadioButton) findViewById(R.id.verified);
        // The seller values "2" and "0|1" map to the verified and notVerified radio buttons; any
        // other value leaves both unchecked.
        if ("2".equals(seller)) {
        	verifiedView.setChecked(true);
        }
        
        notVerifiedView = (RadioButton) findViewById(R.id.notVerified);
        if ("0|1".equals(seller)) {
        	notVerifiedView.setChecked(true);
        }
        
        // Changing the seller radio starts a new search with only the category or keyword, the
        // seller type and the page size, so sort, price and brand tag are dropped. Here the
        // category wins over typed text, unlike with the search button.
        bizsNarrowBoxView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
				
				extras.putString("l", String.valueOf(pageSize));
				
				Intent searchIntent = new Intent(SearchActivity.this, SearchActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
			}
        });
        
        loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
        resultsInfoBoxView = (ScrollView) findViewById(R.id.resultsInfoBox);
        
        resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
        
        resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);
        
        prevBtnView = (Button) findViewById(R.id.prevBtn);
        prevBtnView.setOnClickListener(activityListener);
        
        nextBtnView = (Button) findViewById(R.id.nextBtn);
        nextBtnView.setOnClickListener(activityListener);

        homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
        inflateBottomNavBar(0, homeTabsWrapView);
        
        // On the first response, the header parts, search box and seller radios are made visible.
        // A failed request shows the failure box with its refresh button, and any exception while
        // parsing shows the data-unloaded text instead.
        respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					progressDialog.dismiss();
					
					bannerContainerView.setVisibility(View.VISIBLE);
					checkoutBoxView.setVisibility(View.VISIBLE);
					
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
        
       addProToCartHandler = getCartHandler();
        
        // For page turns, the results box that pageRequest hid is shown again, and failures appear
        // only as toasts, so the header and facets stay as they are.
        pagerHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					progressDialog.dismiss();
					
					resultsInfoBoxView.setVisibility(View.VISIBLE);
					
					int res = msg.what;
					
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {
						parseResults(bundle);
						
						parseResultsPager(bundle);
						
					} else {
						Toast.makeText(SearchActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					Toast.makeText(SearchActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
        };
        
		// The first fetch runs on PullThread while the progress dialog covers the screen;
		// respHandler dismisses it.
		new PullThread().start();
		
		progressDialog = ProgressDialog.show(this, null, LesConst.DATA_LOADING);
    }
    
	/**
	 * Runs on a worker thread and reads the query fields and start. On any exception the stack
	 * trace is printed and msg is sent as created, without MsgWrapper's data.
	 */
	private void pullData(Message msg) {
    	try {
    		SearchWS search = new SearchWS();
    		
    		// The page size sent to the server comes from the user state, while the pager
    		// arithmetic uses pageSize.
    		String res = search.request(context,
    				null, keyword,
    				AppConst.userState.getCurLocCode(),
    				catId, tag, price,
    				sort, seller, start,
    				AppConst.userState.getResultPageSize());
    		
    		MsgWrapper.wrap(res, msg);
    		
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
	
	
    /**
     * Builds the narrowing rows only on the first load. If the server returns no category facets
     * but a category is set, the chosen category is shown as a removable pick; otherwise the
     * facets are listed. Brands follow the same rule, and a picked brand shows keyword because
     * brand links put the brand name in "k".
     */
    private void parseResults(Bundle bundle) {
    	String facetCats = bundle.getString("facet_cats");
    	String facetTags = bundle.getString("facet_tags");
    	
    	if(!pageReq) { 
    		if (facetCats == null && catId != null) {
    			printPickedInfo("cat", "分类：", catName);
    			resultListNarrowView.setVisibility(View.VISIBLE);
    		} else if (facetCats != null) {
    			printFacetsInfo("cat", "分类：", facetCats);
    			facetCatsSet = facetCats;
    			resultListNarrowView.setVisibility(View.VISIBLE);
    		}
        	
        	if (facetTags == null && tag != null) {
        		printPickedInfo("tag", "品牌：", keyword);
        		resultListNarrowView.setVisibility(View.VISIBLE);
        	} else if (facetTags != null) {
    			printFacetsInfo("tag", "品牌：", facetTags);
    			facetTagsSet = facetTags;
    			resultListNarrowView.setVisibility(View.VISIBLE);
    		}
    	} 
    	
    	// A missing result list shows the empty-data text with the refresh button hidden.
    	String resultList = bundle.getString(AppConst.RESULT_LIST);
    	
        if (resultList == null) {
        	loadFailedTextView.setText(LesConst.DATA_EMPTY);
        	
        	refreshBtnView.setVisibility(View.GONE);
        	
        	loadFailedBoxView.setVisibility(View.VISIBLE);
        } else {
        	listResults(resultList);
		}
    }
    
    /**
     * Adds one label/value row for a chosen filter; its delete button carries the filter type that
     * activityListener reads to go back.
     */
    private void printPickedInfo(String type, String title, String pickedText) {
    	LinearLayout kvView = (LinearLayout) View.inflate(
    			context, R.layout.kv_h, null);
    	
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
     * Each facet entry is split by OBJECT_SP, then by VALUE_SP into an id, an encoded name and,
     * for brands, a category id and an encoded category name. Only the first TOP_4 entries are
     * shown inline. The row is inserted at index 0, so facet rows sit above picked rows, and a
     * brand row added after the category row ends up above it.
     */
    private void printFacetsInfo(String type, String title, String facetsInfoParam) {
    	if (!LesDealer.isNullOrEmpty(facetsInfoParam)) {
        	LinearLayout kvsView = (LinearLayout) View.inflate(
        			context, R.layout.kvs_h, null);
        	
        	TextView kView = (TextView) kvsView.findViewById(R.id.k);
        	kView.setText(title);
        	
        	LinearLayout vsView = (LinearLayout) kvsView.findViewById(R.id.vs);
        	
        	String[] facetsInfoArr = facetsInfoParam.split(LesConst.OBJECT_SP);
        	
        	for (int i = 0; (i < facetsInfoArr.length) && (i < LesConst.TOP_4); i++) {
        		String facetsInfo = facetsInfoArr[i];
    			
    			String[] kv = facetsInfo.split(LesConst.VALUE_SP);
    			
    			LinearLayout facetItemView = (LinearLayout) View.inflate(
    	    			context, R.layout.link_item_col_right_10, null);
    			
    			TextView facetView = (TextView) facetItemView.findViewById(R.id.linkItem);
    			facetView.setText(LesDealer.decodeUTF8(kv[1]));
    			
    			// Long facet names are limited to one line of at most 100 pixels, ending in an
    			// ellipsis.
    			facetView.setMaxWidth(100);
    			facetView.setSingleLine(true);
    			facetView.setEllipsize(TextUtils.TruncateAt.END);
    			
    			// type:id, tags additionally carry ":" + category id + ":" + encoded category name.
    			String iTag = type + ":" + kv[0];
    			
    			// The facet matching the current category or brand id is greyed out; the
    			// comparison runs before the brand suffix is appended to iTag.
    			if (iTag.equals(type + ":" + catId)
    					|| iTag.equals(type + ":" + tag)) {
    				facetView.setTextColor(getResources().getColor(R.color.dark_grey));
    			}
    			
    			if ("tag".equals(type)) {
    				iTag += ":" + kv[2] + ":" + kv[3];
    			}
    			
    			facetView.setTag(iTag);
    			
    			facetView.setOnClickListener(activityListener);
    			
				vsView.addView(facetItemView);
        	}
        	
        	// The "more" link appears only when there are more than TOP_4 facets.
        	if (facetsInfoArr.length > LesConst.TOP_4) {
        		// moreKvsWrap is a single view, so when both facet types exceed TOP_4 the brand
        		// type, processed second in parseResults, is the one its tag keeps.
        		moreKvsWrapView.setTag(type);
        		moreKvsWrapView.setVisibility(View.VISIBLE);
        		moreKvsWrapView.setOnClickListener(activityListener);
        	}
        	
        	resultListNarrowView.addView(kvsView, 0);
    	}
    }
    
    /**
     * Lists only the entries after the first TOP_4, as rows tagged in the same format as the
     * inline links. facetsBox is cleared first because the reused dialog still holds the previous
     * list.
     */
    private void popupMoreFacetsInfo(String type, String title, String facetsInfoParam) {
    	View facetsFilterView = LayoutInflater.from(context).inflate(
				R.layout.search_facets_filter, null);
		
		if (facetsFilterDialogView == null) {
			facetsFilterDialogView = new CommonDialog(context, facetsFilterView);
		}
		
		TextView searchFiltersTitleView = (TextView) facetsFilterDialogView.findViewById(
				R.id.searchFiltersTitle);
		searchFiltersTitleView.setText(title);
		
		LinearLayout closeSearchFiltersPopupWrapperView = (LinearLayout) facetsFilterDialogView.
				findViewById(R.id.closeSearchFiltersPopupWrapper);
		closeSearchFiltersPopupWrapperView.setOnClickListener(activityListener);
		
		LinearLayout facetsView = (LinearLayout) facetsFilterDialogView.findViewById(R.id.facetsBox);
		facetsView.removeAllViews();
		
    	String[] facetsInfoArr = facetsInfoParam.split(LesConst.OBJECT_SP);
    	
    	for (int i = LesConst.TOP_4; i < facetsInfoArr.length; i++) {
    		String facetsInfo = facetsInfoArr[i];
			
			String[] kv = facetsInfo.split(LesConst.VALUE_SP);
			
			LinearLayout facetItemView = (LinearLayout) View.inflate(
	    			context, R.layout.link_item_row, null);
			
			TextView facetTextView = (TextView) facetItemView.findViewById(R.id.linkItemText);
			facetTextView.setText(LesDealer.decodeUTF8(kv[1]));
			
			String iTag = type + ":" + kv[0];
			
			if ("tag".equals(type)) {
				iTag += ":" + kv[2] + ":" + kv[3];
			}
			
			facetItemView.setTag(iTag);
			
			facetItemView.setOnClickListener(activityListener);
			
			facetsView.addView(facetItemView);
    	}
    	
    	facetsFilterDialogView.show();
    }
    
    /**
     * Three cases, shown for pageSize 20. With resultCount 30 there are two pages: at start 0 only
     * next shows, reading "下10条" at full width, and at start 20 only prev shows. With resultCount
     * 50, start 20 shows both buttons at half width, and start 40 hides next (40 + 20 >= 50) and
     * widens prev. With resultCount 20 or fewer, the pager is hidden.
     */
    private void parseResultsPager(Bundle bundle) {
    	// The total arrives as a string in the Bundle and is converted by LesDealer.toIntValue.
    	resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		
		if (pageSize < resultCount && resultCount < pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			
			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);
				// The single-page-ahead label counts only the remaining hits, for example 30 - 20
				// = 10.
				nextBtnView.setText("下" + (resultCount - pageSize) + "条");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("上" + pageSize + "条");
				nextBtnView.setVisibility(View.GONE);
			}
			
		} else if (resultCount >= pageSize * 2) {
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
			
			if (start + pageSize >= resultCount) {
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

    /**
     * Splits the result string by OBJECT_SP and lets ProductListAdapter build one view per
     * product, numbered from start and wired to activityListener. The views are inserted in order
     * at the top of the list box.
     */
    private void listResults(String resultsInfo) {
    	resultListBoxView.setVisibility(View.VISIBLE);
    	
    	loadFailedBoxView.setVisibility(View.GONE);
    	
    	String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
    	
    	adapter = new ProductListAdapter(context,
    			activityListener, resultInfoArr,
    	    	start, true, true);
    	
		adapter.addViews();
		
		List<View> views = adapter.getItems();
		
		if (views != null
				&& views.size() > 0) {
			
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				
				resultListBoxView.addView(view, i);
			}
		}
        
		// Posting the scroll lets it run after the new rows are laid out, so every page opens at
		// its top.
		resultsInfoBoxView.post(new Runnable() {
			@Override
			public void run() {
				resultsInfoBoxView.scrollTo(0, 0);
			}
		});
    }
    
    /**
     * Starts a page fetch only while start has not passed resultCount. It hides the results box,
     * clears the old rows and sends the new page to pagerHandler from a separate thread.
     */
    public void pageRequest() {
    	if (start <= resultCount) {
    		progressDialog = ProgressDialog.show(this, null, LesConst.DATA_LOADING);
    		
    		resultsInfoBoxView.setVisibility(View.GONE);
    		resultListBoxView.removeAllViews();
    		
    		new Thread() {
    			@Override
    			public void run() {
    				Message msg = new Message();
    				pullData(msg);
    				pagerHandler.sendMessage(msg);
    			}
    		}.start();
    		
    		// After the first page turn, facet rows are no longer rebuilt when responses arrive.
    		pageReq = true;
    	}
    }
    
    /**
     * Performs the first fetch of the screen and sends the result to respHandler, whose layout
     * handling differs from that of pagerHandler.
     */
    class PullThread extends Thread {
    	@Override
    	public void run() {
    		Message msg = new Message();
    		pullData(msg);
    		respHandler.sendMessage(msg);
    	}
    }
}
