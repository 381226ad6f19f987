/*
 * Shows discovery results for an interest keyword in three sections, users, businesses and tuis.
 * From there the user can open items, search again or send a friend message. onCreate reads the
 * keyword from the launching intent, wires the views and starts PullThread. PullThread fetches the
 * first results off the main thread and hands a Message to respHandler, which builds the sections.
 * The add-friend path stores friendId and friendName and opens a reused dialog, and sendMsg posts
 * the text on another thread, with msgHandler reporting the outcome as a toast.
 */
package com.lanvavio.tui;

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
import com.lanvavio.adapter.BizListItemAdapter;
import com.lanvavio.adapter.CircleTuiListItemAdapter;
import com.lanvavio.adapter.InterestUserListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.biz.BizActivity;
import com.lanvavio.tui.biz.BizListActivity;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.DiscoverWS;
import com.lanvavio.tui.webservice.endpoint.profile.SendMsgWS;

import java.util.ArrayList;
import java.util.List;

public class InterestDiscoverActivity extends ActivityBase {

	/**
	 * Kept so the inner listeners, handlers and threads can pass the activity wherever a Context
	 * is needed.
	 */
	private final Context context = this;
	
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	
	private ScrollView scrollBoxView;
	
	private TextView resultListUserHeaderView;
	private LinearLayout resultListUserBoxView;
	private Button moreUsersView;
	
	private TextView resultListBizHeaderView;
	private LinearLayout resultListBizBoxView;
	private Button moreBizsView;
	
	private TextView resultListTuiHeaderView;
	private LinearLayout resultListTuiBoxView;
	private Button moreTuisView;
	
	private ImageView backBtnView;
	private LinearLayout searchBtnBoxView;
	private EditText searchInpView;
	
	private LinearLayout homeTabsWrapView;
	
	/**
	 * Assigned in onCreate before PullThread starts, since the thread posts its result here.
	 */
	private Handler respHandler;
	/**
	 * Assigned after the pull thread starts, which works because only sendMsg, run from a click,
	 * uses it.
	 */
	private Handler msgHandler;
	/**
	 * Keyword for the current results; null when the intent had none. Search and refresh clicks
	 * overwrite it with the search box text, and the more buttons pass whatever it then holds.
	 */
	private String interest;
	
	private CommonDialog sendMsgDialogView;
	private String friendName;
	/**
	 * Target of the pending friend message, set from the add-friend button's tag and read by
	 * popupSendMsgDialog and by the send thread.
	 */
	private String friendId;
	
	/*==========LISTENER==========*/
	
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// One handler for every clickable view here, including the adapter rows and the
			// dialog's send button, chosen by view id.
			if(R.id.backBtn == v.getId()) {
				
				InterestDiscoverActivity.this.back();
				
			}else if(R.id.searchBtnBox == v.getId()) {
				
				// Search opens a new instance of this activity with the keyword and leaves this
				// one on the back stack; with an empty box nothing opens, though interest still
				// takes the empty text.
				interest = searchInpView.getText().toString();
				if(!LesDealer.isNullOrEmpty(interest)) {
					
					Bundle extra = new Bundle();
		        	extra.putString("interest", interest);
		        	
					Intent intent = new Intent(InterestDiscoverActivity.this, InterestDiscoverActivity.class);
			        intent.putExtras(extra);
			        startActivity(intent);
					
				}
				
			}else if(R.id.refreshBtn == v.getId()) {
				
            	// Refresh reloads by launching a fresh instance; with an empty box the extras
            	// carry no keyword, so the new instance starts with interest null.
            	Bundle extra = new Bundle();
            	interest = searchInpView.getText().toString();
            	if(!LesDealer.isNullOrEmpty(interest)) {
            		
            		extra.putString("interest", interest);
            		
            	}
            	
            	Intent intent = new Intent(InterestDiscoverActivity.this, InterestDiscoverActivity.class);
		        intent.putExtras(extra);
		        startActivity(intent);
				
			}else if(R.id.moreUsers == v.getId()) {
				
				Bundle extra = new Bundle();
	    		// Each more button passes the keyword under "k" to the full list screen for its
	    		// section.
	    		extra.putString("k", interest);
	    		
				Intent intent = new Intent(InterestDiscoverActivity.this, FriendSearchHintActivity.class);
		        intent.putExtras(extra);
		        startActivity(intent);
				
			}else if(R.id.userPhoto == v.getId() || R.id.userName == v.getId()) {
				
				// The clicked view's tag is expected to hold the user id.
				String userId = v.getTag().toString();
				
				Bundle extra = new Bundle();
				extra.putString("user_id", userId);
				
				Intent intent = new Intent(InterestDiscoverActivity.this, UserHomeActivity.class);
		        intent.putExtras(extra);
		        startActivity(intent);
		        
			}else if(R.id.addFriend == v.getId()) {
				
				// The tag holds the friend id and the UTF-8 encoded name joined by OBJECT_SP; the
				// first part becomes friendId and the decoded second part friendName. A tag
				// without the separator makes the [1] access throw.
				String[] friendInfo = v.getTag().toString().split(LesConst.OBJECT_SP);
				
				friendId = friendInfo[0];
				friendName = LesDealer.decodeUTF8(friendInfo[1]);
				
                // Guests get the login window instead of the message dialog.
                if(AppConst.userState.isLoggedIn()) {

                	popupSendMsgDialog(LesConst.USER_TO_USER_FRIEND);
                	
                }else {
                	
                	popupLoginWindow(null);
                }
                
	        }else if(R.id.sendBtn == v.getId()) {
	        	
				sendMsg();
				
			}else if(R.id.bizItem == v.getId()) {
				
				// Business and tui rows carry their id in the clicked view's tag.
				String bizId = v.getTag().toString();
				
				Bundle extra = new Bundle();
				extra.putString("biz_id", bizId);
				
				Intent intent = new Intent(InterestDiscoverActivity.this, BizActivity.class);
		        intent.putExtras(extra);
		        startActivity(intent);
				
			}else if(R.id.moreBizs == v.getId()) {
				
				Bundle extra = new Bundle();
				extra.putString("k", interest);
				
				Intent intent = new Intent(InterestDiscoverActivity.this, BizListActivity.class);
				intent.putExtras(extra);
				startActivity(intent);
				
			}else if(R.id.tuiItem == v.getId()) {
				
				String tuiId = v.getTag().toString();
				
				Bundle extra = new Bundle();
				extra.putString("tui_id", tuiId);
				
				Intent intent = new Intent(InterestDiscoverActivity.this, TuiActivity.class);
		        intent.putExtras(extra);
		        startActivity(intent);
		        
			}else if(R.id.moreTuis == v.getId()) {
				
				Bundle extra = new Bundle();
	    		extra.putString("k", interest);
	    		
				Intent intent = new Intent(InterestDiscoverActivity.this, TuiSearchActivity.class);
		        intent.putExtras(extra);
		        startActivity(intent);
			}
			
		}
		
	};
	
	/**
	 * Calls DiscoverWS with the keyword, the start offset and TOP_3 as the request size, and lets
	 * MsgWrapper fill msg from the response. On an exception the trace is printed and msg goes out
	 * as it stands, so the handler sees whatever what value it already had.
	 */
	private void pullData(Message msg, int start) {

		try {

			DiscoverWS discoverWS = new DiscoverWS();
			String res = discoverWS.request(context, interest, start, LesConst.TOP_3);
			
			/*Parse the result*/
			MsgWrapper.wrap(res, msg);

		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}
	
	/*==========INITIALIZE==========*/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_interest_discover);
		
		
		/*Data initialization*/
		// Get parameter on intent
		Intent intent = getIntent();
		// interest stays null when the extra is missing, which also leaves the search box empty.
		if(null != intent) {

			/*Retrieve the interest keyword*/
			interest = LesDealer.toStringValue(intent.getStringExtra("interest"), null);
			
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		searchBtnBoxView = (LinearLayout) findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);
		
		searchInpView = (EditText) findViewById(R.id.searchInp);
		if(null != interest) {
			
			searchInpView.setText(interest);
			
		}
		
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.resultListLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		
		resultListUserHeaderView = (TextView) findViewById(R.id.resultListUserHeader);
		resultListUserBoxView = (LinearLayout) findViewById(R.id.resultListUserBox);
		moreUsersView = (Button) findViewById(R.id.moreUsers);
		moreUsersView.setOnClickListener(activityListener);
		
		resultListBizHeaderView = (TextView) findViewById(R.id.resultListBizHeader);
		resultListBizBoxView = (LinearLayout) findViewById(R.id.resultListBizBox);
		moreBizsView = (Button) findViewById(R.id.moreBizs);
		moreBizsView.setOnClickListener(activityListener);
		
		resultListTuiHeaderView = (TextView) findViewById(R.id.resultListTuiHeader);
		resultListTuiBoxView = (LinearLayout) findViewById(R.id.resultListTuiBox);
		moreTuisView = (Button) findViewById(R.id.moreTuis);
		moreTuisView.setOnClickListener(activityListener);
		
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);
		
		// Handles the pull result. A what equal to YES means success, and the bundle then carries
		// "users", "bizs" and "tuis" strings split by OBJECT_SP, plus "biz_count" and "tui_count"
		// totals. Any exception while building the views shows the DATA_UNLOADED notice.
		respHandler = new MessageHandler() {

			public void handleMessage(Message msg) {

				try {
					
					// The loading box is hidden first, so it goes away on success, failure and
					// exception alike.
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
										
					if(res == LesConst.YES) {

						scrollBoxView.setVisibility(View.VISIBLE);
						
						/*generate friends*/
						String usersMatched = bundle.getString("users");
						
						if(LesDealer.isNullOrEmpty(usersMatched)) {
							/*Invisiblize user block*/
							resultListUserHeaderView.setVisibility(View.GONE);
							resultListUserBoxView.setVisibility(View.GONE);
							moreUsersView.setVisibility(View.GONE);
							
						}else {
							
							String[] resultInfoArr = usersMatched.split(LesConst.OBJECT_SP);
							InterestUserListAdapter adapter = new InterestUserListAdapter(context, activityListener, resultInfoArr);
							adapter.addViews();
							
							/*Add view inside the adapter to wrapper*/
							List<View> views = adapter.getItems();
							if(null != views && views.size() > 0) {
								
								for(int i = 0; i < views.size(); i++) {
									
									View view = views.get(i);
									// Inserting at index i keeps the adapter's order ahead of any
									// children the box already has.
									resultListUserBoxView.addView(view, i);
									
								}
								
							}
							
							// Users come with no total count, so a full batch is taken as the sign
							// of more: with TOP_3 or more entries, the button shows.
							if(resultInfoArr.length >= LesConst.TOP_3) {
								/*Show a button for more friends*/
								moreUsersView.setVisibility(View.VISIBLE);
							}
						}
						
						/*generate businesses*/
						String bizsMatched = bundle.getString("bizs");
						long bizCountMatched = LesDealer.toLongValue(bundle.getString("biz_count"));
						
						if(LesDealer.isNullOrEmpty(bizsMatched)) {
							/*Invisiblize business block*/
							resultListBizHeaderView.setVisibility(View.GONE);
							resultListBizBoxView.setVisibility(View.GONE);
							moreBizsView.setVisibility(View.GONE);
							
						}else {
							
							/*Split business results*/
							String[] resultInfoArr = bizsMatched.split(LesConst.OBJECT_SP);
							BizListItemAdapter adapter = new BizListItemAdapter(context, activityListener, resultInfoArr, false);
							List<View> views = adapter.getViews();
							if(null != views && views.size() > 0) {
								
								for(int i = 0; i < views.size(); i++) {
									
									View view = views.get(i);
									resultListBizBoxView.addView(view, i);
									
								}
							}
							
							// The button shows only when the server matched more than it returned;
							// e.g. biz_count 7 with 3 entries shows it, while 3 with 3 keeps it
							// hidden.
							if(bizCountMatched > resultInfoArr.length) {
								
								moreBizsView.setVisibility(View.VISIBLE);
								
							}
						}
						
						/*generate Tuis*/
						String tuisMatched = bundle.getString("tuis");
						long tuiCountMatched = LesDealer.toLongValue(bundle.getString("tui_count"));
						
						if(LesDealer.isNullOrEmpty(tuisMatched)) {
							/*Invisiblize tui block*/
							resultListTuiHeaderView.setVisibility(View.GONE);
							resultListTuiBoxView.setVisibility(View.GONE);
							moreTuisView.setVisibility(View.GONE);
							
						}else {
							
							String[] tuiArr = tuisMatched.split(LesConst.OBJECT_SP);
							CircleTuiListItemAdapter dataAdapter = new CircleTuiListItemAdapter(context, 
									activityListener, imageGetter, tuiArr, false, false, true);
							
							ArrayList<View> views = dataAdapter.getViews();
							if(null != views && views.size() > 0) {
								
								for(int i = 0; i < views.size(); i++) {
									
									resultListTuiBoxView.addView(views.get(i), i);
										
								}
							}
							
							// Same rule as for businesses, using tui_count.
							if(tuiCountMatched > tuiArr.length) {
								
								moreTuisView.setVisibility(View.VISIBLE);
								
							}
						}
						
						// All three empty is a successful but empty search: the empty notice shows
						// and refresh is hidden.
						if(LesDealer.isNullOrEmpty(usersMatched) && LesDealer.isNullOrEmpty(bizsMatched) && LesDealer.isNullOrEmpty(tuisMatched)) {
							
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
							
						}
						
					}else {
						
						// Any non-YES result is reported as no connection, and the refresh button
						// is left as it was.
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}

			}

		};

		// Started only once respHandler exists, since run() posts to it.
		new PullThread().start();
		
		// Turns the send result into a toast: YES gives MSG_POSTED, anything else
		// CONN_NOT_AVAILABLE, and an exception POST_FAILED.
		msgHandler = new MessageHandler() {

			public void handleMessage(Message msg) {

				try {

					int res = msg.what;

					if(res == LesConst.YES) {

						Toast.makeText(InterestDiscoverActivity.this, LesConst.MSG_POSTED, Toast.LENGTH_SHORT).show();
						
					}else {
						
						Toast.makeText(InterestDiscoverActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						
					}

				} catch (Exception e) {
					
					Toast.makeText(InterestDiscoverActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
						
				}
			}

		};
		
	}

	/**
	 * Fetches the first batch (offset 0) off the main thread, where Android forbids network calls,
	 * then hands the filled Message to respHandler.
	 */
	class PullThread extends Thread {
		
		public void run() {
			
			Message msg = new Message();
			
			/*Search data from server*/
			pullData(msg, 0);

			respHandler.sendMessage(msg);
			
		}
		
	}
	
	/*==========UIs, FACTORIES==========*/
	
	private void popupSendMsgDialog(int msgType) {
		
		// The dialog is built once from the first inflated view and reused. Each call clears the
		// input and stores msgType in the input's tag for sendMsg to read back. It also sets the
		// hint from message_to, with each "#" turned into "@" and each "T" into friendName.
		View tuiCommentView = LayoutInflater.from(context).inflate(R.layout.msg_answer_box, null);
		if(null == sendMsgDialogView) {
			
			sendMsgDialogView = new CommonDialog(context, tuiCommentView);
		}
		
		TextView answerInpView = (TextView) sendMsgDialogView.findViewById(R.id.answerInp);
		answerInpView.setOnKeyListener(null);
		answerInpView.setText("");
		answerInpView.setTag(String.valueOf(msgType));
		
		answerInpView.setHint(getResources().getString(R.string.message_to).replace("#", "@").replace("T", friendName));
		
		TextView sendBtnView = (TextView) sendMsgDialogView.findViewById(R.id.sendBtn);
		// The send button reaches activityListener, whose sendBtn branch calls sendMsg.
		sendBtnView.setOnClickListener(activityListener);
		
		sendMsgDialogView.show();
	
	}
	
	/*Send message*/
	public void sendMsg() {

		// Needs popupSendMsgDialog to have run first, since the dialog and the tag holding the
		// message type come from there.
		TextView answerInpView = (TextView) sendMsgDialogView.findViewById(R.id.answerInp);
		final String msgType = answerInpView.getTag().toString();
		String answerInp = answerInpView.getText().toString();
		// Empty text sends nothing and leaves the dialog open. Otherwise the request runs on a new
		// thread and the dialog closes at once, without waiting; the result arrives later as a
		// toast through msgHandler.
		if(!LesDealer.isNullOrEmpty(answerInp)) {

			try {
				
				final String answerInpFinal = answerInp;
				new Thread() {
					
					public void run() {
						
						SendMsgWS sendMsgWS = new SendMsgWS();
						// friendId is read from the field when the thread runs, not when the
						// button was pressed.
						String res = sendMsgWS.request(context, null, msgType, friendId, answerInpFinal);

						Message msg = new Message();
						
						/*Parse the result*/
						MsgWrapper.wrap(res, msg);
						
						msgHandler.sendMessage(msg);
						
					}
					
				}.start();
				
			} catch (Exception ex) {

				ex.printStackTrace();
			}
			
			sendMsgDialogView.cancel();
		}
		
	}

}
