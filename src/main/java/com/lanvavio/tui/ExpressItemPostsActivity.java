/*
 * Shows one express item's posts as a paged list, fetched with ShowExpressPostsWS using the
 * exp_id, keyword, sort and newly inserted post id taken from the launching intent. onCreate wires
 * the views, then a PullThread loads the first page off the main thread and hands the result to
 * respHandler, which builds the adapter or shows an empty or failure box. Scrolling until the
 * footer is the last visible row, then letting the list go idle, calls loadMore, whose worker
 * thread posts to moreItemsHandler to append the next page. Search and refresh start a new
 * instance of this activity with fresh extras instead of reloading in place.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.ExpressTuiListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.webservice.endpoint.tui.ShowExpressPostsWS;

public class ExpressItemPostsActivity extends ListActivityBase implements AbsListView.OnScrollListener {
	
	/**
	 * Held so the anonymous worker threads can pass this activity to the web-service request.
	 */
	private final Context context = this;
	
	private ExpressTuiListAdapter adapter;

	//快递
	private String expId = null;
	private String expName = null;
	
	/**
	 * Read from the LesConst.DATA_INSERTED extra; sent with every page request and carried forward
	 * by back, search and refresh.
	 */
	private String tuiIdNew = null;
	
	/**
	 * Keyword and sort come only from the intent and stay fixed for this activity instance, so
	 * every page request reuses them.
	 */
	private String keyword = null;
	private String sort = null;
	
	/**
	 * The first page's result_count. loadMore only requests a page while its start index is below
	 * this count and hasMore is still set.
	 */
	private int expItemCount = 0;//快递项目数
	
	/**
	 * Set by onScroll to a ListView position that counts the footer row; compared with the
	 * footer's position to detect the end of the list, and reused to restore the scroll position
	 * after appending.
	 */
	private int visibleLastIndex = 0;// 最后的可视项索引
	private int visibleItemCount;//当前可见项数
	
	private Handler respHandler;
	
	private ImageView backBtnView;
	private ImageView refreshBtnView;
	private TextView pageTitleView;
	private LinearLayout searchBtnBoxView;
	private EditText searchInpView;
	private TextView addTuiView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout dataLoadingResultBoxView;
	private TextView dataLoadingResultView;
	private Button addNewTuiBtnView;
	private ListView listViewView;
	private LinearLayout homeTabsWrapView;
	
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	
	/**
	 * Footer row under the data rows; hidden when a page arrives and shown while a further page is
	 * being fetched.
	 */
	private View loadMoreView;//加载更多View
	/**
	 * hasMore drops to false once a page returns fewer than LesConst.DEFAULT_LIST_SIZE items;
	 * loading keeps onScrollStateChanged from starting a second request while one is outstanding.
	 */
	private boolean hasMore = true;
	private boolean loading = false;
	private Handler moreItemsHandler;	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_express_posts);
		
		// 取得Intent对象
		Intent intent = getIntent();
		if(intent != null){
			//获取快递ID
			expId = LesDealer.toStringValue(intent.getStringExtra("exp_id"),null);
			//获取快递名称
			expName = LesDealer.toStringValue(intent.getStringExtra("exp_name"),"");
			//获取新插入的动态id
			tuiIdNew = LesDealer.toStringValue(intent.getStringExtra(LesConst.DATA_INSERTED), null);
			//获取关键词
			keyword = LesDealer.toStringValue(intent.getStringExtra("key"), null);
			//获取结果排序方式 
			sort = LesDealer.toStringValue(intent.getStringExtra("sort"), null);
		}
		
		//返回按钮
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		//页面标题
		pageTitleView = (TextView)findViewById(R.id.pageTitle);
		pageTitleView.setText(expName);
		
		//搜索按钮
		searchBtnBoxView = (LinearLayout)findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);
		//搜索关键词输入框
		searchInpView = (EditText)findViewById(R.id.searchInp);
		if(keyword != null){
			searchInpView.setText(keyword);
		}
		
		//发布按钮
		addTuiView = (TextView)findViewById(R.id.addTui);
		addTuiView.setOnClickListener(activityListener);
		
		//数据加载中
		dataLoadingBoxView = (LinearLayout)findViewById(R.id.resultListLoadingBox);
		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
		
		//重新加载按钮
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);		
				
		//查询无数据
		dataLoadingResultBoxView = (LinearLayout)findViewById(R.id.dataLoadingResultBox);
		dataLoadingResultView = (TextView)findViewById(R.id.dataLoadingResult);
		addNewTuiBtnView = (Button)findViewById(R.id.addNewTuiBtn);
		addNewTuiBtnView.setOnClickListener(activityListener);
				
		//内容列表
		listViewView = (ListView)getListView();		
		//加载更多按钮
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		// Added here, before respHandler calls setListAdapter, so the footer takes position
		// adapter.getCount() in the ListView, which onScrollStateChanged relies on.
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);
		
		//底栏
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);
		
		// 响应(第一次加载)
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					// result判断返回结果
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						expItemCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
						String expPosts = bundle.getString(AppConst.RESULT_LIST);
						if(LesDealer.isNullOrEmpty(expPosts)){
							dataLoadingResultView.setText(LesConst.DATA_EMPTY);
							dataLoadingResultBoxView.setVisibility(View.VISIBLE);
						} else {
							initAdapter(expPosts);
							setListAdapter(adapter);
							adapter.notifyDataSetChanged(); // 更新显示
						}
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);//网络连接有问题
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
            		loadFailedTextView.setText(LesConst.DATA_UNLOADED);//数据加载失败
            		loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		//响应线程
		new PullThread().start();
		
		//加载更多
		moreItemsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					// result为返回结果
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String items = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(items)) {
							listItems(items);
							adapter.notifyDataSetChanged();//通知更新数据							
							// Keeps the user near the old spot: visibleLastIndex 20 with 9 visible
							// rows selects 20 - 9 + 2 = 13, one row below the old first visible
							// row 12.
							listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);// 设置选中项
						} else {
							Toast.makeText(ExpressItemPostsActivity.this, LesConst.NO_MORE, Toast.LENGTH_SHORT).show();
						}						
					}
				} catch (Exception e) {
            		Toast.makeText(ExpressItemPostsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
    }
	
    /**
	 * 返回到上层
	 * 首先判断上次操作结果tuiIdNew是否为空
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on view id. Back returns normally unless a post was just inserted; then
			// it opens ExpressItemActivity with exp_id and the inserted id instead.
			if(R.id.backBtn == v.getId()){
				//判断上次操作是否生成的内容ID为空
				if(tuiIdNew == null){
					back();
				} else {
					//返回快递项目页
					Bundle extras = new Bundle();
					extras.putString("exp_id", expId);
					extras.putString(LesConst.DATA_INSERTED, tuiIdNew);
					Intent expActivity = new Intent(ExpressItemPostsActivity.this, ExpressItemActivity.class);
					expActivity.putExtras(extras);
					startActivity(expActivity);
				}
			} else if(R.id.searchBtnBox == v.getId()){
				//搜索
				Bundle extras = new Bundle();
				extras.putString("exp_id", expId);
				extras.putString("exp_name", expName);
				// The box text is read into a local, so later page loads in this activity keep
				// the keyword of the first page.
				String newKeyword = searchInpView.getText().toString();
	            // An empty box does nothing; otherwise a new instance of this activity starts with
	            // the keyword plus the current inserted id and sort.
	            if(!LesDealer.isNullOrEmpty(newKeyword)){	            	
	            	extras.putString("key", newKeyword);
	            	//拿到新输入的动态ID
	            	if(!LesDealer.isNullOrEmpty(tuiIdNew)){
		            	extras.putString(LesConst.DATA_INSERTED, tuiIdNew);
	            	}
	            	//带排序类型
	            	if(!LesDealer.isNullOrEmpty(sort)){
	            		extras.putString("sort", sort);
	            	}
					//同一个页面重新加载
					Intent expActivity = new Intent(ExpressItemPostsActivity.this, ExpressItemPostsActivity.class);
					expActivity.putExtras(extras);
					startActivity(expActivity);
	            }
			} else if(R.id.addTui == v.getId() || R.id.addNewTuiBtn == v.getId()){
				//是否已登录
				if(AppConst.userState.isLoggedIn()){
					Bundle extras = new Bundle();
					extras.putString("exp_id", expId);
					extras.putString("circle_name", expName);					
					//发布 
					Intent addTuiActivity = new Intent(ExpressItemPostsActivity.this, AddTuiActivity.class);
					addTuiActivity.putExtras(extras);
					startActivity(addTuiActivity);
				} else {
					//弹出登录浮窗
					popupLoginWindow(null);
				}
			} else if(R.id.refreshBtn == v.getId()){
				//刷新页面，查询
				Bundle extras = new Bundle();
				extras.putString("exp_id", expId);
				extras.putString("exp_name", expName);
				// Unlike search, refresh also runs with an empty box; key is then omitted and the
				// new instance loads without a keyword.
				String newKeyword = searchInpView.getText().toString();
	            if(!LesDealer.isNullOrEmpty(newKeyword)){
	            	extras.putString("key", newKeyword);
	            }
            	//拿到新输入的动态ID
            	if(!LesDealer.isNullOrEmpty(tuiIdNew)){
	            	extras.putString(LesConst.DATA_INSERTED, tuiIdNew);
            	}
            	//带排序类型
            	if(!LesDealer.isNullOrEmpty(sort)){
            		extras.putString("sort", sort);
            	}
				//同一个页面重新加载
				Intent expPostsActivity = new Intent(ExpressItemPostsActivity.this, ExpressItemPostsActivity.class);
				expPostsActivity.putExtras(extras);
				startActivity(expPostsActivity);
			}
		}
	};
	
	/**
	 * Runs on a worker thread: requests LesConst.DEFAULT_LIST_SIZE posts starting at offset start
	 * and passes the raw response to MsgWrapper.wrap; the handlers then read msg.what and its data
	 * bundle. An exception is only printed, and the caller still sends the message.
	 */
	private void pullData(Message msg, int start) {
		try {
				ShowExpressPostsWS showExpressPostsWS = new ShowExpressPostsWS();
				String res = showExpressPostsWS.request(
						context, 
						expId,
						tuiIdNew,
						keyword, 
						sort,
						start,
						LesConst.DEFAULT_LIST_SIZE);				
				MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds a new adapter from the first page by splitting the response on LesConst.OBJECT_SP; a
	 * null string gives a null array.
	 */
	private void initAdapter(String items) {
		String[] itemArr = null;
		if (items != null) {
			itemArr = items.split(LesConst.OBJECT_SP);
		}
		adapter = new ExpressTuiListAdapter(context, null, false, false,
				imageGetter, itemArr);
		adapter.addViews();
	}
	
	private void listItems(String items) {
		// Appends a later page; a page shorter than DEFAULT_LIST_SIZE clears hasMore, so loadMore
		// makes no further request.
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		adapter.addViews(itemArr);
		// 返回条数不足一页时,不再加载更多
		if (itemArr.length < LesConst.DEFAULT_LIST_SIZE) {
			hasMore = false;
		}		
	}
	
    /**
	 * 获取列表中中被选项的标识,服务层进入相应内容页
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The footer is also a list row, so taps on it are ignored; other rows carry the post
			// id in their tag, which goes to TuiActivity as tui_id.
			if (v == loadMoreView) {
				return;
			}
			//获取项目信息(动态ID)
			String tuiId = v.getTag().toString();
			Bundle extras = new Bundle();
			extras.putString("tui_id", tuiId);
			//跳转到动态内容页
			Intent tuiIntent = new Intent(ExpressItemPostsActivity.this, TuiActivity.class);
			tuiIntent.putExtras(extras);
			startActivity(tuiIntent);
		}
	};
  
	// 滚动状态
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: firstVisibleItem 12 and 9 visible rows give visibleLastIndex 12 + 9 - 1 = 20.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	// 滚动状态
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 数据尚未加载时无适配器
		if (adapter == null) {
			return;
		}
		// adapter counts only data rows, so with 20 posts the footer sits at position 20, and
		// reaching it while idle calls loadMore(20), the offset of the next post.
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex
				&& loading == false) {
			// 滚动到底部时加载更多
			loadMore(lastIndex);
			loading = true;
		}
	}

	/**
	 * 加载更多
	 * 
	 * @param start 起始记录
	 */
	public void loadMore(int start) {
		// Fetches only while start is below the first page's total and no short page has been
		// seen; the worker posts to moreItemsHandler, which appends the rows.
		if (start < expItemCount && hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			// Copied to a final local so the anonymous Thread can capture it.
			final int start_end = start;
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					pullData(msg, start_end);
					moreItemsHandler.sendMessage(msg);
				}
			}.start();
		} else {
			loading = false;
		}
	}
	
	/**
	 * 响应线程(刷新)类
	 */
	class PullThread extends Thread {
		/**
		 * Loads the first page, offset 0, off the main thread and delivers it to respHandler.
		 */
		@Override
		public void run() {
			// 获取数据
			Message msg = new Message();
			pullData(msg, 0);
			// 发送消息
			respHandler.sendMessage(msg);
		}
	}

}
