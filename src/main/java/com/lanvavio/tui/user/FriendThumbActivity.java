/*
 * Shows a compact profile of one user, identified by the user_id extra, and offers follow-up
 * actions on that user. onCreate binds the views, builds respHandler and then starts PullThread,
 * which calls ShowUserThumbWS off the main thread and posts the wrapped reply back to respHandler.
 * A successful reply fills the page through displayUserInfo. A single click listener routes every
 * button. Sending a message goes through popupSendMsgDialog, sendMsg and msgHandler, while
 * removing the friend goes from the settings popup through delFriend, popupComfirmDialog,
 * removeFriend and friendHandler, each request on its own thread.
 */
package com.lanvavio.tui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.activity.base.UserActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.AppTagHandler;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.AddressBookActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.profile.RemoveFriendWS;
import com.lanvavio.tui.webservice.endpoint.profile.SendMsgWS;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserThumbWS;

@SuppressLint("HandlerLeak")
public class FriendThumbActivity extends UserActivityBase {
	
	private final Context context = this;
	
	private String userId;
	
	/**
	 * Flag read from field 14 of the loaded profile. It stays LesConst.NO until displayUserInfo
	 * runs, so a photo click does nothing before the data arrives.
	 */
	private int moreUserPhotos = LesConst.NO;
	
	/**
	 * Passed to ShowUserThumbWS as the start argument. Nothing here assigns it, so every request
	 * sends 0.
	 */
	private int start;
	
	private String userName;
	
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;

	private CommonDialog sendMsgDialogView;
	private CommonDialog delComfirmDialogView;
	
	private ScrollView scrollBoxView;
	
	private ImageView userPhotoView;
	private TextView userNameView;
	private ImageView genderIconView;
	private TextView userDescView;
	
	private ImageView backBtnView;
	
	/**
	 * Receives PullThread's reply. It must be assigned before PullThread starts, because the
	 * thread calls sendMessage on it.
	 */
	private Handler respHandler;
	
	/**
	 * Reports the outcome of sendMsg's request with a toast only.
	 */
	private Handler msgHandler;
	
	/**
	 * Handles removeFriend's reply, and on success also opens AddressBookActivity.
	 */
	private Handler friendHandler;
	
	private RelativeLayout userInfoWrapView;

	private TextView locView; 
	private TextView sinceView; 
	private TextView interestView;
	private TextView professionView;
	private TextView userLevelView;
	private TextView userCodeView;
	
	private TextView sendMsgBtnView;
	
	private RelativeLayout settingsBtnBoxView;
	/**
	 * Built on the first settings click and reused afterwards, so its option listeners are
	 * attached only once.
	 */
	private PopupWindow settingsWindow;
	
	public void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState); 
	    setContentView(R.layout.activity_friend_thumb);
	    
	    // With no extras, userId stays null and every request below is made with null.
	    Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("user_id");
		}
	    
	    backBtnView = (ImageView) this.findViewById(R.id.backBtn);
	    backBtnView.setOnClickListener(activityListener);
	    
	    settingsBtnBoxView = (RelativeLayout) findViewById(R.id.settingsBtnBox);
	    settingsBtnBoxView.setOnClickListener(activityListener);
	    
	    dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.dataLoadingBox);
        loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
        
        refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);
        
        scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);
        
	    userPhotoView = (ImageView) this.findViewById(R.id.userPhoto);
	    userPhotoView.setOnClickListener(activityListener);
	    userNameView = (TextView) this.findViewById(R.id.userName);
	    genderIconView = (ImageView) this.findViewById(R.id.genderIcon);
        userDescView = (TextView) this.findViewById(R.id.userDesc);
        userLevelView = (TextView) this.findViewById(R.id.userLevel);
        userCodeView = (TextView) this.findViewById(R.id.userCode);
        
        userInfoWrapView = (RelativeLayout) this.findViewById(R.id.userInfoWrap);
        locView = (TextView)this.findViewById(R.id.loc);
        sinceView = (TextView) this.findViewById(R.id.since);
        interestView = (TextView) this.findViewById(R.id.interest);
        professionView = (TextView) this.findViewById(R.id.profession);
        
        sendMsgBtnView = (TextView) this.findViewById(R.id.sendMsgBtn);
        sendMsgBtnView.setOnClickListener(activityListener);
	    
        // Handles the profile reply. The loading box is hidden first, so it disappears whatever
        // the outcome.
        respHandler = new ActivityBase.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					// On success the settings button and scroll area are shown before parsing, so
					// an empty user string leaves them visible alongside the failure box.
					if (res == LesConst.YES) {
						settingsBtnBoxView.setVisibility(View.VISIBLE);
						scrollBoxView.setVisibility(View.VISIBLE);
						
						String userInfo = bundle.getString("user");
						if (!LesDealer.isNullOrEmpty(userInfo)) {
							displayUserInfo(userInfo);
						} else {
							loadFailedTextView.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					} else {
						// On failure a 404 message is preferred, then a 500 message, and each of
						// these gives only a toast. The connection-unavailable box appears only
						// when neither message is present.
						String notFoundMsg = msg.getData().getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
							Toast.makeText(FriendThumbActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
						} else {
							String errorMsg = msg.getData().getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errorMsg)) {
								Toast.makeText(FriendThumbActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
							} else {
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
        	
        };
        // Started only after respHandler exists. The other two handlers are assigned afterwards,
        // but they are used only by later clicks.
        new PullThread().start();
        
        msgHandler = new ActivityBase.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {					
					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(FriendThumbActivity.this, LesConst.MSG_POSTED, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FriendThumbActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(FriendThumbActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
        	
        };
        
        friendHandler = new ActivityBase.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {					
					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(FriendThumbActivity.this, LesConst.FRIEND_REMOVED, Toast.LENGTH_SHORT).show();
						
						Intent addressBookActivity = new Intent(FriendThumbActivity.this,AddressBookActivity.class);
		                startActivity(addressBookActivity);
					} else {
						Toast.makeText(FriendThumbActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(FriendThumbActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
        	
        };
    }
	
	/**
	 * The message is sent even when pullData fails, so respHandler always runs and always hides
	 * the loading box.
	 */
	class PullThread extends Thread {
        public void run() {        	
            Message msg = new Message(); 
            pullData(msg);   
            
            respHandler.sendMessage(msg);
        }
    }
	
	/**
	 * Fills msg from the ShowUserThumbWS reply for userId, start and LesConst.TOP_3. Any exception
	 * is printed and msg is left as created.
	 */
	private void pullData(Message msg) {
		try {
			ShowUserThumbWS showUserThumbWS = new ShowUserThumbWS();
			
			String res = showUserThumbWS.request(context, userId, start, LesConst.TOP_3);
			
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}  
    }
	
	/**
	 * One listener serves the page, both dialogs and the settings popup, and dispatches on the
	 * clicked view's id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if (R.id.backBtn == v.getId()) {
        		back();
        	} else if (R.id.sendMsgBtn == v.getId()) {
        		// Guests get the login window instead of the compose dialog.
        		if (AppConst.userState.isLoggedIn()) {
	        		popupSendMsgDialog(LesConst.USER_TO_USER);
	        	} else {
	        		popupLoginWindow(null);
	        	}
        	} else if (R.id.sendBtn == v.getId()) {
        		sendMsg();
        	} else if (R.id.delCancel == v.getId()) {
        		delComfirmDialogView.cancel();
        	} else if (R.id.delConfirm == v.getId()) {
        		removeFriend();
        	} else if (R.id.refreshBtn == v.getId()) {
            	// Refresh opens a new instance of this activity for the same user rather than
            	// restarting PullThread here.
            	Bundle bundle = new Bundle();
            	
            	bundle.putString("user_id", userId);
            	
            	Intent userActivity = new Intent(FriendThumbActivity.this,FriendThumbActivity.class);
            	userActivity.putExtras(bundle);
                startActivity(userActivity);
        	} else if (R.id.userPhoto == v.getId()) {
        		// The gallery opens only when the profile reported more photos and the user is
        		// logged in. While the flag is unset, the click is ignored.
        		if (moreUserPhotos == LesConst.YES) {
        			if (AppConst.userState.isLoggedIn()) {
        				Bundle bundle = new Bundle();
        			    	
        				bundle.putString("user_id", userId);
        			    	
        				Intent userPhotosActivity = new Intent(FriendThumbActivity.this,UserPhotoGalleryActivity.class);
        				userPhotosActivity.putExtras(bundle);
        				startActivity(userPhotosActivity);
        			} else {
        				popupLoginWindow("请登录浏览用户照片");
        			}
        		}
        	} else if (R.id.settingsBtnBox == v.getId()) {
        		// The popup has a fixed width of 255 and is anchored below the settings button,
        		// shifted 180 to the left. A background is set along with focusable and
        		// outside-touchable so that a touch outside can close it.
        		if (settingsWindow == null) {
        			LayoutInflater inflater = LayoutInflater.from(context);
    				View popupOptsView = inflater.inflate(R.layout.friend_popup_opts, null);
    				
    				LinearLayout popupOpt1 = (LinearLayout) popupOptsView.findViewById(R.id.popupOpt1);
    				popupOpt1.setOnClickListener(activityListener);
    				LinearLayout popupOpt2 = (LinearLayout) popupOptsView.findViewById(R.id.popupOpt2);
    				popupOpt2.setOnClickListener(activityListener);
    				
    				settingsWindow = new PopupWindow(popupOptsView, 255, LayoutParams.WRAP_CONTENT);
    				settingsWindow.setBackgroundDrawable(new BitmapDrawable());
    				settingsWindow.setFocusable(true);
    				settingsWindow.setOutsideTouchable(true);
				}
        		settingsWindow.showAsDropDown(settingsBtnBoxView, -180, 0);
				settingsWindow.update();
        	} else if (R.id.popupOpt1 == v.getId()) {
        		// Both options dismiss the popup first. Option 1 opens UserHomeActivity for this
        		// user, and option 2 starts the removal flow.
        		settingsWindow.dismiss();
        		
        		Bundle bundle = new Bundle();
			    	
			   	bundle.putString("user_id", userId);
			    	
			    Intent userHomeActivity = new Intent(FriendThumbActivity.this,UserHomeActivity.class);
			    userHomeActivity.putExtras(bundle);
			    startActivity(userHomeActivity);
			} else if (R.id.popupOpt2 == v.getId()) {
				settingsWindow.dismiss();
				delFriend();
        	}
        }
    };
    
    /**
     * Splits the reply by LesConst.VALUE_SP and reads fields by position: 1 name, 2 location, 3
     * photo path, 4 story, 5 since, 9 level, 10 interest, 11 profession, 13 user code, 14
     * more-photos flag and 15 gender; indices 0, 6, 7, 8 and 12 are not read. split drops trailing
     * empty strings, so empty final fields also shorten the array, and fewer than 16 elements
     * throws into respHandler's catch.
     */
    private void displayUserInfo(String userInfo) {
    	String[] userInfoArr = userInfo.split(LesConst.VALUE_SP);
    	
    	userName = LesDealer.decodeUTF8(userInfoArr[1]);
    	userNameView.setText(userName);
    	userInfoWrapView.setVisibility(View.VISIBLE);
    	
    	// The photo path is appended to LesConst.WEBSITE_ROOT and loaded at 60 by 60.
    	loadZoomedImage(userPhotoView, LesConst.WEBSITE_ROOT + userInfoArr[3], 60, 60);
    	
    	String story = LesDealer.decodeUTF8(userInfoArr[4]);
    	// The story is rendered as HTML only when it is not blank after trimming; otherwise the
    	// layout's own text stays.
    	if (!LesDealer.isNullOrEmpty(story.trim())) {
    		userDescView.setText(Html.fromHtml(LesDealer.decodeUTF8(story), null, new AppTagHandler(this)));
    	}
    	
    	String locText = LesDealer.decodeUTF8(userInfoArr[2]);
        locView.setText(locText);
        
        String sinceText = userInfoArr[5];
        sinceView.setText(sinceText);
        
        String userLevel = userInfoArr[9];
        userLevelView.setText(userLevel);
        
        String interest = LesDealer.decodeUTF8(userInfoArr[10]).trim();
    	// A blank interest or profession shows the to_be_finished placeholder instead.
    	if (interest.equals("")) {
    		interestView.setText(R.string.to_be_finished);
    	} else {
    		interestView.setText(interest);
    	}
    	
		String profession = LesDealer.decodeUTF8(userInfoArr[11]).trim();
    	if (profession.equals("")) {
    		professionView.setText(R.string.to_be_finished);
    	} else {
    		professionView.setText(profession);
    	}
    	
    	String userCode = userInfoArr[13].trim();
    	// An empty user code leaves whatever the layout already shows.
    	if (!LesDealer.isNullOrEmpty(userCode)) {
    		userCodeView.setText(userCode);
    	}
    	
    	moreUserPhotos = LesDealer.toIntValue(userInfoArr[14]);

    	// Gender NO shows the male icon and YES the female icon. Any other value leaves the icon
    	// view untouched.
    	int gender = LesDealer.toIntValue(userInfoArr[15]);
    	if (gender == LesConst.NO) {
    		genderIconView.setImageDrawable(getResources().getDrawable(R.drawable.male));
    		genderIconView.setVisibility(View.VISIBLE);
    	} else if (gender == LesConst.YES) {
    		genderIconView.setImageDrawable(getResources().getDrawable(R.drawable.female));
    		genderIconView.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Removal needs a login. Guests get the login window and no confirmation prompt.
     */
    public void delFriend() {
    	if (AppConst.userState.isLoggedIn()) {
    		popupComfirmDialog();
		} else {
			popupLoginWindow(null);
		}
    }

	/**
	 * Reads the message type from the tag that popupSendMsgDialog stored on the input, so it
	 * depends on that call. Empty text does nothing and keeps the dialog open. Otherwise the
	 * request runs on a new thread and the dialog closes at once, without waiting for msgHandler.
	 */
	public void sendMsg() {
    	TextView answerInpView = (TextView) sendMsgDialogView.findViewById(R.id.answerInp);
    	final String msgType = answerInpView.getTag().toString();
    	final String answerInp = answerInpView.getText().toString();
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
        	
    		sendMsgDialogView.cancel();
    	}
	}
	
	/**
	 * The dialog is created once and reused. Each show therefore clears the input and its key
	 * listener, and stores msgType as a string tag for sendMsg.
	 */
	private void popupSendMsgDialog(int msgType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
    	View tuiCommentView = inflater.inflate(R.layout.msg_answer_box, null);
    	
    	if (sendMsgDialogView == null) {
    		sendMsgDialogView = new CommonDialog(context, tuiCommentView);
    	}
    	
    	TextView answerInpView = (TextView) sendMsgDialogView.findViewById(R.id.answerInp);
    	answerInpView.setOnKeyListener(null);
    	answerInpView.setText("");
    	answerInpView.setTag(msgType + "");
    	// The hint comes from message_to, with each # turned into @ and each T replaced by the
    	// displayed user name.
    	answerInpView.setHint(getResources().getString(R.string.message_to).replace("#","@").replace("T", userNameView.getText()));
    	TextView sendBtnView = (TextView) sendMsgDialogView.findViewById(R.id.sendBtn);
    	
    	sendBtnView.setOnClickListener(activityListener);

		sendMsgDialogView.show();
    }
	
	/**
	 * Like the message dialog, this one is created once. The title and both button listeners are
	 * set again on each show.
	 */
	private void popupComfirmDialog() {
    	LayoutInflater inflater = LayoutInflater.from(context);
		
    	View delComfirmView = inflater.inflate(R.layout.confirm_del, null);
    	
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
	 * Starts RemoveFriendWS on a new thread and closes the confirmation dialog straight away. The
	 * result arrives later at friendHandler.
	 */
	public void removeFriend() {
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
    	
		delComfirmDialogView.cancel();
	}
}
