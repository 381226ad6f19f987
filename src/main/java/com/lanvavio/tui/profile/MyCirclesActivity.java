/*
 * Lists circles fetched from MyCirclesWS one page at a time, with actions to open, rename or
 * delete a circle and to page through the results. onCreate binds the views, builds four handlers
 * and starts PullThread. Every server call runs on a worker thread and passes its wrapped reply to
 * a handler on the UI thread. That handler either redraws through readResults and
 * parseResultsPager or shows a message. Paging state lives in start and resultCount, which the
 * click listener, pullData and the pager layout all share. Rename and delete keep the chosen
 * circle in circleId and circleName between the tap that opens a dialog and the tap that confirms
 * it.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.MyCircleItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.profile.MyCirclesWS;
import com.lanvavio.tui.webservice.endpoint.profile.UpdateCircleWS;
import com.lanvavio.tui.webservice.endpoint.tui.DelCircleWS;

import java.util.List;

public class MyCirclesActivity extends ActivityBase {

	/**
	 * The activity itself, kept so that worker threads and anonymous classes can hand it to the
	 * web-service requests and to the adapter.
	 */
	private final Context context = this;
	
	private LinearLayout homeTabsWrapView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private LinearLayout resultsPagerBoxView;
	private ScrollView resultsInfoBoxView;
	private LinearLayout resultListBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	private ImageView backBtnView;
	private ImageView refreshBtnView;
	
	/**
	 * Static; reset in onCreate so each instance of this screen measures its own width once.
	 */
	private static int windowWidth = 0;
	
	private Handler respHandler;
	private Handler pagerHandler;
	private Handler updateHandler;
	private Handler circleHandler;
	
	private MyCircleItemAdapter adapter;
	
	/**
	 * Offset of the first result on the current page; pullData sends it with pageSize, and
	 * reloadCurrentPage resets it to 0.
	 */
	private int start = 0;
	/**
	 * Total result count from the last successful reply; it bounds both paging buttons and
	 * pageRequest.
	 */
	private int resultCount = 0;
	
	/**
	 * Circle picked by the last edit or delete tap; the delete-confirm branch reads it back, so it
	 * must be set before popupComfirmDialog shows the dialog.
	 */
	private String circleId  = null;
	private String circleName = null;

	/**
	 * One listener serves the screen, both dialogs and every list item built by
	 * MyCircleItemAdapter; it dispatches on view id and reads the circle from the view's tag.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()) {
				MyCirclesActivity.this.back();
			} else if(R.id.priCircleName == v.getId() || 
					  R.id.priCirclePhoto == v.getId()) {
		    	// Here the tag holds only the circle id, which is passed on as the "circle_id"
		    	// extra.
		    	String circleId = v.getTag().toString();
		    	
		    	Bundle extras = new Bundle();
		    	extras.putString("circle_id", circleId);
		    	Intent myCircleActivity = new Intent(MyCirclesActivity.this, MyCircleActivity.class);
		    	myCircleActivity.putExtras(extras);
		    	MyCirclesActivity.this.startActivity(myCircleActivity);
			} else if(R.id.editPriCircle == v.getId()) {
				String circleInfo = v.getTag().toString();
				// The tag packs the id and the name, joined by LesConst.OBJECT_SP; index 0 is the
				// id, and index 1 goes through LesDealer.decodeUTF8 before it fills the input.
				String[] circleInfoArr = circleInfo.split(LesConst.OBJECT_SP);
				
				MyCirclesActivity.this.circleId = circleInfoArr[0];
				MyCirclesActivity.this.circleName = LesDealer.decodeUTF8(circleInfoArr[1]);
				
				MyCirclesActivity.this.popupEditDialog(MyCirclesActivity.this.circleId, 
															   MyCirclesActivity.this.circleName);
				
			} else if(R.id.delPriCircle == v.getId()) {
		    	MyCirclesActivity.this.circleId = v.getTag().toString();
		    	MyCirclesActivity.this.popupComfirmDialog();
			} else if(R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
			} else if(R.id.delConfirm == v.getId()) {
				// Uses the id saved when the delete icon was tapped, not this view's tag.
				MyCirclesActivity.this.removeCircle(MyCirclesActivity.this.circleId);
			} else if(R.id.updateBtn == v.getId()) {
				// The tag was set to the circle id by popupEditDialog.
				String circleId = v.getTag().toString();
				
				EditText circleNameInp = (EditText) editCircleDialogView.findViewById(R.id.nameInp);
				String circleName = circleNameInp.getText().toString();
				
				// A blank or whitespace-only name is ignored and the dialog stays open; otherwise
				// the update is sent and the dialog closes at once, without waiting for the reply.
				if(!circleName.trim().equals("")) {
					updateCircle(circleId, circleName);
					editCircleDialogView.cancel();
				}
			} else if(R.id.prevBtn == v.getId()) {
				// Example: pageSize 10, start 20, resultCount 25 gives start 10; since 10 + 10 <=
				// 25, the next button shows again.
				start = Math.max(start - pageSize, 0);
				
				if(start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				
				if(start + pageSize <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				
				pageRequest();
			} else if(R.id.nextBtn == v.getId()) {
				// Example: pageSize 10, start 10, resultCount 25 gives start 20; 20 < 25 keeps
				// next visible and 20 >= 10 shows prev. The min clamp keeps start from passing
				// resultCount.
				start = Math.min(start + pageSize, resultCount);
				
				if(start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				
				if(start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				
				pageRequest();
			} else if(R.id.refreshBtn == v.getId()) {
		    	// Starts a fresh instance of this screen, whose onCreate resets windowWidth and
		    	// fetches the first page again.
		    	Intent myCirclesActivity = new Intent(MyCirclesActivity.this, MyCirclesActivity.class);
		    	MyCirclesActivity.this.startActivity(myCirclesActivity);
			}
		}
	};

	private CommonDialog editCircleDialogView;
	
	private CommonDialog delComfirmDialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_circles);
		windowWidth = 0;
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
    	refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
    	refreshBtnView.setOnClickListener(activityListener);
    	
    	resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);
    	resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);

		resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);

		prevBtnView = (Button) findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		
		nextBtnView = (Button) findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);

		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(2, homeTabsWrapView);
	    
		// 对start请求数据
		respHandler = new MessageHandler() {
			// Handles the first load and every reload. When a failure carries no message, it shows
			// the full failure box instead of a toast, since there may be no list on screen yet.
			public void handleMessage(Message msg) {
				try {
					// Hidden first so the loading box goes away whatever the outcome, including an
					// exception further down.
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
				    Bundle bundle = msg.getData();
				    // readResults must run before parseResultsPager, because it sets resultCount,
				    // which the pager layout reads.
				    if(LesConst.YES == res) {
					    readResults(bundle);
					    parseResultsPager(bundle);
				    } else {
				    	// Error keys are checked in order: LOGGED_IN opens the login popup, then
				    	// the ERROR_404 and ERROR_500 texts are toasted, and with none set the
				    	// connection message fills the failure box.
				    	String loginMsg = bundle.getString(LesConst.LOGGED_IN);
				    	
				    	if(!LesDealer.isNullOrEmpty(loginMsg)) {
				    		MyCirclesActivity.this.popupLoginWindow("\u4f1a\u8bdd\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
				    	} else {
				    		String notFoundMsg = bundle.getString(LesConst.ERROR_404);
				    		
				    		if(!LesDealer.isNullOrEmpty(notFoundMsg)) {
				    			Toast.makeText(MyCirclesActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
				    		} else {
				    			String errMsg = bundle.getString(LesConst.ERROR_500);
	
				    			if(!LesDealer.isNullOrEmpty(errMsg)) {
					    			Toast.makeText(MyCirclesActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				    			} else {
							    	loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
							    	loadFailedBoxView.setVisibility(View.VISIBLE);
				    			}
				    		}
				    	}
				    }
				} catch(Exception e) {
			    	// Any exception while drawing the reply, such as one thrown by the adapter,
			    	// also ends in the failure box, this time with DATA_UNLOADED.
			    	loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			    	loadFailedBoxView.setVisibility(View.VISIBLE);
				}
				
			}
		};

		// 对用户触发的请求数据
		pagerHandler = new MessageHandler() {
			// Same flow as respHandler but used for page turns: every failure is shown as a toast,
			// so the current screen layout stays in place.
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
				    Bundle bundle = msg.getData();
				    if(LesConst.YES == res) {
					    readResults(bundle);
					    parseResultsPager(bundle);
				    } else {
				    	String loginMsg = bundle.getString(LesConst.LOGGED_IN);
				    	
				    	if(!LesDealer.isNullOrEmpty(loginMsg)) {
				    		MyCirclesActivity.this.popupLoginWindow("\u4f1a\u8bdd\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
				    	} else {
				    		String notFoundMsg = bundle.getString(LesConst.ERROR_404);
				    		
				    		if(!LesDealer.isNullOrEmpty(notFoundMsg)) {
				    			Toast.makeText(MyCirclesActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
				    		} else {
				    			String errMsg = bundle.getString(LesConst.ERROR_500);
	
				    			if(!LesDealer.isNullOrEmpty(errMsg)) {
					    			Toast.makeText(MyCirclesActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				    			} else {
					    			Toast.makeText(MyCirclesActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
				    			}
				    		}
				    	}
				    }
				} catch(Exception e) {
					Toast.makeText(MyCirclesActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		
		// 向服务器请求我的圈子列表数据
		new PullThread().start();
		
		// 更新圈子名称
		updateHandler = new MessageHandler() {
			// On success it toasts and reloads from the first page so the new name shows; failures
			// use the same key order as pagerHandler, and an exception gives ACTION_FAILED.
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
				    Bundle bundle = msg.getData();
				    
				    if(LesConst.YES == res) {
				    	Toast.makeText(MyCirclesActivity.this, LesConst.UPDATE_SUCCEED, Toast.LENGTH_SHORT).show();
				    	reloadCurrentPage();
				    } else {
				    	String loginMsg = bundle.getString(LesConst.LOGGED_IN);
				    	
				    	if(!LesDealer.isNullOrEmpty(loginMsg)) {
				    		MyCirclesActivity.this.popupLoginWindow("\u4f1a\u8bdd\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
				    	} else {
				    		String notFoundMsg = bundle.getString(LesConst.ERROR_404);
				    		
				    		if(!LesDealer.isNullOrEmpty(notFoundMsg)) {
				    			Toast.makeText(MyCirclesActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
				    		} else {
				    			String errMsg = bundle.getString(LesConst.ERROR_500);
	
				    			if(!LesDealer.isNullOrEmpty(errMsg)) {
					    			Toast.makeText(MyCirclesActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				    			} else {
					    			Toast.makeText(MyCirclesActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
				    			}
				    		}
				    	}
				    }
				} catch(Exception e) {
			    	Toast.makeText(MyCirclesActivity.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// 删除圈子
		circleHandler = new MessageHandler() {
			// On success the list reloads from page one, so the removed circle disappears and
			// resultCount is refreshed.
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
				    Bundle bundle = msg.getData();
				    
				    if(LesConst.YES == res) {
				    	Toast.makeText(MyCirclesActivity.this, LesConst.REMOVED, Toast.LENGTH_SHORT).show();
				    	reloadCurrentPage();
				    } else {
				    	String loginMsg = bundle.getString(LesConst.LOGGED_IN);
				    	
				    	if(!LesDealer.isNullOrEmpty(loginMsg)) {
				    		MyCirclesActivity.this.popupLoginWindow("\u4f1a\u8bdd\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
				    	} else {
				    		String notFoundMsg = bundle.getString(LesConst.ERROR_404);
				    		
				    		if(!LesDealer.isNullOrEmpty(notFoundMsg)) {
				    			Toast.makeText(MyCirclesActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
				    		} else {
				    			String errMsg = bundle.getString(LesConst.ERROR_500);
	
				    			if(!LesDealer.isNullOrEmpty(errMsg)) {
					    			Toast.makeText(MyCirclesActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				    			} else {
					    			Toast.makeText(MyCirclesActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
				    			}
				    		}
				    	}
				    }
				} catch(Exception e) {
			    	Toast.makeText(MyCirclesActivity.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * onCreate starts this thread only after respHandler is assigned, which matters because run
	 * sends to it.
	 */
	class PullThread extends Thread {
		public void run() {
			// The message is sent even when pullData caught an exception, so respHandler still
			// runs and hides the loading box.
			Message msg = new Message();

			pullData(msg);
			
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs the request on the caller's thread, and every caller here is a worker thread. It fills
	 * msg through MsgWrapper.wrap; on an exception it prints the trace and leaves msg as it was
	 * created.
	 */
	private void pullData(Message msg) {
		try {
			MyCirclesWS myCirclesWS = new MyCirclesWS();
			String res = myCirclesWS.request(context, start, pageSize);
			
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void reloadCurrentPage() {
		// Always goes back to the first page; the reply goes to respHandler, so a failure shows
		// the full failure box.
		start = 0;
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				
				pullData(msg);
				
				respHandler.sendMessage(msg);
			}
		}.start();
	}

	private void readResults(Bundle bundle) {
		// resultCount is parsed from the reply string with LesDealer.toIntValue.
		resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		
		// Old items are cleared before new ones are added, so a page never appends to the previous
		// one.
		resultListBoxView.removeAllViews();
		
		String resultList = bundle.getString(AppConst.RESULT_LIST);
		
		if(resultList != null) {
			listResults(resultList);
		} else {
	    	// With no list in the reply, DATA_EMPTY is shown and the refresh icon hidden.
	    	loadFailedTextView.setText(LesConst.DATA_EMPTY);
	    	loadFailedBoxView.setVisibility(View.VISIBLE);
	    	refreshBtnView.setVisibility(View.GONE);
		}
	}

	private void parseResultsPager(Bundle bundle) {
		// Measured once per onCreate; the static value is then reused on every page turn.
		if(windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		
		// Two-page case, e.g. pageSize 10 and resultCount 15. On page one the next label carries
		// 15 - 10 = 5, the remaining count, and spans the window; on page two only prev shows, at
		// full width.
		if(pageSize < resultCount && 
				  resultCount < pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
		
			if(start == 0) {
				prevBtnView.setVisibility(View.GONE);
			
				nextBtnView.setText("\u4e0b" + (resultCount - pageSize) + "\u6761");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
				
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("\u4e0a" + pageSize + "\u6761");
				
				nextBtnView.setVisibility(View.GONE);
			}
		} else if(resultCount >= pageSize * 2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			boolean previousBtnValid = true;
			boolean nextBtnValid = true;
			if(start == 0) {
				prevBtnView.setVisibility(View.GONE);

				previousBtnValid = false;
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("\u4e0a" + pageSize + "\u6761");
			}
			if(start + pageSize >= resultCount) {
				nextBtnView.setVisibility(View.GONE);
				
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("\u4e0b" + pageSize + "\u6761");
			}
			
			if(previousBtnValid && nextBtnValid) {
				prevBtnView.setWidth(windowWidth / 2);
				nextBtnView.setWidth(windowWidth / 2);
				
			} else if(previousBtnValid) {
				prevBtnView.setWidth(windowWidth);
			} else if(nextBtnValid) {
				nextBtnView.setWidth(windowWidth);
			}
			
		} else {
			// Here resultCount <= pageSize, including 0 and exactly one full page, so everything
			// fits and the pager hides.
			resultsPagerBoxView.setVisibility(View.GONE);
		}
	}
	
	private void listResults(String resultsInfo) {
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
	    
		// Items are split on LesConst.OBJECT_SP; the adapter gets the raw pieces plus the shared
		// listener, so item taps come back into activityListener.
		String[] infoArr = resultsInfo.split(LesConst.OBJECT_SP);
		
		adapter = new MyCircleItemAdapter(context, activityListener, infoArr);
	    
		adapter.addViews();
	    List<View> views = adapter.getItems();
	    
		if(views != null && views.size() > 0) {
			for(int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				
				// Each view is inserted at index i to keep the server's order.
				resultListBoxView.addView(view, i);
			}
		}

		// Posted so the scroll runs after the new children are laid out, which puts the top of the
		// page in view.
		resultsInfoBoxView.post(new Runnable() {
			@Override
			public void run() {
				resultsInfoBoxView.scrollTo(0, 0);
			}
		});
	}
	
	public void pageRequest() {
		// A start past resultCount fetches nothing. Otherwise the list is cleared and the loading
		// box stays up until pagerHandler hides it.
		if(start <= resultCount) {
			dataLoadingBoxView.setVisibility(View.VISIBLE);
			
			resultListBoxView.removeAllViews();
			
			new Thread() {
				public void run() {
					Message msg = new Message();

					pullData(msg);
					
					pagerHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private void popupEditDialog(String circleId, String circleName) {
		// A new dialog is built on every call and prefilled with the decoded name; the update
		// button's tag carries the id to the listener.
		View msgAnswerPopupView = LayoutInflater.from(context).inflate(R.layout.circle_edit_dialog, null);
		EditText circleNameInp = (EditText) msgAnswerPopupView.findViewById(R.id.nameInp);
		circleNameInp.setText(circleName);
		TextView updateBtnView = (TextView) msgAnswerPopupView.findViewById(R.id.updateBtn);
		updateBtnView.setTag(circleId);
		updateBtnView.setOnClickListener(activityListener);
		
		this.editCircleDialogView = new CommonDialog(context, 
													 msgAnswerPopupView);
		this.editCircleDialogView.show();
	}
	
	private void popupComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
		
		// The dialog is built once and then reused, so the view inflated above is used only on the
		// first call; the listeners are reattached each time it shows.
		if(delComfirmDialogView == null) {
	    	delComfirmDialogView = new CommonDialog(context, 
	    											delComfirmView);
		}
		
		TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		
		TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);
		delComfirmDialogView.show();
	}

	/**
	 * The handler gets a message only if both the request and the wrap succeed. The dialog closes
	 * right after the thread starts, not after the reply arrives.
	 */
	private void removeCircle(final String circleId) {
		new Thread() {
			public void run() {
				try {
					DelCircleWS delCircleWS = new DelCircleWS();

					String res = delCircleWS.request(context, circleId);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					
					circleHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
		
		delComfirmDialogView.cancel();
	}
	
	/**
	 * Like removeCircle: the worker thread sends to updateHandler only when the request and the
	 * wrap succeed.
	 */
	public void updateCircle(final String circleId, final String circleName) {
		new Thread() {
			public void run() {
				try {
					UpdateCircleWS updateCircleWS = new UpdateCircleWS();

					String res = updateCircleWS.request(context, circleId, circleName);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					
					updateHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

}
