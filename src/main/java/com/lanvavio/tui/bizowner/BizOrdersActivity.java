/*
 * Shows one business's orders a page at a time, with a popup that filters them by order status. A
 * background thread calls ShowBizOrdersWS with the shared bizId, orderStatus, start and pageSize
 * fields and hands the wrapped reply to a handler: respHandler serves the first load and filter
 * changes, pagerHandler serves previous/next paging. Both handlers run parseResults, which sets
 * resultCount and fills the list, before parseResultsPager, which needs that count to place and
 * label the pager buttons. Toolbar, row, pager and refresh clicks all go through one listener that
 * switches on the clicked view's id.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.OrderListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShowBizOrdersWS;

import java.util.List;

public class BizOrdersActivity extends ActivityBase {
	/**
	 * Kept as a field so the anonymous listeners and the inner adapter can inflate views and build
	 * requests without qualifying the outer instance.
	 */
	private final Context context = this;
	
	private ImageView backBtnView;
	private RelativeLayout settingsBoxView;
	
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private LinearLayout orderItemHeaderView;
	
	private ScrollView resultsInfoBoxView;
	private LinearLayout resultListBoxView;
	private OrderListAdapter adapter;
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	
	private LinearLayout homeTabsWrapView;
	
	private PopupWindow filterWindow;
	private ListView filterOptItemsView;
	/**
	 * Popup option labels, loaded when the popup is first built; their index order must match the
	 * position mapping in itemClickListener.
	 */
	private String[ ] filterOptItemList;
	
	/**
	 * respHandler takes replies for the first load and filter changes; pagerHandler takes replies
	 * for previous/next and also re-shows the scroll box that pageRequest hides.
	 */
	private Handler respHandler;
	private Handler pagerHandler;
	
	private String bizId;
	/**
	 * Status filter sent with every request; starts as LesConst.ALL and becomes 0, 1, 4 or 5 once
	 * a popup option is picked.
	 */
	private int orderStatus = LesConst.ALL;
	
	/**
	 * start is the offset of the current page's first order; resultCount is the total from the
	 * last successful reply and bounds the paging arithmetic.
	 */
	private int start = 0;
	private int resultCount = 0;
	
	/**
	 * Static; reset in onCreate so each instance measures its own width. 0 means not yet measured.
	 */
	private static int windowWidth = 0;
	
	// Maps the filter option position to the order status code sent to the service
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			 // Each branch dismisses the popup, sets the status and reloads from offset 0, because
			 // the old offset could lie past the filtered total; positions above 3 do nothing.
			 if(position == 0){
				 filterWindow.dismiss();
				 orderStatus = 0;
				 reloadCurrentPage();
			 }else if(position == 1){
				 filterWindow.dismiss();
				 orderStatus = 1;
				 reloadCurrentPage();
			 }else if(position == 2){
				 filterWindow.dismiss();
				 orderStatus = 4;
				 reloadCurrentPage();
			 }else if(position == 3){
				 filterWindow.dismiss();
				 orderStatus = 5;
				 reloadCurrentPage();
			 }
		}
		 
	 };
	
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()) {
				back();
			}else if(R.id.settingsBox == v.getId()) {
				// The popup is built on the first tap and reused, so later taps only show it
				// again.
				if(filterWindow == null){
					View filterOptsView = LayoutInflater.from(context).inflate(R.layout.popup_opts, null);
					
					filterOptItemsView = (ListView)filterOptsView.findViewById(R.id.popupOptItems);
					filterOptItemsView.setOnItemClickListener(itemClickListener);
					filterOptItemList = getResources().getStringArray(R.array.order_status_items_simple);
					filterOptItemsView.setAdapter(new FilterOptItemsAdapter());
					
					// Fixed 240 px width; with the -165 x offset below, the dropdown opens shifted
					// left of the settings box it is anchored to.
					filterWindow = new PopupWindow(filterOptsView, 240, ViewGroup.LayoutParams.WRAP_CONTENT);
					// A background drawable together with focusable and outside-touchable lets a
					// touch outside the popup dismiss it.
					filterWindow.setBackgroundDrawable(new BitmapDrawable());
					filterWindow.setFocusable(true);
					filterWindow.setOutsideTouchable(true);
				}
				filterWindow.showAsDropDown(settingsBoxView, - 165, 0);
				filterWindow.update();
			}else if(R.id.listOrderItem == v.getId()) {
				// Each order row must carry its order id as its view tag; it is passed on to
				// BizOrderActivity as "order_id".
				String orderId = v.getTag().toString();

				Bundle extras = new Bundle();
				extras.putString("order_id", orderId);

				Intent orderIntent = new Intent(BizOrdersActivity.this, BizOrderActivity.class);
				orderIntent.putExtras(extras);
				startActivity(orderIntent);
			}else if(R.id.prevBtn == v.getId()) {
				// Example: pageSize 10, start 20 gives 10; from 5 it clamps to 0 and previous
				// hides. These visibilities are provisional, since parseResultsPager resets them
				// when the reply arrives.
				start = Math.max(start - pageSize, 0);
				if(start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				if(start + pageSize <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			}else if(R.id.nextBtn == v.getId()) {
				// Clamped to resultCount. With pageSize 10, resultCount 25 and start 10, start
				// becomes 20, the last page.
				start = Math.min(start + pageSize, resultCount);
				if(start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				if(start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			}else if(R.id.refreshBtn == v.getId()) {
				// Refresh starts a fresh instance of this screen with the same biz id, so loading
				// restarts from onCreate with status ALL and offset 0.
				Bundle extras = new Bundle();
				if(bizId != null) {
					extras.putString("biz_id", bizId);
				}

				Intent bizOrdersActivity = new Intent(BizOrdersActivity.this, BizOrdersActivity.class);
				bizOrdersActivity.putExtras(extras);
				startActivity(bizOrdersActivity);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bizowner_biz_orders);
		windowWidth = 0;
		
		Intent intent = getIntent();
		if(intent != null) {
			bizId = intent.getStringExtra("biz_id");
		}
		
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		settingsBoxView = (RelativeLayout)findViewById(R.id.settingsBox);
		settingsBoxView.setOnClickListener(activityListener);
		
		dataLoadingBoxView = (LinearLayout)findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		resultsInfoBoxView = (ScrollView)findViewById(R.id.scrollBox);
		orderItemHeaderView = (LinearLayout)findViewById(R.id.orderItemHeader);
		resultListBoxView = (LinearLayout)findViewById(R.id.resultListBox);
		
		resultsPagerBoxView = (LinearLayout)findViewById(R.id.resultsPagerBox);
		prevBtnView = (Button)findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		nextBtnView = (Button)findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);
		
		homeTabsWrapView = (LinearLayout)findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);
		
		// Replies from PullThread and reloadCurrentPage land here. On failure the checks run in
		// order: a login flag opens the login screen with a tip, else the 404 text, else the 500
		// text, else the connection-unavailable text; any exception while handling shows
		// DATA_UNLOADED.
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);

					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if(res == LesConst.YES) {
						parseResults(bundle);
						parseResultsPager(bundle);
					}else{
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "\u8bf7\u5148\u767b\u5f55\u4f60\u7684\u5e10\u6237");

							Intent loginActivity = new Intent(BizOrdersActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}else{
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if(!LesDealer.isNullOrEmpty(notFoundMsg)) {
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}else{
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if(!LesDealer.isNullOrEmpty(errMsg)) {
									loadFailedTextView.setText(errMsg);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}else{
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}catch(Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// Same outcome handling as respHandler, but it also makes the scroll box visible again
		// because pageRequest hid it before sending the request.
		pagerHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					resultsInfoBoxView.setVisibility(View.VISIBLE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if(res == LesConst.YES) {
						parseResults(bundle);
						parseResultsPager(bundle);
					}else{
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "\u8bf7\u5148\u767b\u5f55\u4f60\u7684\u5e10\u6237");

							Intent loginActivity = new Intent(BizOrdersActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}else{
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if(!LesDealer.isNullOrEmpty(notFoundMsg)) {
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}else{
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if(!LesDealer.isNullOrEmpty(errMsg)) {
									loadFailedTextView.setText(errMsg);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}else{
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}catch(Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
			
		};

		// Started last, after every view and both handlers are assigned, because the reply
		// handling touches them.
		PullThread pullThread = new PullThread();
		pullThread.start();
	}
	
	/**
	 * Blocking request, run only on worker threads. If the request or wrap throws, the trace is
	 * printed and the caller still sends the message, so the handler sees whatever what and data
	 * the message holds.
	 */
	private void pullData(Message msg) {
		try {
			ShowBizOrdersWS showBizOrdersWS = new ShowBizOrdersWS();
			String res = showBizOrdersWS.request(context, bizId, orderStatus, start, pageSize);
			MsgWrapper.wrap(res, msg);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * start is reset before the thread starts so pullData reads offset 0 for the new filter.
	 */
	private void reloadCurrentPage() {
		start = 0;

		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				pullData(msg);
				respHandler.sendMessage(msg);
			}
		}.start();
	}
	
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	private void parseResults(Bundle bundle) {
		// resultCount is set first because parseResultsPager and the previous/next arithmetic read
		// it.
		resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		resultListBoxView.removeAllViews();
		String resultList = bundle.getString(AppConst.RESULT_LIST);
		
		// A list renders rows; no list with a zero count shows the empty-state text and hides
		// refresh; no list with a nonzero count is treated as a load failure.
		if(resultList != null) {
			listResults(resultList);
		}else if(resultCount == 0) {
			orderItemHeaderView.setVisibility(View.GONE);
			loadFailedTextView.setText("\u8fd8\u6ca1\u6709\u4efb\u4f55\u8ba2\u5355");
			loadFailedBoxView.setVisibility(View.VISIBLE);
			refreshBtnView.setVisibility(View.GONE);
		}else {
			loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			loadFailedBoxView.setVisibility(View.VISIBLE);
		}
	}
	
	private void parseResultsPager(Bundle bundle) {
		// Measured once per instance here rather than in onCreate, where the static value is only
		// cleared.
		if(windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		
		// Exactly two pages. Example: pageSize 10, resultCount 15: at start 0 next is labelled
		// with the 5 remaining and spans the full width; at start 10 only previous shows. A count
		// of 10 or less falls to the last branch and hides the pager.
		if(pageSize < resultCount && resultCount < pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			
			if(start == 0) {
				prevBtnView.setVisibility(View.GONE);
				nextBtnView.setText("\u4e0b" + ( resultCount - pageSize ) + "\u6761");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			}else{
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("\u4e0a" + pageSize + "\u6761");
				nextBtnView.setVisibility(View.GONE);
			}
		}else if(resultCount >= pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			boolean previousBtnValid = true, nextBtnValid = true;
			
			if(start == 0) {
				prevBtnView.setVisibility(View.GONE);
				previousBtnValid = false;
			}else{
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("\u4e0a" + pageSize + "\u6761");
			}
			
			// Next hides once the current page reaches the last order.
			if(start + pageSize >= resultCount) {
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			}else{
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("\u4e0b" + pageSize + "\u6761");
			}
			
			if(previousBtnValid && nextBtnValid) {
				prevBtnView.setWidth(windowWidth / 2);
				nextBtnView.setWidth(windowWidth / 2);
			}else if(previousBtnValid) {
				prevBtnView.setWidth(windowWidth);
			}else if(nextBtnValid) {
				nextBtnView.setWidth(windowWidth);
			}
		}else{
			resultsPagerBoxView.setVisibility(View.GONE);
		}
	}
	
	private void listResults(String resultsInfo) {
		loadFailedBoxView.setVisibility(View.GONE);
		orderItemHeaderView.setVisibility(View.VISIBLE);		
		resultListBoxView.setVisibility(View.VISIBLE);
		
		// The reply holds records joined by LesConst.OBJECT_SP; the adapter receives them together
		// with the current page offset.
		String[ ] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		adapter = new OrderListAdapter(context, activityListener, resultInfoArr, start, false);
		adapter.addViews();
				
		List<View> views = adapter.getItems();
		if(views != null && views.size() > 0) {
			for(int i = 0; i < views.size(); i ++) {
				View view = views.get(i);
				// Inserted at index i so rows keep the order of the reply.
				resultListBoxView.addView(view, i);
			}
		}
		
		// Posted so the scroll runs after the new rows are laid out, and each page opens at the
		// top.
		resultsInfoBoxView.post(new Runnable() {
			 
            @Override
            public void run() {
            	resultsInfoBoxView.scrollTo(0, 0);
            }
        });
	}
	
	public void pageRequest() {
		// start can equal resultCount, because the next button clamps to it, so this guard admits
		// that case.
		if(start <= resultCount) {
			dataLoadingBoxView.setVisibility(View.VISIBLE);
			resultsInfoBoxView.setVisibility(View.GONE);
			resultListBoxView.removeAllViews();

			// The reply goes to pagerHandler, not respHandler, so the hidden scroll box is shown
			// again.
			new Thread() {

				@Override
				public void run() {
					Message msg = new Message();
					pullData(msg);
					pagerHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * Backs the filter popup from filterOptItemList, which must be assigned before this adapter is
	 * set.
	 */
	private final class FilterOptItemsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return filterOptItemList.length;
		}

		@Override
		public Object getItem(int position) {
			return filterOptItemList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;  
			
			// Recycled rows reuse the ViewHolder stored in the tag, so the label view is looked up
			// only once per inflated row.
			if (convertView == null) {  
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_opt_item, null);  
			    holder = new ViewHolder();
			    holder.popupOptItem = (TextView)convertView.findViewById(R.id.popupOptItem) ;					
			    convertView.setTag(holder);
			}else {  
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.popupOptItem.setText(filterOptItemList[position]);
			   
			return convertView; 
		}
		
		private final class ViewHolder{
			TextView popupOptItem;
		}
	}
}
