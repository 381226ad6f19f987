/*
 * Lists one business's products from the search web service and pages through them. onCreate reads
 * the business id, keyword, sort, price and tag from the launching intent, wires the clickable
 * views to the shared activityListener and starts PullThread. PullThread runs pullData off the UI
 * thread and posts the wrapped reply to respHandler. Prev and next clicks move the start offset
 * and go through pageRequest, whose reply lands in pagerHandler; both handlers render through
 * parseResults and parseResultsPager. Search, filter confirm and refresh with text in the box
 * start a fresh instance of this activity with new extras instead of reloading in place.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanvavio.tui.webservice.endpoint.SearchWS;

import java.util.List;

/**
 * State is shared between worker threads and handlers: pullData reads start and the filter fields
 * on a worker thread, while resultCount is written only by parseResultsPager.
 */
public class BizProductsActivity extends ActivityBase {
	
	/**
	 * Held so the anonymous listener, the adapter and the worker threads can reach the activity as
	 * a Context without qualifying this.
	 */
	private final Context context = this;
	private ImageView backBtnView;
	private TextView filterBtnView;
	private RelativeLayout searchBoxView;
	private LinearLayout searchBtnBoxView;
	private EditText searchInpView;
	private ScrollView resultsInfoBoxView;
	private LinearLayout resultListBoxView;
	private LinearLayout resultsPagerBoxView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private Button prevBtnView;
	private Button nextBtnView;
	private LinearLayout homeTabsWrapView;
	
	/**
	 * Query inputs come from the launching intent; any may be null, and pullData passes them to
	 * SearchWS unchanged.
	 */
	private String bizId;
	private String sort;
	private String price;
	private String tag;
	private String keyword;
	/**
	 * Offset of the first result on the current page; only the prev and next clicks change it, and
	 * pullData sends it with each request.
	 */
	private int start = 0;
	/**
	 * Total matches reported by the last reply; it drives the pager layout and caps next clicks.
	 */
	private int resultCount = 0;
	/**
	 * Static; reset in onCreate so each instance measures its own window width once.
	 */
	private static int windowWidth = 0;
	/**
	 * respHandler renders the first load and in-place refreshes; pagerHandler renders page changes
	 * and reports failures as a toast instead of the failure panel.
	 */
	private Handler respHandler;
	private Handler pagerHandler;
	private ProductListAdapter adapter;
	/**
	 * Built on the first filter click and reused for later openings.
	 */
	private CommonDialog filterDialogView;
	private CommonDialog facetsFilterDialogView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizowner_products);
		windowWidth = 0;
		
		Intent intent = getIntent();
		// Missing extras leave the matching field null.
		if(intent!=null) {
			bizId = intent.getStringExtra("biz_id");
			keyword = intent.getStringExtra("k");
			sort = intent.getStringExtra("sort");
			price = intent.getStringExtra("price");
			tag = intent.getStringExtra("tag");
		}
		
		backBtnView        = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		searchBoxView      = (RelativeLayout) findViewById(R.id.searchBox);
		searchBtnBoxView   = (LinearLayout) findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);
		searchInpView      = (EditText) findViewById(R.id.searchInp);
		searchInpView.setOnClickListener(activityListener);
		searchInpView.setFocusableInTouchMode(true);
		// Prefilled so a later search, refresh or filter confirm keeps the keyword this page was
		// opened with.
		if(keyword!=null) searchInpView.setText(keyword);
		
		filterBtnView = (TextView) findViewById(R.id.filterBtn);
		filterBtnView.setOnClickListener(activityListener);
		
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView  = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView     = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		resultsInfoBoxView     = (ScrollView) findViewById(R.id.resultsInfoBox);
		resultListBoxView      = (LinearLayout) findViewById(R.id.resultListBox);
		resultsPagerBoxView    = (LinearLayout) findViewById(R.id.resultsPagerBox);
		prevBtnView            = (Button) findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		nextBtnView            = (Button) findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);
		
		homeTabsWrapView  = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);
		
		//主线程
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Hidden first so the loading panel goes away on success, on failure and on a
					// parse exception alike.
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					// The search box is revealed only after both parse steps, so an exception in
					// either skips it and falls into the catch.
					if(res == LesConst.YES) {
						parseResults(bundle);
						parseResultsPager(bundle);
						searchBoxView.setVisibility(View.VISIBLE);
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch(Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED); 
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		//加入购物车
		addProToCartHandler = getCartHandler();
		//分页
		pagerHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Undoes what pageRequest hid before fetching, on success and on failure, so
					// the scroll area and filter button come back.
					dataLoadingBoxView.setVisibility(View.GONE);
					resultsInfoBoxView.setVisibility(View.VISIBLE);
					filterBtnView.setVisibility(View.VISIBLE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES) {
						parseResults(bundle);
						parseResultsPager(bundle);
					} else {
						Toast.makeText(BizProductsActivity.this,LesConst.CONN_NOT_AVAILABLE,Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e){
					Toast.makeText(BizProductsActivity.this,LesConst.DATA_UNLOADED,Toast.LENGTH_SHORT).show();
			    }
			}
		};
		//拉数据
		new PullThread().start();
	}
	
	/**
	 * Fetch for the first load and for refresh; the filled message is handed to respHandler for
	 * rendering.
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
	 * Fills msg through MsgWrapper.wrap from the raw SearchWS reply for the current start offset;
	 * on an exception the trace is printed and msg goes out unwrapped, so the handler decides from
	 * its default what and empty data.
	 */
	private void pullData(Message msg) {
		try {
			SearchWS search = new SearchWS();
			String res = search.request(context, bizId, keyword, AppConst.userState.getCurLocCode(),null,tag,price,sort,null,start,AppConst.userState.getResultPageSize());
			MsgWrapper.wrap(res, msg);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * A missing result list counts as no matches: the failure panel shows DATA_EMPTY without its
	 * refresh button.
	 */
	private void parseResults(Bundle bundle) {
		String resultList = bundle.getString(AppConst.RESULT_LIST);
		if(resultList==null) {
			loadFailedTextView.setText(LesConst.DATA_EMPTY);
			refreshBtnView.setVisibility(View.GONE);
			loadFailedBoxView.setVisibility(View.VISIBLE);
		} else {
			this.listResults(resultList);
		}
	}
	
	/**
	 * Picks the pager layout from resultCount and pageSize. With pageSize 10: ten or fewer results
	 * hide the pager; 15 results make exactly two pages, so page one offers "下5条" and page two
	 * "上10条"; 35 results at start 10 show both buttons at half width.
	 */
	private void parseResultsPager(Bundle bundle) {
		resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		// Measured lazily on the first reply, then reused for full or half button widths.
		if(windowWidth==0) windowWidth = LesDealer.getWindowWidth(this);
		// More than one page but under two: the second page is the last, so only one button shows
		// and it spans the full width.
		if(pageSize<resultCount && resultCount<pageSize*2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			if(start==0) {
				prevBtnView.setVisibility(View.GONE);
				// The label counts what is left after the first page, resultCount minus pageSize.
				nextBtnView.setText("下"+(resultCount-pageSize)+"条");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("上"+pageSize+"条");
				nextBtnView.setVisibility(View.GONE);
			}
		} else if(resultCount>= pageSize*2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			// These flags record which buttons are showing so the width can be split between them
			// below.
			boolean previousBtnValid = true;
			boolean nextBtnValid     = true;
			if(start==0) {
				prevBtnView.setVisibility(View.GONE);
				previousBtnValid = false;
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("上"+pageSize+"条");
			}
			// Next is hidden once the current page reaches the last result.
			if(start+pageSize>=resultCount) {
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下"+pageSize+"条");
			}
			// Two visible buttons share the width equally; a single one spans it, and a hidden one
			// keeps its old width.
			if(previousBtnValid && nextBtnValid) {
				prevBtnView.setWidth(windowWidth/2);
				nextBtnView.setWidth(windowWidth/2);
			} else if(previousBtnValid) {
				prevBtnView.setWidth(windowWidth);
			} else if(nextBtnValid) {
				nextBtnView.setWidth(windowWidth);
			}
		} else {
			resultsPagerBoxView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Splits the payload on OBJECT_SP into one entry per product and lets ProductListAdapter build
	 * the rows, passing start along. Rows are inserted at indexes 0 to n-1, ahead of any views
	 * already in the box.
	 */
	private void listResults(String resultsInfo) {
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
	    String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
	    adapter = new ProductListAdapter(context,activityListener,resultInfoArr,start,true,false);
		adapter.addViews();
		List<View> views = adapter.getItems();
		if(views!=null && views.size()>0) {
			for(int i=0; i<views.size(); i++) {	
				View view = views.get(i);
				resultListBoxView.addView(view,i);
			}
		}
		// Posted so the scroll runs after the new rows are laid out, which returns each page to
		// its top.
		resultsInfoBoxView.post(new Runnable() {
			@Override
			public void run() {
				resultsInfoBoxView.scrollTo(0, 0);
			}
		});
	}
	
	/**
	 * The guard passes for every offset the next click can produce, since that click caps start at
	 * resultCount.
	 */
	public void pageRequest() {
		if(start<=resultCount) {
			dataLoadingBoxView.setVisibility(View.VISIBLE);
	        resultsInfoBoxView.setVisibility(View.GONE);
	        filterBtnView.setVisibility(View.GONE);
	        // Clearing the old rows before the fetch keeps listResults from placing the new page
	        // in front of the previous one.
	        resultListBoxView.removeAllViews();
	        // Same fetch as PullThread, but the reply goes to pagerHandler.
	        new Thread() {
	        	public void run() {
		        	Message msg = new Message();
		        	pullData(msg);
		            pagerHandler.sendMessage(msg);
	        	}
	        }.start();
		}
	}
	
	/** Events **/
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(R.id.backBtn==v.getId()) {
				back();
			} else if(R.id.searchBtnBox==v.getId() || R.id.refreshBtn==v.getId()) {
				// Refresh and search both relaunch with the typed keyword. With an empty box, search
				// does nothing and refresh retries the load. The current sort, price and tag are not
				// carried over.
				String keywords = searchInpView.getText().toString().trim();
				Bundle extras = new Bundle();
				extras.putString("biz_id",bizId);
				if(!LesDealer.isNullOrEmpty(keywords)) {
					extras.putString("k", keywords);
					extras.putString("l", pageSize+"");
					Intent searchIntent = new Intent(BizProductsActivity.this, BizProductsActivity.class);
					searchIntent.putExtras(extras);
					startActivity(searchIntent);
				} else if(R.id.refreshBtn==v.getId()) {
					loadFailedBoxView.setVisibility(View.GONE);
					dataLoadingBoxView.setVisibility(View.VISIBLE);
					new PullThread().start();
				}
			} else if(R.id.closeSearchFiltersPopupWrapper==v.getId()) {
				facetsFilterDialogView.cancel();
			} else if(R.id.filterBtn==v.getId()) {
				// The layout is inflated on each click but is handed to CommonDialog only when the
				// dialog is first built, so later openings reuse the same dialog and its toggles.
				LayoutInflater factory = LayoutInflater.from(context);
				View confirmView = factory.inflate(R.layout.search_filter, null);
				if(filterDialogView==null) filterDialogView = new CommonDialog(context,confirmView);
				// Local width, shadowing the static field: the display width less 65, shared
				// evenly among a group's toggles, so 655 across four toggles gives 163 each; it is
				// also halved for the confirm and cancel buttons.
				int windowWidth = filterDialogView.getWindow().getWindowManager().getDefaultDisplay().getWidth()-65;
				
				RadioGroup sortByBox = (RadioGroup) filterDialogView.findViewById(R.id.sortByBox);
				sortByBox.setOnCheckedChangeListener(toggleListener);
				int childCount = sortByBox.getChildCount();
				for (int i = 0; i < childCount; i++) {
					ToggleButton sortByBtn = (ToggleButton)sortByBox.getChildAt(i);
					sortByBtn.setWidth(windowWidth/childCount);
					// Because the dialog is reused, each toggle is re-synced to the current sort;
					// every toggle needs a tag, and with a null sort none match, so bestMatch is
					// checked below.
					if(sortByBtn.getTag().toString().equals(sort)) { 
						sortByBtn.setChecked(true); 
					} else {
						sortByBtn.setChecked(false);
					}
				}
				if(LesDealer.isNullOrEmpty(sort)) {
					ToggleButton bestMatch = (ToggleButton) filterDialogView.findViewById(R.id.bestMatch);
					bestMatch.setChecked(true);
				}
				
				// Price toggles are synced the same way, but when no price is set none is checked.
				RadioGroup priceBox = (RadioGroup) filterDialogView.findViewById(R.id.priceBox);
				priceBox.setOnCheckedChangeListener(toggleListener);
				childCount = priceBox.getChildCount();
				for (int i = 0; i < childCount; i++) {
					ToggleButton priceBtn = (ToggleButton)priceBox.getChildAt(i);
					priceBtn.setWidth(windowWidth / childCount);
					if(priceBtn.getTag().toString().equals(price)) { 
						priceBtn.setChecked(true); 
					} else {
						priceBtn.setChecked(false);
					}
				}
				
				Button confirmBtn = (Button) filterDialogView.findViewById(R.id.confirmFilter);
				confirmBtn.setWidth(windowWidth/2);
				confirmBtn.setOnClickListener(activityListener);
				Button cancelBtn = (Button) filterDialogView.findViewById(R.id.cancelFilter);
				cancelBtn.setWidth(windowWidth/2);
				cancelBtn.setOnClickListener(activityListener);
				
				filterDialogView.show();
			} else if(R.id.confirmFilter==v.getId()) {
				filterDialogView.cancel();
				Bundle extras = new Bundle();
				extras.putString("biz_id",bizId);
				
				String sortBy = null;
				RadioGroup sortByBox = (RadioGroup)filterDialogView.findViewById(R.id.sortByBox);
				// Scans every sort toggle; if several were checked, the last one wins.
				int checkedOptId = -1;
				for (int i = 0; i < sortByBox.getChildCount(); i++) {
					ToggleButton child = (ToggleButton)sortByBox.getChildAt(i);
					if(child.isChecked()) checkedOptId = child.getId();
				}
				// checkedOptId stays -1 when no toggle is checked, so no sort extra is added.
				if(checkedOptId>0) sortBy = ((ToggleButton)filterDialogView.findViewById(checkedOptId)).getTag().toString();
				if(!LesDealer.isNullOrEmpty(sortBy)) extras.putString("sort", sortBy);
				
				// Joins the tags of the checked price toggles with "|" in the order price1 to
				// price4, so price1 and price3 give the two tags with one "|" between them once
				// the trailing "|" is dropped; with none checked no price extra is set.
				StringBuffer prices = new StringBuffer();
				// Casting the RadioGroup to LinearLayout works because RadioGroup extends
				// LinearLayout.
				LinearLayout priceBox = (LinearLayout) filterDialogView.findViewById(R.id.priceBox);
				ToggleButton priceBtn = (ToggleButton) priceBox.findViewById(R.id.price1);
				if(priceBtn.isChecked()) {
					prices.append(priceBtn.getTag().toString()).append("|");
				}
				priceBtn = (ToggleButton) priceBox.findViewById(R.id.price2);
				if(priceBtn.isChecked()) {
					prices.append(priceBtn.getTag().toString()).append("|");
				}
				priceBtn = (ToggleButton) priceBox.findViewById(R.id.price3);
				if(priceBtn.isChecked()) {
					prices.append(priceBtn.getTag().toString()).append("|");
				}
				priceBtn = (ToggleButton) priceBox.findViewById(R.id.price4);
				if(priceBtn.isChecked()) {
					prices.append(priceBtn.getTag().toString()).append("|");
				}
				if(prices.toString().endsWith("|")) {
					prices.deleteCharAt(prices.length()-1);
					extras.putString("price", prices.toString());
				}
				String keyword = searchInpView.getText().toString().trim();
				// The filter opens a new search, passing the keyword when the search box has text.
				if(!LesDealer.isNullOrEmpty(keyword)) {
					extras.putString("k", keyword);
				}
				extras.putString("l", pageSize+"");
				Intent searchIntent = new Intent(BizProductsActivity.this, BizProductsActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
			} else if(R.id.cancelFilter==v.getId()) {
				filterDialogView.cancel();
			} else if(R.id.listProItem==v.getId()) {
				// The row tag is an OBJECT_SP-joined string: field 0 is the product id and field 1
				// goes through LesDealer.decodeUTF8 as the name. An empty tag opens nothing.
				String proParams = v.getTag().toString();
				if(!LesDealer.isNullOrEmpty(proParams)) {
					String[] proParamArr = proParams.split(LesConst.OBJECT_SP);
					Bundle extras = new Bundle();
					extras.putString("pro_id", proParamArr[0]);
					extras.putString("pro_name",LesDealer.decodeUTF8(proParamArr[1]));
					Intent productIntent = new Intent(BizProductsActivity.this, BizProductActivity.class);
					productIntent.putExtras(extras);
					startActivity(productIntent);
				}
			} else if(R.id.prevBtn==v.getId()) {
				// Clamped at 0, so start 20 with pageSize 10 becomes 10; parseResultsPager sets
				// the buttons again when the new page arrives.
				start = Math.max(start-pageSize, 0);
				if(start==0) prevBtnView.setVisibility(View.GONE);
				if(start+pageSize<=resultCount) nextBtnView.setVisibility(View.VISIBLE);
				pageRequest();
			} else if(R.id.nextBtn==v.getId()) {
				// Capped at resultCount so the offset never passes the last result; start 0 with
				// pageSize 10 and 25 results becomes 10.
				start = Math.min(start+pageSize, resultCount);
				if(start >= resultCount) nextBtnView.setVisibility(View.GONE);
				if(start >= pageSize) prevBtnView.setVisibility(View.VISIBLE);
				pageRequest();
			} else if(R.id.addToCart==v.getId()) {
				// Uses fields 0, 2 and 3 of the row tag, the last passed through
				// LesDealer.decodeUTF8, and always asks for a quantity of one.
				String[] proInfo = v.getTag().toString().split(LesConst.OBJECT_SP);
				String quantity = "1";
				Toast.makeText(BizProductsActivity.this,LesConst.DATA_POSTING,Toast.LENGTH_SHORT).show();
				addToCart(proInfo[0],proInfo[2],LesDealer.decodeUTF8(proInfo[3]),quantity);
			}
		}
	};
	
	/**
	 * Selects the toggle through its direct parent, which must be a RadioGroup; check then fires
	 * toggleListener once the filter click has attached it.
	 */
	public void  onToggle1(View view) {
		((RadioGroup)view.getParent()).check(view.getId());
	}
	
	public void  onToggle2(View view) {
		((RadioGroup)view.getParent()).check(view.getId());
	}
	
	/**
	 * Leaves only the toggle whose id is checkedId checked, so a checkedId of -1 unchecks them
	 * all; every child must be a ToggleButton for the cast.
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
}
