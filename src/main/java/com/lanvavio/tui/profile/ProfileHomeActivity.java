/*
 * Shows the user's profile and, when the page is opened after photos were picked, uploads those
 * photos. On create, a PullThread fetches the user record through ShowUserWS. respHandler then
 * either fills the header from the record's separator-split fields or shows a login, toast or
 * failure state. If the add_photo extra equals LesConst.YES and AddUserPhotoActivity.userPhotos is
 * not empty, a looper thread starts a PhotoUploadTask that posts the files and stores the returned
 * ids in AddUserPhotoActivity.userPhotoIds. A FinishThread then sends those ids through
 * UpdateUserPhotoInfoWS, and photoHandler ends the chain by clearing that shared static state and
 * opening a fresh profile page. Most click targets first check that the user is logged in and
 * otherwise pop up the login window.
 */
package com.lanvavio.tui.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.AppTagHandler;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.bizowner.BizTabsActivity;
import com.lanvavio.tui.bizowner.BizVerify1Activity;
import com.lanvavio.tui.bizowner.EditBizStep1Activity;
import com.lanvavio.tui.user.UserPhotoGalleryActivity;
import com.lanvavio.tui.webservice.endpoint.profile.ShowUserWS;
import com.lanvavio.tui.webservice.endpoint.profile.UpdateUserPhotoInfoWS;
import com.lanvavio.util.MessageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * User's profile page.
 */
public class ProfileHomeActivity extends ActivityBase {
	/**
	 * Activity reference that the worker threads pass to ShowUserWS and UpdateUserPhotoInfoWS.
	 */
	private final Context context = ProfileHomeActivity.this;
	
	private ImageView backBtnView;
	
	private LinearLayout dataLoadingBoxView, loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	
	private ScrollView scrollBoxView;
	
	private ImageView userPhotoView;
	private TextView userNameView, userDescView, userLevelView, userCodeView;
	private ImageView genderIconView;
	private Button verifyBtnView, addBizBtnView, picUploadBtnView;
	
	private RelativeLayout myCoreTabsWrapView;
	private RelativeLayout bizWrapView, feedWrapView;
	private RelativeLayout socialNetworkWrapView;
	private RelativeLayout tuinFavsWrapView;
	private RelativeLayout msgsWrapView;
	private RelativeLayout accountSettingsWrapView, logoutWrapView;
	
	private LinearLayout homeTabsWrapView;
	
	/**
	 * respHandler receives the profile result sent by PullThread, and photoHandler receives the
	 * photo-info result sent by FinishThread; both are created in onCreate.
	 */
	private Handler respHandler, photoHandler;
	
	/**
	 * moreUserPhotos is set from field 15 of the user record and is read when the photo is tapped.
	 * addPhoto comes from the "add_photo" extra and decides whether onCreate starts an upload.
	 * Both start at LesConst.NO.
	 */
	private int moreUserPhotos = LesConst.NO, addPhoto = LesConst.NO;
	
	/**
	 * Created only when an upload starts. onPostExecute dismisses it on an upload failure, and
	 * photoHandler dismisses it after the finish step.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Volatile because the upload thread writes it while onDestroy on the main thread reads it.
	 * Quitting it lets Looper.loop return so that thread can end.
	 */
	private volatile Looper uploadLooper;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile_home);
		
		final Intent intent = getIntent();
		if (intent != null) {
			// The flag arrives as a string extra and is converted with LesDealer.toIntValue; only
			// a result equal to LesConst.YES triggers the upload further down.
			addPhoto = LesDealer.toIntValue(intent.getStringExtra("add_photo"), 0);
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.resultListLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		
		userPhotoView = (ImageView) findViewById(R.id.userPhoto);
		userPhotoView.setOnClickListener(activityListener);
		userNameView = (TextView) findViewById(R.id.userName);
		genderIconView = (ImageView) findViewById(R.id.genderIcon);
		userDescView = (TextView) findViewById(R.id.userDesc);
		userLevelView = (TextView) findViewById(R.id.userLevel);
		userCodeView = (TextView) findViewById(R.id.userCode);
		verifyBtnView = (Button) findViewById(R.id.verifyBtn);
		verifyBtnView.setOnClickListener(activityListener);
		addBizBtnView = (Button) findViewById(R.id.addBizBtn);
		addBizBtnView.setOnClickListener(activityListener);
		picUploadBtnView = (Button) findViewById(R.id.picUploadBtn);
		picUploadBtnView.setOnClickListener(activityListener);

		myCoreTabsWrapView = (RelativeLayout) findViewById(R.id.myCoreTabsWrap);
		myCoreTabsWrapView.setOnClickListener(activityListener);
		bizWrapView = (RelativeLayout) findViewById(R.id.bizWrap);
		bizWrapView.setOnClickListener(activityListener);
		feedWrapView = (RelativeLayout) findViewById(R.id.feedWrap);
		feedWrapView.setOnClickListener(activityListener);
		socialNetworkWrapView = (RelativeLayout) findViewById(R.id.socialNetworkWrap);
		socialNetworkWrapView.setOnClickListener(activityListener);
		tuinFavsWrapView = (RelativeLayout) findViewById(R.id.tuinFavsWrap);
		tuinFavsWrapView.setOnClickListener(activityListener);
		msgsWrapView = (RelativeLayout) findViewById(R.id.msgsWrap);
		msgsWrapView.setOnClickListener(activityListener);
		accountSettingsWrapView = (RelativeLayout) findViewById(R.id.accountSettingsWrap);
		accountSettingsWrapView.setOnClickListener(activityListener);
		logoutWrapView = (RelativeLayout) findViewById(R.id.logoutWrap);
		logoutWrapView.setOnClickListener(activityListener);

		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(4, homeTabsWrapView);
		
		respHandler = new MessageHandler() {
			
			@Override
			public void handleMessage(final Message msg) {
				try {
					// The loading box is hidden before any branch runs, so success, error and
					// exception paths all replace the spinner.
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					// On success the scroll view is shown even when the user string is empty; in
					// that case the not-loaded box is shown as well.
					if (res == LesConst.YES) {
						scrollBoxView.setVisibility(View.VISIBLE);
						
						String userInfo = bundle.getString("user");
						if (!LesDealer.isNullOrEmpty(userInfo)) {
							displayUserInfo(userInfo);
						}
						else {
							loadFailedTextView.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					}
					else {
						// Error keys are checked in a fixed order. LOGGED_IN sends the user to
						// LoginActivity with a "tip" extra, ERROR_404 and then ERROR_500 show
						// their text as a toast, and a bundle with none of these keys is treated
						// as a missing connection.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							final Bundle extras = new Bundle();
							extras.putString("tip", "\u8bf7\u5148\u767b\u5f55\u4f60\u7684\u5e10\u6237");
							
							Intent loginActivity = new Intent(ProfileHomeActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}
						else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(ProfileHomeActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							}
							else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(ProfileHomeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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
					// Any exception while rendering ends in the same state as an empty record. For
					// example, a record with fewer than 19 fields makes displayUserInfo index past
					// the array.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// The fetch runs off the main thread, and its result returns through respHandler.
		new PullThread().start();
		
		// Both conditions are needed, so an empty photo map never launches a task. The dialog is
		// shown after the thread starts and is dismissed later by onPostExecute or photoHandler.
		if (addPhoto == LesConst.YES && AddUserPhotoActivity.userPhotos.size() > 0) {
			uploadPhotosRunnable();
			mProgressDialog = ProgressDialog.show(this, null, LesConst.PIC_UPLOADING);
		}
		
		photoHandler = new MessageHandler() {
			
			@Override
			public void handleMessage(final Message msg) {
				try {
					mProgressDialog.dismiss();
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					// The static map and ids are cleared first, so a later visit with add_photo
					// finds size 0 and does not upload the same files again. A new profile page is
					// then started to show the updated data.
					if (res == LesConst.YES) {
						AddUserPhotoActivity.userPhotos.clear();
						AddUserPhotoActivity.userPhotoIds = null;
						
						final Intent profileHomeActivity = new Intent(ProfileHomeActivity.this, ProfileHomeActivity.class);
						startActivity(profileHomeActivity);
					}
					else {
						// An expired session opens the login popup with LesConst.SESSION_INVALID;
						// any other failure, or an exception here, only shows the upload-failed
						// toast.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow(LesConst.SESSION_INVALID);
						}
						else {
							Toast.makeText(ProfileHomeActivity.this, LesConst.PIC_UPLOADING_FAILED, Toast.LENGTH_SHORT).show();
						}
					}
				}
				catch (Exception e) {
					Toast.makeText(ProfileHomeActivity.this, LesConst.PIC_UPLOADING_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Runs on PullThread. MsgWrapper.wrap turns the response string from ShowUserWS.request into
	 * the what code and data bundle that respHandler reads. If an exception is thrown, msg stays
	 * as created and PullThread still sends it.
	 */
	private void pullData(final Message msg) {
		try {
			ShowUserWS showUser = new ShowUserWS();
			String res = showUser.request(context, 0, LesConst.TOP_10);
			MsgWrapper.wrap(res, msg);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void displayUserInfo(String userInfo) {
		// The record is a single string split by LesConst.VALUE_SP. Fields 1, 3, 4, 9, 14, 15 and
		// 18 are read by index, so at least 19 fields are required.
		final String[] userInfoArr = userInfo.split(LesConst.VALUE_SP);
		
		String userName = LesDealer.decodeUTF8(userInfoArr[1]);
		userNameView.setText(userName);
		
		// The photo URL is LesConst.WEBSITE_ROOT followed by field 3. For example, a field of
		// "/u/p.jpg" gives WEBSITE_ROOT + "/u/p.jpg", which is loaded at 60 by 60.
		loadZoomedImage(userPhotoView, new StringBuilder(String.valueOf(LesConst.WEBSITE_ROOT)).append(userInfoArr[3]).toString(), 60, 60);
				
		String story = LesDealer.decodeUTF8(userInfoArr[4]);
		// The story is rendered as HTML with AppTagHandler only when it is non-blank after
		// trimming; otherwise userDescView keeps its layout text.
		if (!LesDealer.isNullOrEmpty(story.trim())) {
			userDescView.setText(Html.fromHtml(LesDealer.decodeUTF8(story), null, new AppTagHandler(this)));
		}
		
		String userLevel = LesDealer.decodeUTF8(userInfoArr[9]);
		userLevelView.setText(userLevel);
		
		// A non-empty code swaps the verify button for the add-business button, which routes the
		// user to a different flow in activityListener.
		String userCode = userInfoArr[14].trim();
		if (!LesDealer.isNullOrEmpty(userCode)) {
			userCodeView.setText(userCode);
			verifyBtnView.setVisibility(View.GONE);
			addBizBtnView.setVisibility(View.VISIBLE);
		}
		
		// The click handler compares this value with LesConst.YES before it opens the photo
		// gallery.
		moreUserPhotos = LesDealer.toIntValue(userInfoArr[15]);
		
		// LesConst.NO shows the male drawable and LesConst.YES the female one. Any other value
		// leaves the icon as the layout set it.
		int gender = LesDealer.toIntValue(userInfoArr[18]);
		if (gender == LesConst.NO) {
			genderIconView.setImageDrawable(getResources().getDrawable(R.drawable.male));
			genderIconView.setVisibility(View.VISIBLE);
		}
		else if (gender == LesConst.YES) {
			genderIconView.setImageDrawable(getResources().getDrawable(R.drawable.female));
			genderIconView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// uploadLooper stays null unless an upload thread was started.
		if (uploadLooper != null) {
			uploadLooper.quit();
		}
		super.onDestroy();
	}
	
	/**
	 * Starts the upload from a dedicated thread that owns a Looper, which it keeps running after
	 * uploadPhotos returns.
	 */
	private void uploadPhotosRunnable() {
		try {
			new Thread() {
				@Override
	            public void run() {
					// Looper.prepare gives this worker thread a message queue, so the Toast in
					// uploadPhotos' catch block can be created here; Looper.loop then runs that
					// queue until onDestroy quits it.
					Looper.prepare();
					uploadLooper = Looper.myLooper();
					
					uploadPhotos();
					
					Looper.loop();
				}
			}.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Copies the keys of the static photo map, which are file paths, into a list in keySet
	 * iteration order. The paths are passed to the task followed by a trailing "0"; for example,
	 * two photos give {p1, p2, "0"}.
	 */
	private void uploadPhotos() {
		try {
			PhotoUploadTask task = new PhotoUploadTask();
			
			List<String> userPhotoList = new ArrayList<String>();
			Set<String> keys = AddUserPhotoActivity.userPhotos.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				userPhotoList.add(iter.next());
			}
			
			int photoSize = userPhotoList.size();
			if (photoSize == 1) {
				task.execute(new String[] {userPhotoList.get(0), "0"});
			}
			else if (photoSize == 2) {
				task.execute(new String[] {userPhotoList.get(0), userPhotoList.get(1), "0"});
			}
			else if (photoSize == 3) {
				task.execute(new String[] {userPhotoList.get(0), userPhotoList.get(1), userPhotoList.get(2), "0"});
			}
			else if (photoSize == 4) {
				task.execute(new String[] {userPhotoList.get(0), userPhotoList.get(1), userPhotoList.get(2), userPhotoList.get(3), "0"});
			}
			else if (photoSize == 5) {
				task.execute(new String[] {userPhotoList.get(0), userPhotoList.get(1), userPhotoList.get(2), userPhotoList.get(3), userPhotoList.get(4), "0"});
			}
			else if (photoSize == 6) {
				task.execute(new String[] {userPhotoList.get(0), userPhotoList.get(1), userPhotoList.get(2), userPhotoList.get(3), userPhotoList.get(4), userPhotoList.get(5), "0"});
			}
			else if (photoSize == 7) {
				task.execute(new String[] {userPhotoList.get(0), userPhotoList.get(1), userPhotoList.get(2), userPhotoList.get(3), userPhotoList.get(4), userPhotoList.get(5), userPhotoList.get(6), "0"});
			}
			else if (photoSize == 8) {
				task.execute(new String[] {userPhotoList.get(0), userPhotoList.get(1), userPhotoList.get(2), userPhotoList.get(3), userPhotoList.get(4), userPhotoList.get(5), userPhotoList.get(6), userPhotoList.get(7), "0"});
			}
			else if (photoSize == 9) {
				task.execute(new String[] {userPhotoList.get(0), userPhotoList.get(1), userPhotoList.get(2), userPhotoList.get(3), userPhotoList.get(4), userPhotoList.get(5), userPhotoList.get(6), userPhotoList.get(7), userPhotoList.get(8), "0"});
			}
		}
		catch (Exception e) {
			Toast.makeText(ProfileHomeActivity.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs on FinishThread. It sends the ids that onPostExecute stored in
	 * AddUserPhotoActivity.userPhotoIds and wraps the response into msg for photoHandler. If an
	 * exception is thrown, msg is sent unwrapped.
	 */
	private void finishData(final Message msg) {
		try {
			UpdateUserPhotoInfoWS updateUserPhotoInfoWS = new UpdateUserPhotoInfoWS();
			String res = updateUserPhotoInfoWS.request(context, AddUserPhotoActivity.userPhotoIds);
			MsgWrapper.wrap(res, msg);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on the clicked view's id. Back, logout, verify, add-business and refresh act
	 * directly; the other targets require AppConst.userState.isLoggedIn().
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			}
			else if (R.id.userPhoto == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					// A logged-in tap opens the gallery with "pro" set to "1", but only when the
					// record reported more photos; otherwise the tap does nothing.
					if (moreUserPhotos == LesConst.YES) {
						final Bundle extras = new Bundle();
						extras.putString("pro", "1");
						
						final Intent userPhotosActivity = new Intent(ProfileHomeActivity.this, UserPhotoGalleryActivity.class);
						userPhotosActivity.putExtras(extras);
						
						startActivity(userPhotosActivity);
					}
				}
				else {
					popupLoginWindow(null);
				}
			}
			else if (R.id.myCoreTabsWrap == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent coreTabsActivity = new Intent(ProfileHomeActivity.this, CoreTabsActivity.class);
					startActivity(coreTabsActivity);
				}
				else {
					popupLoginWindow(null);
				}
			}
			else if (R.id.bizWrap == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent bizTabsActivity = new Intent(ProfileHomeActivity.this, BizTabsActivity.class);
					startActivity(bizTabsActivity);
				}
				else {
					popupLoginWindow(null);
				}
			}
			else if (R.id.feedWrap == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent myBizTabsActivity = new Intent(ProfileHomeActivity.this, MyBizTabsActivity.class);
					startActivity(myBizTabsActivity);
				}
				else {
					popupLoginWindow(null);
				}
			}
			else if (R.id.socialNetworkWrap == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent mySocialNetworkActivity = new Intent(ProfileHomeActivity.this, MySocialNetworkActivity.class);
					startActivity(mySocialNetworkActivity);
				}
				else {
					popupLoginWindow(null);
				}
			}
			else if (R.id.tuinFavsWrap == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent tuinFavsActivity = new Intent(ProfileHomeActivity.this, TuinFavsActivity.class);
					startActivity(tuinFavsActivity);
				}
				else {
					popupLoginWindow(null);
				}
			}
			else if (R.id.msgsWrap == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent myMsgsActivity = new Intent(ProfileHomeActivity.this, MyMsgsActivity.class);
					startActivity(myMsgsActivity);
				}
				else {
					popupLoginWindow(null);
				}
			}
			else if (R.id.accountSettingsWrap == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent accountSettingsActivity = new Intent(ProfileHomeActivity.this, AccountSettingsActivity.class);
					startActivity(accountSettingsActivity);
				}
				else {
					popupLoginWindow(null);
				}
			}
			else if (R.id.logoutWrap == v.getId()) {
				logout();
			}
			else if (R.id.verifyBtn == v.getId()) {
				// These two buttons have no login check here; displayUserInfo decides which of
				// them is visible.
				Intent bizVerify1Activity = new Intent(ProfileHomeActivity.this, BizVerify1Activity.class);
				startActivity(bizVerify1Activity);
			}
			else if (R.id.addBizBtn == v.getId()) {
				Intent editBizStep1Activity = new Intent(ProfileHomeActivity.this, EditBizStep1Activity.class);
				startActivity(editBizStep1Activity);
			}
			else if (R.id.picUploadBtn == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent uPhotoUploadDirsActivity = new Intent(ProfileHomeActivity.this, UPhotoUploadDirsActivity.class);
					startActivity(uPhotoUploadDirsActivity);
				}
				else {
					popupLoginWindow(null);
				}
			}
			else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new ProfileHomeActivity rather than running PullThread again in
				// this instance.
				final Intent profileHomeActivity = new Intent(ProfileHomeActivity.this, ProfileHomeActivity.class);
				startActivity(profileHomeActivity);
			}
		}
	};
	
	/**
	 * Sends the profile message before calling silentLogin, so the page renders without waiting
	 * for that call.
	 */
	class PullThread extends Thread {

		@Override
		public void run() {
			final Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
			
			silentLogin();
		}
	}
	
	private class PhotoUploadTask extends AsyncTask<String, Void, String> {
		/**
		 * Filled by MessageHelper.sendParamsPosts; onPostExecute reads its first entry as the
		 * uploaded photo ids.
		 */
		private List<String> resultSet = new ArrayList<String>();
		
		
		@Override
	    protected String doInBackground(String... params) {
			// the last parameter is a flag, not a file path
			List<File> files = new ArrayList<File>();
			// Stops before the last element, which is the flag. For example, {a, b, "0"} has
			// length 3, so only indices 0 and 1 are read. Paths that do not name an existing
			// regular file are dropped.
			for (int i = 0; i < (params.length - 1); i++) {
				String param = params[i];
				File f = new File(param);
				if (f.isFile()) {
					files.add(f);
				}
			}
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			// addLoggedUser adds the logged-in user's fields to the form parameters sent with the
			// files.
			addLoggedUser(paramsMap);
			
        	MessageHelper helper = new MessageHelper(ProfileHomeActivity.this);
        	// Posts the files and parameters to WEB_SERVICE_ROOT followed by
        	// "/ws/upl_user_photos". The helper's return value becomes the task result.
        	String sendResult = helper.sendParamsPosts(new StringBuilder(String.valueOf(LesConst.WEB_SERVICE_ROOT)).append("/ws/upl_user_photos").toString(), files, paramsMap, resultSet);
        	
			return sendResult;
		}
		
		@Override
	    protected void onPreExecute() {
			
	    }
		
		@Override
	    protected void onPostExecute(String result) {
			// "0" means the post succeeded. Success without an id entry is still reported as a
			// failure and the dialog is dismissed. With ids, FinishThread continues and the dialog
			// stays up until photoHandler runs.
			if ("0".equals(result)) {
				String userPhotoIds = null;
				if (resultSet.size() > 0) {
					userPhotoIds = resultSet.get(0);
				}
				
				AddUserPhotoActivity.userPhotoIds = userPhotoIds;
				
				if (userPhotoIds == null) {
					Toast.makeText(ProfileHomeActivity.this, LesConst.PIC_UPLOADING_FAILED, Toast.LENGTH_SHORT).show();
					mProgressDialog.dismiss();
				}
				else {
					new FinishThread().start();
				}
			}
			else {
				Toast.makeText(ProfileHomeActivity.this, LesConst.PIC_UPLOADING_FAILED, Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Runs the second upload step off the main thread and hands the result to photoHandler.
	 */
	class FinishThread extends Thread {

		@Override
		public void run() {
			final Message msg = new Message();
			finishData(msg);
			photoHandler.sendMessage(msg);
		}
	}
}
