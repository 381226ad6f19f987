/*
 * Shows one business's detail page: it reads a biz id from the launching intent, fetches the page
 * data on a worker thread, and renders name, rating, address, hours, website, extra info, photos,
 * promotions, products and reviews once the result reaches respHandler. Worker threads for
 * favouriting, following, promoting and the post-upload submit each report back through their own
 * Handler, which updates counts, the follow and promote flags, and toasts. When the app-wide
 * bizEditState holds pending photos, onCreate also uploads them through PhotoUploadTask on a
 * looper thread and then calls addBiz, whose success reopens this page for the same id. One click
 * listener dispatches every tap by view id: navigation to related screens, the options popup,
 * confirmation dialogs and sharing. For sharing, the first photo is downloaded and scaled by
 * URLImageGetter before shareTo sends it.
 */
package com.lanvavio.tui.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.BizProductItemAdapter;
import com.lanvavio.adapter.BizReviewItemAdapter;
import com.lanvavio.adapter.ProductPhotoItemAdapter;
import com.lanvavio.adapter.TuiSuperThumbAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.state.BizEditState;
import com.lanvavio.tui.FlagActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.TuiActivity;
import com.lanvavio.tui.WriteEmailActivity;
import com.lanvavio.tui.product.ProductActivity;
import com.lanvavio.tui.product.SearchHintActivity;
import com.lanvavio.tui.webservice.endpoint.biz.AddBizToFavWS;
import com.lanvavio.tui.webservice.endpoint.biz.FollowBizWS;
import com.lanvavio.tui.webservice.endpoint.biz.PromoteBizWS;
import com.lanvavio.tui.webservice.endpoint.biz.ShowBizWS;
import com.lanvavio.tui.webservice.endpoint.biz.SubmitBizStep3WS;
import com.lanvavio.util.ImageUtil;
import com.lanvavio.util.MessageHelper;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizActivity extends ActivityBase {

	/**
	 * Static, so it is measured once by the first list builder that needs it and then shared by
	 * every later instance in the process.
	 */
	private static int windowWidth;
	/**
	 * Aliases the activity so inner classes and worker threads can pass it to web-service calls
	 * and inflaters.
	 */
	private final Context context = this;

	private LinearLayout topBarRightView;
	private RelativeLayout searchBtnBoxView, bannerContainerView;
	private LinearLayout dataLoadingBoxView, loadFailedBoxView;
	private TextView  loadFailedTextView, bizNameView, bizReviewCountView, 
		bizLoc1View, bizLoc2View, bizPhoneView, bizHoursView, bizWebsiteView, bizHoursOtherView,
		bizPriceView, openNowView, bizAddiInfoHeaderView, morePhotosView, moreReviewsView, 
		bizFansView, bizPromotersView, bizAnnoTextView, 
		topReviewsHeaderView, topBizPromsHeaderView, topBizProsHeaderView;
	private Button writeAReviewBtnView;
	private ScrollView scrollBoxView;
	private LinearLayout topPhotosWrapView, photoActionsWrapView,
		bizCatWrapView, bizPhoneWrapView, bizHoursWrapView,
		bizWebsiteWrapView, bizInfoListView,
		topReviewsWrapView, topBizProsWrapView, topBizPromsWrapView,
		reviewActionsWrapView, bizProActionsWrapView, bizPromActionsWrapView;
	private ImageView backBtnView, refreshBtnView, bizRatingView;
	private TextView pageTitleView;
	private RelativeLayout favBoxView, bizFansWrapView, bizPromotersWrapView,
		bizAnnoBoxView, bizInfoWrapView;
	private LinearLayout bizHoursListWrapView, bizHoursListView;
	private TextView writeAReviewLinkView;
	private PopupWindow settingsWindow;
	private CommonDialog followComfirmDialogView, promoteComfirmDialogView;
	private HorizontalScrollView topBizProsWrapBoxView;
	private LinearLayout homeTabsWrapView;
	private Handler respHandler, postHandler, addBizToFavHandler, followBizHandler, promoteBizHandler;

	/**
	 * Taken from the "biz_id" extra and sent with every request and every intent this screen
	 * starts; it stays 0 when no intent is present.
	 */
	private long bizId = 0l;
	/**
	 * Passed through to the page request and carried into the refresh intent so a reload keeps it.
	 */
	private String reviewInserted = null;
	private String bizName;
	/**
	 * Filled from the server response in printBizInfo and respHandler; bizFollowing and
	 * bizPromoting are compared with LesConst.NO to choose between a confirmation dialog and the
	 * list screen.
	 */
	private int bizFavCount, bizFanCount, bizFollowing, bizPromoterCount, bizPromoting, bizProCount,
		bizPhotoCount, bizReviewCount, bizPromCount;
	/**
	 * The app-wide edit state: a pending photo list in it triggers the upload in onCreate, and it
	 * is cleared after a successful submit.
	 */
	private final BizEditState bizEditState = AppConst.bizEditState;
	/**
	 * Selects which of the two popup layouts the fav button inflates.
	 */
	protected boolean faved = false;
	AdView mAdview;

	/**
	 * Views are looked up and listeners wired before PullThread starts, so the response handler
	 * always finds every view it touches already assigned.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_biz);
		
		// The extras must be read before the worker thread starts, because pullData reads bizId
		// and reviewInserted.
		Intent intent = this.getIntent();
		if ( intent != null ) {
			bizId = LesDealer.toLongValue(intent.getStringExtra("biz_id"), 0l);
			reviewInserted = LesDealer.toStringValue(intent.getStringExtra(LesConst.DATA_INSERTED), null);
		}
		
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView)findViewById(R.id.pageTitle);
		
		topBarRightView = (LinearLayout)findViewById(R.id.topBarRight);
		
		searchBtnBoxView = (RelativeLayout)findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);
		
		favBoxView = (RelativeLayout)findViewById(R.id.favBox);
		favBoxView.setOnClickListener(activityListener);

		bannerContainerView = (RelativeLayout)findViewById(R.id.bannerContainer);

		// QQ Ad
		AdView adv = new AdView(this, AdSize.BANNER, AppConst.QQ_APP_ID, AppConst.QQ_AD1_POST_ID);
		// The banner is added to its container here, but the container is only made visible by
		// printBizInfo, and only for non-positive seller values.
		bannerContainerView.addView(adv);
		// The ad request asks for a refresh interval of 30 and a close button; every listener
		// callback is left empty, so ad events change nothing on this screen.
		AdRequest adr = new AdRequest();
		adr.setRefresh(30);
		adr.setShowCloseBtn(true);
		adv.setAdListener(new AdListener() {
			@Override
			public void onNoAd() {

			}

			@Override
			public void onAdReceiv() {

			}

			@Override
			public void onBannerClosed() {

			}

			@Override
			public void onAdExposure() {

			}

			@Override
			public void onAdClicked() {

			}
		});
		adv.fetchAd(adr);

		dataLoadingBoxView = (LinearLayout)findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		scrollBoxView = (ScrollView)findViewById(R.id.scrollBox);
		
		topPhotosWrapView = (LinearLayout)findViewById(R.id.topPhotosWrap);
		photoActionsWrapView = (LinearLayout)findViewById(R.id.photoActionsWrap);
		photoActionsWrapView.setOnClickListener(activityListener);
		morePhotosView = (TextView)findViewById(R.id.morePhotos);
		
		bizNameView = (TextView)findViewById(R.id.bizName);
		bizRatingView = (ImageView)findViewById(R.id.bizRating);
		bizReviewCountView = (TextView)findViewById(R.id.bizReviewCount);
		bizPriceView = (TextView)findViewById(R.id.bizPrice);
		bizCatWrapView = (LinearLayout)findViewById(R.id.bizCatWrap);
		bizPhoneWrapView = (LinearLayout)findViewById(R.id.bizPhoneWrap);
		bizHoursWrapView = (LinearLayout)findViewById(R.id.bizHoursWrap);
		bizHoursListView = (LinearLayout)findViewById(R.id.bizHoursList);
		bizWebsiteWrapView = (LinearLayout)findViewById(R.id.bizWebsiteWrap);

		bizHoursOtherView = (TextView)findViewById(R.id.bizHoursOther);
		bizWebsiteView = (TextView)findViewById(R.id.bizWebsite);
		bizAddiInfoHeaderView = (TextView)findViewById(R.id.bizAddiInfoHeader);

		bizLoc1View = (TextView)findViewById(R.id.bizLoc1);
		bizLoc2View = (TextView)findViewById(R.id.bizLoc2);
		bizPhoneView = (TextView)findViewById(R.id.bizPhone);
		bizHoursView = (TextView)findViewById(R.id.bizHours);
		openNowView = (TextView)findViewById(R.id.openNow);
		
		writeAReviewLinkView = (TextView)findViewById(R.id.writeAReviewLink);
		writeAReviewLinkView.setOnClickListener(activityListener);
		
		bizFansWrapView = (RelativeLayout)findViewById(R.id.bizFansWrap);
		bizFansWrapView.setOnClickListener(activityListener);
		
		bizFansView = (TextView)findViewById(R.id.bizFans);
		
		bizPromotersWrapView = (RelativeLayout)findViewById(R.id.bizPromotersWrap);
		bizPromotersWrapView.setOnClickListener(activityListener);
		bizPromotersView = (TextView)findViewById(R.id.bizPromoters);

		bizAnnoBoxView = (RelativeLayout)findViewById(R.id.bizAnnoBox);
		bizAnnoTextView = (TextView)findViewById(R.id.bizAnnoText);

		bizInfoWrapView = (RelativeLayout)findViewById(R.id.bizInfoWrap);
		findViewById(R.id.moreInfoWrap).setOnClickListener(activityListener);
		bizInfoListView = (LinearLayout)findViewById(R.id.bizInfoList);
		bizHoursListWrapView = (LinearLayout)findViewById(R.id.bizHoursListWrap);
		
		topReviewsHeaderView = (TextView)findViewById(R.id.topReviewsHeader);
		topReviewsWrapView = (LinearLayout)findViewById(R.id.topReviewsWrap);
		reviewActionsWrapView = (LinearLayout)findViewById(R.id.reviewActionsWrap);
		reviewActionsWrapView.setOnClickListener(activityListener);
		moreReviewsView = (TextView)findViewById(R.id.moreReviews);

		topBizPromsHeaderView = (TextView)findViewById(R.id.topBizPromsHeader);
		topBizPromsWrapView = (LinearLayout)findViewById(R.id.topBizPromsWrap);
		bizPromActionsWrapView = (LinearLayout)findViewById(R.id.bizPromActionsWrap);
		bizPromActionsWrapView.setOnClickListener(activityListener);

		topBizProsHeaderView = (TextView)findViewById(R.id.topBizProsHeader);
		topBizProsWrapView = (LinearLayout)findViewById(R.id.topBizProsWrap);
		topBizProsWrapBoxView = (HorizontalScrollView)findViewById(R.id.topBizProsWrapBox);
		bizProActionsWrapView = (LinearLayout)findViewById(R.id.bizProActionsWrap);
		bizProActionsWrapView.setOnClickListener(activityListener);
		
		writeAReviewBtnView = (Button)findViewById(R.id.writeAReviewBtn);
		writeAReviewBtnView.setOnClickListener(activityListener);
		
		homeTabsWrapView = (LinearLayout)findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);
		
		// Receives the single message sent by PullThread and renders the whole page; it is
		// assigned before the thread starts, so the thread never finds it null.
		respHandler = new ActivityBase.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					// The loading box is hidden first, on every outcome.
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if ( res == LesConst.YES ) {
						// Both flags are read even when biz_info is missing, with 0 passed as the
						// fallback value.
						bizFollowing = LesDealer.toIntValue(bundle.getString("biz_following"), 0);
						bizPromoting = LesDealer.toIntValue(bundle.getString("biz_promoting"), 0);
						String bizInfo = bundle.getString("biz_info");
						// A YES result without biz_info counts as a load failure: only the failure
						// box is shown, and the top bar and scroll box stay hidden.
						if ( bizInfo == null ) {
							loadFailedTextView.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							topBarRightView.setVisibility(View.VISIBLE);
							scrollBoxView.setVisibility(View.VISIBLE);
							// biz info
							String[] bizInfoArr = bizInfo.split(LesConst.VALUE_SP);
							// This call must come before the list builders below, since it sets
							// bizPhotoCount, bizPromCount and bizReviewCount, which listBizPhotos,
							// listBizProms and listBizReviews compare against.
							printBizInfo(bizInfoArr);
							// biz hours
							String bizHours = bundle.getString("biz_hours");
							printBizHours(bizHours);
							// biz website
							String bizWebsite = bundle.getString("biz_website");
							printBizWebsite(bizWebsite);
							// biz addional info
							String proAddiInfo = bundle.getString("biz_info_set");
							printBizAddiInfo(proAddiInfo);
							// biz photos
							String proPhotosInfo = bundle.getString("biz_photos");
							listBizPhotos(proPhotosInfo);
							// biz products
							String bizProCountInfo = bundle.getString("biz_pro_count");
							// Set here, before listBizPros, which uses it to decide whether to
							// show the all-products link.
							bizProCount = LesDealer.toIntValue(bizProCountInfo, 0);
							// biz promotions
							String proPromsInfo = bundle.getString("biz_proms");
							listBizProms(proPromsInfo);
							// products
							String bizProsInfo = bundle.getString("biz_pros");
							listBizPros(bizProsInfo);
							// reviews
							String proReviewsInfo = bundle.getString("biz_reviews");
							listBizReviews(proReviewsInfo);
						}
					} else {
						// For 404 and 500 responses the server's message is shown and the refresh
						// button hidden, so a retry is offered only in the connection-failure
						// case.
						String err404Msg = bundle.getString(LesConst.ERROR_404);
						String err500Msg = bundle.getString(LesConst.ERROR_500);
						if ( !LesDealer.isNullOrEmpty(err404Msg) ) {
							loadFailedTextView.setText(err404Msg);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else if ( !LesDealer.isNullOrEmpty(err500Msg) ) {
							loadFailedTextView.setText(err500Msg);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else {
							loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					// Any exception while parsing or rendering, such as a bizInfo record with too
					// few fields, falls back to the generic unloaded message.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
			
		};
		
		// The page data is fetched off the main thread, and its result comes back through
		// respHandler.
		PullThread pThread = new PullThread();
		pThread.start();
		
		// Receives the result of addBiz. On YES it clears the shared edit state and starts a fresh
		// BizActivity for the same id, so the page reloads with the new photos; on failure or
		// exception it toasts and calls back().
		postHandler = new ActivityBase.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if ( res == LesConst.YES ) {
						bizEditState.clear();
						Bundle extras = new Bundle();
						extras.putString( "biz_id", "" + bizId );
						Intent bizActivity = new Intent(BizActivity.this, BizActivity.class);
						bizActivity.putExtras(extras);
						BizActivity.this.startActivity(bizActivity);
					} else {
						Toast.makeText(BizActivity.this, LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
						BizActivity.this.back();
					}
				} catch (Exception e) {
					Toast.makeText(BizActivity.this, LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
					BizActivity.this.back();
				}
			}

		};

		// start uploading photos runnable
		if ( bizEditState != null && bizEditState.getPhotoCount() > 0 ) {
			// postHandler is already assigned at this point, which addBiz relies on when the
			// upload finishes.
			uploadPhotosRunnable();
		}
		
		// The server returns the new fav count. A count not lower than the stored one is reported
		// as added and a lower one as removed, e.g. 4 to 5 shows FAV_SUCCEED and 5 to 4 shows
		// FAV_CANCELED; the stored count is then replaced so the next toggle compares against it.
		addBizToFavHandler = new ActivityBase.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if ( res == LesConst.YES ) {
						int bizFavCountNew = LesDealer.toIntValue(bundle.getString("fav_count"));
						if ( bizFavCountNew >= bizFavCount ) {
							Toast.makeText(BizActivity.this, LesConst.FAV_SUCCEED, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BizActivity.this, LesConst.FAV_CANCELED, Toast.LENGTH_SHORT).show();
						}
						bizFavCount = LesDealer.toIntValue(Integer.valueOf(bizFavCountNew));
					} else {
						// Error texts are tried in order: the 404 message, then the 500 message,
						// then the connectivity message.
						String errMsg = msg.getData().getString(LesConst.ERROR_404);
						if ( !LesDealer.isNullOrEmpty(errMsg) ) {
							Toast.makeText(BizActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						} else {
							errMsg = msg.getData().getString(LesConst.ERROR_500);
							if ( !LesDealer.isNullOrEmpty(errMsg) ) {
								Toast.makeText(BizActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BizActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(BizActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}

		};
		
		// On success the fan count view shows the server's follower_count and bizFollowing becomes
		// YES, so the next tap on the fans box opens the follower list instead of the confirmation
		// dialog.
		followBizHandler = new ActivityBase.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if ( res == LesConst.YES ) {
						int bizFollowerCount = LesDealer.toIntValue(bundle.getString("follower_count"));
						bizFansView.setText(new StringBuilder().append(bizFollowerCount).toString());
						Toast.makeText(BizActivity.this, "已关注", Toast.LENGTH_SHORT).show();
						bizFollowing = LesConst.YES;
					} else {
						// Only an ERROR_500 message is taken from the bundle here; any other
						// failure falls back to the connectivity message.
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if ( !LesDealer.isNullOrEmpty(errMsg) ) {
							Toast.makeText(BizActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BizActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(BizActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}

		};

		// On success the promoter count view shows the server's promoter_count and bizPromoting
		// becomes YES, so the next tap on the promoters box opens the promoter list instead of the
		// dialog.
		promoteBizHandler = new ActivityBase.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if ( res == LesConst.YES ) {
						int bizPromoterCount = LesDealer.toIntValue(bundle.getString("promoter_count"));
						bizPromotersView.setText(new StringBuilder().append(bizPromoterCount).toString());
						Toast.makeText(BizActivity.this, LesConst.JOINED, Toast.LENGTH_SHORT).show();
						bizPromoting = LesConst.YES;
					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if ( !LesDealer.isNullOrEmpty(errMsg) ) {
							Toast.makeText(BizActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BizActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(BizActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}

		};
		
	}
	
	/**
	 * Runs on PullThread. It requests the page for bizId with the TOP_25, TOP_10 and TOP_3 limits
	 * and reviewInserted, and lets MsgWrapper fill msg from the raw response. If the request
	 * throws, the trace is printed and msg is sent as it was left.
	 */
	private void pullData(Message msg) {
		try {
			ShowBizWS showBiz = new ShowBizWS();
			String res = showBiz.request(context, bizId, LesConst.TOP_25, LesConst.TOP_10, LesConst.TOP_3, reviewInserted);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts a dedicated thread for the upload so onCreate returns at once; the thread lives until
	 * PhotoUploadTask quits its looper.
	 */
	private void uploadPhotosRunnable() {
		try {
			Thread thread = new Thread() {
				public void run() {
					// uploadPhotos calls Toast.makeText and AsyncTask.execute, which need a Looper
					// on the calling thread. Looper.loop() then blocks until PhotoUploadTask's
					// onPostExecute quits the looper.
					Looper.prepare();
					uploadPhotos();
					Looper.loop();
				}
			};
			thread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Passes the pending photo paths to PhotoUploadTask as varargs, followed by a trailing "0"
	 * that doInBackground skips by stopping at params.length - 1. Only lists of 1 to 9 photos
	 * match a branch; for any other size no task is started, and the uploading toast is still
	 * shown.
	 */
	private void uploadPhotos() {
		try {
			PhotoUploadTask task = new PhotoUploadTask();
			// The task keeps the id as a string because it goes straight into the posted string
			// parameters.
			task.setBizId("" + bizId);
			int photoSize = bizEditState.getPhotos().size();
			if ( photoSize == 1 ) {
				task.execute(bizEditState.getPhotos().get(0), "0");
			} else if ( photoSize == 2 ) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), "0");
			} else if ( photoSize == 3 ) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), "0");
			} else if ( photoSize == 4 ) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), bizEditState.getPhotos().get(3), "0");
			} else if ( photoSize == 5 ) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), bizEditState.getPhotos().get(3), bizEditState.getPhotos().get(4), "0");
			} else if ( photoSize == 6 ) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), bizEditState.getPhotos().get(3), bizEditState.getPhotos().get(4), bizEditState.getPhotos().get(5), "0");
			} else if ( photoSize == 7 ) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), bizEditState.getPhotos().get(3), bizEditState.getPhotos().get(4), bizEditState.getPhotos().get(5), bizEditState.getPhotos().get(6), "0");
			} else if ( photoSize == 8 ) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), bizEditState.getPhotos().get(3), bizEditState.getPhotos().get(4), bizEditState.getPhotos().get(5), bizEditState.getPhotos().get(6), bizEditState.getPhotos().get(7), "0");
			} else if ( photoSize == 9 ) {
				task.execute(bizEditState.getPhotos().get(0), bizEditState.getPhotos().get(1), bizEditState.getPhotos().get(2), bizEditState.getPhotos().get(3), bizEditState.getPhotos().get(4), bizEditState.getPhotos().get(5), bizEditState.getPhotos().get(6), bizEditState.getPhotos().get(7), bizEditState.getPhotos().get(8), "0");
			}
			// This toast runs on the upload thread, which has a looper prepared in
			// uploadPhotosRunnable.
			Toast.makeText(this, LesConst.PIC_UPLOADING, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Uploads the photo files in the background; on the result "0" it hands the first entry
	 * collected in resultSet to addBiz as the photo ids.
	 */
	private class PhotoUploadTask extends AsyncTask<String, Void, String> {
		
		/**
		 * Passed to MessageHelper.sendParamsPosts to collect the server's output; onPostExecute
		 * reads only its first entry.
		 */
		private List<String> resultSet = new ArrayList<String>();
		private String bizId = null;
		/**
		 * Captured when the task is constructed inside uploadPhotos, which runs on the upload
		 * thread.
		 */
		private final Looper looper = Looper.myLooper();

		public void setBizId(String bizId) {
			this.bizId = bizId;
		}
		
		@Override
		protected String doInBackground(String... params) {
			List<File> files = new ArrayList<File>();
			// The loop stops one short to exclude the trailing "0". Paths that are not existing
			// regular files are dropped, so three paths with one deleted upload two files.
			for (int i = 0; i < params.length - 1; i++) {
				String param = params[i];
				File f = new File(param);
				if ( f.isFile() ) {
					files.add(f);
				}
			}
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("biz_id", this.bizId);
			addLoggedUser(paramsMap);
			MessageHelper helper = new MessageHelper(BizActivity.this);
			return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/bo_upl_bphotos", files, paramsMap, resultSet);
		}
	
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The looper is quit before the result is checked, so the upload thread's loop()
			// returns on success and on failure alike.
			looper.quit();
			// "0" is the success code here; only then does the submit step run, with null photo
			// ids when resultSet is empty.
			if ( "0".equals(result) ) {
				String bizPhotoIds = null;
				if ( resultSet.size() > 0 ) {
					bizPhotoIds = resultSet.get(0);
				}
				addBiz(bizPhotoIds);
			} else {
				Toast.makeText(BizActivity.this, LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Submits the final step for bizId with the uploaded photo ids on a new thread and routes the
	 * wrapped result to postHandler.
	 */
	private void addBiz(final String bizPhotoIds) {
		try {
			Thread thread = new Thread() {
				public void run() {
					SubmitBizStep3WS submitBizStep4WS = new SubmitBizStep3WS();
					String res = submitBizStep4WS.request(context, "" + bizId, bizPhotoIds);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					postHandler.sendMessage(msg);
				}
			};
			thread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Serves every clickable view on the page, including adapter items, popup options and dialog
	 * buttons, and dispatches on the view id; the branches are tested in order and the first match
	 * wins.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if ( R.id.backBtn == v.getId() ) {
				back();
			} else if ( R.id.bizFansWrap == v.getId() ){
				// Login is checked first; an anonymous tap opens the login popup and stops.
				if ( !AppConst.userState.isLoggedIn() ) {
					popupLoginWindow(null);
					return;
				}
				if ( bizFollowing == LesConst.NO ) {
					popupFollowComfirmDialog();					
				} else {
					Bundle extras = new Bundle();
					extras.putString("biz_id", "" + bizId);
					Intent bizFollowersActivity = new Intent(BizActivity.this, BizFollowersActivity.class);
					bizFollowersActivity.putExtras(extras);
					BizActivity.this.startActivity(bizFollowersActivity);
				}
			} else if ( R.id.actCancel == v.getId() && followComfirmDialogView != null && followComfirmDialogView.isShowing() ) {
				followComfirmDialogView.cancel();
			} else if ( R.id.actConfirm == v.getId() && followComfirmDialogView != null && followComfirmDialogView.isShowing() ) {
				// The dialog is closed before the request starts; the result arrives later on
				// followBizHandler.
				followComfirmDialogView.cancel();
				followBiz();								
			} else if ( R.id.bizPromotersWrap == v.getId() ){
				if ( !AppConst.userState.isLoggedIn() ) {
					popupLoginWindow(null);
					return;
				}
				if ( bizPromoting == LesConst.NO ) {
					popupPromoteComfirmDialog();					
				} else {
					Bundle extras = new Bundle();
					extras.putString("biz_id", "" + bizId);
					Intent bizPromotersActivity = new Intent(BizActivity.this, BizPromotersActivity.class);
					bizPromotersActivity.putExtras(extras);
					BizActivity.this.startActivity(bizPromotersActivity);
				}
			} else if ( R.id.actCancel == v.getId() && promoteComfirmDialogView != null && promoteComfirmDialogView.isShowing() ) {
				promoteComfirmDialogView.cancel();
			} else if ( R.id.actConfirm == v.getId() && promoteComfirmDialogView != null && promoteComfirmDialogView.isShowing() ) {
				promoteComfirmDialogView.cancel();
				promoteBiz();								
			} else if ( R.id.moreInfoWrap == v.getId() ){
				Bundle extras = new Bundle();
				extras.putString( "biz_id", "" + bizId );
				extras.putString( "biz_name", bizName );
				Intent moreBizInfoIntent = new Intent(BizActivity.this, MoreBizInfoActivity.class);
				moreBizInfoIntent.putExtras(extras);
				BizActivity.this.startActivity(moreBizInfoIntent);
			} else if ( R.id.bizPhotoItem == v.getId() ) {
				// Photo item tags hold space-separated tokens and the first is the photo id, e.g.
				// a tag "17 x" opens the gallery at photo "17".
				String bizPhotoId = ((String) v.getTag()).split(" ")[0];
				Bundle extras = new Bundle();
				extras.putString("photo_id", bizPhotoId);
				extras.putString("biz_id", "" + bizId);
				Intent bizPhotoActivity = new Intent(BizActivity.this, BizPhotoGalleryActivity.class);
				bizPhotoActivity.putExtras(extras);
				BizActivity.this.startActivity(bizPhotoActivity);
			} else if ( R.id.photoActionsWrap == v.getId() ){
				Bundle extras = new Bundle();
				extras.putString( "biz_id", "" + bizId );
				extras.putString( "biz_name", bizName );
				Intent bizPhotosActivity = new Intent(BizActivity.this, BizPhotosActivity.class);
				bizPhotosActivity.putExtras(extras);
				BizActivity.this.startActivity(bizPhotosActivity);
			} else if ( R.id.tuiItem == v.getId() ) {
				String tuiId = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("tui_id", tuiId);
				Intent tuiActivity = new Intent(BizActivity.this, TuiActivity.class);
				tuiActivity.putExtras(extras);
				BizActivity.this.startActivity(tuiActivity);
			} else if ( R.id.bizPromActionsWrap == v.getId() ) {
				Bundle extras = new Bundle();
				extras.putString("biz_id", "" + bizId);
				Intent bizPromsActivity = new Intent(BizActivity.this, BizPromotionsActivity.class);
				bizPromsActivity.putExtras(extras);
				BizActivity.this.startActivity(bizPromsActivity);
			} else if ( R.id.bizReviewItem == v.getId() ) {
				// A review tag may carry more data after OBJECT_SP; only the part before it is the
				// review id.
				String bizReviewId = (String) v.getTag();
				if ( bizReviewId.indexOf(LesConst.OBJECT_SP) != -1 ) {
					bizReviewId = bizReviewId.split(LesConst.OBJECT_SP)[0];
				}
				Bundle extras = new Bundle();
				extras.putString("review_id", bizReviewId);
				extras.putString("ref", "biz");
				Intent bizReviewActivity = new Intent(BizActivity.this, BizReviewActivity.class);
				bizReviewActivity.putExtras(extras);
				BizActivity.this.startActivity(bizReviewActivity);
			} else if ( R.id.reviewActionsWrap == v.getId() ){				
				Bundle extras = new Bundle();
				extras.putString( "biz_id", "" + bizId );
				extras.putString( "biz_name", bizName );
				Intent bizReviewsActivity = new Intent(BizActivity.this, BizReviewsActivity.class);
				bizReviewsActivity.putExtras(extras);
				BizActivity.this.startActivity(bizReviewsActivity);
			} else if ( R.id.bizPro == v.getId() ) {
				// Product tags hold id and name separated by VALUE_SP; an empty tag is ignored
				// instead of opening the product screen.
				String proParams = v.getTag().toString();
				if ( LesDealer.isNullOrEmpty(proParams) ) {
					return;
				}
				String[] proParamArr = proParams.split(LesConst.VALUE_SP);
				Bundle extras = new Bundle();
				extras.putString("pro_id", proParamArr[0]);
				extras.putString("pro_name", proParamArr[1]);
				Intent productIntent = new Intent(BizActivity.this, ProductActivity.class);
				productIntent.putExtras(extras);
				BizActivity.this.startActivity(productIntent);
			} else if ( R.id.bizProActionsWrap == v.getId() ){
				Bundle extras = new Bundle();
				extras.putString( "biz_id", "" + bizId );
				extras.putString( "biz_name", bizName );
				Intent bizProsActivity = new Intent(BizActivity.this, BizProsActivity.class);
				bizProsActivity.putExtras(extras);
				BizActivity.this.startActivity(bizProsActivity);
			} else if ( R.id.favBox == v.getId() ) {
				// Each layout must provide popupOpt0 to popupOpt5, since every option is looked up
				// and wired without a null check.
				View popupOptsView = null;
				if ( !faved ) {
					popupOptsView = LayoutInflater.from(context).inflate(R.layout.biz_popup_opts0, null);
				} else {
					popupOptsView = LayoutInflater.from(context).inflate(R.layout.biz_popup_opts1, null);
				}
				LinearLayout popupOpt0View = (LinearLayout)popupOptsView.findViewById(R.id.popupOpt0);
				popupOpt0View.setOnClickListener(activityListener);
				LinearLayout popupOpt1View = (LinearLayout)popupOptsView.findViewById(R.id.popupOpt1);
				popupOpt1View.setOnClickListener(activityListener);
				LinearLayout popupOpt2View = null;
				if ( !faved ) {
					popupOpt2View = (LinearLayout)popupOptsView.findViewById(R.id.popupOpt2);
				} else {
					popupOpt2View = (LinearLayout)popupOptsView.findViewById(R.id.popupOpt2);
				}
				popupOpt2View.setOnClickListener(activityListener);
				LinearLayout popupOpt3View = (LinearLayout)popupOptsView.findViewById(R.id.popupOpt3);
				popupOpt3View.setOnClickListener(activityListener);
				LinearLayout popupOpt4View = (LinearLayout)popupOptsView.findViewById(R.id.popupOpt4);
				popupOpt4View.setOnClickListener(activityListener);
				LinearLayout popupOpt5View = (LinearLayout)popupOptsView.findViewById(R.id.popupOpt5);
				popupOpt5View.setOnClickListener(activityListener);
				// A new window is created on every tap and stored, so the option branches below
				// can dismiss it.
				settingsWindow = new PopupWindow(popupOptsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Setting a background together with focusable and outside-touchable lets a tap
				// outside the window, or the back key, dismiss it.
				settingsWindow.setBackgroundDrawable(new BitmapDrawable());
				settingsWindow.setFocusable(true);
				settingsWindow.setOutsideTouchable(true);
				// Anchored below the fav box and shifted 220 pixels to the left.
				settingsWindow.showAsDropDown(favBoxView, -220, 0);
				settingsWindow.update();
			} else if (R.id.popupOpt0 == v.getId()) {
				// Each option dismisses the popup first; settingsWindow is only set by the favBox
				// branch, so these branches assume that popup was opened.
				settingsWindow.dismiss();
				
				String photoUri = null;
				// The share image is the first top photo, and the second space-separated token of
				// its tag is the image URI; without photos the app logo drawable is shared
				// directly.
				if ( topPhotosWrapView.getChildCount() > 0 ) {
					photoUri = ((String)((ImageView)topPhotosWrapView.getChildAt(0)).getTag()).split(" ")[1];
				}
				if ( photoUri == null ) {
					Drawable imageDrawable = getResources().getDrawable(R.drawable.tui_logo_72);
					shareTo(imageDrawable);
				} else {
					// the image is loaded asynchronously and shared once it arrives
					new URLImageGetter(context, bizNameView).getDrawable(photoUri);
				}
			} else if (R.id.popupOpt1 == v.getId()) {
				settingsWindow.dismiss();
				// The page link is WEBSITE_ROOT plus "biz/" plus the business name passed through
				// hideSpecialUrlChars; the share, browser and email options build it the same way.
				String url = LesConst.WEBSITE_ROOT + "biz/" + LesDealer.hideSpecialUrlChars(bizName);
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(url);
				Toast.makeText(BizActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
			} else if (R.id.popupOpt2 == v.getId()) {
				settingsWindow.dismiss();
				// Favouriting needs login; without it the login popup is shown instead.
				if ( AppConst.userState.isLoggedIn() ) {
					favBiz();
				} else {
					popupLoginWindow(null);
					return;
				}					
			} else if (R.id.popupOpt3 == v.getId()) {
				settingsWindow.dismiss();
				Uri uri = Uri.parse(LesConst.WEBSITE_ROOT + "biz/" + LesDealer.hideSpecialUrlChars(bizName));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else if (R.id.popupOpt4 == v.getId()) {
				settingsWindow.dismiss();
				if ( AppConst.userState.isLoggedIn() ) {
					Bundle extras = new Bundle();
					extras.putString("item_id", "" + bizId);
					extras.putString("type", LesConst.BIZ);
					Intent flagActivity = new Intent(BizActivity.this, FlagActivity.class);
					flagActivity.putExtras(extras);
					BizActivity.this.startActivity(flagActivity);
				} else {
					popupLoginWindow(null);
					return;
				}					
			} else if (R.id.popupOpt5 == v.getId()) {
				settingsWindow.dismiss();
				Bundle extras = new Bundle();
				// The email screen receives the page title as its title and the page link as its
				// text.
				String title = pageTitleView.getText().toString();
				extras.putString("title", title);
				String url = LesConst.WEBSITE_ROOT + "biz/" + LesDealer.hideSpecialUrlChars(bizName);
				extras.putString("text", url);
				Intent writeEmailActivity = new Intent(BizActivity.this, WriteEmailActivity.class);
				writeEmailActivity.putExtras(extras);
				BizActivity.this.startActivity(writeEmailActivity);
			} else if ( R.id.searchBtnBox == v.getId() ){
				Bundle extras = new Bundle();
				extras.putString("biz_id", "" + bizId);
				extras.putString("biz_name", bizName);
				Intent searchHintIntent = new Intent(BizActivity.this, SearchHintActivity.class);
				searchHintIntent.putExtras(extras);
				BizActivity.this.startActivity(searchHintIntent);
			} else if ( R.id.writeAReviewLink == v.getId() || R.id.writeAReviewBtn == v.getId() ) {
				if ( AppConst.userState.isLoggedIn() ) {
					Bundle extras = new Bundle();
					extras.putString( "biz_id", "" + bizId );
					extras.putString( "biz_name", bizName );	
					extras.putString( "review_type", LesConst.REVIEW_TYPE_BIZ );
					Intent writeAReviewActivity = new Intent(BizActivity.this, WriteAReviewActivity.class);
					writeAReviewActivity.putExtras(extras);
					BizActivity.this.startActivity(writeAReviewActivity);									
				} else {
					popupLoginWindow(null);
					return;
				}	
			} else if ( R.id.refreshBtn == v.getId() ){
				// Refresh starts a new instance of this activity with the same id, name and
				// reviewInserted, instead of re-running PullThread in place.
				Bundle extras = new Bundle();
				extras.putString( "biz_id", "" + bizId );
				extras.putString( "biz_name", bizName );
				if ( reviewInserted != null ) {
					extras.putString( LesConst.DATA_INSERTED, reviewInserted );
				}
				Intent bizIntent = new Intent(BizActivity.this, BizActivity.class);
				bizIntent.putExtras(extras);
				BizActivity.this.startActivity(bizIntent);
			}
		}

	};

	/**
	 * Builds a send intent that carries the page title and link as subject, text and extra keys.
	 * It writes the given drawable as a PNG into the file from createImageFile and attaches that
	 * file as the stream. If any step of the image handling throws, the trace is printed and no
	 * chooser is shown, so nothing is shared.
	 */
	private void shareTo(Drawable imageDrawable) {
		String itemTitle = pageTitleView.getText().toString();
		String url = LesConst.WEBSITE_ROOT + "biz/" + LesDealer.hideSpecialUrlChars(bizName);
		String content = itemTitle + " " + url;
		        
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, itemTitle);
	    shareIntent.putExtra(Intent.EXTRA_TEXT,content);
	    shareIntent.putExtra("sms_body", content);
	    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    shareIntent.putExtra("Kdescription", content);
		shareIntent.setType("image/*");
		try {
			Bitmap imageBitmap = ImageUtil.drawableToBitmap(imageDrawable);
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    // The quality argument is ignored for PNG, which is lossless.
		    imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
		    byte[] bitmapData = bos.toByteArray();
	        File imageFile = createImageFile();
		    FileOutputStream fos = new FileOutputStream(imageFile);
		    try {
		    	fos.write(bitmapData);
		    } finally {
		    	fos.close();
		    }
		    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		    startActivity(Intent.createChooser(shareIntent,"分享到"));   
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Reads fields by fixed position, UTF-8 decoding the text fields: 1 name, 2 review count, 3
	 * rating sum, 4 categories, 5 and 6 address lines, 7 phone, 8 price, 9 open-now text, 10 photo
	 * count, 11 fav count, 13 promotion count, 14 fan count, 15 promoter count, 16 announcement,
	 * 17 seller value. A record with fewer than 18 fields throws, which respHandler turns into the
	 * unloaded message.
	 */
	private void printBizInfo(String[] bizInfoArr) {
		bizName = LesDealer.decodeUTF8(bizInfoArr[1]);
		pageTitleView.setText(bizName);
		bizNameView.setText(bizName);

		bizReviewCount = LesDealer.toIntValue(bizInfoArr[2]);
		// The count is prefixed to whatever label text the view already holds.
		bizReviewCountView.setText(bizReviewCount + " " + bizReviewCountView.getText());
		if ( bizReviewCount > LesConst.TOP_3 ) {
			// listBizReviews may replace this text, recomputing it from the reviews actually
			// delivered.
			moreReviewsView.setText("其余" + (bizReviewCount - LesConst.TOP_3) + "个评价");
		}
		
		int ratingSum = LesDealer.toIntValue(bizInfoArr[3]);
		// parseBigStarImg derives a drawable name from the rating sum and review count;
		// getIdentifier returns 0 when no drawable has that name, and the view then keeps its
		// default image.
		String ratingImg = LesDealer.parseBigStarImg(ratingSum, bizReviewCount);
		int resId = context.getResources().getIdentifier(ratingImg, "drawable", "com.lanvavio.tui");
		if ( resId > 0 ) {
			Drawable ratingDrawable = context.getResources().getDrawable(resId);
			bizRatingView.setImageDrawable(ratingDrawable);
		}

		String categories = LesDealer.decodeUTF8(bizInfoArr[4]);
		listBizInfo(categories, "cat", bizCatWrapView);
		
		String bizLoc1 = LesDealer.decodeUTF8(bizInfoArr[5]);
		bizLoc1View.setText(bizLoc1);

		String bizLoc2 = LesDealer.decodeUTF8(bizInfoArr[6]);
		bizLoc2View.setText(bizLoc2);
        // A blank second address line leaves the view at its layout visibility; only non-blank
        // text makes it visible, and the phone and price rows below follow the same rule.
        if ( !"".equals(bizLoc2.trim()) ) {
        	bizLoc2View.setVisibility(View.VISIBLE);
        }

		String bizPhone = LesDealer.decodeUTF8(bizInfoArr[7]);
		bizPhoneView.setText(bizPhone);
        if ( !"".equals(bizPhone.trim()) ) {
        	bizPhoneWrapView.setVisibility(View.VISIBLE);
        }
        
		String priceText = LesDealer.decodeUTF8(bizInfoArr[8]);
        if ( !"".equals(priceText.trim()) ) {
        	// The price is appended to the existing label text and also stored as the view's tag.
        	bizPriceView.setText(bizPriceView.getText() + priceText);
        	bizPriceView.setTag(priceText);
        	bizPriceView.setVisibility(View.VISIBLE);        	
        }
        
        String openNow = bizInfoArr[9];
        openNowView.setText(openNow);
        if ( "".equals(openNow.trim()) ) {
        }
        
        bizPhotoCount = LesDealer.toIntValue(bizInfoArr[10]);
        
        bizFavCount = LesDealer.toIntValue(bizInfoArr[11], 0);
        
        bizPromCount = LesDealer.toIntValue(bizInfoArr[13], 0);
        
        bizFanCount = LesDealer.toIntValue(bizInfoArr[14], 0);
        bizFansView.setText(new StringBuilder().append(bizFanCount).toString());
        
        bizPromoterCount = LesDealer.toIntValue(bizInfoArr[15], 0);
        bizPromotersView.setText(new StringBuilder().append(bizPromoterCount).toString());
        
		String bizAnno = LesDealer.decodeUTF8(bizInfoArr[16]).trim();
        if ( !LesDealer.isNullOrEmpty(bizAnno) ) {
        	bizAnnoBoxView.setVisibility(View.VISIBLE);
        	bizAnnoTextView.setText(bizAnno);
        }
        
        int seller = LesDealer.toIntValue(bizInfoArr[17]);
        // Only a seller value of zero or less makes the ad banner visible.
        if ( seller <= 0 ) {
        	bannerContainerView.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Hours arrive as entries separated by OBJECT_SP, each a key and value joined by VALUE_SP,
	 * where a value may hold several parts joined by PAIR_SP. A single entry with no VALUE_SP is
	 * free text shown in bizHoursOther. Otherwise each entry becomes a row: one line for a simple
	 * value, or a header plus one line per part, so two PAIR_SP-joined ranges give a header and
	 * two lines. Null or empty input returns before any view changes.
	 */
	private void printBizHours(String bizHours) {
		if ( LesDealer.isNullOrEmpty(bizHours) ) {
			return;
		}
		String[] kvs = null;
		kvs = bizHours.split(LesConst.OBJECT_SP);
		if ( kvs.length == 1 && bizHours.indexOf(LesConst.VALUE_SP) == -1 ) {
			bizHoursOtherView.setText(LesDealer.decodeUTF8(kvs[0]));
			bizHoursOtherView.setVisibility(View.VISIBLE);
		} else {
			for (String kv : kvs) {
				String[] bhkv = kv.split(LesConst.VALUE_SP);
				LinearLayout bizHourItem = null;
				// In a multi-entry string, an entry lacking VALUE_SP leaves bhkv with one element,
				// so bhkv[1] throws and respHandler shows the unloaded message.
				if ( (bhkv[1]).indexOf(LesConst.PAIR_SP) == -1 ) {
					bizHourItem = (LinearLayout) View.inflate(context, R.layout.info_item_tight, null);
					TextView infoHeader = (TextView)bizHourItem.findViewById(R.id.infoHeader);
					infoHeader.setText(LesDealer.decodeUTF8(bhkv[0]));
					TextView info = (TextView)bizHourItem.findViewById(R.id.info);
					info.setText(LesDealer.decodeUTF8(bhkv[1]));
				} else {
					bizHourItem = (LinearLayout) View.inflate(context, R.layout.info_items_tight, null);
					TextView infoHeader = (TextView)bizHourItem.findViewById(R.id.infoHeader);
					infoHeader.setText(LesDealer.decodeUTF8(bhkv[0]));
					LinearLayout infoSetView = (LinearLayout)bizHourItem.findViewById(R.id.infoSet);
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
		// Either form reveals the hours wrapper and the shared info section.
		bizHoursListWrapView.setVisibility(View.VISIBLE);
		bizInfoWrapView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The decoded website is shown, and the info section revealed, only for a non-empty value.
	 */
	private void printBizWebsite(String bizWebsite) {
		if ( !LesDealer.isNullOrEmpty(bizWebsite) ) {
			bizWebsiteView.setText(LesDealer.decodeUTF8(bizWebsite));
			bizWebsiteWrapView.setVisibility(View.VISIBLE);
			bizInfoWrapView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The header is shown for any non-empty input; each OBJECT_SP-separated entry then becomes one
	 * row via printBizInfoRow.
	 */
	private void printBizAddiInfo(String bizAddiInfoParam) {
		if ( !LesDealer.isNullOrEmpty(bizAddiInfoParam) ) {
			bizAddiInfoHeaderView.setVisibility(View.VISIBLE);
			String[] bizAddiInfoArr = bizAddiInfoParam.split(LesConst.OBJECT_SP);
			for ( String bizAddiInfo: bizAddiInfoArr ) {
				printBizInfoRow(bizAddiInfo);
			}
		}
	}
	
	/**
	 * Splits a row into a key and value on VALUE_SP and adds them decoded to the info list; a
	 * non-empty row without VALUE_SP throws on kv[1]. Each added row also reveals the info
	 * section.
	 */
	private void printBizInfoRow(String bizInfoRow) {
		if ( !LesDealer.isNullOrEmpty(bizInfoRow) ) {
			String[] kv = bizInfoRow.split(LesConst.VALUE_SP);
			LinearLayout bizInfoItem = (LinearLayout) View.inflate(context, R.layout.info_item, null);
			TextView infoHeader = (TextView)bizInfoItem.findViewById(R.id.infoHeader);
			infoHeader.setText(LesDealer.decodeUTF8(kv[0]));
			TextView info = (TextView)bizInfoItem.findViewById(R.id.info);
			info.setText(LesDealer.decodeUTF8(kv[1]));
			bizInfoListView.addView(bizInfoItem);
			bizInfoWrapView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds one dark grey link-style text view carrying the given tag; it is called with the whole
	 * decoded category string, so categories appear as a single item, and null adds nothing.
	 */
	private void listBizInfo(String bizInfo, String tag, ViewGroup parent) {
		if ( bizInfo != null ) {
			TextView proInfoItem = (TextView) View.inflate(context, R.layout.link_item, null);
			proInfoItem.setText(bizInfo);
			proInfoItem.setTextColor(getResources().getColor(R.color.dark_grey));
			proInfoItem.setTag(tag);
			parent.addView(proInfoItem);
		}
	}
	
	/**
	 * Fills the top photo strip with views that ProductPhotoItemAdapter builds from
	 * OBJECT_SP-separated records; the adapter gets this activity's listener for item taps. The
	 * all-photos link is hidden when bizPhotoCount is at most TOP_25; with no photo data both the
	 * strip and the link are hidden.
	 */
	private void listBizPhotos(String bizPhotos) {
		if ( windowWidth == 0 ) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		
		if ( LesDealer.isNullOrEmpty(bizPhotos) ) {
			topPhotosWrapView.setVisibility(View.GONE);
			photoActionsWrapView.setVisibility(View.GONE);
		} else {
			String[] bizPhotoArr = bizPhotos.split(LesConst.OBJECT_SP);
			int morePhotosLimit = LesConst.TOP_25;
			morePhotosView.setText("全部 " + bizPhotoCount + " 张图片");
			if ( bizPhotoCount <= morePhotosLimit ) {
				photoActionsWrapView.setVisibility(View.GONE);
			}
			ProductPhotoItemAdapter dataAdapter = new ProductPhotoItemAdapter(context, activityListener, bizPhotoArr, true);
			ArrayList<View> views = dataAdapter.getViews();
			if ( views != null && views.size() > 0 ) {
				for ( int v = 0; v < views.size(); v++ ) {
					View proPhotoItem = views.get(v);
					// Each view is inserted at its own index, so adapter order is kept ahead of
					// any children the layout already holds.
					topPhotosWrapView.addView(proPhotoItem, v);
				}
			}
		}
	}
	
	/**
	 * Shows product thumbnails from OBJECT_SP-separated records. The all-products link is hidden
	 * when bizProCount does not exceed the number delivered, e.g. 4 of 4 hides it and 4 of 12
	 * keeps it; with no data the header, scroller and link are all hidden.
	 */
	private void listBizPros(String bizProsInfo) {
		if ( LesDealer.isNullOrEmpty(bizProsInfo) ) {
			topBizProsHeaderView.setVisibility(View.GONE);
			topBizProsWrapBoxView.setVisibility(View.GONE);
			bizProActionsWrapView.setVisibility(View.GONE);
		} else {
			String[] bizProArr = bizProsInfo.split(LesConst.OBJECT_SP);
			if ( bizProCount <= bizProArr.length ) {
				bizProActionsWrapView.setVisibility(View.GONE);
			}
			BizProductItemAdapter dataAdapter = new BizProductItemAdapter(context, activityListener, bizProArr, true);
			ArrayList<View> views = dataAdapter.getViews();
			if ( views != null && views.size() > 0 ) {
				for ( int i = 0; i < views.size(); i++ ) {					
					View bizProView = views.get(i);
					topBizProsWrapView.addView(bizProView, i);
				}
			}
		}
	}
	
	/**
	 * Shows promotion thumbnails built by TuiSuperThumbAdapter, which receives the listener and
	 * imageGetter. The all-promotions link is hidden once bizPromCount is no larger than the
	 * number of records delivered; with no data the header and link are hidden.
	 */
	private void listBizProms(String bizPromsInfo) {
		if ( windowWidth == 0 ) {
			windowWidth = LesDealer.getWindowWidth(this);
		}

		if ( LesDealer.isNullOrEmpty(bizPromsInfo) ) {
			topBizPromsHeaderView.setVisibility(View.GONE);
			bizPromActionsWrapView.setVisibility(View.GONE);
		} else {
			topBizPromsHeaderView.setVisibility(View.VISIBLE);
			String[] bizPromArr = bizPromsInfo.split(LesConst.OBJECT_SP);
			if ( bizPromCount <= bizPromArr.length ) {
				bizPromActionsWrapView.setVisibility(View.GONE);
			}
			TuiSuperThumbAdapter dataAdapter = new TuiSuperThumbAdapter(context, activityListener, imageGetter, bizPromArr);
			List<View> views = dataAdapter.getViews();
			if ( views != null && views.size() > 0 ) {
				for ( int i = 0; i < views.size(); i++ ) {
					View bizPromView = views.get(i);
					topBizPromsWrapView.addView(bizPromView, i);
				}
			}
		}		
	}
	
	/**
	 * Shows the delivered reviews and, when the total exceeds them, a link naming the rest, e.g.
	 * bizReviewCount 8 with 3 records gives "其它 5 个评论", while 3 of 3 hides the link; with no data
	 * the list and link are hidden.
	 */
	private void listBizReviews(String bizReviewsInfo) {
		if ( windowWidth == 0 ) {
			windowWidth = LesDealer.getWindowWidth(this);
		}

		if ( LesDealer.isNullOrEmpty(bizReviewsInfo) ) {
			topReviewsWrapView.setVisibility(View.GONE);
			reviewActionsWrapView.setVisibility(View.GONE);
		} else {
			topReviewsHeaderView.setVisibility(View.VISIBLE);
			String[] reviewArr = bizReviewsInfo.split(LesConst.OBJECT_SP);
			if ( bizReviewCount > reviewArr.length ) {
				moreReviewsView.setText("其它 " + (bizReviewCount - reviewArr.length) + " 个评论");
			} else {
				reviewActionsWrapView.setVisibility(View.GONE);
			}
			BizReviewItemAdapter dataAdapter = new BizReviewItemAdapter(context, activityListener, reviewArr);
			ArrayList<View> views = dataAdapter.getViews();
			if ( views != null && views.size() > 0 ) {
				for ( int i = 0; i < views.size(); i++ ) {					
					View reviewView = views.get(i);
					topReviewsWrapView.addView(reviewView, i);
				}
			}
		}		
	}
	
	/**
	 * Runs the fav toggle request off the main thread; the wrapped result goes to
	 * addBizToFavHandler, which updates the stored count and toasts.
	 */
	private void favBiz() {
		Thread favBizThread = new Thread() {
			public void run() {
				AddBizToFavWS addBizToFavWS = new AddBizToFavWS();
				String res = addBizToFavWS.request(context, bizId);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addBizToFavHandler.sendMessage(msg);
			}								
		};
		favBizThread.start();
	}
	
	/**
	 * Same pattern as favBiz: the follow request runs on its own thread and followBizHandler
	 * applies the result.
	 */
	private void followBiz() {
		Thread followBizThread = new Thread() {
			public void run() {
				FollowBizWS followBizWS = new FollowBizWS();
				String res = followBizWS.request(context, bizId);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				followBizHandler.sendMessage(msg);
			}								
		};
		followBizThread.start();
	}

	/**
	 * Same pattern again: the promote request runs on its own thread and promoteBizHandler applies
	 * the result.
	 */
	private void promoteBiz() {
		Thread promoteBizThread = new Thread() {
			public void run() {
				PromoteBizWS promoteBizWS = new PromoteBizWS();
				String res = promoteBizWS.request(context, bizId);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				promoteBizHandler.sendMessage(msg);
			}								
		};
		promoteBizThread.start();
	}
	
	/**
	 * The dialog is created on the first call and reused afterwards, so only the first inflated
	 * view is ever used. Its tip asks the user to follow before viewing all fans, and both buttons
	 * are rebound to activityListener on every show.
	 */
	private void popupFollowComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog_cc, null);
		if ( followComfirmDialogView == null ) {
			followComfirmDialogView = new CommonDialog(context, delComfirmView);				
		}
		TextView tipText = (TextView)followComfirmDialogView.findViewById(R.id.tipText);
		tipText.setText("要先关注才能查看所有粉丝，你确定要关注吗？");
		TextView actCancelView = (TextView)followComfirmDialogView.findViewById(R.id.actCancel);
		actCancelView.setOnClickListener(activityListener);
		TextView actConfirmView = (TextView)followComfirmDialogView.findViewById(R.id.actConfirm);
		actConfirmView.setOnClickListener(activityListener);
		followComfirmDialogView.show();						
	}

	/**
	 * Mirrors popupFollowComfirmDialog for promoting, with a tip asking the user to join before
	 * viewing all promoters; the dialog is likewise created once and reused.
	 */
	private void popupPromoteComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog_cc, null);
		if ( promoteComfirmDialogView == null ) {
			promoteComfirmDialogView = new CommonDialog(context, delComfirmView);				
		}
		TextView tipText = (TextView)promoteComfirmDialogView.findViewById(R.id.tipText);
		tipText.setText("要先加入才能查看所有推手，你确定要加入吗？");
		TextView actCancelView = (TextView)promoteComfirmDialogView.findViewById(R.id.actCancel);
		actCancelView.setOnClickListener(activityListener);
		TextView actConfirmView = (TextView)promoteComfirmDialogView.findViewById(R.id.actConfirm);
		actConfirmView.setOnClickListener(activityListener);
		promoteComfirmDialogView.show();						
	}
	
	/**
	 * A one-shot thread that sends its message even when pullData failed, so respHandler always
	 * runs and the loading box always goes away.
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
	 * Implements Html.ImageGetter but is used here only to start an image download for sharing:
	 * getDrawable returns null at once, and the download task calls shareTo when a drawable
	 * arrives.
	 */
	protected class URLImageGetter implements Html.ImageGetter {
	    Context context;
	    TextView textView;
	 
	    public URLImageGetter(Context context, TextView textView) {
	        this.context = context;
	        this.textView = textView;
	    }
	 
	    @Override
	    public Drawable getDrawable(String url) {
	    	ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();
	    	getterTask.execute(url);
	    	return null;
	    }
	 
	    /**
	     * Uses the default display's width and three quarters of it as the height, e.g. a width of
	     * 1080 gives 1080 by 810; context must be an Activity for the cast.
	     */
	    public Rect getDefaultImageBounds(Context context) {
	    	Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
	    	int width = display.getWidth();
	    	int height = ((width * 3)/4);
	    	Rect bounds = new Rect(0, 0, width, height);
	    	return bounds;
	    }

	    /**
	     * Downloads one image in the background; a null result, from any failure in fetchDrawable,
	     * skips sharing entirely.
	     */
	    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
			@Override
			protected void onPostExecute(Drawable result) {
				if ( result != null ) {
					shareTo(result);
				}
			}
	    	@Override
	        protected Drawable doInBackground(String... params) {
	        	String source = params[0];
	        	return fetchDrawable(source);
	    	}
	    
	    	/**
	    	 * Opens the URL stream, decodes it into a Drawable, converts that to a Bitmap, applies
	    	 * maxZoom, and wraps the result as a BitmapDrawable; any exception along the way
	    	 * returns null. The bounds are then scaled down to fit the default bounds while
	    	 * keeping the aspect ratio, and never scaled up.
	    	 */
	    	public Drawable fetchDrawable(String url) {
	    		Drawable drawable = null;
		        try {
		            URL imageUrl = new URL(url);
		            InputStream imageStream = imageUrl.openStream();
		            try {
		            	Bitmap bitmap = ImageUtil.drawableToBitmap(Drawable.createFromResourceStream(context.getResources(), null, imageStream, "", null));
		            	maxZoom(bitmap);
		            	drawable = new BitmapDrawable(getResources(), bitmap);
		            } finally {
		            	imageStream.close();
		            }
		        } catch (Exception e) {
		            return drawable;
		        }
		        Rect bounds = getDefaultImageBounds(context);
		        int newwidth = bounds.width();
		        int newheight = bounds.height();
		        double fx = (double)drawable.getIntrinsicWidth() / newwidth;
		        double fy = (double)drawable.getIntrinsicHeight() / newheight;
		        // The larger ratio wins so both sides fit. With bounds of 1080 by 810 and an image
		        // of 2160 by 1080, fx is 2.0, fy about 1.33 and factor 2.0, giving 1080 by 540; a
		        // 540 by 400 image gives a factor below 1, clamped to 1, so it stays 540 by 400.
		        double factor = fx > fy ? fx : fy;
		        if ( factor < 1.0 ) factor = 1.0;
		        newwidth = (int)(drawable.getIntrinsicWidth() / factor);
		        newheight = (int)(drawable.getIntrinsicHeight() / factor);
		        drawable.setBounds(0, 0, newwidth, newheight);
		        return drawable;
	    	}
	    }
	}

}
