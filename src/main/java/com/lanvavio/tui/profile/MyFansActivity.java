/*
 * Shows the user's fans one page at a time, fetching each page on a worker thread and drawing it
 * on the UI thread. A worker calls pullData, which asks MyFansWS for pageSize entries from the
 * shared start offset and wraps the reply into a Message. respHandler (first load and reload) or
 * pagerHandler (page turns) then hides the loading box and rebuilds the list through readResults
 * and listResults, and parseResultsPager lays out the prev and next buttons. Every click goes
 * through activityListener, which moves start and calls pageRequest, opens the remove-confirm
 * dialog that leads to removeFan, or opens a reply box that leads to answerMsgPoster.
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
import com.lanvavio.adapter.FanListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.profile.MyFansWS;
import com.lanvavio.tui.webservice.endpoint.profile.RemoveFanWS;
import com.lanvavio.tui.webservice.endpoint.profile.SendMsgWS;

import java.util.List;

public class MyFansActivity extends ActivityBase {
	/**
	 * The activity itself, kept as a final field so the worker threads can pass it to the web
	 * service requests.
	 */
	private final Context context = this;
	
	/**
	 * Offset of the current page into the full fan list. The prev and next clicks move it,
	 * reloadCurrentPage resets it to 0, and pullData reads it on the worker thread.
	 */
	private int start = 0;
	/**
	 * Total fan count from the server's RESULT_COUNT, set by readResults. It bounds paging and
	 * picks the pager layout.
	 */
	private int resultCount = 0;
	
	/**
	 * Id of the fan whose remove button was tapped last. It is kept here because the confirm click
	 * comes from a different view that carries no tag.
	 */
	private String fanId = null;
	
	/**
	 * Built lazily on the first popupComfirmDialog call and reused afterwards.
	 */
	private CommonDialog delComfirmDialogView = null;
	/**
	 * Replaced each time a reply box opens; the send click reads its input from whichever dialog
	 * is current.
	 */
	private CommonDialog answerMsgDialogView = null;
	
	private FanListAdapter adapter;
	
	/**
	 * respHandler serves the initial load and reloads, and pagerHandler serves page turns. The two
	 * hold the same logic.
	 */
	private Handler respHandler;
	private Handler pagerHandler;
	private Handler msgHandler;
	
	private Handler fanHandler;

	private ImageView backBtnView;
	
	private LinearLayout dataLoadingBoxView;
	
	private ScrollView resultsInfoBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	
	private ImageView refreshBtnView;
	
	private LinearLayout resultListBoxView;
	
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;

	/**
	 * Static, so every instance shares it; onCreate zeroes it so each new screen measures the
	 * width again.
	 */
	private static int windowWidth = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans);
		windowWidth = 0;

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		
		resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);

		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		
		resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);		
		prevBtnView = (Button) findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		nextBtnView = (Button) findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);
		
		/*
		 * (non-Javadoc)
		 * @see com.lanvavio.activity.base.ActivityBase.MessageHandler#handleMessage(android.os.Message)
		 */
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The loading box is hidden before any branch so it never stays up after a
					// reply, even a failed one.
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					// readResults must run first, because parseResultsPager reads the resultCount
					// it sets.
					if (res == LesConst.YES) {
						readResults(bundle);
						parseResultsPager(bundle);
					} else {
						// Failures are checked in a fixed order: login required opens
						// LoginActivity with a tip, then a 404 message, then a 500 message, and
						// only then the connection-unavailable panel.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(MyFansActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyFansActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyFansActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception while rendering, such as an unparsable reply, ends in the
					// data-unloaded panel instead of crashing.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		/*
		 * (non-Javadoc)
		 * @see com.lanvavio.activity.base.ActivityBase.MessageHandler#handleMessage(android.os.Message)
		 */
		pagerHandler = new MessageHandler() {
			// Same handling as respHandler, kept separate for replies to pageRequest.
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						readResults(bundle);
						parseResultsPager(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(MyFansActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyFansActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyFansActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		/*
		 * geting the first page data
		 */
		new PullThread().start();
		
		/**
		 * answer the fan
		 */
		msgHandler = new MessageHandler() {
			// Reply results are only toasted, never shown in the failure panel, so the fan list
			// stays on screen.
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						Toast.makeText(MyFansActivity.this, LesConst.MSG_POSTED, Toast.LENGTH_SHORT).show();
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(MyFansActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyFansActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyFansActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MyFansActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyFansActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};		

		/**
		 * remove my fan
		 */
		fanHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// On a successful removal the list reloads from the first page, because
						// reloadCurrentPage resets start to 0.
						Toast.makeText(MyFansActivity.this, LesConst.FAN_REMOVED, Toast.LENGTH_SHORT).show();
						reloadCurrentPage();
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(MyFansActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyFansActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyFansActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MyFansActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyFansActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};		
	}

	/**
	 * Runs on a worker thread and reads start and pageSize as they are at call time. If the
	 * request or the wrap throws, the trace is printed and the caller still sends msg.
	 */
	private void pullData(Message msg) {
		try {
			MyFansWS myFansWS = new MyFansWS();
			String res = myFansWS.request(context, start, pageSize);
			// wrapping result
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Despite the name, this loads the first page, since start is reset to 0 before the fetch, and
	 * the result goes to respHandler.
	 */
	private void reloadCurrentPage() {
		start = 0;
		new Thread() {
			public void run() {
				Message msg = new Message();
				pullData(msg);
				// posting msg to UI thread
				respHandler.sendMessage(msg);
			}
		}.start();		
	}
	
	private void readResults(Bundle bundle) {
		// The total is parsed first so paging has the new count even when the list itself is
		// empty.
		resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		
		// Old rows are cleared before new ones are added so entries from the previous page never
		// remain.
		resultListBoxView.removeAllViews();

		String resultList = bundle.getString(AppConst.RESULT_LIST);
		if (resultList != null) {
			listResults(resultList);
		} else {
			// A missing list shows the empty-state text and hides the refresh button.
			loadFailedTextView.setText("没有粉丝或找不到更多粉丝");
			loadFailedBoxView.setVisibility(View.VISIBLE);
			refreshBtnView.setVisibility(View.GONE);
		}
	}
	
	private void parseResultsPager(Bundle bundle) {
		// The width is kept in a static field that onCreate resets, so each instance measures it
		// once.
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		// Exactly two pages. With pageSize 10 and resultCount 15, page one shows only a full-width
		// next labelled with the 5 remaining rows, and page two shows only prev. A resultCount of
		// 10 or less falls through to the last branch and hides the pager.
		if (pageSize < resultCount && resultCount < (pageSize * 2)) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);
				
				nextBtnView.setText("下" + (resultCount - pageSize) + "条");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("上" + pageSize + "条");
				
				nextBtnView.setVisibility(View.GONE);
			}
		} else if (resultCount >= (pageSize * 2)) {
			// Three or more pages, such as pageSize 10 and resultCount 25. At start 10 both
			// buttons show, while at start 0 only next shows.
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

			// Once the current page reaches the total there is no further page, so next is hidden and the
			// remaining button takes the full width below.
			if (start + pageSize >= resultCount) {
				nextBtnView.setVisibility(View.GONE);
				
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");				
			}
			
			// Two visible buttons split the window width evenly, and a single one takes the whole
			// width.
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
	 * Each entry is one OBJECT_SP-separated string. FanListAdapter turns them into row views wired
	 * to activityListener, so the remove, reply and profile clicks on rows land there.
	 */
	private void listResults(String resultsInfo) {
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		
		adapter = new FanListAdapter(context, activityListener, resultInfoArr);
		adapter.addViews();
		List<View> views = adapter.getItems();
		
		if (views != null && views.size() > 0) {
			for(int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				// Rows are inserted at index i to keep the adapter's order.
				resultListBoxView.addView(view, i);
			}
		}
		
		/*
		 * Scroll back to the top once the newly added items have been laid out;
		 * a direct scrollTo(0, 0) here would run before the layout pass.
		 */
		resultsInfoBoxView.post(new Runnable() {
			@Override
			public void run() {
				resultsInfoBoxView.scrollTo(0, 0);
			}						
		});
	}	

	/**
	 * request data of the page beginning at the current start offset
	 */
	public void pageRequest() {
		// A page is fetched only while start does not pass resultCount. The list is cleared and
		// the loading box shown until pagerHandler hides it.
		if (start <= resultCount) {
			dataLoadingBoxView.setVisibility(View.VISIBLE);			
			resultListBoxView.removeAllViews();
			
			/*
			 * geting such page data
			 */
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg);
					// posting msg to UI thread
					pagerHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * customized activity listener
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.removeFan == v.getId()) {
				// The remove button's tag holds the fan id.
				fanId = v.getTag().toString();
				popupComfirmDialog();
			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
			} else if (R.id.delConfirm == v.getId()) {
				 removeFan(fanId);
			} else if (R.id.answerMsg == v.getId()) {
				// The reply button's tag packs the id at index 0 and a UTF-8 encoded name at index
				// 1.
				String[] friendInfoArr = v.getTag().toString()
						.split(LesConst.OBJECT_SP);
				// msg
				View msgAnswerPopupView = LayoutInflater.from(context).inflate(
						R.layout.msg_answer_box, null);
				// msg poster name
				String posterName = LesDealer.decodeUTF8(friendInfoArr[1]);
				EditText answerInp = (EditText) msgAnswerPopupView.findViewById(R.id.answerInp);
				// The hint comes from the message_to string, with each "#" replaced by "@" and
				// each "T" replaced by the poster's name.
				answerInp.setHint(getResources().getString(R.string.message_to)
						.replace("#", "@").replace("T", posterName));
				// msg answer button
				TextView sendBtnView = (TextView) msgAnswerPopupView
						.findViewById(R.id.sendBtn);
				// The recipient id rides on the send button's tag so the send branch can recover
				// it.
				sendBtnView.setTag(friendInfoArr[0]);
				sendBtnView.setOnClickListener(activityListener);
				// popup msg answer box
				answerMsgDialogView = new CommonDialog(context,
						msgAnswerPopupView);
				answerMsgDialogView.show();
			} else if (R.id.sendBtn == v.getId()) {
				// This local shadows the fanId field and holds the reply recipient, not the fan
				// picked for removal.
				String fanId = v.getTag().toString();

				EditText answerInp = (EditText) answerMsgDialogView
						.findViewById(R.id.answerInp);
				// msg
				String msgAnswer = answerInp.getText().toString();

				// The text is sent even when empty, and the dialog closes right away without
				// waiting for the result.
				answerMsgPoster(String.valueOf(LesConst.USER_TO_USER), fanId, msgAnswer);

				answerMsgDialogView.cancel();
			} else if (R.id.prevBtn == v.getId()) {
				// Clamped at 0, so with pageSize 10 a start of 5 becomes 0 and prev hides. Next
				// shows again when a full page fits within resultCount.
				start = Math.max(start - pageSize, 0);
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);					
				}
				if ((start + pageSize) <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				
				pageRequest();
			} else if (R.id.nextBtn == v.getId()) {
				// Next is clamped to resultCount, never past it. With pageSize 10, start 10 and
				// resultCount 25, start becomes 20, the last page.
				start = Math.min(start + pageSize, resultCount);
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				// Once start is at least one page in, there is an earlier page to go back to.
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				
				pageRequest();
			} else if (R.id.userPhoto == v.getId()
					|| R.id.userName == v.getId()) {
				String userId = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("user_id", userId);
				Intent userActivity = new Intent(MyFansActivity.this,
						UserHomeActivity.class);
				userActivity.putExtras(extras);
				startActivity(userActivity);
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this screen rather than reloading in place.
				Intent myFansActivity = new Intent(MyFansActivity.this,
						MyFansActivity.class);
				startActivity(myFansActivity);
			}
		}
	};
	
	/**
	 * The freshly inflated view is used only when the dialog is first built; later calls reuse the
	 * cached dialog and reattach the listeners.
	 */
	private void popupComfirmDialog() {
		// dialog
		View delComfirmView = 
				LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		// tip info
		TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText(getResources().getString(R.string.remove_fan_confirm));
		// cancel button
		TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		// ok button
		TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);
		
		delComfirmDialogView.show();		
	}
	
	/**
	 * The request runs on a worker thread. If it throws, no message is sent and the user sees no
	 * toast.
	 */
	private void removeFan(final String fanId) {
		new Thread() {
			public void run() {
				try {
					RemoveFanWS removeFanWS = new RemoveFanWS();
					String res = removeFanWS.request(context, fanId);
					
					Message msg = new Message();
					
					// wrapping result
					MsgWrapper.wrap(res, msg);
					
					// posting msg to UI thread
					fanHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
		
		// The dialog closes at once on the UI thread, before the removal finishes.
		delComfirmDialogView.cancel();
	}
	
	/**
	 * answer the msg poster
	 * 
	 * @param msgType
	 * @param toId
	 * @param answerTxt
	 */
	public void answerMsgPoster(final String msgType, final String toId,
			final String answerTxt) {
		// The result goes to msgHandler. An exception here is only printed, so a failed send gives
		// no feedback.
		new Thread() {
			public void run() {
				try {
					SendMsgWS answerMsgWS = new SendMsgWS();
					String res = answerMsgWS.request(context, null, msgType, toId, answerTxt);

					Message msg = new Message();
					
					// wrapping result
					MsgWrapper.wrap(res, msg);
					
					// posting msg to UI thread
					msgHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Initial load: it fetches from the current start, which is 0 at creation, and posts to
	 * respHandler.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			// posting msg to UI thread
			respHandler.sendMessage(msg);
		}
	}
}
