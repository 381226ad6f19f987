/*
 * Shows one user's promoting businesses as a paged list fetched from the server, and lets the
 * viewer open an entry or remove it after a confirm dialog. Worker threads call the web services
 * with the shared userId, start and pageSize and wrap each response into a Message. The Message is
 * posted to one of three handlers, which rebuild the rows, pager buttons or error views. Prev and
 * next clicks move start and call pageRequest. A confirmed delete sends bizIdToDel through
 * removePromoter, and on success reloadCurrentPage fetches again. The resultCount from the latest
 * successful list response bounds every paging step.
 */
package com.lanvavio.tui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.BizListItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.biz.BizActivity;
import com.lanvavio.tui.webservice.endpoint.bizowner.RemoveBizPromoterWS;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserPromotingBizsWS;

import java.util.List;

/**
 * promoting biz list activity
 */
public class PromotingBizListActivity extends ActivityBase {
	
	/**
	 * Holds the activity itself so anonymous listeners and worker threads can hand it to the web
	 * services and the adapter.
	 */
	private final Context context = this;

	private ScrollView resultsInfoBoxView;
	private LinearLayout resultListBoxView;
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView; // previous page display button
	private Button nextBtnView; // next page display button
	private Handler respHandler;
	private Handler pagerHandler;
	private BizListItemAdapter adapter;
	private Handler removeHandler;
	private CommonDialog delComfirmDialogView;
	private TextView loadFailedTextView;
	private LinearLayout loadFailedBoxView;
	private ImageView refreshBtnView;
	private LinearLayout dataLoadingBoxView;
	private ImageView backBtnView;
	
	/**
	 * Parsed from the "user_id" string extra with 0L as the fallback, so it stays 0 when there are
	 * no extras or the text is not a number.
	 */
	private long userId;
	/**
	 * Offset of the first row of the shown page. Clicks and reloadCurrentPage change it on the
	 * main thread, and pullData reads it on a worker thread when the request is built.
	 */
	private int start = 0;
	/**
	 * Total row count from the last successful list response. It decides the pager layout and caps
	 * start.
	 */
	private int resultCount = 0;
	/**
	 * Tag of the delete button last clicked. It is kept here because the dialog's confirm button
	 * carries no id, and removePromoter's thread reads it.
	 */
	private String bizIdToDel = null;
	
	/**
	 * Static; reset in onCreate so each instance of this activity measures its own window width.
	 */
	private static int windowWidth = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_user_promoting_biz_list);
        windowWidth = 0;
        
        // Extras are null when the activity is started without any, and then userId keeps its
        // default of 0.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	this.userId = LesDealer.toLongValue(bundle.getString("user_id"), 0L);
        }
        
        this.backBtnView = (ImageView) this.findViewById(R.id.backBtn);
        this.backBtnView.setOnClickListener(this.activityListener);
		
        this.dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.dataLoadingBox);
        
		this.resultsInfoBoxView = (ScrollView) this.findViewById(R.id.scrollBox);
		this.loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
		this.loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
		this.refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
		this.refreshBtnView.setOnClickListener(this.activityListener);
		
		this.resultListBoxView = (LinearLayout) this.findViewById(R.id.resultListBox);
		this.resultsPagerBoxView = (LinearLayout) this.findViewById(R.id.resultsPagerBox);
		this.prevBtnView = (Button) this.findViewById(R.id.prevBtn);
		this.prevBtnView.setOnClickListener(this.activityListener);
		this.nextBtnView = (Button) this.findViewById(R.id.nextBtn);
		this.nextBtnView.setOnClickListener(this.activityListener);
		
		// respond to server request for getting biz list
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				// The loading box is hidden first so it disappears whichever branch runs. Failures
				// are checked in order: a login message opens LoginActivity with a tip extra, then
				// a 404 text, then a 500 text is toasted. Only when none carries text does the
				// connection-unavailable failure box show.
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					
					Bundle bundle = msg.getData();
					
					// readResults must run before parseResultsPager, because the pager reads the
					// resultCount that readResults has just stored.
					if (res == LesConst.YES) {
						readResults(bundle);
						parseResultsPager(bundle);
					}
					else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(PromotingBizListActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}
						else {
							// 404
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(PromotingBizListActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							}
							else {
								// 500
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(PromotingBizListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								}
								else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				catch (Exception e) {
					// Any exception thrown while reading the bundle or updating views ends here
					// and shows the data-unloaded text in the failure box.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// respond to pager click
		pagerHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Same handling as respHandler. pageRequest posts here, while PullThread and
				// reloadCurrentPage post to respHandler.
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {
						readResults(bundle);
						parseResultsPager(bundle);
					}
					else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(PromotingBizListActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}
						else {
							// 404
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(PromotingBizListActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							}
							else {
								// 500
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(PromotingBizListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								}
								else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// The first page loads here, before removeHandler is assigned. That is enough, since the
		// thread only uses respHandler, which is already set.
		PullThread pullThread = new PullThread();
		pullThread.start();
		
		// respond to server request for removing promoter
		removeHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				// On success it toasts and refetches. Failures go through the same login, 404 and
				// 500 chain as the list handlers, but each is shown as a toast so the current rows
				// stay on screen.
				try {
					int res = msg.what;
					
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {
						Toast.makeText(PromotingBizListActivity.this, LesConst.REMOVED, Toast.LENGTH_SHORT).show();
						
						reloadCurrentPage();
					}
					else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(PromotingBizListActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}
						else {
							// 404
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(PromotingBizListActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							}
							else {
								// 500
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(PromotingBizListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								}
								else {
									Toast.makeText(PromotingBizListActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
				catch (Exception e) {
					Toast.makeText(PromotingBizListActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	class PullThread extends Thread {
		public void run() {
			// If pullData catches an exception, msg is sent to respHandler unfilled.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * pull data from server
	 */
	private void pullData(Message msg) {
		// Requests pageSize rows from offset start for userId, and MsgWrapper.wrap turns the
		// response text into the Message the handlers read.
		try {
			ShowUserPromotingBizsWS showUserPromotingBizsWS = new ShowUserPromotingBizsWS();
	    	String res = showUserPromotingBizsWS.request(context, this.userId, this.start, this.pageSize);
	    	
	    	MsgWrapper.wrap(res, msg);
		}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}
	
	/**
	 * read results
	 * 
	 * @param bundle
	 */
	private void readResults(Bundle bundle) {
		// Updated on every successful response, including one with no rows.
		this.resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
        
        // Old rows are cleared first so a new page replaces the previous one instead of adding to
        // it.
        this.resultListBoxView.removeAllViews();
        
        String resultList = bundle.getString(AppConst.RESULT_LIST);
        if (resultList != null) {
        	this.listResults(resultList);
        }
        else {
        	// No list in the response shows the fixed empty-list text in the failure box and hides
        	// the refresh button.
        	this.loadFailedTextView.setText("没有推店或找不到更多推店");
        	this.loadFailedBoxView.setVisibility(View.VISIBLE);
        	this.refreshBtnView.setVisibility(View.GONE);
        }
	}

	/**
	 * parse results pager
	 * 
	 * @param bundle
	 */
	private void parseResultsPager(Bundle bundle) {
		// The width is measured once after each onCreate and reused by later pages. When
		// resultCount is not above pageSize, the final else hides the pager.
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		// views of pager
        if (this.pageSize < this.resultCount && this.resultCount < (this.pageSize * 2)) {
        	// 2 pages
        	this.resultsPagerBoxView.setVisibility(View.VISIBLE);
        	// The exactly-two-pages case (pageSize < resultCount < 2*pageSize). For example, with
        	// pageSize 10 and resultCount 15 on the first page, next reads 15-10 = 5 rows and
        	// spans the full width. On the other page only prev shows.
        	if (this.start == 0) {
        		// current page is the first page
        		this.prevBtnView.setVisibility(View.GONE);
        		
        		this.nextBtnView.setText("下" + (this.resultCount - this.pageSize) + "条");
        		this.nextBtnView.setVisibility(View.VISIBLE);
        		
        		this.nextBtnView.setWidth(windowWidth);
        	}
        	else {
        		// current page is the last page
        		this.prevBtnView.setVisibility(View.VISIBLE);
        		this.prevBtnView.setWidth(windowWidth);
        		
        		this.prevBtnView.setText("上" + this.pageSize + "条");
        		this.nextBtnView.setVisibility(View.GONE);
        	}
        }
        else if (this.resultCount >= (this.pageSize * 2)) {
        	// 2 or more pages
        	this.resultsPagerBoxView.setVisibility(View.VISIBLE);
        	
        	// For resultCount >= 2*pageSize, each button is decided on its own. For example, with
        	// pageSize 10 and resultCount 25 at start 10, both show at half width each. At start
        	// 20, 20+10 >= 25 hides next and prev takes the full width.
        	boolean previousBtnValid = true;
        	boolean nextBtnValid = true;
        	if (this.start == 0) {
        		this.prevBtnView.setVisibility(View.GONE);
        		previousBtnValid = false;
        	}
        	else {
        		this.prevBtnView.setVisibility(View.VISIBLE);
        		this.prevBtnView.setText("上" + this.pageSize + "条");
        	}
    		if (this.start + this.pageSize >= this.resultCount) {
    			this.nextBtnView.setVisibility(View.GONE);
    			nextBtnValid = false;
    		}
    		else {
    			this.nextBtnView.setVisibility(View.VISIBLE);
    			this.nextBtnView.setText("下" + this.pageSize + "条");
    		}
    		
    		if (previousBtnValid && nextBtnValid) {
        		this.prevBtnView.setWidth(windowWidth / 2);
        		this.nextBtnView.setWidth(windowWidth / 2);
        	}
        	else if (previousBtnValid) {
        		this.prevBtnView.setWidth(windowWidth);
        	}
        	else if (nextBtnValid) {
        		this.nextBtnView.setWidth(windowWidth);
        	}
        }
        else {
        	// no need to view pager
        	this.resultsPagerBoxView.setVisibility(View.GONE);
        }
	}
	
	/**
	 * show result info
	 * 
	 * @param resultsInfo
	 */
	private void listResults(String resultsInfo) {
		// Reverses what an earlier failed or empty load displayed.
		this.resultListBoxView.setVisibility(View.VISIBLE);
    	this.loadFailedBoxView.setVisibility(View.GONE);
		
		// The response text is split on OBJECT_SP into one string per business. The adapter builds
		// their row views and gives them activityListener for the bizItem and delBtn clicks.
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
	    
		// show results
    	this.adapter = new BizListItemAdapter(this.context, this.activityListener, resultInfoArr, true);
    	List<View> views = this.adapter.getViews();
    	if (views != null && views.size() > 0) {
	    	for (int i = 0; i < views.size(); ++i) {
	    		View view = views.get(i);
	    		// Each view is added at its own index, so rows keep the response order.
	    		this.resultListBoxView.addView(view, i);
	    	}
    	}
    	
    	// Posted so the scroll runs after the new rows are laid out, returning the view to the top
    	// instead of keeping the previous page's offset.
    	this.resultsInfoBoxView.post(new Runnable() {
			@Override
			public void run() {
				resultsInfoBoxView.scrollTo(0, 0);
			}
    	});
	}

	/**
	 * One listener serves the header buttons, the pager, the adapter rows and the dialog buttons,
	 * dispatching on view id. Unmatched ids do nothing.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (R.id.backBtn == v.getId()) {
				back();
			}
			else if (R.id.bizItem == v.getId()) {
				// The row's tag text becomes the "biz_id" extra, so the tag must be non-null.
				String bizId = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId);
				
				Intent bizIntent = new Intent(PromotingBizListActivity.this, BizActivity.class);
				bizIntent.putExtras(extras);
				startActivity(bizIntent);
			}
			else if (R.id.delBtn == v.getId()) {
				bizIdToDel = v.getTag().toString();
				popupComfirmDialog();
			}
			else if (R.id.delConfirm == v.getId()) {
				// The dialog is closed before the removal thread starts.
				delComfirmDialogView.cancel();
				
				removePromoter();
			}
			else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
			}
			else if (R.id.prevBtn == v.getId()) {
				// Steps back one page, never below 0. For example, with pageSize 10, start 10
				// becomes 0 and prev hides. The handler later resets both buttons through
				// parseResultsPager.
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
				// Steps forward, capped at resultCount. For example, with pageSize 10 and
				// resultCount 25, start 0 becomes 10, and 10 >= 10 shows prev.
				start = Math.min(start + pageSize, resultCount);
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				
				pageRequest();
			}
			else if (R.id.refreshBtn == v.getId()) {
				// Starts this activity again with the same user as a string "user_id" extra, which
				// reruns onCreate and the first-page load.
				Intent promotingBizListActivity = new Intent(PromotingBizListActivity.this, PromotingBizListActivity.class);
				promotingBizListActivity.putExtra("user_id", userId + "");
				startActivity(promotingBizListActivity);
			}
		}
	};

	/**
	 * pull page request
	 */
	public void pageRequest() {
		// Fetches only while start does not pass resultCount. The loading box shows and the rows
		// clear at once, and pagerHandler hides the box when the response arrives.
		if (this.start <= this.resultCount) {
			this.dataLoadingBoxView.setVisibility(View.VISIBLE);
			
			this.resultListBoxView.removeAllViews();
			
			// biz list data request
	        new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg);
		        	pagerHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * reload current page
	 */
	private void reloadCurrentPage() {
		// For example, with pageSize 10, resultCount 21 (the count before removal) and start 20:
		// since 20 >= 20, start becomes 10.
		if (this.start > 0 && this.start >= this.resultCount - 1) {
			this.start = Math.max(this.start - this.pageSize, 0);
		}
		// biz list data request
        new Thread() {
			// Re-fetches the current start after a removal, one page back if the removed row was
			// alone on the last page. No loading box is shown, and respHandler replaces the rows.
			public void run() {
				Message msg = new Message();
				pullData(msg);
	        	respHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * popup comfirm dialog
	 */
	private void popupComfirmDialog() {
		// A new view is inflated on every call, but it is used only the first time, when the
		// dialog is created. Later calls reuse that dialog.
		View delComfirmView = LayoutInflater.from(this.context).inflate(R.layout.confirm_del, null);
		if (this.delComfirmDialogView == null) {
			this.delComfirmDialogView = new CommonDialog(this.context, delComfirmView);
		}
		
		// Title and button listeners are set again on each show, on the dialog's own views.
		TextView pageTitleTextView = (TextView) this.delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleTextView.setText("你真的要移除这个品牌吗？");
		
		TextView delCancelView = (TextView) this.delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(this.activityListener);
		TextView delConfirmView = (TextView) this.delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(this.activityListener);
		
		this.delComfirmDialogView.show();
	}
	
	/**
	 * remove promoter
	 */
	private void removePromoter() {
		// remove promoter request
        new Thread() {
			// Sends userId as text together with bizIdToDel as read when the thread runs. If the
			// request throws, nothing is posted, so no toast or reload follows.
			public void run() {
				try {
					RemoveBizPromoterWS removeBizPromoterWS = new RemoveBizPromoterWS();
			    	String res = removeBizPromoterWS.request(context, String.valueOf(userId), bizIdToDel);
			    	
			    	Message msg = new Message();
			    	MsgWrapper.wrap(res, msg);
			    	
			    	removeHandler.sendMessage(msg);
				}
		    	catch (Exception ex) {
		    		ex.printStackTrace();
		    	}
			}
		}.start();
	}
}
