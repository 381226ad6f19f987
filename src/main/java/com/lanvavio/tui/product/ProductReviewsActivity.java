/*
 * Shows a paged list of reviews for one product named by the intent's pro_id and pro_name extras.
 * onCreate builds the views, then a PullThread fetches the first page off the UI thread and posts
 * the result to respHandler, which builds the adapter and stores the total review count in the
 * reviews box tag. When scrolling stops with the footer row as the last visible row, loadMore
 * starts a worker thread whose result goes to moreReviewsHandler, which appends the next page. The
 * loadingMore flag and the stored total allow one page request at a time and stop paging once
 * every review is loaded.
 */
package com.lanvavio.tui.product;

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
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.BizReviewsAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.product.ShowProductReviewsWS;

public class ProductReviewsActivity extends ListActivityBase implements AbsListView.OnScrollListener {
	private final Context context = this;
	private BizReviewsAdapter adapter;
	/**
	 * Read from the "pro_id" extra in onCreate, with 0 as the default.
	 */
	private long proId = 0;
	private String proName = null;
	/**
	 * Written by onScroll; onScrollStateChanged compares it with the footer position, and
	 * moreReviewsHandler uses it to restore the scroll position.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * True while a next-page request is running. loadMore sets it, and moreReviewsHandler clears
	 * it first, so a failed or empty page still lets the user page again.
	 */
	private boolean loadingMore = false;
	private View loadMoreView;
	private ImageView backBtnView, refreshBtnView;
	private TextView pageTitleView, loadFailedTextView;
	private LinearLayout dataLoadingBoxView, loadFailedBoxView, reviewsBoxView;
	private ListView listViewView;
	private Handler respHandler;
	private Handler moreReviewsHandler;
	private View.OnClickListener activityListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()){
				back();
			} else if(R.id.bizReviewItem == v.getId()){
				// The clicked review view carries its review id in its tag, and
				// ProductReviewActivity receives it as the "review_id" string extra.
				String reviewId=v.getTag().toString();
				Bundle bundle=new Bundle();
				bundle.putString("review_id", reviewId);
				Intent proReviewIntent=new Intent(ProductReviewsActivity.this,ProductReviewActivity.class);
				proReviewIntent.putExtras(bundle);
				ProductReviewsActivity.this.startActivity(proReviewIntent);
			} else if(R.id.refreshBtn == v.getId()){
				Bundle bundle = new Bundle();
				// proId goes out as a string because onCreate reads "pro_id" with getStringExtra.
				// The refresh starts a new instance of this activity for the same product rather
				// than reloading this one.
				bundle.putString("pro_id",(proId+""));
				bundle.putString("pro_name",proName);
				Intent proReviewsActivity=new Intent(ProductReviewsActivity.this,ProductReviewsActivity.class);
				proReviewsActivity.putExtras(bundle);
				ProductReviewsActivity.this.startActivity(proReviewsActivity);
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> a, View v,int pos, long id) {
			// Same hand-off as the bizReviewItem click. The footer was added as not selectable, so
			// a tap on it never reaches this listener.
			String reviewId=v.getTag().toString();
			Bundle bundle=new Bundle();
			bundle.putString("review_id", reviewId);
			Intent proReviewIntent=new Intent(ProductReviewsActivity.this, ProductReviewActivity.class);
			proReviewIntent.putExtras(bundle);
			ProductReviewsActivity.this.startActivity(proReviewIntent);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biz_reviews);
		Intent dataReceived = getIntent();
		if (dataReceived != null) {
			proId=LesDealer.toLongValue(dataReceived.getStringExtra("pro_id"), 0);
			proName=LesDealer.toStringValue(dataReceived.getStringExtra("pro_name"), "");
		}
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		pageTitleView = (TextView)findViewById(R.id.pageTitle);
		// The title is the product name with a fixed suffix, so a missing name leaves only the
		// suffix.
		pageTitleView.setText(proName+"的评价");
		dataLoadingBoxView = (LinearLayout)findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		reviewsBoxView = (LinearLayout)findViewById(R.id.reviewsBox);
		
        listViewView = getListView();  
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        // The footer is added here, before respHandler calls setListAdapter, which older Android
        // releases require. Passing false keeps it out of item clicks, but it still counts as a
        // list position for paging.
        listViewView.addFooterView(loadMoreView, null, false);
        listViewView.setOnScrollListener(this);
        listViewView.setOnItemClickListener(itemClickListener);
        
        // This must be assigned before PullThread starts, because the thread's run() sends to it.
        respHandler = new MessageHandler(){
            @Override
            public void handleMessage(Message msg) {
            	try{
	            	// The loading box is hidden on every outcome, including the exception path.
	            	dataLoadingBoxView.setVisibility(View.GONE);
	                int res = msg.what;
	                Bundle bundle = msg.getData();
	                
	        		// On success the total result count is kept in reviewsBoxView's tag, and
	        		// loadMore reads it later to stop paging. An empty first page shows the
	        		// failure box instead of an empty list.
	        		if (res == LesConst.YES){
	        			int totalRc = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
	        			reviewsBoxView.setTag(totalRc);
	            		String proReviews = bundle.getString("pro_reviews");
	            		if (!LesDealer.isNullOrEmpty(proReviews)){
			        		initAdapter(proReviews);
			        		setListAdapter(adapter);
			                adapter.notifyDataSetChanged();
	            		} else {
	            			loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			                loadFailedBoxView.setVisibility(View.VISIBLE);
	            		}
		            } else {
		            	loadFailedTextView.setText(LesConst.CONN_UNAVAILABLE);
		                loadFailedBoxView.setVisibility(View.VISIBLE);
		            }
            	}catch(Exception ex){
            		loadFailedTextView.setText(LesConst.DATA_UNLOADED);
	                loadFailedBoxView.setVisibility(View.VISIBLE);
	            }
            }
        };
        new PullThread().start();
        moreReviewsHandler=new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					// Cleared before anything else, so an error further down can't leave paging
					// blocked.
					loadingMore = false;
					loadMoreView.setVisibility(View.GONE);
			        int res = msg.what;
			        Bundle bundle = msg.getData();
			        if(res==LesConst.YES){
			        	String proReviews = bundle.getString("pro_reviews");
				    	if(!LesDealer.isNullOrEmpty(proReviews)){
					    	listReviews(proReviews);
				            adapter.notifyDataSetChanged();
				            // Puts the row after the previous first visible row at the top. With
				            // visibleLastIndex 10 and visibleItemCount 6, the first visible row
				            // was 5, so the selection is 6.
				            listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
				    	}
			        } else {
			        	// A failed page only shows a toast; the rows already loaded stay in the
			        	// list.
			        	Toast.makeText(ProductReviewsActivity.this,LesConst.CONN_NOT_AVAILABLE,Toast.LENGTH_SHORT).show();
			        }
			    }catch(Exception ex){
			    	Toast.makeText(ProductReviewsActivity.this,LesConst.DATA_UNLOADED,Toast.LENGTH_SHORT).show();
			    }
			}
		};
	}
	class PullThread extends Thread {
		@Override
        public void run(){
			Message msg = new Message();
	        // The first page always starts at offset 0.
	        pullData(msg,0);
	        respHandler.sendMessage(msg);
        }
	}
	/**
	 * Runs on worker threads and fills msg from the web-service response, asking for
	 * LesConst.DEFAULT_LIST_SIZE rows from start. If the request or wrapping throws, the stack
	 * trace is printed and msg is still sent, with its what still 0 from the new Message.
	 */
	private void pullData(Message msg, int start){
		try{
    		ShowProductReviewsWS showProReviews = new ShowProductReviewsWS();
    		String res=showProReviews.request(context, proId, start, LesConst.DEFAULT_LIST_SIZE);
    		MsgWrapper.wrap(res, msg);
        } catch (Exception ex){
            ex.printStackTrace();
        }
	}
	private void initAdapter(String proReviews){
		// The response is one string of records joined by LesConst.OBJECT_SP, and each piece goes
		// to the adapter as one entry.
		String[] prs=proReviews.split(LesConst.OBJECT_SP);
        adapter = new BizReviewsAdapter(context, null, prs);
		adapter.addViews();
	}
	private void listReviews(String proReviews){
		String[] prs=proReviews.split(LesConst.OBJECT_SP);
        // Appends to the existing adapter, so initAdapter must already have run from respHandler.
        adapter.addViews(prs);
	}
	// onScroll当前屏幕中显示的第1条记录的索引为firstVisibleItem，
	// 当前屏幕显示的可见item个数为visibleItemCount,加载的总记录数为totalItemCount
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	// OnScrollListener.SCROLL_STATE_IDLE是当屏幕停止滚动时为0；
	// OnScrollListener.SCROLL_STATE_TOUCH_SCROLL是当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；
	// OnScrollListener.SCROLL_STATE_FLING是由于用户的操作，屏幕产生惯性滚动时为2
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 20 reviews loaded, itemsLastIndex is 19 and lastIndex is 20, the footer's position.
		// Only when scrolling stops with the footer as the last visible row does loadMore(20)
		// request rows from offset 20.
		int itemsLastIndex = adapter.getCount() - 1;  // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;   // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			loadMore(lastIndex);
		}
	}
	public void loadMore(final int start) {
		// The total comes from the tag set in respHandler. With 25 reviews, start 20 loads more
		// and start 25 does nothing, and the loadingMore check drops repeat requests while one is
		// running.
		int tc=LesDealer.toIntValue(reviewsBoxView.getTag());
		if(start<tc && !loadingMore){
			loadingMore = true;
			loadMoreView.setVisibility(View.VISIBLE);// 底部显示“正在加载更多”
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
			        pullData(msg, start);
			        moreReviewsHandler.sendMessage(msg);
				}
			}.start();
		}
	}
}
