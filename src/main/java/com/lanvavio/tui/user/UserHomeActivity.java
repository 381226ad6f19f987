/*
 * Shows one user's public profile, loaded by the user id passed in the intent extras. onCreate
 * binds the views, creates the response handlers and starts PullThread, which fetches the profile
 * off the UI thread and posts it to respHandler; that handler fills the page through
 * displayUserInfo and listUserTuis. Clicks on the page and in its dialogs all go to
 * activityListener, which opens related screens or starts the message, add-friend and
 * remove-friend flows. Follow, message and unfollow-friend requests each run on a short-lived
 * thread and report back through their own handler, which updates the faned and friended flags and
 * shows a toast.
 */
package com.lanvavio.tui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.activity.base.UserActivityBase;
import com.lanvavio.adapter.TuiListItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.AppTagHandler;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.FlagActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.TuiActivity;
import com.lanvavio.tui.webservice.endpoint.FollowUserWS;
import com.lanvavio.tui.webservice.endpoint.profile.RemoveFriendWS;
import com.lanvavio.tui.webservice.endpoint.profile.SendMsgWS;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserWS;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

public class UserHomeActivity extends UserActivityBase {
	/**
	 * Kept as a field so the anonymous threads and dialogs can pass the activity as a Context to
	 * the web service calls and inflaters.
	 */
	private final Context context = this;

	// Header
	private ImageView backBtnView;
	private TextView pageTitleView;

	// Loading Box
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView scrollBoxView;

	// User Basic Info
	private TextView userNameView;
	private RelativeLayout userInfoWrapView;
	private ImageView userPhotoView;
	private ImageView genderIconView;
	private TextView userDescView;
	private TextView userLevelView;
	private TextView addFriendBtnView;
	
	// User Detail Info
	private TextView locView;
	private TextView sinceView;
	private TextView interestView;
	private TextView professionView;
	private TextView skillView;
	
	// Friends
	private RelativeLayout friendsWrapView;
	private TextView friendsView;
	private RelativeLayout followedBizsWrapView;
	private TextView followedBizsView;
	private RelativeLayout promotingBizsWrapView;
	private TextView promotingBizsView;
	
	// More Info
	private RelativeLayout moreInfoWrapView;
	private TextView moreUserInfoView;

	// User Tuis
	private LinearLayout tuiListBoxView;
	private TextView sendMsgBtnView;
	private TextView moreTuisBtnView;
	private TextView userCodeView;
	
	// Confirm Dialog
	private CommonDialog delComfirmDialogView;
	
	/**
	 * Built on the first popupSendMsgDialog call and reused after that, so sendMsg can find the
	 * input box only after that dialog has been shown once.
	 */
	private CommonDialog sendMsgDialogView;
	
	// Parameters
	private String userId;
	private String userName;
	private int fanCount;
	/**
	 * Never assigned in this class, so the profile request always asks from offset 0.
	 */
	private int start;
	private int tuiCount;
	/**
	 * Stays NO until displayUserInfo reads the profile, so taps on the photo do nothing before the
	 * data arrives.
	 */
	private int moreUserPhotos = LesConst.NO;
	
	// Handler
	private Handler respHandler;
	/**
	 * Each handler is created in onCreate, and a background thread posts its wrapped response to
	 * one of them so that views are touched only on the thread that created the handler.
	 */
	private Handler msgHandler;
	private Handler followHandler;
	private Handler friendHandler;
	
	/**
	 * Order matters here: views and listeners are bound before respHandler exists, and respHandler
	 * is assigned before PullThread starts, because the thread posts to it when done.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_home);

		// --- --- --- --- --- Parameters Begin --- --- --- --- ---
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// With no extras, userId stays null and is passed on as null to every request and
			// child screen.
			userId = bundle.getString("user_id");
		}
		// --- --- --- --- --- Parameters End --- --- --- --- ---

		// --- --- --- --- --- Header Begin --- --- --- --- ---
		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		pageTitleView = (TextView) this.findViewById(R.id.pageTitle);

		settingsBtnBoxView = (RelativeLayout) this.findViewById(R.id.settingsBtnBox);
		settingsBtnBoxView.setOnClickListener(subRootActivityListener);
		// --- --- --- --- --- Header End --- --- --- --- ---

		// --- --- --- --- --- Layout Begin --- --- --- --- ---
		// Loading Box
		dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.resultListLoadingBox);
		loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);

		// User Basic Info
		userPhotoView = (ImageView) this.findViewById(R.id.userPhoto);
		userPhotoView.setOnClickListener(activityListener);
		userNameView = (TextView) this.findViewById(R.id.userName);
		genderIconView = (ImageView) this.findViewById(R.id.genderIcon);
		userDescView = (TextView) this.findViewById(R.id.userDesc);
		userLevelView = (TextView) this.findViewById(R.id.userLevel);
		userCodeView = (TextView) this.findViewById(R.id.userCode);
		addFriendBtnView = (TextView) this.findViewById(R.id.addFriendBtn);
		addFriendBtnView.setOnClickListener(activityListener);

		// User Info Wrapper
		userInfoWrapView = (RelativeLayout) this.findViewById(R.id.userInfoWrap);

		// User Detial Info
		locView = (TextView) this.findViewById(R.id.loc);
		sinceView = (TextView) this.findViewById(R.id.since);
		interestView = (TextView) this.findViewById(R.id.interest);
		professionView = (TextView) this.findViewById(R.id.profession);
		skillView = (TextView) this.findViewById(R.id.skill);
		friendsView = (TextView) this.findViewById(R.id.friends);
		followedBizsView = (TextView) this.findViewById(R.id.followedBizs);
		promotingBizsView = (TextView) this.findViewById(R.id.promotingBizs);

		// Friends
		friendsWrapView = (RelativeLayout) this.findViewById(R.id.friendsWrap);
		friendsWrapView.setOnClickListener(activityListener);
		followedBizsWrapView = (RelativeLayout) this.findViewById(R.id.followedBizsWrap);
		followedBizsWrapView.setOnClickListener(activityListener);
		promotingBizsWrapView = (RelativeLayout) this.findViewById(R.id.promotingBizsWrap);
		promotingBizsWrapView.setOnClickListener(activityListener);
		
		// More Info
		moreInfoWrapView = (RelativeLayout) this.findViewById(R.id.moreInfoWrap);
		moreInfoWrapView.setOnClickListener(activityListener);
		moreUserInfoView = (TextView) this.findViewById(R.id.moreUserInfo);
		
		// User Tuis
		sendMsgBtnView = (TextView) this.findViewById(R.id.sendMsgBtn);
		sendMsgBtnView.setOnClickListener(activityListener);
		tuiListBoxView = (LinearLayout) this.findViewById(R.id.tuiListBox);
		moreTuisBtnView = (TextView) this.findViewById(R.id.moreTuisBtn);
		moreTuisBtnView.setOnClickListener(activityListener);
		// --- --- --- --- --- Layout End --- --- --- --- --

		// --- --- --- --- --- Stream Process (Start) --- --- --- --- ---
		// Handle all UI actions in the top calling thread
		respHandler = new ActivityBase.MessageHandler() {
			// Decides what the page shows from the response: success with a user string fills the
			// profile, success without one or any exception shows the load-failed box, and failure
			// shows a 404 or 500 toast or else the connection-failed box.
			@Override
			public void handleMessage(Message msg) {
				try {
					// Hidden first so the loading spinner goes away on every branch below,
					// including the catch.
					dataLoadingBoxView.setVisibility(View.GONE);

					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// Show function buttons
						settingsBtnBoxView.setVisibility(View.VISIBLE);
						
						// Show User Info Wrapper
						scrollBoxView.setVisibility(View.VISIBLE);
						
						// Display User Info
						String userInfo = bundle.getString("user");
						if (!LesDealer.isNullOrEmpty(userInfo)) {
							
							// A profile string with too few fields throws here, and the catch
							// below turns that into the data-unloaded box.
							displayUserInfo(userInfo);
							
							// Show Frineds Info
							faned = LesDealer.toBooleanValue(bundle.getString("faned"));
							friended = LesDealer.toBooleanValue(bundle.getString("friended"));

							// User Tuis
							String tuis = bundle.getString(AppConst.RESULT_LIST);
							if (LesDealer.isNullOrEmpty(tuis)) {
								tuiListBoxView.setVisibility(View.GONE);
							} else {
								// Must be set before listUserTuis, which compares it with the
								// number of returned items; a missing or bad count becomes 0,
								// which keeps the more button hidden.
								tuiCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
								
								listUserTuis(tuis);
							}
							
						} else {
							loadFailedTextView.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					} else {
						// On a 404 or 500 reply only a toast is shown and the load-failed box
						// stays hidden, so the page is left blank.
						String notFoundMsg = msg.getData().getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
							Toast.makeText(UserHomeActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
						} else {
							String errorMsg = msg.getData().getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errorMsg)) {
								Toast.makeText(UserHomeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
							} else {
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception ex) {
					// Any exception while filling the page, such as a bad profile string, shows
					// the data-unloaded text with the refresh button.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		// Started only after respHandler is assigned, since PullThread.run posts straight to it.
		new PullThread().start();
		
		// Handles the result of sendMsg, toasting whether the message was posted.
		msgHandler = new ActivityBase.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					
					if (res == LesConst.YES) {	
						Toast.makeText(UserHomeActivity.this, LesConst.MSG_POSTED, Toast.LENGTH_SHORT).show();					
					} else{
						Toast.makeText(UserHomeActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					Toast.makeText(UserHomeActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Handle follow events
		followHandler = new ActivityBase.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {	
						// The reply carries the new follow state, so the same handler serves both
						// follow and unfollow, and the toast is chosen from that state.
						faned = LesDealer.toBooleanValue(bundle.getString("follow_type"));
						fanCount = LesDealer.toIntValue(bundle.getString("fan_count"));
						
						if (faned) {
							Toast.makeText(UserHomeActivity.this, LesConst.FOLLOW_SUCCEED, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserHomeActivity.this, LesConst.FOLLOW_FAILED, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(UserHomeActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					Toast.makeText(UserHomeActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Handle remove frined event
		friendHandler = new ActivityBase.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					
					if (res == LesConst.YES) {
						// Cleared so that the next action1 call offers a friend request again
						// instead of the remove confirmation.
						friended = false;
						Toast.makeText(UserHomeActivity.this, LesConst.FRIEND_REMOVED, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserHomeActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					Toast.makeText(UserHomeActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// --- --- --- --- --- Stream Process (End) --- --- --- --- ---
	}

	/**
	 * One listener for the page, the tui items built by the adapter and both dialogs, dispatching
	 * on the clicked view's id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.moreInfoWrap == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("user_id", userId);
				extras.putString("user_name", userName);

				Intent moreUserInfoActivity = new Intent(UserHomeActivity.this,
						MoreUserInfoActivity.class);
				moreUserInfoActivity.putExtras(extras);
				startActivity(moreUserInfoActivity);
			} else if (R.id.tuiItem == v.getId()) {
				// Briefly swaps in the pressed background, then restores it 20 ms later on this
				// thread's handler.
				v.setBackgroundResource(R.drawable.list_item_clicked_bg);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setBackgroundResource(R.drawable.list_item_bg);
					}
				}, 20);
				
				// The item's tag is read as the tui id, so a view without a tag throws here.
				String tuiId = v.getTag().toString();

				Bundle extras = new Bundle();
				extras.putString("tui_id", tuiId);

				Intent tuiIntent = new Intent(UserHomeActivity.this,
						TuiActivity.class);
				tuiIntent.putExtras(extras);
				startActivity(tuiIntent);
			} else if (R.id.moreTuisBtn == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("user_id", userId);

				Intent tuiListActivity = new Intent(UserHomeActivity.this,
						TuiListActivity.class);
				tuiListActivity.putExtras(extras);
				startActivity(tuiListActivity);
			} else if (R.id.sendMsgBtn == v.getId()) {
				// Messaging needs a login, and without one the login window opens with no custom
				// text.
				if(AppConst.userState.isLoggedIn()){
					popupSendMsgDialog(LesConst.USER_TO_USER);
				} else{
					popupLoginWindow(null);
				}
			} else if (R.id.addFriendBtn == v.getId()) {
				if(AppConst.userState.isLoggedIn()){
					popupSendMsgDialog(LesConst.USER_TO_USER_FRIEND);
				} else{
					popupLoginWindow(null);
				}
			} else if (R.id.sendBtn == v.getId()) {
				sendMsg();
			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
			} else if (R.id.delConfirm == v.getId()) {
				removeFriend();
			} else if (R.id.refreshBtn == v.getId()) {
				// Reloads by starting a fresh instance of this screen with the same user id.
				Bundle extras = new Bundle();
				extras.putString("user_id", userId);

				Intent userActivity = new Intent(UserHomeActivity.this,
						UserHomeActivity.class);
				userActivity.putExtras(extras);
				startActivity(userActivity);
			} else if (R.id.userPhoto == v.getId()) {
				// Acts only when the profile said the user has more photos, and the gallery also
				// needs a login.
				if(moreUserPhotos == LesConst.YES){
					if(AppConst.userState.isLoggedIn()){
						Bundle extras = new Bundle();
						extras.putString("user_id", userId);

						Intent userPhotosActivity = new Intent(UserHomeActivity.this,
								UserPhotoGalleryActivity.class);
						userPhotosActivity.putExtras(extras);
						startActivity(userPhotosActivity);
					} else{
						popupLoginWindow("请登录浏览用户照片");
					}
				}
			} else if (R.id.friendsWrap == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("user_id", userId);
				// Uses the name as shown on screen, which is the text from the layout until the
				// profile has loaded.
				extras.putString("user_name", userNameView.getText().toString());

				Intent friendListActivity = new Intent(UserHomeActivity.this,
						FriendListActivity.class);
				friendListActivity.putExtras(extras);
				startActivity(friendListActivity);
			} else if (R.id.followedBizsWrap == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("user_id", userId);
				extras.putString("user_name", userNameView.getText().toString());

				Intent followingBizListActivity = new Intent(UserHomeActivity.this,
						FollowingBizListActivity.class);
				followingBizListActivity.putExtras(extras);
				startActivity(followingBizListActivity);
			} else if (R.id.promotingBizsWrap == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("user_id", userId);
				extras.putString("user_name", userNameView.getText().toString());

				Intent promotingBizListActivity = new Intent(UserHomeActivity.this,
						PromotingBizListActivity.class);
				promotingBizListActivity.putExtras(extras);
				startActivity(promotingBizListActivity);
			}
		}
	};
	
	/**
	 * Runs on PullThread: asks for the profile plus the first TOP_3 tuis and lets MsgWrapper turn
	 * the reply into the message's result code and data.
	 */
	private void pullData(Message msg) {
		try {
			final ShowUserWS showUser = new ShowUserWS();
			
			String res = showUser.request(context, userId, start, LesConst.TOP_3);

			MsgWrapper.wrap(res, msg);
			
		} catch (Exception ex) {
			// On an exception the message is posted anyway in the state it was created in, and
			// respHandler handles it from its what value.
			ex.printStackTrace();
		}
	}
	
	/**
	 * The profile is one string split by VALUE_SP, with fields read by position: 1 name, 2
	 * location, 3 photo path, 4 story, 5 join date, 6 friend count, 9 level, 10 to 12 interest,
	 * profession and skill, 13 user code, 14 more-photos flag, 15 and 16 brand counts, 17 gender.
	 * Since String.split drops trailing empty strings, blank fields at the end shorten the array
	 * and the lookups below throw.
	 */
	private void displayUserInfo(String userInfo) {
		// Resolve the user info
		String[] userInfoArr = userInfo.split(LesConst.VALUE_SP);

		// User name				
		userName = LesDealer.decodeUTF8(userInfoArr[1]);
		// The name is also kept in userName for the more-info screen, the send-message hint and
		// the chat title.
		pageTitleView.setText(userName + "的主页");
		userNameView.setText(userName);
		userInfoWrapView.setVisibility(View.VISIBLE);
		moreUserInfoView.setText(userName);
		
		// User photo
		loadZoomedImage(
				userPhotoView,
				LesConst.WEBSITE_ROOT + userInfoArr[3],
				60, 60);
		
		// User desc
		String story = LesDealer.decodeUTF8(userInfoArr[4]);
		// The story is decoded once more and rendered as HTML with the app's tag handler, and a
		// blank story leaves the layout's text in place.
		if (!LesDealer.isNullOrEmpty(story.trim())) {
			userDescView
					.setText(
							Html.fromHtml(
									LesDealer.decodeUTF8(story), 
									null,
									new AppTagHandler(this)));
		}
		
		// User location
		String locText = LesDealer.decodeUTF8(userInfoArr[2]);
		locView.setText(locText);
		
		// User join date
		String sinceText = userInfoArr[5];
		sinceView.setText(sinceText);
		
		// User level
		String userLevel = userInfoArr[9];
		userLevelView.setText(userLevel);
		
		// User interest
		String interest = LesDealer.decodeUTF8(userInfoArr[10]).trim();
		// A blank interest, and likewise a blank profession or skill below, shows the
		// to_be_finished placeholder string.
		if (interest.equals("")) {
			interestView.setText(R.string.to_be_finished);
		} else {
			interestView.setText(interest);
		}
		
		// User profession
		String profession = LesDealer.decodeUTF8(userInfoArr[11]).trim();
		if (profession.equals("")) {
			professionView.setText(R.string.to_be_finished);
		} else {
			professionView.setText(profession);
		}
		
		// User skill
		String skill = LesDealer.decodeUTF8(userInfoArr[12]).trim();
		if (skill.equals("")) {
			skillView.setText(R.string.to_be_finished);
		} else {
			skillView.setText(skill);
		}
		
		// Friends
		String friendsText = userInfoArr[6];
		friendsView.setText(friendsText);
		
		// User code
		String userCode = userInfoArr[13].trim();
		// A blank code leaves the view's existing text.
		if(!LesDealer.isNullOrEmpty(userCode)){
			userCodeView.setText(userCode);
		}
		
		// Has more photos
		moreUserPhotos = LesDealer.toIntValue(userInfoArr[14]);
		
		// Followed brands
		int followingBizs = LesDealer.toIntValue(userInfoArr[15]);
		// A count of 5 shows "5", while 0 or a value LesDealer cannot parse as a number above 0
		// shows the fixed no-brands text.
		if(followingBizs > 0){
			String followedBizsText = followingBizs + "";
			followedBizsView.setText(followedBizsText);
		} else{
			followedBizsView.setText("还没有关注品牌");
		}
		
		// Promoting brands
		int promotingBizs = LesDealer.toIntValue(userInfoArr[16]);
		if(promotingBizs > 0){
			String promotingBizsText = promotingBizs + "";
			promotingBizsView.setText(promotingBizsText);
		} else{
			promotingBizsView.setText("还没有品牌");
		}
		
		// Gender icon
		int gender = LesDealer.toIntValue(userInfoArr[17]);
		// NO picks the male icon and YES the female one; any other value leaves the icon as the
		// layout set it.
		if(gender == LesConst.NO){
			genderIconView.setImageDrawable(getResources().getDrawable(R.drawable.male));
			genderIconView.setVisibility(View.VISIBLE);
		} else if(gender == LesConst.YES){
			genderIconView.setImageDrawable(getResources().getDrawable(R.drawable.female));
			genderIconView.setVisibility(View.VISIBLE);
		} 
	}
	
	/**
	 * Builds the tui rows from the OBJECT_SP-separated list and wires each row to
	 * activityListener, so a tap goes to the tuiItem branch.
	 */
	private void listUserTuis(String tuisInfo) {
		String[] tuiArr = tuisInfo.split(LesConst.OBJECT_SP);

		// More tuis button
		if (tuiCount > LesConst.TOP_3
				&& tuiArr.length >= LesConst.TOP_3) {
			// Shown only when the user has more tuis than one page and the page came back full:
			// tuiCount above TOP_3 with TOP_3 items returned shows it, while a tuiCount equal to
			// TOP_3 does not.
			moreTuisBtnView.setVisibility(View.VISIBLE);
		}

		// The image getter and the three flags are passed straight to the adapter, which builds
		// one view per entry of tuiArr.
		TuiListItemAdapter dataAdapter = new TuiListItemAdapter(
				context, activityListener, imageGetter, 
				tuiArr, true, false, true);
		ArrayList<View> views = dataAdapter.getViews();
		
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				// Inserting at index i places the rows, in order, ahead of whatever children the
				// box already holds.
				tuiListBoxView.addView(views.get(i), i);
			}
		}
	}
	
	/**
	 * Keeps the network request off the UI thread, and pullData fills the message before it is
	 * posted.
	 */
	class PullThread extends Thread {
		public void run() {
			
			Message msg = new Message();
			
			pullData(msg);
			
			// Delivered to respHandler, which updates the views on the thread that created it.
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Sends the follow request on a new thread, and followHandler applies the returned state.
	 */
	@Override
	public void action0() {
		// Follow or unfollow the user
		try {
			new Thread() {
				public void run() {
					FollowUserWS followUserWS = new FollowUserWS();
					String res = followUserWS.request(context, userId);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					
					followHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void action1() {
		// When not yet friends this opens the friend-request message dialog; when already friends,
		// a logged-in user gets the remove confirmation and a guest the login window.
		if (!friended) {
			popupSendMsgDialog(LesConst.USER_TO_USER_FRIEND);
		} else {
			if (AppConst.userState.isLoggedIn()) {
				popupComfirmDialog();
			} else {
				popupLoginWindow(null);
			}
		}
	}

	@Override
	public void action2() {
		// userName is still null if the profile has not loaded, and any exception from the chat
		// library is only printed.
		String title = "与" + userName + "聊天";
		try {
			RongIM.getInstance().startPrivateChat(this, userId, title);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the report screen for this user, passing the user id as item_id with the MEMBER type.
	 */
	@Override
	public void action3() {
		Bundle extras = new Bundle();
		extras.putString("item_id", userId);
		extras.putString("type", LesConst.MEMBER);
		
		Intent flagActivity = new Intent(UserHomeActivity.this, 
				FlagActivity.class);
		flagActivity.putExtras(extras);
		startActivity(flagActivity);
	}
	
	/**
	 * Called from the dialog's send button, so sendMsgDialogView has already been created by
	 * popupSendMsgDialog.
	 */
	public void sendMsg(){
		// 获取MsgType
		TextView answerInpView = (TextView) sendMsgDialogView.findViewById(R.id.answerInp);
		// The message type was stored as text in the input's tag by popupSendMsgDialog, so one
		// dialog serves both plain messages and friend requests.
		final String msgType = answerInpView.getTag().toString();
		
		// Post data
		final String answerInp = answerInpView.getText().toString();
		// Empty input does nothing and leaves the dialog open; otherwise the post runs in the
		// background and msgHandler reports the outcome.
		if (!LesDealer.isNullOrEmpty(answerInp)) {
			try {
				new Thread() {
					public void run() {
						SendMsgWS sendMsgWS = new SendMsgWS();
						String res = sendMsgWS.request(context, null, msgType, userId, answerInp);
						Message msg = new Message();
						MsgWrapper.wrap(res, msg);

						msgHandler.sendMessage(msg);
					}
				}.start();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// Closed right after the thread starts, without waiting for the reply.
			sendMsgDialogView.cancel();	
		}
	}
	
	/**
	 * A new layout is inflated on every call, but only the first is used because the dialog is
	 * built once and then reused.
	 */
	private void popupSendMsgDialog(int msgType){
		View tuiCommentView = LayoutInflater.from(context).inflate(R.layout.msg_answer_box, null);
		
		if (sendMsgDialogView == null) {
			sendMsgDialogView = new CommonDialog(context, tuiCommentView);
		}
		
		TextView answerInpView = (TextView) sendMsgDialogView.findViewById(R.id.answerInp);
		// The reused dialog is reset: the key listener is removed, the old text is cleared and the
		// tag is set to the new type.
		answerInpView.setOnKeyListener(null);
		answerInpView.setText("");
		answerInpView.setTag(msgType + "");
		
		// Every "#" in the template becomes "@" and every "T" becomes the shown user name, so a
		// template such as "#T" would read "@" followed by the name.
		answerInpView.setHint(getResources().getString(R.string.message_to).replace("#", "@").replace("T", userNameView.getText()));
		
		TextView sendBtnView = (TextView) sendMsgDialogView.findViewById(R.id.sendBtn);
		sendBtnView.setOnClickListener(activityListener);

		sendMsgDialogView.show();
	}
	
	/**
	 * Built once and reused like the send dialog, with its title set to the remove-friend text and
	 * both buttons wired to activityListener.
	 */
	private void popupComfirmDialog(){
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
		
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		
		TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText(getResources().getString(R.string.remove_friend_confirm));
		
		TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		
		TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);

		delComfirmDialogView.show();
	}
	
	/**
	 * Triggered by the confirm button, and friendHandler clears friended when the server reports
	 * success.
	 */
	public void removeFriend(){
		// Post data
		try {
			new Thread() {
				public void run() {
					RemoveFriendWS removeFriendWS = new RemoveFriendWS();
					String res = removeFriendWS.request(context, userId);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					
					friendHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The dialog closes as soon as the request thread starts, whatever the server then
		// replies.
		delComfirmDialogView.cancel();
	}
}
