/*
 * Shows a paged list of one user's fans, fetched on worker threads from ShowUserFansWS and
 * rendered on the UI thread through FanListAdapter; it also lets the viewer open a fan's profile
 * or send that fan a message. onCreate reads the user id, wires the views and starts PullThread.
 * pullData fills a Message through MsgWrapper, and respHandler or pagerHandler then call
 * readResults followed by parseResultsPager. The fields start and resultCount are shared: pager
 * clicks move start and call pageRequest, and each response resets resultCount. Sending goes
 * through answerMsgPoster, whose result is posted to msgHandler.
 */
package com.lanvavio.tui.user;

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
import com.lanvavio.tui.webservice.endpoint.profile.SendMsgWS;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserFansWS;

import java.util.List;

public class FanListActivity extends ActivityBase {
	
	/**
	 * Captured so the anonymous listeners and worker threads can hand the activity to inflaters,
	 * dialogs and web services.
	 */
	private final Context context = this;
	/**
	 * Zero means not yet measured; parseResultsPager fills it lazily.
	 */
	private static int windowWidth = 0;

	/**
	 * Stays 0 when there are no extras, and is 0 when the id string cannot be parsed, because of
	 * the default passed to toLongValue.
	 */
	private long userId;
	
	private FanListAdapter adapter;
	/**
	 * One listener serves the back, refresh and pager buttons, every adapter row (it is handed to
	 * FanListAdapter) and the dialog's send button. It dispatches on view id, and the data each
	 * branch needs travels in the view's tag.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.answerMsg == v.getId()) {
				// The tag holds fan records split by OBJECT_SP: field 0 is the friend id, field 1
				// the encoded display name.
				String[] friendInfoArr = v.getTag().toString().split(LesConst.OBJECT_SP);
				
				View msgAnswerPopupView = LayoutInflater.from(context).inflate(R.layout.msg_answer_box, null);
				
				String posterName = LesDealer.decodeUTF8(friendInfoArr[1]);
				
				EditText answerInp = (EditText) msgAnswerPopupView.findViewById(R.id.answerInp);
				// String.replace swaps every "#" for "@" and every "T" for the decoded name, so
				// any literal T in the resource text is replaced too.
				answerInp.setHint(getResources().getString(R.string.message_to).replace("#", "@").replace("T", posterName));
				
				TextView sendBtnView = (TextView) msgAnswerPopupView.findViewById(R.id.sendBtn);
				// The friend id rides on the send button so the sendBtn branch below can read it
				// from the tag.
				sendBtnView.setTag(friendInfoArr[0]);
				sendBtnView.setOnClickListener(activityListener);
				
				// Kept in a field because the sendBtn branch reads the typed text back out of this
				// dialog.
				answerMsgDialogView = new CommonDialog(context,msgAnswerPopupView);
				answerMsgDialogView.show();
			}  else if (R.id.sendBtn == v.getId()) {
				String friendId = v.getTag().toString();
				
				// This depends on the answerMsg branch having run first, since that is where
				// answerMsgDialogView is assigned.
				EditText answerInp = (EditText) answerMsgDialogView.findViewById(R.id.answerInp);
				String msgAnswer = answerInp.getText().toString();
				
				// The post runs on a worker thread, so the dialog closes at once without waiting
				// for the result.
				answerMsgPoster(String.valueOf(LesConst.USER_TO_USER),friendId,msgAnswer);
				
				answerMsgDialogView.cancel();
			} else if (R.id.prevBtn == v.getId()) {
				// Never goes below 0. With pageSize 10, start 10 and resultCount 25, start becomes
				// 0, Prev hides, and 0 + 10 <= 25 shows Next again.
				start = Math.max(start - pageSize, 0);
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				if (start + pageSize <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.nextBtn == v.getId()) {
				// Clamped to resultCount. For example, with pageSize 10, resultCount 25 and start
				// 10, start becomes min(20, 25) = 20, the last page.
				start = Math.min(start + pageSize,resultCount);
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				// After the first forward step start is at least pageSize, so Prev becomes
				// reachable.
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.userPhoto == v.getId() || R.id.userName == v.getId()) {
				// The tag holds the fan's user id, which is forwarded under the key user_id.
				String userId = v.getTag().toString();
				
				Bundle bundle = new Bundle();
				bundle.putString("user_id", userId);
				
				Intent userActivity = new Intent(FanListActivity.this,UserHomeActivity.class);
				userActivity.putExtras(bundle);
				FanListActivity.this.startActivity(userActivity);
			} else if (R.id.refreshBtn == v.getId()) {
				// The current userId is passed under "user_id", the same key onCreate reads.
				Intent fanListActivity = new Intent(FanListActivity.this,FanListActivity.class);
				fanListActivity.putExtra("user_id", String.valueOf(userId));
				FanListActivity.this.startActivity(fanListActivity);
			}
		}
	};
	
	private ImageView backBtnView;
	private ScrollView resultsInfoBoxView;
	private LinearLayout dataLoadingBoxView,loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	
	private LinearLayout resultListBoxView,resultsPagerBoxView;
	private Button prevBtnView,nextBtnView;
	
	/**
	 * respHandler handles the first load, pagerHandler handles page changes and msgHandler handles
	 * message posts. All three are assigned in onCreate.
	 */
	private Handler respHandler,pagerHandler,msgHandler;
	
	private CommonDialog answerMsgDialogView;
	
	/**
	 * start is the offset of the first row on the current page. resultCount is the total reported
	 * by the latest response and starts at 0.
	 */
	private int start = 0;
	private int resultCount = 0;
	
	/**
	 * Runs the initial fetch off the UI thread and hands the filled Message to respHandler, which
	 * does all view updates.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_fan_list);
		// Reset so this instance measures the window again instead of reusing a width from an
		// earlier one.
		windowWidth = 0;
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = LesDealer.toLongValue(bundle.getString("user_id"),0L);
		}
		
		this.backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		this.dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.dataLoadingBox);
		
		this.resultsInfoBoxView = (ScrollView) this.findViewById(R.id.scrollBox);
		this.loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
		this.loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
		
		this.refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
	
		this.resultListBoxView = (LinearLayout) this.findViewById(R.id.resultListBox);
		this.resultsPagerBoxView = (LinearLayout) this.findViewById(R.id.resultsPagerBox);
		
		this.prevBtnView = (Button) findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		this.nextBtnView = (Button) findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);
		
		// Checks in order: success, login required (opens LoginActivity with a tip), a 404 text, a
		// 500 text, and otherwise the no-connection box. Any exception while rendering shows
		// DATA_UNLOADED instead.
		this.respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					// If the request in pullData threw, the Message arrives as created, with what
					// and data left at their defaults.
					if (res == LesConst.YES) {
						readResults(bundle);
						parseResultsPager(bundle);
					} else {
						//user has not logged in 
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							//to tip and loginActivity launch
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(FanListActivity.this,LoginActivity.class);
							loginActivity.putExtras(extras);
							FanListActivity.this.startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(FanListActivity.this,
										notFoundMsg,
										Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(FanListActivity.this,
											errMsg,
											Toast.LENGTH_SHORT).show();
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
		// Follows the same steps as respHandler, but receives the results of pageRequest.
		this.pagerHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						readResults(bundle);
						parseResultsPager(bundle);
					} else {
						//user has not logged in
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							//to tip and loginActivity launch
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(FanListActivity.this,LoginActivity.class);
							loginActivity.putExtras(extras);
							FanListActivity.this.startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(FanListActivity.this,
										notFoundMsg,
										Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(FanListActivity.this,
											errMsg,
											Toast.LENGTH_SHORT).show();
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
		
		(new PullThread()).start();
		
		// Assigned after PullThread starts, which works because it is only used once a send is
		// clicked. Failures appear as toasts so the list on screen stays as it is.
		msgHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						Toast.makeText(FanListActivity.this, LesConst.MSG_POSTED, Toast.LENGTH_SHORT).show();
					} else {
						//user has not logged in
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							//to tip and loginActivity launch
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(FanListActivity.this,LoginActivity.class);
							loginActivity.putExtras(extras);
							FanListActivity.this.startActivity(loginActivity);
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(FanListActivity.this,
										notFoundMsg,
										Toast.LENGTH_SHORT).show();
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(FanListActivity.this,
											errMsg,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(FanListActivity.this,LesConst.CONN_NOT_AVAILABLE,Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(FanListActivity.this,LesConst.DATA_UNLOADED,Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Runs on a worker thread and reads userId, start and pageSize at call time. An exception is
	 * only printed, so msg is sent unfilled.
	 */
	private void pullData(Message msg) {
		try {
			ShowUserFansWS showUserFansWS = new ShowUserFansWS();
			String res = showUserFansWS.request(context,userId,start,pageSize);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void readResults(Bundle bundle) {
		// Updated before parseResultsPager runs, because the pager layout depends on this value.
		this.resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		// Old rows are cleared in both outcomes, so an empty response leaves no stale fans behind.
		resultListBoxView.removeAllViews();
		String resultList = bundle.getString(AppConst.RESULT_LIST);
		// A missing list shows the no-fans text and hides the refresh button.
		if (resultList != null) {
			listResults(resultList);
		} else {
			loadFailedTextView.setText("没有粉丝或找不到更多粉丝");
			loadFailedBoxView.setVisibility(View.VISIBLE);
			refreshBtnView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles three cases. If pageSize < resultCount < 2·pageSize, there are two pages and one
	 * full-width button. For example, pageSize 10 and resultCount 15 at start 0 gives Next
	 * labelled 5. If resultCount >= 2·pageSize, there are one or two buttons, and a lone button
	 * gets the full width. Otherwise the pager is hidden.
	 */
	private void parseResultsPager(Bundle bundle) {
		// windowWidth is static but reset in onCreate, so each instance measures it once.
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(FanListActivity.this);
		}
		if (pageSize < resultCount && resultCount < pageSize * 2) {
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
		} else if (resultCount >= pageSize * 2) {
			//AT LEAST ITS 2 PAGE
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
			// With pageSize 10, resultCount 30 and start 20: 20 + 10 >= 30, so this is the last
			// page and Next hides.
			if (start + pageSize >= resultCount) {
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}
			// Both buttons visible split the width; for example, a width of 720 gives 360 each.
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

	private void listResults(String resultsInfo) {
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		
		// Each element is one fan record. The adapter builds row views wired to activityListener,
		// so row clicks reach the shared listener.
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		adapter = new FanListAdapter(context,activityListener,resultInfoArr);
		adapter.addViews();

		List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				// Inserting at index i keeps the adapter's order.
				resultListBoxView.addView(view, i);
			}
		}
		
		// Posted so the scroll reset runs after the new rows are laid out; called directly, it
		// could run before they are measured.
		resultsInfoBoxView.post(new Runnable() {
			public void run() {
				resultsInfoBoxView.scrollTo(0, 0);
			}
		});
	}
	
	/**
	 * Runs only while start <= resultCount. It shows the loader, clears the rows and fetches the
	 * page at the current start, delivering the result to pagerHandler.
	 */
	public void pageRequest() {
		if (start <= resultCount) {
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
	
	/**
	 * Sends the text on a worker thread and posts the wrapped reply to msgHandler. If the request
	 * throws, the trace is printed and no message is posted, so no toast appears.
	 */
	public void answerMsgPoster(final String msgType,final String toId,final String msgAnswer) {
		new Thread() {
			public void run() {
				try {
					SendMsgWS answerMsgWS = new SendMsgWS();
					
					String res = answerMsgWS.request(context,null,msgType,toId,msgAnswer);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					msgHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}
}
