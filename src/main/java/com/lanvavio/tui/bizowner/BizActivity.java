/*
 * Shows one business to its owner and carries out the owner's actions on it. onCreate binds the
 * views and starts a background fetch. respHandler parses the fetch reply into the page. When the
 * shared business or product edit state holds photos, onCreate also starts photo uploads; each
 * upload runs an AsyncTask built on its own looper thread, and on success the returned id strings
 * are submitted to a web service whose reply reaches postHandler. Verify and delete confirm
 * through dialogs, then run their web calls on worker threads that report to their own handlers
 * through wrapped Messages.
 */
package com.lanvavio.tui.bizowner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.state.BizEditState;
import com.lanvavio.state.ProductEditState;
import com.lanvavio.tui.AddTuiActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.biz.BizPhotosActivity;
import com.lanvavio.tui.webservice.endpoint.biz.SubmitBizStep3WS;
import com.lanvavio.tui.webservice.endpoint.bizowner.DeleteBizWS;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShowBizWS;
import com.lanvavio.tui.webservice.endpoint.bizowner.VerifyBizWS;
import com.lanvavio.tui.webservice.endpoint.product.SubmitProductStep3WS;
import com.lanvavio.util.MessageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends ActivityBase, from which inflateBottomNavBar, loadZoomedImage, popupLoginWindow and
 * addLoggedUser are inherited.
 */
public class BizActivity extends ActivityBase {

	/**
	 * Alias of this activity used as the Context for inflating views, reading resources and making
	 * web-service calls, including from worker threads.
	 */
	private final Context context = this;

	/**
	 * Parsed from the biz_id extra and stays 0 when there is no usable value. Every child screen
	 * and web call receives it, turned back into text as biz_id.
	 */
	private long bizId = 0;
	/**
	 * Filled by printBizInfo after the fetch. Until then, the photos and reviews screens receive
	 * an empty name.
	 */
	private String bizName = "";
	
	/**
	 * Non-null only when the screen is launched with a pro_id extra. postHandler uses it to choose
	 * which edit state to clear, and the product upload and submit both send it.
	 */
	private String proId = null;
	
	/**
	 * Shared edit state held by AppConst, so photos chosen on other screens are visible here.
	 * onCreate starts the business photo upload when this state holds any photos.
	 */
	private final BizEditState bizEditState = AppConst.bizEditState;
	private final ProductEditState proEditState = AppConst.proEditState;

	/**
	 * Shown while uploads run. It is dismissed by postHandler or by an upload task's failure path.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Number of product photo groups (main and description) still uploading, from 0 to 2. The
	 * successful task that brings it to 0 triggers addProduct.
	 */
	private int uploadCount = 0;
	/**
	 * Two slots for the id strings returned by product uploads: index 0 for main photos and index
	 * 1 for description photos. A group with no photos keeps its null.
	 */
	private List<String> photoIds = new ArrayList<String>(Arrays.asList((String) null, null));
	/**
	 * Holds the same list object as the description photos, so uploadPhotos(List) can tell the two
	 * groups apart by identity.
	 */
	private List<String> descPhotos = null;
	
	private LinearLayout homeTabsWrapView;
	private LinearLayout settingsBoxView;
	private PopupWindow settingsWindow;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView scrollBoxView;
	private TextView pageTitleView;
	private ImageView bizPhotoView;
	private TextView bizNameView;
	private ImageView bizRatingView; 
	private LinearLayout bizCatWrapView;
	private LinearLayout bizPhoneWrapView;
	private LinearLayout bizHoursListWrapView;
	private LinearLayout bizHoursListView;
	private TextView bizHoursOtherView;
	private TextView bizLoc1View;
	private TextView bizLoc2View;
	private TextView bizPhoneView;
	private TextView bizProsView;
	private TextView bizPromsView;
	private TextView bizFansView;
	private TextView bizPromotersView;
	private TextView bizReviewsView;
	private TextView bizPhotosView;
	private Button applyVerifyView;
	private ImageView backBtnView;
	
	private Button addBizAnnoView;
	private RelativeLayout bizAnnoBoxView;
	private TextView bizAnnoTextView;
	
	/**
	 * Counts parsed by printBizInfo and put in front of the matching labels.
	 */
	private int bizReviewCount;
	private int bizPhotoCount;
	private int bizProCount;
	private int bizPromCount;
	private int bizFanCount;
	private int bizPromoterCount;
	
	/**
	 * Receives the fetch reply from PullThread.
	 */
	private Handler respHandler;
	/**
	 * Receives the submit reply after uploads, on both the business and the product path.
	 */
	private Handler postHandler;
	private Handler verifyBizHandler;
	private Handler delBizHandler;
	
	/**
	 * Each dialog is created on first use and then reused. The click listener checks these fields
	 * to tell apart the confirm buttons, which share one id.
	 */
	private CommonDialog verifyComfirmDialogView;
	private CommonDialog delComfirmDialogView;
	
    /**
     * Binds views before creating the handlers and threads that use them, then starts the fetch
     * and any pending uploads. The order matters: respHandler must exist before PullThread starts,
     * and postHandler must exist before any upload thread can send to it.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizowner_biz);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing or non-numeric biz_id gives 0.
			bizId = LesDealer.toLongValue(intent.getStringExtra("biz_id"), 0);
			proId = intent.getStringExtra("pro_id");
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		settingsBoxView = (LinearLayout) findViewById(R.id.settingsBox);
		settingsBoxView.setOnClickListener(activityListener);
		
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		bizPhotoView = (ImageView) findViewById(R.id.bizPhoto);
		bizPhotoView.setOnClickListener(activityListener);
		bizNameView = (TextView) findViewById(R.id.bizName);
		bizRatingView = (ImageView) findViewById(R.id.bizRating);
		bizCatWrapView = (LinearLayout) findViewById(R.id.bizCatWrap);
		bizPhoneWrapView = (LinearLayout) findViewById(R.id.bizPhoneWrap);
		bizHoursListView = (LinearLayout) findViewById(R.id.bizHoursList);
		bizHoursOtherView = (TextView) findViewById(R.id.bizHoursOther);
		bizLoc1View = (TextView) findViewById(R.id.bizLoc1);
		bizLoc2View = (TextView) findViewById(R.id.bizLoc2);
		bizPhoneView = (TextView) findViewById(R.id.bizPhone);
		bizHoursListWrapView = (LinearLayout) findViewById(R.id.bizHoursListWrap);
		bizPromsView = (TextView) findViewById(R.id.bizProms);
		bizPromsView.setOnClickListener(activityListener);
		bizProsView = (TextView) findViewById(R.id.bizPros);
		bizProsView.setOnClickListener(activityListener);
		bizFansView = (TextView) findViewById(R.id.bizFans);
		bizFansView.setOnClickListener(activityListener);
		bizPromotersView = (TextView) findViewById(R.id.bizPromoters);
		bizPromotersView.setOnClickListener(activityListener);
		bizPhotosView = (TextView) findViewById(R.id.bizPhotos);
		bizPhotosView.setOnClickListener(activityListener);
		bizReviewsView = (TextView) findViewById(R.id.bizReviews);
		bizReviewsView.setOnClickListener(activityListener);
		applyVerifyView = (Button) findViewById(R.id.applyVerify);
		applyVerifyView.setOnClickListener(activityListener);
		addBizAnnoView = (Button) findViewById(R.id.addBizAnno);
		addBizAnnoView.setOnClickListener(activityListener);
		bizAnnoBoxView = (RelativeLayout) findViewById(R.id.bizAnnoBox);
		bizAnnoTextView = (TextView)findViewById(R.id.bizAnnoText);
		
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);
		
		// Runs when PullThread's message arrives, and hides the loading box first on every path.
		// On a YES reply the biz field is split on VALUE_SP and printed. An empty biz field
		// instead shows DATA_UNLOADED and hides the refresh button, but hours, settings and
		// content are still shown. Any other reply shows CONN_NOT_AVAILABLE and leaves refresh as
		// laid out.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String bizInfo = bundle.getString("biz");
						if (LesDealer.isNullOrEmpty(bizInfo)) {
							loadFailedTextView.setText(LesConst.DATA_UNLOADED);
							refreshBtnView.setVisibility(View.GONE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							String[] bizInfoArr = bizInfo.split(LesConst.VALUE_SP);
							printBizInfo(bizInfoArr);
						}
						String bizHours = bundle.getString("biz_hours");
						printBizHours(bizHours);
						settingsBoxView.setVisibility(View.VISIBLE);
						scrollBoxView.setVisibility(View.VISIBLE);
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// Parsing errors land here. For example, a biz field with fewer than 16 parts
					// makes printBizInfo read past the end of the array.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// The fetch runs off the main thread; the page is filled only when respHandler gets the
		// reply.
		new PullThread().start();
		
		// Handles the submit reply from addBiz or addProduct. Success clears one edit state and
		// reopens the screen; any other reply, or an exception, shows PIC_UPLOADING_FAILED and
		// keeps the state.
		postHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					mProgressDialog.dismiss();
					int res = msg.what;
					if (res == LesConst.YES) {
						// Cleared before reopening because the new instance runs the same
						// photo-count checks in onCreate, and photos left there would start
						// another upload.
						if (proId != null) proEditState.clear();
						else bizEditState.clear();
						Bundle extras = new Bundle();
						extras.putString("biz_id", bizId + "");
						// Reopens this screen for the same business without a pro_id. The page is
						// fetched again, and the next instance takes the business path in
						// postHandler.
						Intent intent = new Intent(BizActivity.this, BizActivity.class);
						intent.putExtras(extras);
						startActivity(intent);
					} else {
						Toast.makeText(BizActivity.this, LesConst.PIC_UPLOADING_FAILED, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(BizActivity.this, LesConst.PIC_UPLOADING_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Handles the verify reply. Success switches the button to the pending text and shows
		// ACTION_SUCCEED.
		verifyBizHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// Marks the request as pending and blocks a second tap.
						applyVerifyView.setText(R.string.verifying);
						applyVerifyView.setClickable(false);
						applyVerifyView.setEnabled(false);
						Toast.makeText(BizActivity.this, LesConst.ACTION_SUCCEED, Toast.LENGTH_SHORT).show();
					} else {
						// These failure keys are filled by MsgWrapper. A LOGGED_IN entry shows the
						// login popup with SESSION_INVALID; otherwise an ERROR_500 text is shown
						// if present, or else a generic connection message.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow(LesConst.SESSION_INVALID);
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(BizActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BizActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(BizActivity.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Uses the same failure handling as verifyBizHandler. On success it shows REMOVED and
		// sends the owner to the business list.
		delBizHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						Toast.makeText(BizActivity.this, LesConst.REMOVED, Toast.LENGTH_SHORT).show();
						Intent activity = new Intent(BizActivity.this, BizsActivity.class);
						startActivity(activity);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow(LesConst.SESSION_INVALID);
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(BizActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BizActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(BizActivity.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// When the shared business edit state holds photos, one upload thread starts. A progress
		// dialog then covers the screen until postHandler or the task's failure path dismisses it.
		if (bizEditState != null && bizEditState.getPhotoCount() > 0) {
			uploadPhotosRunnable();
			mProgressDialog = ProgressDialog.show(BizActivity.this, null, LesConst.UPLOADING);
		}
		
		// Counts one pending upload for each non-empty group before starting any thread, so a task
		// that finishes fast cannot reach zero early. Example: 3 main and 2 description photos
		// give uploadCount 2; the first success drops it to 1, and the second drops it to 0 and
		// calls addProduct.
		if (proEditState != null && (proEditState.getDescPhotoCount() + proEditState.getProPhotoCount()) > 0) {
			if (proEditState.getProPhotoCount() > 0) uploadCount ++;
			if (proEditState.getDescPhotoCount() > 0) uploadCount ++;
			List<String> proPhotos = proEditState.getProPhotos();
			if (proPhotos.size() > 0) uploadPhotosRunnable(proPhotos);
			// descPhotos is set to the same list passed to the second upload, so that task marks
			// itself as the description group.
			proPhotos = descPhotos = proEditState.getDescPhotos();
			if (proPhotos.size() > 0) uploadPhotosRunnable(proPhotos);
			if (uploadCount > 0) mProgressDialog = ProgressDialog.show(BizActivity.this, null, LesConst.PIC_UPLOADING);
		}
	}

	/**
	 * One listener, dispatched on view id, serves every tappable view, popup option and dialog
	 * button. Branch order matters for actConfirm, which both dialogs use.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.bizPhoto == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				Intent activity = new Intent(BizActivity.this,
						com.lanvavio.tui.biz.BizActivity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.bizProms == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				Intent activity = new Intent(BizActivity.this, BizPromsActivity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.bizPros == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				Intent activity = new Intent(BizActivity.this, BizProductsActivity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.bizFans == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				Intent activity = new Intent(BizActivity.this, BizFollowersActivity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.bizPromoters == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				Intent activity = new Intent(BizActivity.this, BizPromotersActivity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.bizPhotos == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				extras.putString("biz_name", bizName);
				Intent activity = new Intent(BizActivity.this, BizPhotosActivity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.bizReviews == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				extras.putString("biz_name", bizName);
				Intent activity = new Intent(BizActivity.this, com.lanvavio.tui.biz.BizReviewsActivity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.settingsBox == v.getId()) {
				// A fresh popup view and window are built on each tap. All six options route back
				// into this listener, which dismisses settingsWindow before acting.
				View settingsOptsView = LayoutInflater.from(context).inflate(R.layout.bbiz_popup_opts0, null);
				LinearLayout popupOpt0View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt0);
				popupOpt0View.setOnClickListener(activityListener);
				LinearLayout popupOpt1View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt1);
				popupOpt1View.setOnClickListener(activityListener);
				LinearLayout popupOpt2View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt2);
				popupOpt2View.setOnClickListener(activityListener);
				LinearLayout popupOpt3View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt3);
				popupOpt3View.setOnClickListener(activityListener);
				LinearLayout popupOpt4View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt4);
				popupOpt4View.setOnClickListener(activityListener);
				LinearLayout popupOpt5View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt5);
				popupOpt5View.setOnClickListener(activityListener);
				settingsWindow = new PopupWindow(settingsOptsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);				
				// The background drawable, together with focusable and outside-touchable, lets a
				// tap outside close the popup. The popup is shown below the settings box, shifted
				// 125 pixels to the left.
				settingsWindow.setBackgroundDrawable(new BitmapDrawable());
				settingsWindow.setFocusable(true);
				settingsWindow.setOutsideTouchable(true);
				settingsWindow.showAsDropDown(settingsBoxView, -125, 0);
				settingsWindow.update();
			} else if (R.id.popupOpt0 == v.getId()) {
				// Options 0 to 4 each start another screen with biz_id; options 1 to 3 also pass
				// from = LesConst.BIZ_OWNER.
				settingsWindow.dismiss();
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				Intent activity = new Intent(BizActivity.this, EditBizStep1Activity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.popupOpt1 == v.getId()) {
				settingsWindow.dismiss();
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				extras.putString("from", LesConst.BIZ_OWNER);
				Intent activity = new Intent(BizActivity.this, EditProductStep1Activity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.popupOpt2 == v.getId()) {
				settingsWindow.dismiss();
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				extras.putString("from", LesConst.BIZ_OWNER);
				Intent activity = new Intent(BizActivity.this, EditBizStep3Activity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.popupOpt3 == v.getId()) {
				settingsWindow.dismiss();
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				extras.putString("from", LesConst.BIZ_OWNER);
				Intent activity = new Intent(BizActivity.this, AddTuiActivity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.popupOpt4 == v.getId()) {
				settingsWindow.dismiss();
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				// Opens the business page class from the biz package, the same target as tapping
				// the photo.
				Intent activity = new Intent(BizActivity.this, com.lanvavio.tui.biz.BizActivity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.popupOpt5 == v.getId()) {
				settingsWindow.dismiss();
				// Delete runs only after the confirm dialog's button is tapped.
				popupDelComfirmDialog();				
			} else if (R.id.actConfirm == v.getId() && delComfirmDialogView != null
					&& v == delComfirmDialogView.findViewById(R.id.actConfirm)) {
				// both dialogs share the actConfirm id, so only the delete dialog's button deletes
				delComfirmDialogView.cancel();
				// The dialog is closed before the delete request starts; the result arrives later
				// in delBizHandler.
				delBiz();				
			} else if (R.id.actCancel == v.getId() && delComfirmDialogView != null) {
				// Only the delete dialog binds actCancel, so this closes that dialog.
				delComfirmDialogView.cancel();
			} else if (R.id.addBizAnno == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				// Passes the current announcement text, which is empty if none was loaded.
				extras.putString("biz_anno", bizAnnoTextView.getText().toString());
				Intent activity = new Intent(BizActivity.this, AddBizAnnouncementActivity.class);
				activity.putExtras(extras);
				startActivity(activity);
			} else if (R.id.applyVerify == v.getId()) {
				popupVerifyComfirmDialog();
			} else if (R.id.actConfirm == v.getId() && verifyComfirmDialogView != null) {
				verifyComfirmDialogView.cancel();
				verifyBiz();
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh restarts this screen with the same biz_id instead of running PullThread
				// again.
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				Intent activity = new Intent(BizActivity.this, BizActivity.class);
				activity.putExtras(extras);
				startActivity(activity);
			}		
		}
	};
	
	/**
	 * Fetches on a worker thread and always sends the message, even if pullData failed, so
	 * respHandler runs and hides the loading box.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Requests the business by id and lets MsgWrapper copy the reply's status and fields into msg.
	 * Exceptions are printed and leave msg as it was created.
	 */
	private void pullData(Message msg, int start) {
		try {
			ShowBizWS showBizWS = new ShowBizWS();
			String res = showBizWS.request(context, bizId + "");
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs the business photo upload on a dedicated thread that keeps its own looper alive while
	 * the task runs.
	 */
	private void uploadPhotosRunnable() {
		try {
			new Thread() {
				public void run() {
					// Gives this worker thread a message queue before the upload task is created
					// on it. loop() then keeps the thread serving that queue until the task quits it.
					Looper.prepare();
					uploadPhotos();
					Looper.loop();
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Passes the shared business edit state's paths in list order, followed by the "0" marker that
	 * doInBackground skips. There are branches for one to nine photos.
	 */
	private void uploadPhotos() {
		try {
			// The id is passed as text because all of the task's params are strings.
			PhotoUploadTask task = new PhotoUploadTask();
			task.setBizId(bizId + "");
			int photoSize = bizEditState.getPhotos().size();
			if (photoSize == 1) {
				task.execute(bizEditState.getPhotos().get(0), "0");
			} else if (photoSize == 2) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), "0");
			} else if (photoSize == 3) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), "0");
			} else if (photoSize == 4) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), bizEditState.getPhotos().get(3), "0");
			} else if (photoSize == 5) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), bizEditState.getPhotos().get(3), bizEditState.getPhotos().get(4), "0");
			} else if (photoSize == 6) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), bizEditState.getPhotos().get(3), bizEditState.getPhotos().get(4), bizEditState.getPhotos().get(5), "0");
			} else if (photoSize == 7) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), bizEditState.getPhotos().get(3), bizEditState.getPhotos().get(4), bizEditState.getPhotos().get(5), bizEditState.getPhotos().get(6), "0");
			} else if (photoSize == 8) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), bizEditState.getPhotos().get(3), bizEditState.getPhotos().get(4), bizEditState.getPhotos().get(5), bizEditState.getPhotos().get(6), bizEditState.getPhotos().get(7), "0");
			} else if (photoSize == 9) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), bizEditState.getPhotos().get(3), bizEditState.getPhotos().get(4), bizEditState.getPhotos().get(5), bizEditState.getPhotos().get(6), bizEditState.getPhotos().get(7), bizEditState.getPhotos().get(8), "0");
			}
		} catch (Exception e) {
			Toast.makeText(BizActivity.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uploads the files to bo_upl_bphotos with biz_id and the logged-user params. resultSet is
	 * handed to sendParamsPosts, and its first entry, if any, is used as the photo id string.
	 */
	private class PhotoUploadTask extends AsyncTask<String, Void, String> {
		private List<String> resultSet = new ArrayList<String>();
		/**
		 * The task's own text copy of the business id, set by setBizId before execute.
		 */
		private String bizId = null;
		/**
		 * Captured when the task is built, on the upload thread after Looper.prepare.
		 * onPostExecute quits it, which ends that thread's loop.
		 */
		private final Looper looper = Looper.myLooper();
		
		public void setBizId(String value) {
			bizId = value;
		}
		
		@Override
		protected String doInBackground(String... params) {
			List<File> files = new ArrayList<File>();
			// the last param is a marker, not a file path
			for (int i=0; i<params.length - 1; ++i) {
				String param = params[i];
				File f = new File(param);
				// Paths that are not existing regular files are dropped, so fewer files than
				// params may be sent.
				if (f.isFile()) files.add(f);
			}
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("biz_id", bizId);
			addLoggedUser(paramsMap);
			MessageHelper helper = new MessageHelper(BizActivity.this);
			// The returned string is the status that onPostExecute compares with "0".
			return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/bo_upl_bphotos", files, paramsMap, resultSet);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			// Quits first, so the upload thread ends whatever the outcome.
			looper.quit();
			// On "0", the first result entry, or null if there is none, is submitted by addBiz.
			// Otherwise the progress dialog is dismissed here, because no submit follows and
			// postHandler will not run.
			if (result == "0") {
				String bizPhotoIds = null;
				if (resultSet.size() > 0) bizPhotoIds = resultSet.get(0);
				addBiz(bizPhotoIds);
			} else {
				Toast.makeText(BizActivity.this, LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Submits the uploaded photo ids for this business on a worker thread. The reply goes to
	 * postHandler, which clears the state and reopens the screen.
	 */
	private void addBiz(final String bizPhotoIds) {
		try {
			new Thread() {
				public void run() {
					SubmitBizStep3WS submitBizStep4WS = new SubmitBizStep3WS();
					String res = submitBizStep4WS.request(context, bizId + "", bizPhotoIds);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Uses the same looper-thread pattern as the business upload, with one thread for each product
	 * photo group.
	 */
	private void uploadPhotosRunnable(final List<String> proPhotos) {
		try {
			new Thread() {
				public void run() {
					Looper.prepare();
					uploadPhotos(proPhotos);
					Looper.loop();
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds one task per group. desc is true only when the list is the very object stored in
	 * descPhotos. For groups of one to nine, the paths and then the "0" marker are passed in
	 * order.
	 */
	private void uploadPhotos(List<String> proPhotos) {
		try {
			ProductPhotoUploadTask task = new ProductPhotoUploadTask();
			task.desc = proPhotos == descPhotos;
			int photoSize = proPhotos.size();
			if (photoSize == 1) {
				task.execute(proPhotos.get(0), "0");
			} else if (photoSize == 2) {
				task.execute(proPhotos.get(0), proPhotos.get(1), "0");
			} else if (photoSize == 3) {
				task.execute(proPhotos.get(0), proPhotos.get(1), proPhotos.get(2), "0");
			} else if (photoSize == 4) {
				task.execute(proPhotos.get(0), proPhotos.get(1), proPhotos.get(2), proPhotos.get(3), "0");
			} else if (photoSize == 5) {
				task.execute(proPhotos.get(0), proPhotos.get(1), proPhotos.get(2), proPhotos.get(3), proPhotos.get(4), "0");
			} else if (photoSize == 6) {
				task.execute(proPhotos.get(0), proPhotos.get(1), proPhotos.get(2), proPhotos.get(3), proPhotos.get(4), proPhotos.get(5), "0");
			} else if (photoSize == 7) {
				task.execute(proPhotos.get(0), proPhotos.get(1), proPhotos.get(2), proPhotos.get(3), proPhotos.get(4), proPhotos.get(5), proPhotos.get(6), "0");
			} else if (photoSize == 8) {
				task.execute(proPhotos.get(0), proPhotos.get(1), proPhotos.get(2), proPhotos.get(3), proPhotos.get(4), proPhotos.get(5), proPhotos.get(6), proPhotos.get(7), "0");
			} else if (photoSize == 9) {
				task.execute(proPhotos.get(0), proPhotos.get(1), proPhotos.get(2), proPhotos.get(3), proPhotos.get(4), proPhotos.get(5), proPhotos.get(6), proPhotos.get(7), proPhotos.get(8), "0");
			}
		} catch (Exception e) {
			Toast.makeText(BizActivity.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Uploads one product photo group to bo_upl_pphotos with pro_id. It reads the outer proId, so
	 * every group goes to the same product.
	 */
	private class ProductPhotoUploadTask extends AsyncTask<String, Void, String> {
		private List<String> resultSet = new ArrayList<String>();
		private final Looper looper = Looper.myLooper();
		/**
		 * True for the description group; it chooses slot 1 of photoIds instead of slot 0.
		 */
		private boolean desc = false;
		
		@Override
		protected String doInBackground(String... params) {
			List<File> files = new ArrayList<File>();
			// the last param is a marker, not a file path
			for (int i=0; i<params.length - 1; ++i) {
				String param = params[i];
				File f = new File(param);
				if (f.isFile()) files.add(f);
			}
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("pro_id", proId);
			addLoggedUser(paramsMap);
			MessageHelper helper = new MessageHelper(BizActivity.this);
			return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/bo_upl_pphotos", files, paramsMap, resultSet);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			looper.quit();
			if (result == "0") {
				String bizPhotoIds = null;
				if (resultSet.size() > 0) bizPhotoIds = resultSet.get(0);
				// One id string per finished group, stored in the main or description slot.
				photoIds.set(desc ? 1 : 0, bizPhotoIds);
				// Only the success that brings the count to 0 submits. A failed group leaves the
				// count above 0, so no submit follows it.
				--uploadCount;
				if (uploadCount == 0) addProduct();
			} else {
				Toast.makeText(BizActivity.this, LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
				// On failure the dialog is closed here, because addProduct and postHandler will
				// not run.
				mProgressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Sends both photo id slots for proId on a worker thread. It is reached only after every group
	 * that was started has succeeded.
	 */
	private void addProduct() {
		final List<String> bizPhotoIds = photoIds;
		try {
			new Thread() {
				public void run() {
					SubmitProductStep3WS submitProductStep3WS = new SubmitProductStep3WS();
					// The main and description id strings are sent as separate arguments, and a
					// group without photos is sent as null.
					String res = submitProductStep3WS.request(context, proId, 
							bizPhotoIds.size() == 0 ? null : bizPhotoIds.get(0),
							bizPhotoIds.size() > 1 ? bizPhotoIds.get(1) : null);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fills the header from the split biz record. Fields are read by position: 1 name, 2 review
	 * count, 3 rating sum, 4 photo path, 5 categories, 6 and 7 location lines, 8 phone, 9 to 13
	 * counts, 14 announcement and 15 seller state. Field 0 is not read, and text fields go through
	 * decodeUTF8.
	 */
	private void printBizInfo(String[] bizInfoArr) {
		bizName = LesDealer.decodeUTF8(bizInfoArr[1]); 
		pageTitleView.setText(bizName);
		bizNameView.setText(bizName);
		
		bizReviewCount = LesDealer.toIntValue(bizInfoArr[2]);
		// Puts the count in front of the label's current text, so 12 with label text L gives "12
		// L". A second call would add another prefix, so this runs once per screen instance.
		bizReviewsView.setText(bizReviewCount + " " + bizReviewsView.getText());
		int ratingSum = LesDealer.toIntValue(bizInfoArr[3]);
		// The star image name comes from the rating sum and review count. getIdentifier returns 0
		// for an unknown name, which leaves the layout's default image.
		String ratingImg = LesDealer.parseBigStarImg(ratingSum, bizReviewCount);
		int resId = context.getResources().getIdentifier(ratingImg, "drawable", "com.lanvavio.tui");
		if (resId > 0) {
			Drawable ratingDrawable = context.getResources().getDrawable(resId);
			bizRatingView.setImageDrawable(ratingDrawable);
		}
		
		String bizPhoto = bizInfoArr[4];
		// The record holds a path relative to the website root, shown at 60 by 60.
		bizPhoto = LesConst.WEBSITE_ROOT + bizPhoto;
		loadZoomedImage(bizPhotoView, bizPhoto, 60, 60);
		
		String categories = LesDealer.decodeUTF8(bizInfoArr[5]);
		listBizInfo(categories, "cat", bizCatWrapView);
		
		String bizLoc1 = LesDealer.decodeUTF8(bizInfoArr[6]).trim();
		bizLoc1View.setText(bizLoc1);
		String bizLoc2 = LesDealer.decodeUTF8(bizInfoArr[7]).trim();
		bizLoc2View.setText(bizLoc2);
		// The second location line and the phone row become visible only when they are non-empty
		// after trimming.
		if (!"".equals(bizLoc2)) bizLoc2View.setVisibility(View.VISIBLE);
		
		String bizPhone = LesDealer.decodeUTF8(bizInfoArr[8]).trim();
		bizPhoneView.setText(bizPhone);
		if (!"".equals(bizPhone)) bizPhoneWrapView.setVisibility(View.VISIBLE);
		
		bizPhotoCount = LesDealer.toIntValue(bizInfoArr[9]);
		bizPhotosView.setText(bizPhotoCount + " " + bizPhotosView.getText());
		bizProCount = LesDealer.toIntValue(bizInfoArr[10]);
		bizProsView.setText(bizProCount + " " + bizProsView.getText());
		bizPromCount = LesDealer.toIntValue(bizInfoArr[11]);
		bizPromsView.setText(bizPromCount + " " + bizPromsView.getText());
		bizFanCount = LesDealer.toIntValue(bizInfoArr[12]);
		bizFansView.setText(bizFanCount + " " + bizFansView.getText());
		bizPromoterCount = LesDealer.toIntValue(bizInfoArr[13]);
		bizPromotersView.setText(bizPromoterCount + " " + bizPromotersView.getText());
		
		String bizAnno = LesDealer.decodeUTF8(bizInfoArr[14]).trim();
		// The announcement box appears only when the decoded text is non-empty. Otherwise the
		// addBizAnno button later passes an empty announcement.
		if (!LesDealer.isNullOrEmpty(bizAnno)) {
			bizAnnoBoxView.setVisibility(View.VISIBLE);
			bizAnnoTextView.setText(bizAnno);
		}
		
		// Any positive seller value disables the verify button. NO1 and NO2 also set the pending
		// and verified texts.
		int seller = LesDealer.toIntValue(bizInfoArr[15]);
		if (seller > 0) {
			applyVerifyView.setClickable(false);
			applyVerifyView.setEnabled(false);
		}
		if (seller == LesConst.NO1) applyVerifyView.setText(R.string.verifying);
		else if (seller == LesConst.NO2) applyVerifyView.setText(R.string.verified);
	}
	
	/**
	 * Hours arrive as entries split by OBJECT_SP. A single entry with no VALUE_SP anywhere is free
	 * text and is shown in bizHoursOther. Otherwise each entry is a key, VALUE_SP, then a value. A
	 * value containing PAIR_SP becomes a header with one row per part; any other value becomes a
	 * header with one line. For example, K VALUE_SP A PAIR_SP B gives header K with rows A and B.
	 */
	private void printBizHours(final String bizHours) {
		if (!LesDealer.isNullOrEmpty(bizHours)) {
			String[] kvs = bizHours.split(LesConst.OBJECT_SP);
			if (kvs.length == 1 && bizHours.indexOf(LesConst.VALUE_SP) == -1) {
				bizHoursOtherView.setText(LesDealer.decodeUTF8(kvs[0]));
				bizHoursOtherView.setVisibility(View.VISIBLE);
			} else {
				for (String kv : kvs) {
					LinearLayout bizHourItem;
					String[] bhkv = kv.split(LesConst.VALUE_SP);
					if (bhkv[1].indexOf(LesConst.PAIR_SP) == -1) {
						bizHourItem = (LinearLayout) View.inflate(context, R.layout.info_item_tight, null);
						TextView infoHeader = (TextView) bizHourItem.findViewById(R.id.infoHeader);
						infoHeader.setText(LesDealer.decodeUTF8(bhkv[0]));
						TextView info = (TextView) bizHourItem.findViewById(R.id.info);
						info.setText(LesDealer.decodeUTF8(bhkv[1]));
					} else {
						bizHourItem = (LinearLayout) View.inflate(context, R.layout.info_items_tight, null);
						TextView infoHeader = (TextView) bizHourItem.findViewById(R.id.infoHeader);
						infoHeader.setText(LesDealer.decodeUTF8(bhkv[0]));
						LinearLayout infoSetView = (LinearLayout) bizHourItem.findViewById(R.id.infoSet);
						String[] bhvs = bhkv[1].split(LesConst.PAIR_SP);
						for (String bhv : bhvs) {
							TextView bhItem = (TextView) View.inflate(context, R.layout.simple_item, null);
							bhItem.setText(LesDealer.decodeUTF8(bhv));
							infoSetView.addView(bhItem);
						}
					}
					bizHoursListView.addView(bizHourItem);
				}
				bizHoursListView.setVisibility(View.VISIBLE);
			}
			// The wrapper is shown for both forms, and stays hidden for null or empty input.
			bizHoursListWrapView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adds the whole string as one tagged, dark-grey link item, so all categories appear in a
	 * single item. Null adds nothing.
	 */
	private void listBizInfo(String bizInfo, String tag, ViewGroup parent) {
		if (bizInfo != null) {
			TextView proInfoItem = (TextView) View.inflate(context, R.layout.link_item, null);
			proInfoItem.setText(bizInfo);
			proInfoItem.setTextColor(getResources().getColor(R.color.dark_grey));
			proInfoItem.setTag(tag);
			parent.addView(proInfoItem);
		}
	}
	
	/**
	 * A layout is inflated on every call but used only when the dialog is first built. Later calls
	 * reuse that dialog, rebind its confirm button and show it.
	 */
	private void popupVerifyComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.biz_verify_confirm_dialog, null);
		if (verifyComfirmDialogView == null) {
			verifyComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		TextView actConfirmView = (TextView) verifyComfirmDialogView.findViewById(R.id.actConfirm);
		actConfirmView.setOnClickListener(activityListener);
		verifyComfirmDialogView.show();
	}
	
	/**
	 * Sends the verify request off the main thread. verifyBizHandler then updates the button or
	 * reports the failure.
	 */
	private void verifyBiz() {
		new Thread() {
			public void run() {
				VerifyBizWS verifyBizWS = new VerifyBizWS();
				String res = verifyBizWS.request(context, bizId);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				verifyBizHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Builds the dialog once, then resets its tip text and rebinds cancel and confirm on each
	 * show.
	 */
	private void popupDelComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog_cc, null);
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		TextView tipTextView = (TextView) delComfirmDialogView.findViewById(R.id.tipText);
		tipTextView.setText("你真的要删除这个品牌吗？");
		TextView actCancelView = (TextView) delComfirmDialogView.findViewById(R.id.actCancel);
		actCancelView.setOnClickListener(activityListener);
		TextView actConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.actConfirm);
		actConfirmView.setOnClickListener(activityListener);
		delComfirmDialogView.show();
	}
	
	/**
	 * Sends the delete request off the main thread. delBizHandler then opens the business list or
	 * reports the failure.
	 */
	private void delBiz() {
		new Thread() {
			public void run() {
				DeleteBizWS deleteBizWS = new DeleteBizWS();
				String res = deleteBizWS.request(context, bizId);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				delBizHandler.sendMessage(msg);
			}
		}.start();
	}
}
