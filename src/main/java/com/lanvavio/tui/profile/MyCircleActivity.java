/*
 * Shows one circle of the user: its header (name, icon, item count) and a paged list of its items,
 * with actions to rename the circle, delete it, or remove single items. Every server call runs on
 * a new worker thread that fills a Message through MsgWrapper and sends it to one of five
 * handlers. Each handler compares msg.what with LesConst.YES; otherwise it reacts to the first
 * non-empty error key, in the order login, 404 (where checked), 500, and falls back to a
 * connection-failure box. Paging state lives in start and resultCount: readResults and the click
 * listener update them, and parseResultsPager turns them into prev/next buttons. One click
 * listener serves the screen, the dialogs and the rows built by TuiListAdapter, routing by view id
 * and by deleteFlag.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.TuiListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.R;
import com.lanvavio.tui.TuiActivity;
import com.lanvavio.tui.webservice.endpoint.profile.MyCircleWS;
import com.lanvavio.tui.webservice.endpoint.profile.RemoveMyCircleItemWS;
import com.lanvavio.tui.webservice.endpoint.profile.UpdateCircleWS;
import com.lanvavio.tui.webservice.endpoint.tui.DelCircleWS;

import java.util.List;

public class MyCircleActivity extends ActivityBase {
	
	/**
	 * Holds the activity itself, passed to the web-service requests, the adapter and the dialogs;
	 * it is set at construction, before onCreate runs.
	 */
	private final Context context = this;
	
	private ImageView backBtnView;
	private TextView pageTitleView;
	private RelativeLayout delPriCircleBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private LinearLayout circleItemView;
	private ImageView circlePhotoView;
	private TextView circleNameView;
	private TextView itemCountView;
	private TextView editPriCircleView;
	private LinearLayout dataLoadingBoxView;
	private ScrollView resultsInfoBoxView;
	private LinearLayout resultListBoxView;
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	
	/**
	 * Rebuilt on each listResults call; only its item views are kept, inside resultListBoxView.
	 */
	private TuiListAdapter adapter;
	/**
	 * Created on first use in popupComfirmDialog and reused for both circle and item deletion;
	 * deleteFlag tells which one its buttons act on.
	 */
	private CommonDialog delComfirmDialogView;
	/**
	 * Replaced on each popupEditDialog call; the updateBtn branch reads the name field back from
	 * it.
	 */
	private CommonDialog editCircleDialogView;
	
	/**
	 * Receivers for worker-thread results: respHandler for the first load and reloads,
	 * pagerHandler for prev/next pages, itemHandler for item removal, circleHandler for circle
	 * deletion, updateHandler for renaming.
	 */
	private Handler respHandler;
	private Handler pagerHandler;
	private Handler itemHandler;
	private Handler circleHandler;
	private Handler updateHandler;
	
	/**
	 * Static; reset in onCreate so each instance of this screen measures its own width once.
	 */
	private static int windowWidth = 0;
	
	/**
	 * Id of the shown circle, taken from the circle_id extra and sent unchanged with every
	 * request; it stays null when there is no intent.
	 */
	private String circleId = null;
	/**
	 * Row offset of the page being requested; it moves in steps of pageSize and returns to 0 on
	 * reload.
	 */
	private int start = 0;
	/**
	 * Total item count reported by the server, set in readResults; together with start and
	 * pageSize it decides which pager buttons show.
	 */
	private int resultCount = 0;
	/**
	 * Id of the item picked with delBtn, held until delConfirm so removeItem knows what to remove.
	 */
	private String itemId = null;
	
	/**
	 * Starts at -1, so until a delete button is pressed the delCancel and delConfirm branches
	 * match nothing.
	 */
	private int deleteFlag = -1;  // 0 - pri-circle / 1 - item
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle);
		windowWidth = 0;
		
		Intent intent = getIntent();
		if(intent!=null) {
			circleId = LesDealer.toStringValue(intent.getStringExtra("circle_id"), null);
		}
		
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView)findViewById(R.id.pageTitle);
		delPriCircleBoxView = (RelativeLayout)findViewById(R.id.delPriCircleBox);
		delPriCircleBoxView.setOnClickListener(activityListener);
		dataLoadingBoxView = (LinearLayout)findViewById(R.id.dataLoadingBox);
		circleItemView = (LinearLayout)findViewById(R.id.circleItem);
		circlePhotoView = (ImageView)findViewById(R.id.circlePhoto);
		circleNameView = (TextView)findViewById(R.id.circleName);
		itemCountView = (TextView)findViewById(R.id.itemCount);
		editPriCircleView = (TextView)findViewById(R.id.editPriCircle);
		editPriCircleView.setOnClickListener(activityListener);
		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
		
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);		
		resultsInfoBoxView = (ScrollView)findViewById(R.id.scrollBox);
		resultListBoxView = (LinearLayout)findViewById(R.id.resultListBox);		
		resultsPagerBoxView = (LinearLayout)findViewById(R.id.resultsPagerBox);
		
		prevBtnView = (Button)findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		nextBtnView = (Button)findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);	
		
		// Handles the first load and every reload.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {				
				try{
					// The loading box hides first, so it disappears on success and on every
					// failure path alike.
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					// On success the header and list are drawn before the pager, because
					// parseResultsPager depends on the resultCount that readResults sets.
					if(res == LesConst.YES) {
						readResults(bundle);											
						parseResultsPager(bundle);						
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow("会话已过期，请重新登录");
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if(!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyCircleActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							}else {								
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if(!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyCircleActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}						
					}					
				} catch(Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// Same flow as respHandler for prev/next requests, but without the 404 check, so a 404
		// message falls through to the ERROR_500 check or the connection-failure box.
		pagerHandler = new MessageHandler() {
			public void handleMessage(Message msg) {				
				try{
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES){
						readResults(bundle);
						parseResultsPager(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow("会话已过期，请重新登录");
						}else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyCircleActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
						}						
					}
				} catch(Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// The first load needs only respHandler, which is assigned above; the remaining handlers
		// are used only after user clicks.
		new PullThread().start();
		
		
		// Reports an item removal; on success it shows a toast and reloads, so the count and the
		// list reflect the removal.
		itemHandler = new MessageHandler() {
			public void handleMessage(Message msg) {				
				try{
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES) {
						Toast.makeText(MyCircleActivity.this, LesConst.REMOVED, Toast.LENGTH_SHORT).show();
						reloadCurrentPage();
					}else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow("会话已过期，请重新登录");
						}else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyCircleActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
						}						
					}					
				} catch (Exception e) {
					// Errors here show ACTION_FAILED, as in the other action handlers, instead of
					// DATA_UNLOADED.
					loadFailedTextView.setText(LesConst.ACTION_FAILED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// Reports a rename; on success it reloads, so the header shows the name now stored on the
		// server.
		updateHandler = new MessageHandler() {
			public void handleMessage(Message msg) {				
				try{
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES) {
						// refresh		
						Toast.makeText(MyCircleActivity.this, LesConst.UPDATE_SUCCEED, Toast.LENGTH_SHORT).show();
						reloadCurrentPage();						
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow("会话已过期，请重新登录");
						}else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if(!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyCircleActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							}else {								
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if(!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyCircleActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}						
					}									
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.ACTION_FAILED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		
		// Reports deletion of the whole circle; on success it opens MyCirclesActivity, since this
		// screen has nothing left to show.
		circleHandler = new MessageHandler() {
			public void handleMessage(Message msg) {				
				try{
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES){						
						Toast.makeText(MyCircleActivity.this, LesConst.REMOVED, Toast.LENGTH_SHORT).show();
						Intent myCirclesActivity = new Intent(MyCircleActivity.this, MyCirclesActivity.class);						
						startActivity(myCirclesActivity);  // back to the circle list
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow("会话已过期，请重新登录");
						}else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if(!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyCircleActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							}else {								
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if(!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyCircleActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}						
					}									
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.ACTION_FAILED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
	}
	
	
	/**
	 * Runs on a worker thread and fetches one page at the current start and pageSize into msg via
	 * MsgWrapper. If the request or the wrapping throws, the exception is only printed and the
	 * caller still sends msg as it stands.
	 */
	private void pullData(Message msg) {
		try {
			MyCircleWS myCircleWS = new MyCircleWS();
			String res = myCircleWS.request(context, circleId, start, pageSize);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Performs the first load for onCreate and posts the result to respHandler.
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
	 * Always fetches from row 0, whatever page was shown, and delivers the result through
	 * respHandler like the first load. Example: after a removal on the page at start 20, the list
	 * returns to its first page.
	 */
	private void reloadCurrentPage() {
		start = 0;
		new Thread() {
			public void run() {
				Message msg = new Message();
				pullData(msg);
				respHandler.sendMessage(msg);
			}
		}.start();		
	}
	
	/**
	 * Clears the old rows, then draws the circle header and the item list from the bundle. A
	 * missing circle record shows the not-loaded box and hides the pager; an empty item list shows
	 * the empty message and hides the refresh button.
	 */
	private void readResults(Bundle bundle) {						
		resultListBoxView.removeAllViews();
		
		String circleInfo = bundle.getString("circle");
		if (circleInfo == null) {
			loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			loadFailedBoxView.setVisibility(View.VISIBLE);	
			resultsPagerBoxView.setVisibility(View.GONE);
		} else {
			printCircleInfo(circleInfo);
			// resultCount is set before parseResultsPager runs, so the pager uses the total from
			// this response.
			resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
			String resultList = bundle.getString(AppConst.RESULT_LIST);
			if(!LesDealer.isNullOrEmpty(resultList)) {
				listResults(resultList);	
			}else{
				loadFailedTextView.setText(LesConst.DATA_EMPTY);
				loadFailedBoxView.setVisibility(View.VISIBLE);
				refreshBtnView.setVisibility(View.GONE);
			}								
		}	
		
	}
	
	/**
	 * Chooses the pager buttons from resultCount, pageSize and start, and sizes the visible ones
	 * to the window width, halving it when both show.
	 */
	private void parseResultsPager(Bundle bundle) {
		// The window width is read once and cached in the static field.
		if(windowWidth==0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		// Exactly two pages. Example: pageSize 10 and resultCount 14 give, on the first page, a
		// full-width next button labelled with the 4 remaining rows; on the second page only prev
		// shows.
		if(pageSize < resultCount && resultCount < pageSize*2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			if(start==0) {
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
		} else if(resultCount >= pageSize*2) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			boolean previousBtnValid = true;
			boolean nextBtnValid = true;
			if(start==0) {
				prevBtnView.setVisibility(View.GONE);
				previousBtnValid = false;
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("上" + pageSize + "条");				
			}
			// Next hides once the current page reaches the last row, so a next click never lands
			// on an empty offset.
			if(start+pageSize>=resultCount) {
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}
			// Only visible buttons are resized; a hidden one keeps its previous width.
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
	
	private void listResults(String resultsInfo) {	
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		
		// Each record separated by OBJECT_SP becomes one entry for the adapter.
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		// The adapter gets activityListener, so clicks on delBtn and on photos and thumbnails
		// inside the rows come back to this activity's listener.
		adapter = new TuiListAdapter(context, activityListener, true, false, imageGetter, resultInfoArr);
		adapter.addViews();
		List<View> views = adapter.getItems();
		if(views!=null && views.size()>0) {
			for(int i=0; i<views.size(); i++) {
				View view = views.get(i);
				// Adding at index i keeps the adapter's order.
				resultListBoxView.addView(view, i);
			}
		}		
		
		// The scroll is posted to the UI thread's queue instead of run now, so it happens after
		// the new rows are added and returns the view to the top on every page change.
		resultsInfoBoxView.post(new Runnable() {
		      public void run() {
		    	  resultsInfoBoxView.scrollTo(0, 0);  // make sure the scrollbox on the top
		      }
		});
	}
	
	/**
	 * Fetches the page at the current start for the prev/next buttons, showing the loading box and
	 * clearing the list while it waits; the reply goes to pagerHandler. The click listener keeps
	 * start at most resultCount, so the guard passes for those calls.
	 */
	public void pageRequest() {
		if(start<=resultCount){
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
	
	private void printCircleInfo(String circleInfo) {
		circleItemView.setVisibility(View.VISIBLE);
		
		// Expects at least four VALUE_SP fields: index 1 is the UTF-8 encoded name, 2 the encoded
		// icon path relative to WEBSITE_ROOT, 3 the item count shown as is; index 0 is not read
		// here. Fewer fields throw, and the calling handler turns that into the not-loaded
		// message.
		String[] circleItemInfoArr = circleInfo.split(LesConst.VALUE_SP);
		String circleName = LesDealer.decodeUTF8(circleItemInfoArr[1]);
		pageTitleView.setText(circleName);
		// circleNameView also supplies the current name to the edit dialog.
		circleNameView.setText(circleName);
		String circleIcon = LesDealer.decodeUTF8(circleItemInfoArr[2]);
		String circleIconWeb = LesConst.WEBSITE_ROOT + circleIcon;
		
		loadImage(circlePhotoView, circleIconWeb);
		String itemCount= circleItemInfoArr[3];
		itemCountView.setText(itemCount + " " + getResources().getString(R.string.tuis));
	}
	
	// pop up comfirm delete dialog
	private void popupComfirmDialog() {
		// Only the layout inflated on the first call is used, because the dialog is built once;
		// later calls rewire its cancel and confirm buttons to activityListener and show it again.
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
		if(delComfirmDialogView==null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		} 
		TextView delCancelView = (TextView)delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		TextView delConfirmView = (TextView)delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);		
		delComfirmDialogView.show();
	}
	
	
	private void removeItem(final String itemId) {
		// Sends the removal on a worker thread, with itemHandler receiving the result; the dialog
		// closes at once, without waiting for the reply.
		new Thread() {
			public void run() {
				try {
					RemoveMyCircleItemWS removeMyCircleItemWS = new RemoveMyCircleItemWS();
					String res = removeMyCircleItemWS.request(context, circleId, itemId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					itemHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
		delComfirmDialogView.cancel();
	}
	
	
	// pop up edit pri-circle dialog
	private void popupEditDialog(String circleId, String circleName) {
		// Builds a fresh dialog on every call, prefilled with the current name; the circle id
		// travels as the update button's tag and is read back in the updateBtn branch.
		View msgAnswerPopupView = LayoutInflater.from(context).inflate(R.layout.circle_edit_dialog, null);
		EditText circleNameInp = (EditText)msgAnswerPopupView.findViewById(R.id.nameInp);
		circleNameInp.setText(circleName);
		TextView updateBtnView = (TextView)msgAnswerPopupView.findViewById(R.id.updateBtn);
		updateBtnView.setTag(circleId);
		updateBtnView.setOnClickListener(activityListener);
		editCircleDialogView = new CommonDialog(context, msgAnswerPopupView);
		editCircleDialogView.show();
	}
	
	private void removeCircle(final String circleId) {
		// Deletes the whole circle on a worker thread and reports through circleHandler; as in
		// removeItem, the dialog closes before the reply.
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
	
	public void updateCircle(final String circleId, final String circleName) {
		// Renames on a worker thread, with updateHandler receiving the result; the caller closes
		// the edit dialog.
		new Thread() {
			public void run() {
				try {					
					UpdateCircleWS updateCircleWS = new UpdateCircleWS();
					String res = updateCircleWS.request(context, circleId, circleName);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					updateHandler.sendMessage(msg);	
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	
	
	/**
	 * Initialized during construction, so it is already set when onCreate registers it, even
	 * though it is declared later. One listener serves the screen's buttons, both dialogs and the
	 * adapter's rows, telling them apart by view id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		  public void onClick(View v) {
		        if(R.id.backBtn == v.getId()) {		        	
		        	back();
		        	
		        } else if(R.id.delPriCircleBox == v.getId()) { 	
		        	// The flag is set before the dialog opens, so its confirm button routes to
		        	// removeCircle and not to removeItem.
		        	deleteFlag = 0;
		        	popupComfirmDialog();
		        	
		        } else if(R.id.delCancel == v.getId() && deleteFlag==0) {
		        	delComfirmDialogView.cancel();
		        	
		        } else if(R.id.delConfirm == v.getId() && deleteFlag==0) {
		        	removeCircle(circleId);	        	
		        	
		        } else if(R.id.editPriCircle == v.getId()) {
		        	// The name comes from the header view, which readResults last filled.
		        	popupEditDialog(circleId, circleNameView.getText().toString());
		        		    
		        } else if(R.id.delBtn == v.getId()) {
		        	deleteFlag = 1;
		        	// Each row's delBtn carries its item id as the tag.
		        	itemId = v.getTag().toString();
		        	popupComfirmDialog();
		        	
		        } else if(R.id.delCancel == v.getId() && deleteFlag==1) {
		        	delComfirmDialogView.cancel();
		        	
		        } else if(R.id.delConfirm == v.getId() && deleteFlag==1) {
		        	removeItem(itemId);
		        		    	
		        } else if(R.id.updateBtn == v.getId()) {
		        	String circleId = v.getTag().toString();
		        	EditText circleNameInp = (EditText)editCircleDialogView.findViewById(R.id.nameInp);
		        	String circleName = circleNameInp.getText().toString();
		        	// A blank name is ignored and the dialog stays open; the name sent is the
		        	// untrimmed text.
		        	if(!circleName.trim().equals("")) {
		        		updateCircle(circleId, circleName);
		        		editCircleDialogView.cancel();
		        	}
		        	
		        } else if(R.id.prevBtn == v.getId()) {
		        	// Clamped at 0. Example: pageSize 10 and start 10 give 0, which hides prev.
		        	start = Math.max(start-pageSize, 0);
					if(start==0) {
						prevBtnView.setVisibility(View.GONE);
					}
					// These visibility changes are provisional; parseResultsPager sets the final
					// buttons when the reply arrives.
					if(start+pageSize <= resultCount) {
						nextBtnView.setVisibility(View.VISIBLE);
					}
					pageRequest();
					
				} else if(R.id.nextBtn == v.getId()) {
					// Clamped at resultCount. Example: pageSize 10 and resultCount 25 go 0, 10,
					// 20, and next hides at 20.
					start = Math.min(start+pageSize, resultCount);
					if(start >= resultCount) {
						nextBtnView.setVisibility(View.GONE);
					}
					// Any page after the first has a previous page, so prev shows.
					if(start >= pageSize) {
						prevBtnView.setVisibility(View.VISIBLE);
					}
					pageRequest();
					
				} else if(R.id.feedPhoto == v.getId() || R.id.videoIconBox == v.getId() || R.id.posterPhoto == v.getId() || R.id.tuiThumb == v.getId()) {
					 // These item views carry the tui id as their tag, which TuiActivity receives
					 // as the tui_id extra.
					 String tuiId =v.getTag().toString();
					 Bundle extras = new Bundle();
					 extras.putString("tui_id", tuiId); 
					 Intent tuiActivity = new Intent(MyCircleActivity.this, TuiActivity.class);
					 tuiActivity.putExtras(extras);
					 startActivity(tuiActivity);	
				
				} else if(R.id.refreshBtn == v.getId()) {
					// Refresh opens a new instance of this screen with the same circle_id, which
					// repeats onCreate and the first load.
					Bundle  extras = new Bundle();
					extras.putString("circle_id", circleId);					
					Intent myCircleActivity = new Intent(MyCircleActivity.this, MyCircleActivity.class);
					myCircleActivity.putExtras(extras);
					startActivity(myCircleActivity);
				}
		   }
	};
}
