/*
 * Shows a screen with two tabs of lists loaded from the server, one for brands and one for
 * promotions. onCreate binds the views, builds two handlers and starts a background thread that
 * fetches the first page of brands. The handler hides the loading box and then renders rows or
 * shows a failure message. Promotions are fetched only when their tab is clicked and no earlier
 * load has succeeded; a tag on that tab records a successful load, and a tag on the refresh button
 * records which list a refresh reloads. All clicks go through one shared listener that dispatches
 * by view id.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.BizListItemAdapter;
import com.lanvavio.adapter.TuiListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.biz.BizActivity;
import com.lanvavio.tui.biz.BizListActivity;
import com.lanvavio.tui.bizowner.EditBizStep1Activity;
import com.lanvavio.tui.webservice.endpoint.tui.ListBizsWS;
import com.lanvavio.tui.webservice.endpoint.tui.ListTuisWS;

import java.util.List;

/**
 * 发现页面
 * 
 */
public class PromoteActivity extends ActivityBase {

	/**
	 * Keeps the activity as a Context so anonymous handlers, threads and adapters can pass it to
	 * web-service requests and list adapters.
	 */
	private final Context context = this;

	/**
	 * Holds the two main action buttons; respHandler makes it visible once the brand response
	 * arrives.
	 */
	private LinearLayout mainBtnsBoxView;

	/** 返回按钮 */
	private ImageView backBtnView;
	/** 刷新按钮 */
	private ImageView refreshBtnView;
	/** 主功能按钮 */
	private Button mainBtn1View;
	/** 主功能按钮 */
	private Button mainBtn2View;
	/** 数据-标签 */
	private LinearLayout mainTabsBoxView;
	/** 品牌标签 */
	private RelativeLayout mainTab1View;
	/** 品牌标签 */
	private RelativeLayout mainTab1WrapperView;
	/** 推广标签 */
	private RelativeLayout mainTab2View;
	/** 推广标签 */
	private RelativeLayout mainTab2WrapperView;

	/** 底部导航栏容器 */
	private LinearLayout homeTabsWrapView;
	/** 品牌数据 */
	private LinearLayout bizsBoxView;
	/** 品牌-数据列表容器 */
	private LinearLayout bizsWrapperView;
	/** 品牌数据-更多 */
	private Button moreBizsBtnView;
	/** 推广数据 */
	private LinearLayout promotesBoxView;
	/** 推广-数据列表容器 */
	private LinearLayout promotesWrapperView;
	/** 推广数据-更多 */
	private Button morePromotesBtnView;
	/** 加载失败 */
	private LinearLayout loadFailedBoxView;
	/**
	 * Text inside loadFailedBoxView. It shows a connection error, a data error or an empty-list
	 * prompt, depending on which path failed.
	 */
	private TextView loadFailedTextView;
	/** 数据加载中 */
	private LinearLayout dataLoadingBoxView;
	/** 响应处理 */
	private Handler respHandler;

	/**
	 * Tag values put on refreshBtnView so that a refresh click knows whether to reload brands or
	 * promotions.
	 */
	private final String REQ_BIZ = "biz";
	private final String REQ_TUI = "tui";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promote);

		// 获取控件
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		mainBtnsBoxView = (LinearLayout) findViewById(R.id.mainBtnsBox);
		mainBtn1View = (Button) findViewById(R.id.mainBtn1);
		mainBtn1View.setOnClickListener(activityListener);
		mainBtn2View = (Button) findViewById(R.id.mainBtn2);
		mainBtn2View.setOnClickListener(activityListener);

		mainTabsBoxView = (LinearLayout) findViewById(R.id.mainTabsBox);
		mainTab1View = (RelativeLayout) findViewById(R.id.mainTab1);
		mainTab1View.setOnClickListener(activityListener);
		mainTab1WrapperView = (RelativeLayout) findViewById(R.id.mainTab1Wrapper);
		mainTab2View = (RelativeLayout) findViewById(R.id.mainTab2);
		mainTab2View.setOnClickListener(activityListener);
		mainTab2WrapperView = (RelativeLayout) findViewById(R.id.mainTab2Wrapper);

		bizsBoxView = (LinearLayout) findViewById(R.id.bizsBox);
		bizsWrapperView = (LinearLayout) findViewById(R.id.bizsWrapper);
		moreBizsBtnView = (Button) findViewById(R.id.moreBizsBtn);
		moreBizsBtnView.setOnClickListener(activityListener);
		promotesBoxView = (LinearLayout) findViewById(R.id.promotesBox);
		promotesWrapperView = (LinearLayout) findViewById(R.id.promotesWrapper);
		morePromotesBtnView = (Button) findViewById(R.id.morePromotesBtn);
		morePromotesBtnView.setOnClickListener(activityListener);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(1, homeTabsWrapView);

		// 异步开线程获取数据
		this.respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					mainBtnsBoxView.setVisibility(View.VISIBLE);
					mainTabsBoxView.setVisibility(View.VISIBLE);
					bizsBoxView.setVisibility(View.VISIBLE);

					// MsgWrapper.wrap fills what and the data bundle. LesConst.YES renders the
					// list, and any other value shows the connection message.
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES) {
						displayBizs(bundle);
					} else {
						loadFailedBoxView.setVisibility(View.VISIBLE);
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
					}
				} catch (Exception e) {
					loadFailedBoxView.setVisibility(View.VISIBLE);
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
				}
			}
		};
		this.pullBizs();
		// Assigned after pullBizs, which works because only pullPromotes uses this handler and
		// only click handlers call pullPromotes.
		this.promotesHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					promotesBoxView.setVisibility(View.VISIBLE);

					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES) {
						displayTuis(bundle);
					} else {
						loadFailedBoxView.setVisibility(View.VISIBLE);
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
					}
				} catch (Exception e) {
					loadFailedBoxView.setVisibility(View.VISIBLE);
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
				}
			}
		};
	}

	/**
	 * Runs on PullThread, off the UI thread, and requests with arguments 0 and LesConst.TOP_15. On
	 * an exception the trace is printed and msg stays as created, so respHandler still receives
	 * and handles it.
	 */
	private void pullData(Message msg) {
		try {
			ListBizsWS tuiWS = new ListBizsWS();
			String res = tuiWS.request(context, null, 0, LesConst.TOP_15);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * RESULT_LIST is one string of records joined by LesConst.OBJECT_SP, and RESULT_COUNT is
	 * parsed as an int. For example, a count of 40 with 15 records shows the more-brands button,
	 * while a count of 15 with 15 records leaves it as it was.
	 */
	private void displayBizs(Bundle bundle) {
		String bizsSet = bundle.getString(AppConst.RESULT_LIST);
		int bizCount = LesDealer.toIntValue(bundle
				.getString(AppConst.RESULT_COUNT));
		if (!LesDealer.isNullOrEmpty(bizsSet)) {
			// 拆分品牌数据集，逐条添加至容器
			final String[] bizsArr = bizsSet.split(LesConst.OBJECT_SP);
			BizListItemAdapter dataAdapter = new BizListItemAdapter(context,
					activityListener, bizsArr, false);
			List<View> views = dataAdapter.getViews();
			// Clearing first keeps a repeated refresh from stacking duplicate rows in the
			// container.
			bizsWrapperView.removeAllViews();
			if (views != null && views.size() > 0) {
				for (int i = 0; i < views.size(); i++) {
					bizsWrapperView.addView(views.get(i), i);
				}
			}

			// 越过分页长度时显示[更多]
			if (bizCount > bizsArr.length) {
				moreBizsBtnView.setVisibility(View.VISIBLE);
			}
		} else {
			// A null or empty list is shown as a no-brands prompt, and the refresh button is
			// hidden.
			loadFailedBoxView.setVisibility(View.VISIBLE);
			loadFailedTextView.setText("哟，还没有品牌呢。快去第一个创建吧");
			refreshBtnView.setVisibility(View.GONE);
		}
	}

	private void displayTuis(Bundle bundle) {
		// Promotions arrive for the second tab, so the brand box is hidden whatever the response
		// holds.
		bizsBoxView.setVisibility(View.GONE);
		String promotesSet = bundle.getString(AppConst.RESULT_LIST);
		int promoteCount = LesDealer.toIntValue(bundle
				.getString(AppConst.RESULT_COUNT));
		if (!LesDealer.isNullOrEmpty(promotesSet)) {
			// 拆分推广数据集，逐条添加至容器
			final String[] promoteArr = promotesSet.split(LesConst.OBJECT_SP);
			TuiListAdapter dataAdapter = new TuiListAdapter(context,
					activityListener, false, true, imageGetter, promoteArr);
			dataAdapter.addViews();
			List<View> views = dataAdapter.getItems();
			promotesWrapperView.removeAllViews();
			if (views != null && views.size() > 0) {
				for (int i = 0; i < views.size(); i++) {
					promotesWrapperView.addView(views.get(i), i);
				}
			}

			// 越过分页长度时显示[更多推广]
			if (promoteCount > promoteArr.length) {
				morePromotesBtnView.setVisibility(View.VISIBLE);
			}

			// Marks the promotion tab as loaded so later tab clicks skip the fetch. It is set only
			// for a non-empty list, so an empty or failed result triggers a new fetch on the next
			// click of that tab.
			mainTab2View.setTag(LesConst.YES + "");
		} else {
			// Like the brand case, an empty result shows a prompt and hides the refresh button.
			loadFailedBoxView.setVisibility(View.VISIBLE);
			loadFailedTextView.setText("哟，还没有推广呢。快去第一个发布吧");
			refreshBtnView.setVisibility(View.GONE);
		}
	}
	
	private void pullBizs() {
		// Shows the loading box, hides the others, and tags the refresh button for brands before
		// the thread starts.
		dataLoadingBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		bizsBoxView.setVisibility(View.GONE);
		promotesBoxView.setVisibility(View.GONE);	
	
		refreshBtnView.setTag(REQ_BIZ);
		new PullThread().start();
	}

	// 启动线程，获取数据
	class PullThread extends Thread {
		/**
		 * Does the network call on this thread and hands the result to respHandler, so views are
		 * changed only inside handleMessage.
		 */
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	private Handler promotesHandler;
	/**
	 * Shows the loading state like pullBizs but tags the refresh button for promotions. The try
	 * covers only creating and starting the thread; exceptions thrown inside run are not caught
	 * here.
	 */
	private void pullPromotes() {
		dataLoadingBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		bizsBoxView.setVisibility(View.GONE);
		promotesBoxView.setVisibility(View.GONE);
		
		refreshBtnView.setTag(REQ_TUI);
		try {
			new Thread() {
				public void run() {
					ListTuisWS tuiWS = new ListTuisWS();
					String res = tuiWS.request(context, null, null,
							0, LesConst.TOP_15);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					promotesHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shared by the fixed buttons and tabs and by the rows that the adapters build. Each branch
	 * matches a view id and most of them return.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {

			// 返回
			if (R.id.backBtn == v.getId()) {
				back();
				return;
			}

			// 品牌
			if (R.id.bizItem == v.getId()) {
				// Expects the row's tag to hold the brand id; a row without a tag throws at
				// toString.
				String bizId = v.getTag().toString();
				Bundle bundle = new Bundle();
				bundle.putString("biz_id", bizId);
				Intent activity = new Intent(PromoteActivity.this,
						BizActivity.class);
				activity.putExtras(bundle);
				startActivity(activity);
				return;
			}

			// 推广
			if (R.id.tuiItem == v.getId()) {
				// The promotion id travels to TuiActivity under the key tui_id, as the brand id
				// does under biz_id.
				String tuiId = v.getTag().toString();
				Bundle bundle = new Bundle();
				bundle.putString("tui_id", tuiId);
				Intent activity = new Intent(PromoteActivity.this,
						TuiActivity.class);
				activity.putExtras(bundle);
				startActivity(activity);
				return;
			}
			
			// [创建品牌]
			if (R.id.mainBtn1 == v.getId()) {
				Intent addBizActivity = new Intent(PromoteActivity.this, EditBizStep1Activity.class);
				startActivity(addBizActivity);
				return;
			}
			
			// [发布推广]
			if (R.id.mainBtn2 == v.getId()) {
				Intent addTuiActivity = new Intent(PromoteActivity.this, AddTuiActivity.class);
				startActivity(addTuiActivity);
				return;
			}
			
			// 品牌[TAB]
			if (R.id.mainTab1 == v.getId()) {
				// UI变更
				mainTab1WrapperView.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bottom_green));
				// This branch does not return, but no later id check can match mainTab1, so
				// control simply leaves the method. Brands are never refetched here, and the
				// failure box appears if no rows exist.
				mainTab2WrapperView.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bottom_white));
				dataLoadingBoxView.setVisibility(View.GONE);
				if (bizsWrapperView.getChildCount() == 0) {
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
				promotesBoxView.setVisibility(View.GONE);
				bizsBoxView.setVisibility(View.VISIBLE);
				refreshBtnView.setTag(REQ_BIZ);
			}

			// [更多品牌]
			if (R.id.moreBizsBtn == v.getId()) {
				Intent bizListActivity = new Intent(PromoteActivity.this, BizListActivity.class);
				startActivity(bizListActivity);
				return;
			}

			// 推广[TAB]
			if (R.id.mainTab2 == v.getId()) {
				// UI变更
				mainTab1WrapperView.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bottom_white));
				mainTab2WrapperView.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bottom_green));
				// Leaving the brand tab hides its box and any failure message before the promotion
				// state is decided.
				bizsBoxView.setVisibility(View.GONE);
				loadFailedBoxView.setVisibility(View.GONE);

				// 首次显示推广时加载数据
				final Object tag = v.getTag();
				// The tag stays null until displayTuis succeeds, so the first click, or one after
				// an empty or failed load, starts a fetch.
				if (tag == null) {
					// 异步开线程获取数据
					pullPromotes();
				} else {
					// Already loaded, so the existing rows are shown again. The failure box is
					// raised only if the container somehow holds no rows.
					if (promotesWrapperView.getChildCount() == 0) {
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
					promotesBoxView.setVisibility(View.VISIBLE);
					refreshBtnView.setTag(REQ_TUI);
				}
			}
			
			// [更多推广]
			if (R.id.morePromotesBtn == v.getId()) {
				Intent tuiListActivity = new Intent(PromoteActivity.this, TuiListActivity.class);
				startActivity(tuiListActivity);
				return;
			}
			
			// [刷新]
			if (R.id.refreshBtn == v.getId()) {
				loadFailedBoxView.setVisibility(View.GONE);
				// The tag comes from pullBizs, pullPromotes or a tab switch. A null or unknown tag
				// matches neither branch, so the click only hides the failure box.
				final String reqType = (String) v.getTag();
				if (REQ_BIZ.equals(reqType)) {
					pullBizs();
				} else if (REQ_TUI.equals(reqType)) {
					pullPromotes();
				}
				return;
			}
			
		}
	};

}
