/*
 * Shows a paged list of the users that the user given by the "user_id" extra is a fan of, and lets
 * the viewer open a listed user's home page or send that user a message. onCreate reads the id,
 * wires the views to one shared click listener, creates three handlers and starts PullThread for
 * the first page. Background threads call pullData to fetch the page at start/pageSize and wrap
 * the reply into a Message. The handlers then run on the UI thread and either render rows and
 * pager buttons through readResults and parseResultsPager, or route the error to login, a toast or
 * the failure box. The fields start and resultCount are shared by the pager clicks, pageRequest
 * and parseResultsPager.
 */
package com.lanvavio.tui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.FanOfListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.profile.SendMsgWS;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserFansOfWS;

import java.util.List;

/**
 * 用户粉过的列表
 * **/
public class FanOfListActivity extends ActivityBase{
	/**
	 * View references, all looked up once in onCreate and used later by the handlers and the click
	 * listener.
	 */
	private ImageView backBtnView;
	private ScrollView resultsInfoBoxView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private LinearLayout resultListBoxView;
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	
	/**
	 * Parsed from the "user_id" string extra with 0L as the fallback; it stays at its default when
	 * the intent has no extras.
	 */
	private long userId;
	private final Context context = this;
	/**
	 * Offset of the first row on the current page; it is sent with every request and moved by the
	 * pager buttons.
	 */
	private int start = 0;
	/**
	 * Total number of rows reported by the latest response; it bounds start and drives the pager
	 * layout.
	 */
	private int resultCount = 0;
	private FanOfListAdapter adapter;
	private static int windowWidth = 0;
	
	/**
	 * Keeps the dialog opened last so the send button's click can read its input box.
	 */
	private CommonDialog answerMsgDialogView;//reply dialog
	
	/**
	 * Three handlers: the first page, page turns, and message sending.
	 */
	private Handler respHandler;
	private Handler pagerHandler;
	private Handler msgHandler;
	
	/**
	 * One listener serves the back button, pager buttons, refresh button, each row's photo and
	 * name, and the dialog's send button, dispatching on the view id.
	 */
	private OnClickListener activityListener = new OnClickListener() {
		
		@Override
		public void onClick(View v){
			if(R.id.backBtn == v.getId()){
				back();
			}else if(R.id.answerMsg == v.getId()){
				// The row tag holds the friend id at index 0 and the encoded name at index 1,
				// joined by OBJECT_SP.
				String[] friendInfoArr = v.getTag().toString().split(LesConst.OBJECT_SP);
				
				LayoutInflater inflater = LayoutInflater.from(context);
				View msgAnswerPopupView = inflater.inflate(
				R.layout.msg_answer_box, null);
				String posterName = LesDealer.decodeUTF8(friendInfoArr[1]);
				EditText answerInp = (EditText)msgAnswerPopupView.findViewById(R.id.answerInp);
				// The hint comes from the message_to string, with every "#" turned into "@" and
				// every "T" into the poster's name.
				answerInp.setHint(getResources().getString(R.string.message_to)
									.replace("#", "@").replace("T", posterName));
				TextView sendBtnView = (TextView)msgAnswerPopupView.findViewById(R.id.sendBtn);
				// The friend id moves to the send button's tag; that click comes back to this same
				// listener in the sendBtn branch.
				sendBtnView.setTag(friendInfoArr[0]);
				sendBtnView.setOnClickListener(activityListener);
				answerMsgDialogView = new CommonDialog(context, msgAnswerPopupView);
				answerMsgDialogView.show();
			}else if(R.id.sendBtn == v.getId()){
				String friendId = v.getTag().toString();
				EditText answerInp = (EditText)answerMsgDialogView.findViewById(R.id.answerInp);
				String msgAnswer = answerInp.getText().toString();
				
				// Posting runs on a background thread, and the dialog is cancelled at once without
				// waiting; msgHandler reports the outcome later.
				answerMsgPoster(String.valueOf(LesConst.USER_TO_USER), friendId, msgAnswer);
				answerMsgDialogView.cancel();
			}else if(R.id.prevBtn == v.getId()){
				// Moves back one page, clamped at 0; for example, with pageSize 10, start 20
				// becomes 10, and start 5 becomes 0, which hides prev.
				start = Math.max((start - pageSize), 0);
				if(start == 0){
					prevBtnView.setVisibility(View.GONE);
				}
				if((start + pageSize) <= resultCount){
					nextBtnView.setVisibility(View.VISIBLE);
				}
				// Button visibility set here is provisional; parseResultsPager sets it again from
				// the response.
				pageRequest();
			}else if(R.id.nextBtn == v.getId()){
				// start is capped at resultCount. For example, with pageSize 10, resultCount 25
				// and start 10, start becomes 20 and the last page is requested.
				start = Math.min((start + pageSize), resultCount);
				if(start >= resultCount){
					nextBtnView.setVisibility(View.GONE);
				}
				if(start >= pageSize){
					prevBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			}else if(R.id.userPhoto == v.getId() || R.id.userName == v.getId()){
				// The row's tag carries that user's id, passed as a string extra to the home page.
				String userId = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("user_id", userId);
				Intent userActivity = new Intent(FanOfListActivity.this, UserHomeActivity.class);
				userActivity.putExtras(extras);
				startActivity(userActivity);
			}else if(R.id.refreshBtn == v.getId()){
				// This intent carries the shown user's id, so the new activity loads the same list.
				Intent fanOfListActivity = new Intent(FanOfListActivity.this, FanOfListActivity.class);
				fanOfListActivity.putExtra("user_id", String.valueOf(userId));
				startActivity(fanOfListActivity);
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_fan_of_list);
		// Reset so this instance measures the screen width again on its first pager layout.
		windowWidth = 0;
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			userId = LesDealer.toLongValue(bundle.getString("user_id"),0L);
		}

		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		dataLoadingBoxView = (LinearLayout)findViewById(R.id.dataLoadingBox);
		
		resultsInfoBoxView = (ScrollView)findViewById(R.id.scrollBox);

		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		resultListBoxView = (LinearLayout)findViewById(R.id.resultListBox);
		resultsPagerBoxView = (LinearLayout)findViewById(R.id.resultsPagerBox);
		prevBtnView = (Button)findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		nextBtnView = (Button)findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);
		
		// Error precedence for a failed reply is: a LOGGED_IN value opens the login screen with a
		// tip, then a 404 text toast, then a 500 text toast, and otherwise the failure box shows
		// the connection message. Any exception shows DATA_UNLOADED in the failure box.
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				try{
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES){
						readResults(bundle);
						parseResultsPager(bundle);
					}else{
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)){
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(FanOfListActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}else{
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if(!LesDealer.isNullOrEmpty(notFoundMsg)){
								Toast.makeText(FanOfListActivity.this, notFoundMsg,
												Toast.LENGTH_SHORT).show();
							}else{
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if(!LesDealer.isNullOrEmpty(errMsg)){
									Toast.makeText(FanOfListActivity.this, errMsg,
													Toast.LENGTH_SHORT).show();
								}else{
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
			
		};
		
		// Handles page-turn replies exactly as respHandler handles the first page.
		pagerHandler = new MessageHandler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				try{
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES){
						readResults(bundle);
						parseResultsPager(bundle);
					}else{
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)){
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(FanOfListActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}else{
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if(!LesDealer.isNullOrEmpty(notFoundMsg)){
								Toast.makeText(FanOfListActivity.this, notFoundMsg,
												Toast.LENGTH_SHORT).show();
							}else{
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if(!LesDealer.isNullOrEmpty(errMsg)){
									Toast.makeText(FanOfListActivity.this, errMsg,
													Toast.LENGTH_SHORT).show();
								}else{
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
			
		};
		
		// Started after both list handlers are assigned because the thread posts to respHandler;
		// msgHandler is only needed by later send clicks.
		new PullThread().start();
		
		// Reports a send result with toasts only and leaves the list and the loading box
		// untouched.
		msgHandler = new MessageHandler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				try{
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES){
						Toast.makeText(FanOfListActivity.this, LesConst.MSG_POSTED, 
										Toast.LENGTH_SHORT).show();
					}else{
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)){
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(FanOfListActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}else{
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if(!LesDealer.isNullOrEmpty(notFoundMsg)){
								Toast.makeText(FanOfListActivity.this, notFoundMsg,
												Toast.LENGTH_SHORT).show();
							}else{
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if(!LesDealer.isNullOrEmpty(errMsg)){
									Toast.makeText(FanOfListActivity.this, errMsg,
													Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(FanOfListActivity.this, LesConst.CONN_NOT_AVAILABLE,
													Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}catch (Exception e) {
					Toast.makeText(FanOfListActivity.this, LesConst.DATA_UNLOADED,
									Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		
	}
	
	/**
	 * Runs off the UI thread and requests pageSize rows from offset start for userId; MsgWrapper
	 * fills the message's code and data. On an exception the message stays unfilled, and the
	 * caller still sends it.
	 */
	private void pullData(Message msg){
		try{
			ShowUserFansOfWS showUserFansOfWS = new ShowUserFansOfWS();
			String res = showUserFansOfWS.request(context, userId, start, pageSize);
			MsgWrapper.wrap(res, msg);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	class PullThread extends Thread{
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Updates resultCount before parseResultsPager reads it, and clears the old rows first so
	 * pages never stack.
	 */
	private void readResults(Bundle bundle){
		resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		resultListBoxView.removeAllViews();
		String resultList = bundle.getString(AppConst.RESULT_LIST);
		if(resultList != null){
			listResults(resultList);
		}else{
			// A reply with no list shows this text and hides refresh, since reloading would give
			// the same empty result.
			loadFailedTextView.setText("没有关注或找不到更多关注");
			loadFailedBoxView.setVisibility(View.VISIBLE);
			refreshBtnView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Picks the pager layout from resultCount and start: hidden when resultCount is at most
	 * pageSize, a single full-width button when there is just over one page, and prev and next as
	 * needed for two or more pages.
	 */
	private void parseResultsPager(Bundle bundle){
		// windowWidth is static but reset in onCreate, so each instance measures it once.
		if(windowWidth == 0){
			windowWidth = LesDealer.getWindowWidth(this);
		}
		// With pageSize 10 and resultCount 15: at start 0 only next shows, labelled with 15 − 10 =
		// 5; at start 10 only prev shows, labelled with 10.
		if(pageSize < resultCount && resultCount < pageSize * 2){
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			if(start == 0){
				prevBtnView.setVisibility(View.GONE);
				nextBtnView.setText("下" + (resultCount - pageSize) + "条");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			}else{
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("上" + pageSize + "条");
				nextBtnView.setVisibility(View.GONE);
			}
		}else if(resultCount >= (pageSize * 2)){
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			boolean previousBtnValid = true;
			boolean nextBtnValid = true;
			if(start == 0){
				prevBtnView.setVisibility(View.GONE);
				previousBtnValid = false;
			}else{
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("上" + pageSize + "条");
			}
			// Next stays visible until the last page is reached.
			if(start + pageSize >= resultCount){
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			}else{
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}
			// Two visible buttons share the window width, and a single visible button takes all of
			// it.
			if(previousBtnValid && nextBtnValid){
				prevBtnView.setWidth(windowWidth / 2);
				nextBtnView.setWidth(windowWidth / 2);
			}else{
				if(previousBtnValid){
					prevBtnView.setWidth(windowWidth);
				}else if(nextBtnValid){
					nextBtnView.setWidth(windowWidth);
				}
			}
		}else{
			resultsPagerBoxView.setVisibility(View.GONE);
		}
	}
	
	private void listResults(String resultsInfo){
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		// The result string is split by OBJECT_SP into entries that the adapter turns into row
		// views, which are added in order.
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		adapter = new FanOfListAdapter(context, activityListener, resultInfoArr);
		adapter.addViews();
		List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				resultListBoxView.addView(view, i);
			}
		}
		// Posted so the scroll to the top runs after the new rows are laid out.
		resultsInfoBoxView.post(new Runnable() {

			@Override
			public void run() {
				resultsInfoBoxView.scrollTo(0, 0);
			}
			
		});
	}
	
	/**
	 * Fetches the page at the current start when it does not pass resultCount: it shows the
	 * loading box, clears the rows, and posts the reply to pagerHandler from a new thread.
	 */
	public void pageRequest(){
		if(start <= resultCount){
			dataLoadingBoxView.setVisibility(View.VISIBLE);
			resultListBoxView.removeAllViews();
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
	 * Sends the message on a background thread through SendMsgWS with null as its second argument.
	 * If that throws, nothing is posted, so the user sees no toast.
	 */
	public void answerMsgPoster(final String msgType, final String toId, 
							final String msgAnswer){
		new Thread() {
			@Override
			public void run() {
				try{
					SendMsgWS answerMsgWS = new SendMsgWS();
					String res = answerMsgWS.request(context, null, 
												msgType, toId, msgAnswer);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					msgHandler.sendMessage(msg);
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}
	
}
