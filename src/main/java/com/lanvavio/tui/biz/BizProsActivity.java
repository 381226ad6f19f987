/*
 * Shows one business's products as a paged search list, using the business id, name, keyword, sort
 * and price passed in the launching intent. onCreate binds the views to one shared click listener
 * and starts a background thread. That thread's pullData call fills a Message, and respHandler
 * renders it through parseResults, listResults and parseResultsPager. The paging buttons move the
 * start offset and call pageRequest, which clears the list and repeats the fetch into
 * pagerHandler. A new search or a confirmed filter launches a fresh instance of this activity with
 * new extras instead of reloading in place.
 */
package com.lanvavio.tui.biz;

import android.app.ProgressDialog;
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
import com.lanvavio.tui.checkout.CheckoutStep1Activity;
import com.lanvavio.tui.product.ProductActivity;
import com.lanvavio.tui.webservice.endpoint.biz.SearchBizProsWS;

import java.util.List;

public class BizProsActivity extends ActivityBase {
	/**
	 * Display width used to size the pager buttons. It is static, so onCreate resets it to 0 and
	 * parseResultsPager measures it again on the first load of each instance.
	 */
	private static int windowWidth = 0;
	private final Context context = this;
	private ImageView backBtnView;
	private RelativeLayout checkoutBoxView;
	private TextView pageTitleView;
	private LinearLayout searchBtnBoxView;
	private EditText searchInpView;
	private TextView filterBtnView;
	private LinearLayout resultListBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView resultsInfoBoxView;
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	private CommonDialog filterDialogView;
	private CommonDialog facetsFilterDialogView;
	// data
	private String keyword;
	/**
	 * Offset of the first result on the current page, sent with every request. The prev and next
	 * handlers change it before calling pageRequest.
	 */
	private int start = 0;
	/**
	 * Total match count from the last response. It bounds the paging offset and decides which
	 * pager buttons show.
	 */
	private int resultCount = 0;
	/**
	 * Receives the first load's reply. On failure it shows the failure box with a refresh button.
	 */
	private Handler respHandler;
    /**
     * Receives replies from pageRequest. On failure it only shows a toast, so the list hidden by
     * pageRequest is shown again either way.
     */
    private Handler pagerHandler;

	/** biz_id */
	private String bizId;

	/** biz_name */
	private String bizName;

	/** search filters */
	private String sort, price;

    // dialog
    public ProgressDialog progressDialog;
    private ProductListAdapter adapter;

    /**
     * Called from a toggle's click. It checks the toggle through its parent RadioGroup, which
     * fires toggleListener to uncheck the toggle's siblings; the view's parent must be a
     * RadioGroup or the cast throws.
     */
    public void onToggle1(View view) {
		// Perform action on clicks
		RadioGroup rg = (RadioGroup)view.getParent();
		rg.check(view.getId());
	}
	public void onToggle2(View view) {
		// Perform action on clicks
		RadioGroup rg = (RadioGroup)view.getParent();
		rg.check(view.getId());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		windowWidth = 0;
        // 接收跳转过来的参数
		Intent intent = getIntent();
		if (intent != null) {
			// Each extra is read through toStringValue with a null default. Later code tests these
			// fields for null or empty, for example the sort check that defaults the filter dialog
			// to best match.
			bizId = LesDealer.toStringValue(intent.getStringExtra("biz_id"), null);
			bizName = LesDealer.toStringValue(intent.getStringExtra("biz_name"), null);
			keyword = LesDealer.toStringValue(intent.getStringExtra("k"), null);
			sort = LesDealer.toStringValue(intent.getStringExtra("sort"), null);
			price = LesDealer.toStringValue(intent.getStringExtra("price"), null);
		}
        // init title bar UI
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		pageTitleView = (TextView)findViewById(R.id.pageTitle);
		// checkout box
		checkoutBoxView = (RelativeLayout)findViewById(R.id.checkoutBox);
		checkoutBoxView.setOnClickListener(activityListener);
        // init body UI
		searchBtnBoxView = (LinearLayout)findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);
		searchInpView = (EditText)findViewById(R.id.searchInp);
		searchInpView.setOnClickListener(activityListener);
		searchInpView.setFocusableInTouchMode(true);
		if (!LesDealer.isNullOrEmpty(bizName)) {
			// The title gets the business name only when one was passed; otherwise the layout's
			// own title stays.
			pageTitleView.setText(bizName+"："+"所有商品");
		}
        // 显示搜索关键字
		if (keyword != null) {
			searchInpView.setText(keyword);
		}
		filterBtnView = (TextView)findViewById(R.id.filterBtn);
		filterBtnView.setOnClickListener(activityListener);
        // body loading and failed box
		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		// body results wrapper
		resultsInfoBoxView = (ScrollView)findViewById(R.id.resultsInfoBox);
		// body results list
		resultListBoxView = (LinearLayout)findViewById(R.id.resultListBox);
		// body results pager
		resultsPagerBoxView = (LinearLayout)findViewById(R.id.resultsPagerBox);
		prevBtnView = (Button)findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		nextBtnView = (Button)findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);

        // 第一次加载
	    respHandler = new MessageHandler() {
	        public void handleMessage(Message msg) {
	            try {
                    // The dialog is dismissed first so it closes whether the reply parses, fails
                    // or throws.
                    progressDialog.dismiss();
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        parseResults(bundle);
                        parseResultsPager(bundle);
                    }
                    else {
                        loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
                        loadFailedBoxView.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e) {
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
	        }
	    };
        // Handler for add-to-cart replies, taken from the base class and used by addToCart in the
        // addToCart branch below.
        addProToCartHandler = getCartHandler();

        pagerHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    progressDialog.dismiss();
                    resultsInfoBoxView.setVisibility(View.VISIBLE);
                    filterBtnView.setVisibility(View.VISIBLE);

                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        parseResults(bundle);
                        parseResultsPager(bundle);
                    }
                    else {
                        Toast.makeText(BizProsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    Toast.makeText(BizProsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // 加载商品
        new PullThread().start();
        // The loading dialog is created after the thread starts. Both handlers dismiss it when a
        // reply is handled.
        progressDialog = ProgressDialog.show(this, null, LesConst.DATA_LOADING);
	}

	/**
	 * 启动线程加载数据
	 */
	class PullThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            pullData(msg);
            // The message is sent even when pullData threw, so the handler still runs and
            // dismisses the loading dialog.
            respHandler.sendMessage(msg);
        }
	}

	/**
	 * Runs on a worker thread and fills msg with the web service reply for the current bizId,
	 * keyword, price, sort and start offset, using the user's page size. If anything throws, msg
	 * is left as created and the caller still sends it.
	 */
	private void pullData(Message msg) {
		try {
			SearchBizProsWS search = new SearchBizProsWS();
			String res = search.request(context, bizId, keyword,
					AppConst.userState.getCurLocCode(),
					null, null, price, sort, start,
					AppConst.userState.getResultPageSize());
			MsgWrapper.wrap(res, msg);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * 商品Toggle按钮事件
     */
    private RadioGroup.OnCheckedChangeListener toggleListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			// 设置各个Toggle按钮的选中状态
			for (int j = 0; j < radioGroup.getChildCount(); j++) {
				ToggleButton view = (ToggleButton) radioGroup.getChildAt(j);
				view.setChecked(view.getId() == checkedId);
			}
		}
	};

    /**
     * 商品列表项点击事件
     * 1. 点击商品，跳转到商品详情页
     * 2. 点击“加入”图标，跳转到加入购物车流程
     */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the title bar, the search form, the filter dialog, the pager
			// buttons and the list items built by ProductListAdapter, so branches are chosen by
			// view id.
			if (R.id.backBtn == v.getId()) {
				back();
			}
			// 点击头部的购物车图标
			else if (R.id.checkoutBox == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent checkoutIntent = new Intent(BizProsActivity.this,
							CheckoutStep1Activity.class);
					startActivity(checkoutIntent);
				}
				else {
					popupLoginWindow(null);
				}
			}
			// 点击表单里的搜索按钮
			else if (R.id.searchBtnBox == v.getId() || R.id.refreshBtn == v.getId()) {
				// A search or refresh starts a new instance of this activity rather than reloading
				// this one. Only the business, keyword and page size are passed, so the sort and
				// price filters are dropped.
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId);
				extras.putString("biz_name", bizName);
				String key = searchInpView.getText().toString().trim();
				extras.putString("k", key);
				extras.putString("l", pageSize + "");

				Intent searchIntent = new Intent(BizProsActivity.this, BizProsActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
			}
			// 点击筛选 - 关闭
			else if (R.id.closeSearchFiltersPopupWrapper == v.getId()) {
				facetsFilterDialogView.cancel();
			}
			// 点击过滤商品
			else if (R.id.filterBtn == v.getId()) {
                LayoutInflater factory = LayoutInflater.from(context);
                // The layout is inflated on every click, but the dialog is built from it only the
                // first time. Later clicks reuse the first dialog and its toggle states.
                View confirmView = factory.inflate(R.layout.search_filter, null);

                if (filterDialogView == null) {
                    filterDialogView = new CommonDialog(context, confirmView);
                }

                // Local width that hides the static field, taken as the display width minus 65.
                // For a 1080-pixel display that gives 1015, so three sort toggles get 1015/3 = 338
                // pixels each after integer division.
                int windowWidth = filterDialogView.getWindow().getWindowManager().getDefaultDisplay().getWidth() - 65;

	            // 1. 排序方式
				RadioGroup sortByBox = (RadioGroup)filterDialogView.findViewById(R.id.sortByBox);
				sortByBox.setOnCheckedChangeListener(toggleListener);
				// 计算屏幕宽度来调整按钮宽度
				int childCount = sortByBox.getChildCount();
				for (int i = 0; i < childCount; i++) {
					ToggleButton btn = (ToggleButton)sortByBox.getChildAt(i);
					btn.setWidth(windowWidth/childCount);
					String tag = btn.getTag().toString();
					// 如果商品筛选条件里选择了某一个，则该Toggle被选中
					if (tag.equals(sort)) {
						btn.setChecked(true);
					}
					else {
						btn.setChecked(false);
					}
				}
				// 如果没有选择（默认），则相关性选中
				if (LesDealer.isNullOrEmpty(sort)) {
					ToggleButton btn = (ToggleButton)filterDialogView.findViewById(R.id.bestMatch);
					btn.setChecked(true);
				}

                // 2. 价格筛选
				RadioGroup priceBox = (RadioGroup)filterDialogView.findViewById(R.id.priceBox);
				priceBox.setOnCheckedChangeListener(toggleListener);
				// 计算屏幕宽度来调整按钮宽度
				childCount = priceBox.getChildCount();
				for (int i = 0; i < childCount; i++) {
					ToggleButton btn = (ToggleButton)priceBox.getChildAt(i);
					btn.setWidth(windowWidth/childCount);
					String tag = btn.getTag().toString();
					// 如果商品筛选条件里选择了某一个，则该Toggle被选中
					if (tag.equals(price)) {
						btn.setChecked(true);
					}
					else {
						btn.setChecked(false);
					}
				}

                // 3. 确定 | 取消按钮
				Button confirmBtn = (Button)filterDialogView.findViewById(R.id.confirmFilter);
				// Confirm and cancel share the row, each taking half the computed width.
				confirmBtn.setWidth(windowWidth/2);
				confirmBtn.setOnClickListener(activityListener);
				Button cancelBtn = (Button)filterDialogView.findViewById(R.id.cancelFilter);
				cancelBtn.setWidth(windowWidth/2);
				cancelBtn.setOnClickListener(activityListener);
                filterDialogView.show();
			}
			// 点击对话框里的确定按钮
			else if (R.id.confirmFilter == v.getId()) {
                filterDialogView.cancel();
                // 设置查询参数并重新查询
                Bundle extras = new Bundle();
                extras.putString("biz_id", bizId);
                extras.putString("biz_name", bizName);
                String sortBy = null;
					// 排序方式
					RadioGroup sortByBox = (RadioGroup)filterDialogView.findViewById(R.id.sortByBox);
					// The loop keeps the id of the last checked toggle, so if several are checked
					// the last one in child order wins.
					int checkedId = -1;
					for (int i = 0; i < sortByBox.getChildCount(); i++) {
						ToggleButton child = (ToggleButton)sortByBox.getChildAt(i);
						if (child.isChecked()) checkedId = child.getId();
					}
					// checkedId stays -1 when no toggle is checked, so no sort extra
					// is added then.
					if (checkedId > 0) sortBy = ((ToggleButton)filterDialogView.findViewById(checkedId)).getTag().toString();
					if (!LesDealer.isNullOrEmpty(sortBy)) extras.putString("sort", sortBy);
					// 价格
					StringBuffer priceBuff = new StringBuffer();
					ToggleButton priceBtn;
					// Looked up as a LinearLayout here; a RadioGroup is a LinearLayout, so the
					// same priceBox view serves.
					LinearLayout priceBox = (LinearLayout)filterDialogView.findViewById(R.id.priceBox);
					priceBtn = (ToggleButton)priceBox.findViewById(R.id.price1);
					// Tags of the checked price toggles are joined with "|". For example, price2
					// with tag a and price4 with tag b checked gives "a|b|", and the trailing bar
					// is removed below to give "a|b".
					if (priceBtn.isChecked()) priceBuff.append(priceBtn.getTag().toString()).append("|");
					priceBtn = (ToggleButton)priceBox.findViewById(R.id.price2);
					if (priceBtn.isChecked()) priceBuff.append(priceBtn.getTag().toString()).append("|");
					priceBtn = (ToggleButton)priceBox.findViewById(R.id.price3);
					if (priceBtn.isChecked()) priceBuff.append(priceBtn.getTag().toString()).append("|");
					priceBtn = (ToggleButton)priceBox.findViewById(R.id.price4);
					if (priceBtn.isChecked()) priceBuff.append(priceBtn.getTag().toString()).append("|");
					// A trailing bar exists only if at least one price toggle was checked, so the
					// price extra is left out when none is.
					if (priceBuff.toString().endsWith("|")) {
						priceBuff.deleteCharAt(priceBuff.length() - 1);
						extras.putString("price", priceBuff.toString());
					}

                // 重新查询
                String key = searchInpView.getText().toString().trim();
                extras.putString("k", key);
                extras.putString("l", pageSize + "");

                Intent searchIntent = new Intent(BizProsActivity.this, BizProsActivity.class);
                searchIntent.putExtras(extras);
                startActivity(searchIntent);
            }
            // 点击对话框里的取消按钮
			else if (R.id.cancelFilter == v.getId()) {
                filterDialogView.cancel();
			}
            // 点击跳转到商品详情页
			else if (R.id.listProItem == v.getId()) {
                // The item tag holds fields split by OBJECT_SP: index 0 is the product id and
                // index 1 is the UTF-8 encoded name. An empty tag is ignored, and a tag with fewer
                // than two fields would throw.
                String proParams = v.getTag().toString();
                if (!LesDealer.isNullOrEmpty(proParams)) {
                    String[] proParamArr = proParams.split(LesConst.OBJECT_SP);
                    Bundle extras = new Bundle();
                    extras.putString("pro_id", proParamArr[0]);
                    extras.putString("pro_name", LesDealer.decodeUTF8(proParamArr[1]));
                    Intent productIntent = new Intent(BizProsActivity.this, ProductActivity.class);
                    productIntent.putExtras(extras);
                    startActivity(productIntent);
                }
			}
			// 分页（翻页按钮）
			else if (R.id.prevBtn == v.getId()) {
                // Steps back one page without going below 0. With pageSize 10 and start 10, start
                // becomes 0 and the prev button hides.
                start = Math.max(start - pageSize, 0);
                if (start == 0) {
                    prevBtnView.setVisibility(View.GONE);
                }
                if ((start + pageSize) <= resultCount) {
                    nextBtnView.setVisibility(View.VISIBLE);
                }
                pageRequest();
			}
			else if (R.id.nextBtn == v.getId()) {
                // Steps forward one page, clamped to resultCount. With pageSize 10 and 25 results,
                // start goes 0, 10, 20, then min(30, 25) = 25, which hides next.
                start = Math.min(start + pageSize, resultCount);
                if (start >= resultCount) {
                    nextBtnView.setVisibility(View.GONE);
                }
                if (start >= pageSize) {
                    prevBtnView.setVisibility(View.VISIBLE);
                }
                pageRequest();
            }
            // 点击商品列表的“加入”操作
			else if (R.id.addToCart == v.getId()) {
                // The add-to-cart tag is split by OBJECT_SP. Fields 0 and 2 and the UTF-8 decoded
                // field 3 are passed to addToCart with a quantity of 1.
                String[] proInfo = v.getTag().toString().split(LesConst.OBJECT_SP);
                String quantity = "1";
                Toast.makeText(BizProsActivity.this, LesConst.DATA_POSTING, Toast.LENGTH_SHORT).show();
                addToCart(proInfo[0], proInfo[2], LesDealer.decodeUTF8(proInfo[3]), quantity);
            }
		}
	};

	private void parseResults(Bundle bundle) {
	    String resultList = bundle.getString(AppConst.RESULT_LIST);
		// A reply without a result list counts as empty, not as a failure. The refresh button is
		// hidden because reloading would return the same thing.
		if (resultList == null) {
            loadFailedTextView.setText(LesConst.DATA_EMPTY);
            refreshBtnView.setVisibility(View.GONE);
            loadFailedBoxView.setVisibility(View.VISIBLE);
		}
		else {
			listResults(resultList);
		}
	}

	private void parseResultsPager(Bundle bundle) {
        // 商品列表 header 信息
        resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));

        // Static; reset in onCreate, so each instance measures the display width once.
        if (windowWidth == 0) {
            windowWidth = LesDealer.getWindowWidth(this);
        }
        // This covers exactly two pages, pageSize < resultCount < 2 × pageSize. On page one only
        // next shows, labelled with the remaining count: pageSize 10 with 15 results gives "下5条"
        // at full width. Otherwise only prev shows.
        if (pageSize < resultCount && resultCount < pageSize * 2) {
            resultsPagerBoxView.setVisibility(View.VISIBLE);
            if (start == 0) {
                prevBtnView.setVisibility(View.GONE);
                nextBtnView.setText("下" + (resultCount-pageSize) + "条");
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
            // Two visible buttons split the width; a single visible button takes the whole width.
            if (previousBtnValid && nextBtnValid) {
                prevBtnView.setWidth(windowWidth / 2);
                nextBtnView.setWidth(windowWidth / 2);
            } else if (previousBtnValid) {
                prevBtnView.setWidth(windowWidth);
            } else if (nextBtnValid) {
                nextBtnView.setWidth(windowWidth);
            }
        } else {
            // With resultCount at or below pageSize everything fits on one page, so the pager is
            // hidden.
            resultsPagerBoxView.setVisibility(View.GONE);
        }
	}

	/**
	 * Builds the list item views from the OBJECT_SP-separated result string through
	 * ProductListAdapter. The start offset and activityListener are passed in, so item clicks come
	 * back to the shared listener.
	 */
	private void listResults(String resultsInfo) {
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		int hasSubPros = 1;
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		adapter = new ProductListAdapter(context, activityListener,
                resultInfoArr, start, hasSubPros == 1, true);
        adapter.addViews();
        List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				// Views are added at index i onto whatever the box already holds; pageRequest
				// empties the box before each page load.
				resultListBoxView.addView(view, i);
			}
		}

		// scroll to top
		resultsInfoBoxView.post(new Runnable() {
			@Override
			public void run() {
				resultsInfoBoxView.scrollTo(0, 0);
			}
		});
	}

    /**
     * 翻页查询
     */
    public void pageRequest() {
        // 避免多余的事件
        if (start <= resultCount) {
            progressDialog = ProgressDialog.show(BizProsActivity.this, null, LesConst.DATA_LOADING);
            // 隐藏相关信息
            resultsInfoBoxView.setVisibility(View.GONE);
            filterBtnView.setVisibility(View.GONE);
            resultListBoxView.removeAllViews();

            // Same fetch as PullThread, but the reply goes to pagerHandler, which keeps the page
            // visible and only shows a toast on failure.
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    pullData(msg);
                    pagerHandler.sendMessage(msg);
                }
            }.start();
        }
    }
}
