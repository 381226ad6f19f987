/*
 * Shows one posted item, identified by the "tui_id" extra, together with its videos, tags and
 * comments, and runs the actions a reader can take on it. onCreate binds the views and builds one
 * Handler per server request, then starts a PullThread that fetches the item off the UI thread;
 * respHandler renders the reply. Likes, favourites, comments, comment deletion, comment paging,
 * adding to a circle or biz, and messaging the poster all work the same way: a short-lived Thread
 * calls a web-service class, MsgWrapper.wrap turns the reply into a Message, and the matching
 * handler updates the views. Fields such as tuiLikeCount, tuiCommentCount, commentStart,
 * commentToDel and faved carry state between the click listener, the worker threads and the
 * handlers. The class also implements CordovaInterface for the CordovaWebView that renders the
 * body.
 */
package com.lanvavio.tui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.TuiCommentItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.state.TuiEditState;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.profile.MyBizsWS;
import com.lanvavio.tui.webservice.endpoint.profile.MyCirclesWS;
import com.lanvavio.tui.webservice.endpoint.profile.SendMsgWS;
import com.lanvavio.tui.webservice.endpoint.tui.AddItemToCircleWS;
import com.lanvavio.tui.webservice.endpoint.tui.FavTuiWS;
import com.lanvavio.tui.webservice.endpoint.tui.LikeTuiWS;
import com.lanvavio.tui.webservice.endpoint.tui.PushTuiToBizWS;
import com.lanvavio.tui.webservice.endpoint.tui.RemoveTuiCommentWS;
import com.lanvavio.tui.webservice.endpoint.tui.ShowTuiCommentsWS;
import com.lanvavio.tui.webservice.endpoint.tui.ShowTuiWS;
import com.lanvavio.tui.webservice.endpoint.tui.SubmitTuiCommentWS;
import com.lanvavio.util.ImageUtil;
import com.lanvavio.util.JavascriptInterface;
import com.lanvavio.util.WebViewClientMonitor;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

public class TuiActivity extends ActivityBase implements CordovaInterface {
	/**
	 * Alias of the activity, captured by inner classes and worker threads that pass it to the
	 * web-service requests and inflaters.
	 */
	private final Context context = this;
	/**
	 * Parsed from the string extra with a fallback of 0, so a missing or unparseable extra leaves
	 * 0. Every request and every shared or copied link uses this id.
	 */
	private long tuiId = 0;
	/**
	 * Taken from the launch intent. It is sent with the initial ShowTuiWS request and copied into
	 * the refresh intent, so a reload asks for the same data.
	 */
	private String commentInserted = null;
	/**
	 * Id of the comment the user chose to delete, taken from the delete button's tag. The worker
	 * thread sends it, and delCommentHandler matches it against the tags of the comment rows to
	 * remove the right view.
	 */
	private String commentToDel = null;
	/**
	 * Set from the item info and then adjusted by the comment handlers. It decides whether the
	 * "more comments" link is shown and when paging stops.
	 */
	private int tuiCommentCount;
	/**
	 * Last known favourite count. addTuiToFavHandler compares the server's new count with it to
	 * tell a favourite from an unfavourite.
	 */
	private int tuiFavCount;
	/**
	 * Last known like count. likeTuiHandler compares the new count with it to choose the thumb
	 * icon.
	 */
	private int tuiLikeCount;
	/**
	 * Picks which popup layout the more-options menu inflates. It is set from "tui_faved" on load
	 * and by each favourite reply.
	 */
	protected boolean faved = false;
	private String tuiDetail;
	/**
	 * Static, so it is measured once and then shared by every instance. Videos use 70% of it as
	 * their height.
	 */
	private static int windowWidth = 0;
	/**
	 * Kept in a field so each popupOpt branch can dismiss the menu it came from.
	 */
	private PopupWindow settingsWindow;
	/**
	 * Offset of the next comment page. moreComments advances it by TOP_15 before each request.
	 */
	private int commentStart = 0;
	/**
	 * Id from the "exp_info" reply. Non-tag link items use it to open ExpressItemActivity.
	 */
	private String expId = null;
	/**
	 * Cleared by printTuiInfo when the item carries activity info. Because respHandler checks it
	 * after printTuiInfo runs, the activity text then keeps the highlight box instead of the exp
	 * title.
	 */
	private boolean expAvailable = true;
	/**
	 * Handed to Cordova through getThreadPool. The activity's own requests start plain Threads
	 * instead.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	private ImageView backBtnView;
	private ImageView addToCircleView;
	private Button commentBtnBottomView;
	private ImageView tuiLikeBtnView;
	private TextView addToCircleCountView;
	private TextView tuiFlagView;
	private ImageView refreshBtnView;
	private TextView contactTuiPosterView;

	private TextView pageTitleView;
	private RelativeLayout moreOptsBoxView;
	private RelativeLayout searchBtnBoxView;

	private RelativeLayout bannerContainerView;

	private LinearLayout resultListLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;

	private RelativeLayout tuiHighlightBoxView;
	private TextView tuiHighlightTextView;
	private TextView responseToView;

	private RelativeLayout tuiPriceBoxView;
	private TextView tuiPricesTextView;
	private TextView buyTuiView;
	private FrameLayout bodyBoxView;
	private TextView tuiTitleView;
	private TextView tuiPostTimeView;
	private TextView tuiPosterView;

	private LinearLayout headAppVideosBoxView;
	private LinearLayout headWebVideosBoxView;
	private CordovaWebView tuiTextView;
	private LinearLayout tailAppVideosBoxView;
	private LinearLayout tailWebVideosBoxView;
	private LinearLayout tuiTagsBoxView;

	private TextView tuiReadsView;
	private TextView tuiLikesView;
	private TextView tuiCommentsView;
	private LinearLayout commentListBoxView;
	private TextView moreCommentsView;

	private LinearLayout homeTabsWrapView;

	private CommonDialog tuiCommentDialogView;
	private CommonDialog delComfirmDialogView;
	private CommonDialog addToBizDialogView;
	private CommonDialog addToCircleDialogView;
	private CommonDialog sendMsgDialogView;

	/**
	 * All handlers are created in onCreate. Worker threads send their wrapped replies here so that
	 * handleMessage does the view updates.
	 */
	private Handler respHandler;
	private Handler addTuiToFavHandler;
	private Handler likeTuiHandler;
	private Handler commentHandler;
	private Handler delCommentHandler;
	private Handler moreCommentsHandler;
	private Handler myBizsHandler;
	private Handler addToBizHandler;
	private Handler myCirclesHandler;
	private Handler addToCircleHandler;
	private Handler msgHandler;

	/**
	 * Maps a video index to its last paused position. Tail app videos are numbered after the head
	 * ones, so each VideoView on the page has its own key.
	 */
	private Map<Integer, Integer> mPositionWhenPausedMap = new HashMap<Integer, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tui);

		Intent intent = getIntent();
		// Without an intent, tuiId stays 0 and commentInserted stays null; the pull request still
		// runs with those values.
		if (intent != null) {
			tuiId = LesDealer.toLongValue(intent
					.getStringExtra("tui_id"), 0L);
			commentInserted = LesDealer.toStringValue(intent
					.getStringExtra(LesConst.DATA_INSERTED), null);
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		moreOptsBoxView = (RelativeLayout) findViewById(R.id.moreOptsBox);
		moreOptsBoxView.setOnClickListener(activityListener);
		searchBtnBoxView = (RelativeLayout) findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);

		resultListLoadingBoxView = (LinearLayout) findViewById(R.id.resultListLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		// 设置广告条
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);
		// Adds a banner ad that refreshes every 30 and shows a close button. The listener
		// callbacks are empty, so ad events change nothing here.
		AdView adv = new AdView(this, AdSize.BANNER, AppConst.QQ_APP_ID,
				AppConst.QQ_AD1_POST_ID);
		bannerContainerView.addView(adv);
		AdRequest adr = new AdRequest();
		adr.setRefresh(30);
		adr.setShowCloseBtn(true);
		adv.setAdListener(new AdListener() {
			@Override
			public void onAdReceiv() {
			}

			@Override
			public void onAdExposure() {
			}

			@Override
			public void onAdClicked() {
			}

			@Override
			public void onBannerClosed() {
			}

			@Override
			public void onNoAd() {
			}
		});
		adv.fetchAd(adr);

		tuiHighlightBoxView = (RelativeLayout) findViewById(R.id.tuiHighlightBox);
		tuiHighlightTextView = (TextView) findViewById(R.id.tuiHighlightText);
		responseToView = (TextView) findViewById(R.id.responseTo);
		responseToView.setOnClickListener(activityListener);
		tuiPriceBoxView = (RelativeLayout) findViewById(R.id.tuiPriceBox);
		tuiPricesTextView = (TextView) findViewById(R.id.tuiPricesText);
		buyTuiView = (TextView) findViewById(R.id.buyTui);
		buyTuiView.setOnClickListener(activityListener);

		bodyBoxView = (FrameLayout) findViewById(R.id.bodyBox);
		addToCircleView = (ImageView) findViewById(R.id.addToCircle);
		addToCircleView.setOnClickListener(activityListener);
		addToCircleCountView = (TextView) findViewById(R.id.addToCircleCount);
		tuiTitleView = (TextView) findViewById(R.id.tuiTitle);
		tuiPostTimeView = (TextView) findViewById(R.id.tuiPostTime);
		tuiPosterView = (TextView) findViewById(R.id.tuiPoster);
		tuiPosterView.setOnClickListener(activityListener);
		contactTuiPosterView = (TextView) findViewById(R.id.contactTuiPoster);
		contactTuiPosterView.setOnClickListener(activityListener);

		headAppVideosBoxView = (LinearLayout) findViewById(R.id.headAppVideosBox);
		headWebVideosBoxView = (LinearLayout) findViewById(R.id.headVideosBox);
		tuiTextView = (CordovaWebView) findViewById(R.id.tuiText);
		tuiTextView
				.setBackgroundColor(getResources().getColor(R.color.lightest_gray));
		// Requests hardware acceleration on API 14 and above, for the window that hosts the web
		// and video views.
		if (getPhoneAndroidSDK() >= 14) {
			this.getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		tailWebVideosBoxView = (LinearLayout) findViewById(R.id.tailVideosBox);
		tailAppVideosBoxView = (LinearLayout) findViewById(R.id.tailAppVideosBox);
		tuiTagsBoxView = (LinearLayout) findViewById(R.id.tuiTagsBox);

		tuiReadsView = (TextView) findViewById(R.id.tuiReads);
		tuiLikeBtnView = (ImageView) findViewById(R.id.tuiLikeBtn);
		tuiLikeBtnView.setOnClickListener(activityListener);
		tuiLikesView = (TextView) findViewById(R.id.tuiLikes);
		tuiFlagView = (TextView) findViewById(R.id.tuiFlag);
		tuiFlagView.setOnClickListener(activityListener);

		tuiCommentsView = (TextView) findViewById(R.id.tuiComments);
		commentListBoxView = (LinearLayout) findViewById(R.id.commentListBox);
		moreCommentsView = (TextView) findViewById(R.id.moreComments);
		moreCommentsView.setOnClickListener(activityListener);

		commentBtnBottomView = (Button) findViewById(R.id.commentBtnBottom);
		commentBtnBottomView.setOnClickListener(activityListener);

		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);

		// 设置主页面请求的响应数据
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					resultListLoadingBoxView.setVisibility(View.GONE);
					bannerContainerView.setVisibility(View.VISIBLE);
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						bodyBoxView.setVisibility(View.VISIBLE);
						commentBtnBottomView.setVisibility(View.VISIBLE);

						String headWebVideos = bundle.getString("head_videos");
						String tailWebVideos = bundle.getString("tail_videos");

						String tuiInfo = bundle.getString("tui_info");
						String[] tuiInfoArr = null;
						// tuiInfoArr stays null only when "tui_info" is null or empty, because
						// split itself always returns an array. That case shows the
						// connection-failed box.
						if (!LesDealer.isNullOrEmpty(tuiInfo)) {
							tuiInfoArr = tuiInfo
									.split(LesConst.VALUE_SP);
						}
						if (tuiInfoArr == null) {
							loadFailedBoxView.setVisibility(View.VISIBLE);
							loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						} else {
							// Must run before the exp_info check, because it may clear
							// expAvailable. It must also run before listTuiComments, because it
							// sets tuiCommentCount, which decides whether "more comments" is
							// shown.
							printTuiInfo(tuiInfoArr);

							String expInfo = bundle.getString("exp_info");
							if (expInfo != null) {
								// The exp info must hold at least an id and an encoded title
								// separated by VALUE_SP. A shorter value throws, and the catch
								// shows DATA_UNLOADED.
								String[] expInfoStr = expInfo.split(LesConst.VALUE_SP);
								expId = expInfoStr[0];
								if (expAvailable) {
									tuiHighlightBoxView.setVisibility(View.VISIBLE);
									tuiHighlightTextView.setText("来自直通车：" + LesDealer.decodeUTF8(expInfoStr[1]));
									responseToView.setText("去看看");
									// The exp id is stored as the tag of the response button; the
									// responseTo click branch reads it to open
									// ExpressItemActivity.
									responseToView.setTag(expId);
								}
							}
							String headAppVideos = bundle.getString("head_app_videos");
							String tailAppVideos = bundle.getString("tail_app_videos");

							listAppVideos(headAppVideos, headAppVideosBoxView, null);
							listWebVideos(headWebVideos, headWebVideosBoxView);
							// Passing headAppVideos makes the tail indexes continue after the head
							// ones. With 2 head videos, the first tail video gets index 2, so it
							// does not share a pause-position key with a head video.
							listAppVideos(tailAppVideos, tailAppVideosBoxView, headAppVideos);
							listWebVideos(tailWebVideos, tailWebVideosBoxView);

							String tuiFaved = bundle.getString("tui_faved");
							// Any value that does not convert to 1 leaves faved as it was, which
							// starts false.
							if (LesDealer.toIntValue(tuiFaved, 0) == 1) {
								faved = true;
							}

							String tuiCommentsInfo = bundle.getString("tui_comments");
							listTuiComments(tuiCommentsInfo);
						}
					} else {
						// On a failed reply, a non-empty 404 message is shown as a toast;
						// otherwise the generic connection-failed box appears.
						String err404Msg = bundle.getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(err404Msg)) {
							Toast.makeText(TuiActivity.this, err404Msg,
									Toast.LENGTH_SHORT).show();
						} else {
							loadFailedBoxView.setVisibility(View.VISIBLE);
							loadFailedTextView
									.setText(LesConst.CONN_NOT_AVAILABLE);
						}
					}
				} catch (Exception e) {
					Toast.makeText(TuiActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		// Starts after respHandler is assigned, because PullThread sends its result there. The
		// other handlers are only used by later clicks, so they can be assigned after the thread
		// starts.
		new PullThread().start();

		// 设置赚友收藏请求的响应数据
		addTuiToFavHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// Favouriting and unfavouriting use the same request, so the direction is
						// taken from the count. From 5 to 6 is treated as faved, 5 to 4 as
						// canceled, and an equal count as faved.
						int tuiFavCountNew = LesDealer
								.toIntValue(bundle.getString("fav_count"));
						tuiLikesView
								.setText(new StringBuilder(String.valueOf(
										tuiLikeCount)).toString());

						if (tuiFavCountNew >= tuiFavCount) {
							faved = true;
							Toast.makeText(TuiActivity.this,
									LesConst.FAV_SUCCEED, Toast.LENGTH_SHORT)
									.show();
						} else {
							faved = false;
							Toast.makeText(TuiActivity.this,
									LesConst.FAV_CANCELED, Toast.LENGTH_SHORT)
									.show();
						}
						// Stores the new count so the next toggle is compared against it.
						tuiFavCount = LesDealer.toIntValue(tuiFavCountNew);
					} else {
						Toast.makeText(TuiActivity.this,
								LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TuiActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		// 设置赚友赞响应数据
		likeTuiHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The new like count is shown at once. The icon then follows its
						// direction: 10 to 11 shows the blue thumb, 11 to 10 the light-blue one,
						// and no change counts as liked.
						int tuiLikeCountNew = LesDealer
								.toIntValue(bundle.getString("like_count"));
						tuiLikesView
								.setText(new StringBuilder(String.valueOf(
										tuiLikeCountNew)).toString());

						if (tuiLikeCountNew >= tuiLikeCount) {
							tuiLikeBtnView
									.setImageDrawable(getResources()
											.getDrawable(R.drawable.thumb_blue));
						} else {
							tuiLikeBtnView
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.thumb_light_blue));
						}
						tuiLikeCount = LesDealer.toIntValue(tuiLikeCountNew);
					} else {
						Toast.makeText(TuiActivity.this,
								LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TuiActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		// 设置赚友评论响应数据
		commentHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// Counts up from the number currently displayed rather than from the
						// field. If the new total exceeds one page (TOP_15), the "more comments"
						// link appears.
						tuiCommentCount = LesDealer.toIntValue(tuiCommentsView.getText().toString()) + 1;
						tuiCommentsView.setText(new StringBuilder(String.valueOf(tuiCommentCount)).toString());
						if (tuiCommentCount > LesConst.TOP_15) {
							moreCommentsView.setVisibility(View.VISIBLE);
						}
						String tuiComment = LesDealer.toStringValue(bundle.getString("tui_comment"));
						// The new comment is put at the top of the list, so it shows without
						// reloading the page.
						insertCommentView(tuiComment);
					} else {
						Toast.makeText(TuiActivity.this,
								LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TuiActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		// 设置删除评论请求的响应数据
		delCommentHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						// Counts down from the displayed number. When fewer than a page remain,
						// the "more comments" link is hidden.
						tuiCommentCount = LesDealer.toIntValue(tuiCommentsView.getText().toString()) - 1;
						tuiCommentsView.setText(new StringBuilder(String.valueOf(tuiCommentCount)).toString());
						if (tuiCommentCount < LesConst.TOP_15) {
							moreCommentsView.setVisibility(View.GONE);
						}
						// Scans every row for a tag equal to commentToDel. The last match wins,
						// and no row is removed when none matches.
						int posToDel = -1;
						int childCount = commentListBoxView.getChildCount();
						for (int i = 0; i < childCount; i++) {
							if (commentListBoxView.getChildAt(i).getTag().toString().equals(commentToDel)) {
								posToDel = i;
							}
						}
						if (posToDel > -1) {
							commentListBoxView.removeViewAt(posToDel);
						}
					} else {
						Toast.makeText(TuiActivity.this,
								LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TuiActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		// 设置更多评论请求的响应数据
		moreCommentsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// Hides the link once this page reaches the total. For example, with a
						// page size of 15 and 40 comments, the page at offset 30 gives 30+15 >=
						// 40, so the link hides.
						if (commentStart + LesConst.TOP_15 >= tuiCommentCount) {
							moreCommentsView.setVisibility(View.GONE);
						}
						String tuiComment = LesDealer.toStringValue(bundle.getString("tui_comments"));
						// Each page is split on OBJECT_SP and appended below the comments already
						// shown.
						for (View view : new TuiCommentItemAdapter(context, activityListener, imageGetter, tuiComment.split(LesConst.OBJECT_SP), false).getViews()) {
							commentListBoxView.addView(view);
						}
					} else {
						Toast.makeText(TuiActivity.this,
								LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TuiActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		// 设置添加赚友到赚圈的响应数据
		addToCircleHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// On success a confirmation popup appears and the counter shows "+N" from
						// the reply. A count of zero or below clears the counter.
						popupConfirmWindow(LesConst.ADDED);
						String addedCount = bundle.getString("add_to_circle_count");
						if (LesDealer.toIntValue(addedCount) > 0) {
							addToCircleCountView.setText("+" + addedCount);
						} else {
							addToCircleCountView.setText("");
						}
					} else {
						Toast.makeText(TuiActivity.this,
								LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TuiActivity.this,
							LesConst.ACTION_FAILED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		
		// 设置“我的赚圈”的响应数据
		myCirclesHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// A null list becomes a string value that popupAddToCircleDialog treats as
						// empty and answers with its no-circles notice.
						String myCircles = LesDealer.toStringValue(bundle.getString(AppConst.RESULT_LIST));
						popupAddToCircleDialog(myCircles);
					} else {
						Toast.makeText(TuiActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TuiActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 设置“我的直通车”的响应数据
		myBizsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String myBizs = LesDealer.toStringValue(bundle.getString(AppConst.RESULT_LIST));
						// The dialog opens even when the list is empty; it then shows its no-data
						// block.
						popupAddToBizDialog(myBizs);
					} else {
						Toast.makeText(TuiActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TuiActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 设置添加赚友到直通车的响应数据
		addToBizHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						Toast.makeText(TuiActivity.this, LesConst.ADDED, Toast.LENGTH_SHORT).show();
					} else {
						// A non-empty login marker in a failed reply means the session has ended,
						// so a login popup replaces the generic toast.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow(LesConst.SESSION_INVALID);
						} else {
							Toast.makeText(TuiActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(TuiActivity.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 设置发消息请求的响应数据
		msgHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(TuiActivity.this,
								LesConst.MSG_POSTED, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(TuiActivity.this,
								LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TuiActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	// 获取主页面相关数据List
	private void pullData(Message msg) {
		try {
			ShowTuiWS showTuiWS = new ShowTuiWS();

			String res = showTuiWS.request(context, tuiId, LesConst.TOP_15, commentInserted);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressLint("JavascriptInterface")
	private void printTuiInfo(String[] tuiInfoArr) {
		// The item info is a positional array that must hold at least 16 fields. Index 13 is the
		// type; it is stored as the contact button's tag, and type 3 changes that button's label
		// to add-friend.
		int type = LesDealer.toIntValue(tuiInfoArr[13], 0);
		contactTuiPosterView.setTag(type);
		if (type == 3) {
			contactTuiPosterView.setText(R.string.add_friend);
		}
		// Index 1 is the encoded title. It is shown alone as the page title and, prefixed with the
		// type text, as the body heading.
		String tuiTitle = LesDealer.decodeUTF8(tuiInfoArr[1]);
		pageTitleView.setText(tuiTitle);
		tuiTitleView.setText(new StringBuilder(
				String.valueOf(TuiEditState.parseTuiTypeText(type)))
				.append("：").append(tuiTitle).toString());

		String postTime = tuiInfoArr[2];
		tuiPostTimeView.setText(postTime);
		
		String posterId = tuiInfoArr[3];
		String posterType = tuiInfoArr[4];
		String posterName = LesDealer.decodeUTF8(tuiInfoArr[5]);
		tuiPosterView.setText(posterName);
		// The tag is "posterId OBJECT_SP posterType". The tuiPoster click splits it to test for
		// MEMBER, and the contact click takes the id from it.
		tuiPosterView.setTag(new StringBuilder(String.valueOf(posterId))
				.append(LesConst.OBJECT_SP).append(posterType).toString());

		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}

		tuiDetail = LesDealer.decodeUTF8(tuiInfoArr[6]);

		// The web view is set up for the window width before the HTML is loaded. WEBSITE_ROOT as
		// the base URL makes relative links and images in the body resolve against the site.
		initCommonWebView(tuiTextView, windowWidth);
		tuiTextView.loadDataWithBaseURL(LesConst.WEBSITE_ROOT, tuiDetail,
				LesConst.TEXT_HTML, LesConst.UTF_8, null);
		// Exposes the item id and HTML to the page's scripts under the name "imagelistener".
		tuiTextView.addJavascriptInterface(new JavascriptInterface(this,
				new StringBuilder(String.valueOf(tuiId)).toString(), tuiDetail),
				"imagelistener");
		tuiTextView.setWebViewClient(new AppViewClient());
		tuiTextView.setWebViewClient(new WebViewClientMonitor());

		String tuiTags = LesDealer.decodeUTF8(tuiInfoArr[7]);
		listTuiTags(tuiTags, tuiTagsBoxView);

		String tuiViews = tuiInfoArr[8];
		tuiReadsView.setText(tuiViews);

		// Indexes 8 to 12 hold the reads, likes, comments, favourites and added-to-circle counts.
		// The handlers compare against the like, comment and favourite counts stored here.
		tuiLikeCount = LesDealer.toIntValue(tuiInfoArr[9]);
		tuiLikesView
				.setText(new StringBuilder(String.valueOf(tuiLikeCount)).toString());

		String tuiComments = tuiInfoArr[10];
		tuiCommentCount = LesDealer.toIntValue(tuiComments);
		tuiCommentsView.setText(tuiComments);

		tuiFavCount = LesDealer.toIntValue(tuiInfoArr[11]);
		
		// The circle counter is set only when the count is positive. Otherwise the layout's own
		// text stays.
		String addedToCircleCount = tuiInfoArr[12];
		if (LesDealer.toIntValue(addedToCircleCount) > 0) {
			addToCircleCountView.setText("+" + addedToCircleCount);
		}

		// Index 14 holds activity info. When it is present, the highlight box shows the activity
		// time and text, and clicks go to the response screen instead of an exp item.
		String actInfo = LesDealer.decodeUTF8(tuiInfoArr[14]).trim();
		if (!LesDealer.isNullOrEmpty(actInfo)) {
			// 关闭关联点击
			expAvailable = false;
			tuiHighlightBoxView.setVisibility(View.VISIBLE);
			// Tag "0" makes the responseTo click open ActResponseActivity instead of
			// ExpressItemActivity.
			responseToView.setTag("0");
			
			StringBuffer tuiHighlightText = new StringBuffer();
			tuiHighlightText.append(getResources().getString(R.string.act_time));

			// The second OBJECT_SP part is split into PAIR_SP pairs, and each pair is split into
			// key and value by PAIR_VALUE_SP. The time is taken from the value of the second pair,
			// or from the third pair if the second gives none.
			String[] actParams = actInfo.split(LesConst.OBJECT_SP);
			String[] actDetails = null;
			if (actParams.length > 1) {
				actDetails = actParams[1].split(LesConst.PAIR_SP);
			}
			// 先取第二项的时间值，取不到再取第三项的时间值
			String actTimeStr = "";

			if (actDetails != null && actDetails.length > 1) {
				String actTimePart = actDetails[1];
				String[] actTimePartArr = actTimePart.split(LesConst.PAIR_VALUE_SP);
				if (actTimePartArr != null && actTimePartArr.length == 2) {
					actTimeStr = actTimePartArr[1];
				}
			}
			if (!LesDealer.isNullOrEmpty(actTimeStr)) {
				// '#' and '_' in the stored time are turned back into PAIR_SP and PAIR_VALUE_SP
				// before the text is formatted as yyyy-MM-dd.
				actTimeStr = actTimeStr.replace("#", LesConst.PAIR_SP).replace("_", LesConst.PAIR_VALUE_SP);
			} else if (actDetails != null && actDetails.length > 2) {
				String actTimePart = actDetails[2];
				String[] actTimePartArr = actTimePart.split(LesConst.PAIR_VALUE_SP);
				if (actTimePartArr.length == 2) {
					actTimeStr = actTimePartArr[1];
				}
				actTimeStr = actTimeStr.replace("#", LesConst.PAIR_SP).replace("_", LesConst.PAIR_VALUE_SP);
			}

			// With no time found, the fixed text for "open" is shown in place of a date, still
			// followed by the activity text in brackets.
			if (LesDealer.isNullOrEmpty(actTimeStr)) {
				tuiHighlightText.append("开放").append("（")
						.append(activityText(actInfo)).append("）");
			} else {
				tuiHighlightText.append(LesDealer.formatString(
						actTimeStr, "yyyy-MM-dd")).append("（")
						.append(activityText(actInfo)).append("）");
			}
			tuiHighlightTextView.setText(tuiHighlightText.toString());
		}

		// Index 15 holds price info. The price box is shown only when it is non-empty after
		// trimming.
		String priceInfo = LesDealer.decodeUTF8(tuiInfoArr[15]).trim();
		if (!LesDealer.isNullOrEmpty(priceInfo)) {
			String priceLst = LesDealer.parsePrices(priceInfo);
			tuiPricesTextView.setText(priceLst);
			tuiPriceBoxView.setVisibility(View.VISIBLE);
		}
	}

	// 销毁视频网页
	@Override
	public void onDestroy() {
		// Destroys the WebView players in both web-video boxes before super.onDestroy. If
		// cleanVideos already ran on back, the boxes are empty and the loops do nothing.
		try {
			int videoCount = headWebVideosBoxView.getChildCount();
			if (videoCount > 0) {
				for (int i = 0; i < videoCount; i++) {
					View videoItem = headWebVideosBoxView.getChildAt(i);
					if (videoItem != null) {
						WebView webviewPlayerView = (WebView) videoItem.findViewById(R.id.webviewPlayer);
						if (webviewPlayerView != null) {
							webviewPlayerView.destroy();
						}
					}
				}
			}
			videoCount = tailWebVideosBoxView.getChildCount();
			if (videoCount > 0) {
				for (int i = 0; i < videoCount; i++) {
					View videoItem = tailWebVideosBoxView.getChildAt(i);
					if (videoItem != null) {
						WebView webviewPlayerView = (WebView) videoItem.findViewById(R.id.webviewPlayer);
						if (webviewPlayerView != null) {
							webviewPlayerView.destroy();
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// pauseTimers acts on all WebViews of the process, not only the one it is called on. The
		// calls here pause every page's timers whenever at least one web video is present.
		try {
			int videoCount = headWebVideosBoxView.getChildCount();
			if (videoCount > 0) {
				for (int i = 0; i < videoCount; i++) {
					View videoItem = headWebVideosBoxView.getChildAt(i);
					if (videoItem != null) {
						WebView webviewPlayerView = (WebView) videoItem.findViewById(R.id.webviewPlayer);
						if (webviewPlayerView != null) {
							webviewPlayerView.pauseTimers();
						}
					}
				}
			}
			videoCount = tailWebVideosBoxView.getChildCount();
			if (videoCount > 0) {
				for (int i = 0; i < videoCount; i++) {
					View videoItem = tailWebVideosBoxView.getChildAt(i);
					if (videoItem != null) {
						WebView webviewPlayerView = (WebView) videoItem.findViewById(R.id.webviewPlayer);
						if (webviewPlayerView != null) {
							webviewPlayerView.pauseTimers();
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onPause();
	}

	// 重新启动视频网页
	@Override
	public void onResume() {
		// resumeTimers is process-wide as well, so this undoes the pause from onPause as long as a
		// web video is still attached.
		try {
			int videoCount = headWebVideosBoxView.getChildCount();
			if (videoCount > 0) {
				for (int i = 0; i < videoCount; i++) {
					View videoItem = headWebVideosBoxView.getChildAt(i);
					if (videoItem != null) {
						WebView webviewPlayerView = (WebView) videoItem.findViewById(R.id.webviewPlayer);
						if (webviewPlayerView != null) {
							webviewPlayerView.resumeTimers();
						}
					}
				}
			}
			videoCount = tailWebVideosBoxView.getChildCount();
			if (videoCount > 0) {
				for (int i = 0; i < videoCount; i++) {
					View videoItem = tailWebVideosBoxView.getChildAt(i);
					if (videoItem != null) {
						WebView webviewPlayerView = (WebView) videoItem.findViewById(R.id.webviewPlayer);
						if (webviewPlayerView != null) {
							webviewPlayerView.resumeTimers();
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key stops and removes every video before finishing, and it consumes the event
		// so the base class does not handle it again.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			cleanVideos();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops each VideoView, destroys each video WebView, and then empties the four boxes. After
	 * that the lifecycle loops have nothing left to pause or destroy.
	 */
	private void cleanVideos() {
		try {
			int videoCount = headAppVideosBoxView.getChildCount();
			if (videoCount > 0) {
				for (int i = 0; i < videoCount; i++) {
					View videoItem = headAppVideosBoxView.getChildAt(i);
					if (videoItem != null) {
						VideoView videoView = (VideoView) videoItem.findViewById(R.id.vv);
						if (videoView != null) {
							videoView.stopPlayback();
						}
					}
				}
				headAppVideosBoxView.removeAllViews();
			}

			videoCount = tailAppVideosBoxView.getChildCount();
			if (videoCount > 0) {
				for (int i = 0; i < videoCount; i++) {
					View videoItem = tailAppVideosBoxView.getChildAt(i);
					if (videoItem != null) {
						VideoView videoView = (VideoView) videoItem.findViewById(R.id.vv);
						if (videoView != null) {
							videoView.stopPlayback();
						}
					}
				}
				tailAppVideosBoxView.removeAllViews();
			}

			videoCount = headWebVideosBoxView.getChildCount();
			if (videoCount > 0) {
				for (int i = 0; i < videoCount; i++) {
					View videoItem = headWebVideosBoxView.getChildAt(i);

					if (videoItem != null) {
						WebView webviewPlayerView = (WebView) videoItem.findViewById(R.id.webviewPlayer);
						if (webviewPlayerView != null) {
							webviewPlayerView.destroy();
						}
					}
				}
				headWebVideosBoxView.removeAllViews();
			}

			videoCount = tailWebVideosBoxView.getChildCount();
			if (videoCount > 0) {
				for (int i = 0; i < videoCount; i++) {
					View videoItem = tailWebVideosBoxView.getChildAt(i);
					if (videoItem != null) {
						WebView webviewPlayerView = (WebView) videoItem.findViewById(R.id.webviewPlayer);
						if (webviewPlayerView != null) {
							webviewPlayerView.destroy();
						}
					}
				}
				tailWebVideosBoxView.removeAllViews();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * An empty or blank list adds nothing and leaves the box's visibility as the layout set it.
	 */
	private void listAppVideos(String videos, ViewGroup parent, String videosSaved) {
		if (videos == null || videos.trim().equals("")) {
		} else {
			parent.setVisibility(View.VISIBLE);

			int height;
			if (windowWidth == 0) {
				windowWidth = LesDealer.getWindowWidth(this);
			}
			// Height is 70% of the width. For example, a width of 1080 gives a height of 756; the
			// width is -1 (match parent).
			height = windowWidth * 7 / 10;

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, height);
			
			// The offset is the number of entries in videosSaved. Head videos start at 0, and tail
			// ones start after the head count.
			int start = 0;
			if (videosSaved != null) {
				String[] videoSavedArr = videosSaved.split(LesConst.OBJECT_SP);
				start = videoSavedArr.length;
			}

			String[] videoArr = videos.split(LesConst.OBJECT_SP);
			for (int i = 0; i < videoArr.length; i++) {
				String video = videoArr[i];
				final int videoIndex = i + start;
				
				View videoItem = View.inflate(context, R.layout.tui_app_video_item, null);
				FrameLayout webviewPlayerBox = (FrameLayout) videoItem.findViewById(R.id.main_content);
				webviewPlayerBox.setLayoutParams(lp);

				final VideoView mVideoView = (VideoView) videoItem
						.findViewById(R.id.vv);
				mVideoView.setTag("0");
				
				// Each entry is an encoded path made absolute by prefixing WEBSITE_ROOT.
				Uri mUri = Uri.parse(new StringBuilder(
						String.valueOf(LesConst.WEBSITE_ROOT))
						.append(LesDealer.decodeUTF8(video)).toString());

				mVideoView.setVideoURI(mUri);
				mVideoView.setBackgroundColor(0x0);

				final MediaController mediaController = new MediaController(this);
				mVideoView.setMediaController(mediaController);

				mVideoView.requestFocus();
				
				// A touch toggles playback. Pausing keeps the controller shown (show(0)) and saves
				// the position under this video's index; playing seeks back to the saved position,
				// or 0 if there is none. Returning false lets the touch pass on to other handlers.
				mVideoView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent motionEvent) {
						if (mVideoView.isPlaying()) {
							mVideoView.pause();
	
							// 控制进度条的消失时间为0，表示一直显示进度条
							mediaController.show(0);
							int vvPos = mVideoView.getCurrentPosition();
							mPositionWhenPausedMap.put(videoIndex, vvPos);
						} else {
							mediaController.hide();
							int vvPos = 0;
							if (mPositionWhenPausedMap.containsKey(videoIndex)) {
								vvPos = mPositionWhenPausedMap.get(videoIndex);
							}
							mVideoView.seekTo(vvPos);
							mVideoView.start();
						}
						return false;
					}
				});
				
				mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						// The view rewinds to 0 on completion, but the map still holds the last
						// paused position, so the play button resumes from that position.
						mVideoView.seekTo(0);
					}
				});
				
				// Each video starts at 1 ms, recorded in the map, and is started and paused at
				// once. The first touch or play-button press therefore seeks to 1 ms.
				int mPositionWhenPaused = 1;
				mVideoView.seekTo(mPositionWhenPaused);
				mPositionWhenPausedMap.put(videoIndex, mPositionWhenPaused);
				mVideoView.start();
				mVideoView.pause();
				
				RelativeLayout playBtnBoxView = (RelativeLayout) videoItem.findViewById(R.id.playBtnBox);
				// The index is stored on the play button, so the playBtnBox click can look up this
				// video's saved position.
				playBtnBoxView.setTag(videoIndex);
				playBtnBoxView.setOnClickListener(activityListener);
				
				parent.addView(videoItem);
			}
		}
	}

	private void listWebVideos(String videos, ViewGroup parent) {
		if (videos == null || videos.trim().equals("")) {
		} else {
			parent.setVisibility(View.VISIBLE);

			int height;
			if (windowWidth == 0) {
				windowWidth = LesDealer.getWindowWidth(this);
			}
			// Same 70%-of-width sizing as the app videos.
			height = windowWidth * 7 / 10;

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, height);
			
			String video;
			String[] videoArr = videos.split(LesConst.OBJECT_SP);
			for (int i = 0, length = videoArr.length; i < length; i++) {
				video = videoArr[i];

				View videoItem = View.inflate(context, R.layout.web_video_item, null);

				FrameLayout webviewPlayerBox = (FrameLayout) videoItem
						.findViewById(R.id.main_content);
				webviewPlayerBox.setLayoutParams(lp);

				WebView webviewPlayerView = (WebView) videoItem.findViewById(R.id.webviewPlayer);
				webviewPlayerView.setBackgroundColor(getResources().getColor(R.color.lightest_gray));
				// MyWebChromeClient hides this item's loading overlay when progress reaches 100,
				// and AppViewClient keeps link navigation inside the same view.
				initWebView(webviewPlayerView, new MyWebChromeClient(),
						windowWidth);
				webviewPlayerView.setWebViewClient(new AppViewClient());
				webviewPlayerView.loadUrl(LesDealer.decodeUTF8(video));

				LinearLayout newWindowBoxVIew = (LinearLayout) videoItem.findViewById(R.id.newWindowWebBox);
				// The decoded link is stored as the tag so the newWindowWebBox click can open it
				// in WebVideoActivity.
				newWindowBoxVIew.setTag(LesDealer.decodeUTF8(video));
				newWindowBoxVIew.setOnClickListener(activityListener);

				parent.addView(videoItem);
			}
		}
	}

	/**
	 * One listener serves the whole screen and its dialogs, and the branch is chosen by view id.
	 * The order of the branches matters because optItem rows appear in both the circle and the biz
	 * dialog.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				cleanVideos();
				back();
			} else if (R.id.addToCircle == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					pullMyCircles();
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.addNewCircle == v.getId()) {
				// A blank circle name shows a prompt and keeps the dialog open. Otherwise a new
				// circle is created, with a null id, under that name.
				EditText nameInpView = (EditText) addToCircleDialogView.findViewById(R.id.nameInp);
				String circleName = nameInpView.getText().toString().trim();
				if (circleName.equals("")) {
					Toast.makeText(TuiActivity.this, "请填写" + getResources().getString(R.string.my_circle_name), Toast.LENGTH_SHORT).show();
				} else {
					addToCircleDialogView.cancel();
					addToCircle(null, circleName);
				}
			} else if (R.id.optItem == v.getId() && addToCircleDialogView != null && addToCircleDialogView.isShowing()) {
				// The row tag is the full circle entry, "id VALUE_SP encodedName", set in
				// popupAddToCircleDialog.
				String[] circleInfo = v.getTag().toString().split(LesConst.VALUE_SP);
				addToCircleDialogView.cancel();
				addToCircle(circleInfo[0], LesDealer.decodeUTF8(circleInfo[1]));
			} else if (R.id.tuiPoster == v.getId()) {
				String vTag = v.getTag().toString();
				String[] vTagArr = vTag.split(LesConst.OBJECT_SP);
				// Only posters whose type is MEMBER open a home page; other poster types ignore
				// the click.
				if (vTagArr[1].equals(LesConst.MEMBER)) {
					Bundle extras = new Bundle();
					extras.putString("user_id", vTagArr[0]);
					Intent userHomeActivity = new Intent(
							TuiActivity.this,
							UserHomeActivity.class);
					userHomeActivity.putExtras(extras);
					startActivity(userHomeActivity);
				}
			} else if (R.id.contactTuiPoster == v.getId()) {
				int msgType = LesConst.USER_TO_USER;
				// The tag is the item type stored by printTuiInfo. Type 3 sends a friend-request
				// message instead of a plain user message.
				int type = LesDealer.toIntValue(v.getTag(), 0);
				if (type == 3) {
					msgType = LesConst.USER_TO_USER_FRIEND;
				}
				
				String userInfo = tuiPosterView.getTag().toString();
				String userId = userInfo.split(LesConst.OBJECT_SP)[0];
				String userName = tuiPosterView.getText().toString();
				if (AppConst.userState.isLoggedIn()) {
					popupSendMsgDialog(msgType, userId, userName);
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.sendBtn == v.getId()) {
				sendMsg();
			} else if (R.id.searchBtnBox == v.getId()) {
				Intent tuiSearchActivity = new Intent(TuiActivity.this,
						TuiSearchActivity.class);
				startActivity(tuiSearchActivity);
			} else if (R.id.newWindowWebBox == v.getId()) {
				String videoLink = v.getTag().toString();
				
				Bundle extras = new Bundle();
				extras.putString("video", videoLink);
				extras.putString("video_title", tuiTitleView.getText().toString());
				Intent videoActivity = new Intent(TuiActivity.this,
						WebVideoActivity.class);
				videoActivity.putExtras(extras);
				startActivity(videoActivity);
			} else if (R.id.moreOptsBox == v.getId()) {
				View settingsOptsView;

				// The favourite state picks one of two popup layouts. Both are expected to contain
				// popupOpt0 to popupOpt6, and a missing one would make the setOnClickListener call
				// throw.
				if (!faved) {
					settingsOptsView = LayoutInflater.from(context).inflate(
							R.layout.tui_popup_opts0, null);
				} else {
					settingsOptsView = LayoutInflater.from(context).inflate(
							R.layout.tui_popup_opts1, null);
				}
				
				LinearLayout popupOpt0View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt0);
				popupOpt0View.setOnClickListener(activityListener);
				LinearLayout popupOpt1View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt1);
				popupOpt1View.setOnClickListener(activityListener);
				LinearLayout popupOpt2View;
				if (!faved) {
					popupOpt2View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt2);
				} else {
					popupOpt2View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt2);
				}
				popupOpt2View.setOnClickListener(activityListener);
				LinearLayout popupOpt3View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt3);
				popupOpt3View.setOnClickListener(activityListener);
				LinearLayout popupOpt4View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt4);
				popupOpt4View.setOnClickListener(activityListener);
				LinearLayout popupOpt5View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt5);
				popupOpt5View.setOnClickListener(activityListener);
				LinearLayout popupOpt6View = (LinearLayout) settingsOptsView.findViewById(R.id.popupOpt6);
				popupOpt6View.setOnClickListener(activityListener);

				settingsWindow = new PopupWindow(settingsOptsView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// 需要设置一下此参数，点击外边可消失
				settingsWindow.setBackgroundDrawable(new BitmapDrawable());
				// 设置此参数获得焦点，否则无法点击
				settingsWindow.setFocusable(true);
				// 设置点击窗口外边窗口消失
				settingsWindow.setOutsideTouchable(true);
				// The menu is dropped below the options box, shifted 220 pixels to the left.
				settingsWindow.showAsDropDown(moreOptsBoxView, -220, 0);
				settingsWindow.update();
			} else if (R.id.popupOpt0 == v.getId()) {
				settingsWindow.dismiss();
				
				// Sharing uses the first image in the body HTML as an absolute URL. It is fetched
				// asynchronously and shareTo runs when it arrives; with no image, the app's
				// bundled drawable is shared at once.
				String tuiPic = null;
				if (!LesDealer.isNullOrEmpty(tuiDetail)) {
					List<String> tuiPicList = LesDealer.filterOutImgList(tuiDetail);
					if (tuiPicList != null && tuiPicList.size() > 0) {
						tuiPic = LesDealer.padImgWebRoot(LesDealer.filterOutFirstPhoto(tuiPicList));
					}
				}
				
				if (tuiPic == null) {
					Drawable imageDrawable = getResources().getDrawable(R.drawable.tui_android);
					shareTo(imageDrawable);
				} else {
					URLImageGetter imgGetter = new URLImageGetter(context, tuiTitleView);
					imgGetter.getDrawable(tuiPic);
				}
			} else if (R.id.popupOpt1 == v.getId()) {
				settingsWindow.dismiss();

				// The copied link is WEBSITE_ROOT + "tui/" + tuiId, the same form used for
				// browser, email and share.
				String url = new StringBuilder(String.valueOf(
						LesConst.WEBSITE_ROOT)).append("tui/").append(tuiId)
						.toString();
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(url);
				Toast.makeText(TuiActivity.this, "已复制到剪切板",
						Toast.LENGTH_SHORT).show();

			} else if (R.id.popupOpt2 == v.getId()) {
				settingsWindow.dismiss();
				if (AppConst.userState.isLoggedIn()) {
					// Each favourite request toggles the state; addTuiToFavHandler then reads the
					// direction from the returned count.
					favTui();
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.popupOpt3 == v.getId()) {
				settingsWindow.dismiss();
				if (AppConst.userState.isLoggedIn()) {
					pullMyBizs();
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.popupOpt4 == v.getId()) {
				settingsWindow.dismiss();

				Uri uri = Uri.parse(new StringBuilder(String.valueOf(
						LesConst.WEBSITE_ROOT)).append("tui/").append(tuiId)
						.toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else if (R.id.popupOpt5 == v.getId()) {
				settingsWindow.dismiss();
				if (AppConst.userState.isLoggedIn()) {
					Bundle extras = new Bundle();
					extras.putString("item_id", new StringBuilder(
							String.valueOf(tuiId)).toString());
					extras.putString("type", LesConst.TUI);
					Intent flagActivity = new Intent(
							TuiActivity.this,
							FlagActivity.class);
					flagActivity.putExtras(extras);
					startActivity(flagActivity);
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.popupOpt6 == v.getId()) {
				settingsWindow.dismiss();
				
				Bundle extras = new Bundle();
				String title = tuiTitleView.getText().toString();
				extras.putString("title", title);
				String url = new StringBuilder(String.valueOf(
						LesConst.WEBSITE_ROOT)).append("tui/").append(tuiId)
						.toString();
				extras.putString("text", url);
				Intent writeEmailActivity = new Intent(TuiActivity.this, WriteEmailActivity.class);
				writeEmailActivity.putExtras(extras);
				startActivity(writeEmailActivity);
			} else if (R.id.closeLogPopupWrapper == v.getId()) {
				if (addToBizDialogView != null) {
					addToBizDialogView.cancel();
				}
			} else if (R.id.openBiz == v.getId()) {
				Intent bizPlanActivity = new Intent(TuiActivity.this, BusinessPlanActivity.class);
				startActivity(bizPlanActivity);
			} else if (R.id.optItem == v.getId() && addToBizDialogView != null) {
				addToBizDialogView.cancel();
				String bizId = v.getTag().toString();
				if (AppConst.userState.isLoggedIn()) {
					addTuiToBiz(bizId);
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.tuiLikeBtn == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					likeTui();
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.tuiFlag == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Bundle extras = new Bundle();
					extras.putString("item_id",
							new StringBuilder(String.valueOf(tuiId)).toString());
					extras.putString("type", LesConst.TUI);
					Intent flagActivity = new Intent(TuiActivity.this,
							FlagActivity.class);
					flagActivity.putExtras(extras);
					startActivity(flagActivity);
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.posterPhoto == v.getId() || R.id.posterName == v.getId()) {
				String posterInfo = v.getTag().toString();
				String[] posterArr = posterInfo.split(LesConst.OBJECT_SP);
				if (LesConst.MEMBER.equals(posterArr[1])) {
					Bundle extras = new Bundle();
					extras.putString("user_id", posterArr[0]);
					Intent userActivity = new Intent(
							TuiActivity.this,
							UserHomeActivity.class);
					userActivity.putExtras(extras);
					startActivity(userActivity);
				}
			} else if (R.id.linkItem == v.getId()) {
				// 直通车动态或TAG
				if (expId != null && !LesConst.TAG.equals(v.getTag())) {
					Bundle extras = new Bundle();
					extras.putString("exp_id", expId);
					Intent expActivity = new Intent(TuiActivity.this,
							ExpressItemActivity.class);
					expActivity.putExtras(extras);
					startActivity(expActivity);
				} else {
					String linkType = (String) v.getTag();
					if (LesConst.TAG.equals(linkType)) {
						String tag = ((TextView) v).getText().toString();
						Bundle extras = new Bundle();
						extras.putString("tag", tag);
						Intent tuiListActivity = new Intent(
								TuiActivity.this, TuiListActivity.class);
						tuiListActivity.putExtras(extras);
						startActivity(tuiListActivity);
					}
				}
			} else if (R.id.moreComments == v.getId()) {
				moreComments();
			} else if (R.id.commentBtnBottom == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					popupTuiCommentDialog();
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.commentConfirm == v.getId()) {
				submitComment();
			} else if (R.id.delComment == v.getId()) {
				// The delete button's tag is the comment id. It is kept in commentToDel for the
				// request and for removing the row after the reply.
				commentToDel = v.getTag().toString();
				popupComfirmDialog();
			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
			} else if (R.id.delConfirm == v.getId()) {
				delComment();
				delComfirmDialogView.cancel();
			} else if (R.id.refreshBtn == v.getId()) {
				// Reload starts a fresh instance of this activity with the same id and
				// inserted-comment extras, without finishing the current one.
				Bundle extras = new Bundle();
				extras.putString("tui_id", new StringBuilder(
						String.valueOf(tuiId)).toString());
				if (commentInserted != null) {
					extras.putString(LesConst.DATA_INSERTED, commentInserted);
				}
				Intent tuiActivity = new Intent(TuiActivity.this,
						TuiActivity.class);
				tuiActivity.putExtras(extras);
				startActivity(tuiActivity);
			} else if (R.id.playBtnBox == v.getId()) {
				// The play button shares a FrameLayout parent with its VideoView. The button is
				// hidden and the video resumes from its saved position, or 0.
				FrameLayout webviewPlayerBox = (FrameLayout) v.getParent();
				VideoView videoView = (VideoView) webviewPlayerBox.findViewById(R.id.vv);
				v.setVisibility(View.GONE);
				int mPositionWhenPaused = 0;
				int videoIndex = LesDealer.toIntValue(v.getTag().toString());
				if (mPositionWhenPausedMap.containsKey(videoIndex)) {
					mPositionWhenPaused = mPositionWhenPausedMap.get(videoIndex);
				}
				videoView.seekTo(mPositionWhenPaused);
				videoView.start();
			} else if (R.id.responseTo == v.getId()) {
				// The tag is either an exp id or "0". A value that converts to a positive int
				// opens that exp item; otherwise the activity response screen opens with this
				// item's id and title.
				int aTag = LesDealer.toIntValue(v.getTag(), 0);
				if (aTag > 0) {
					Bundle extras = new Bundle();
					extras.putString("exp_id",
							new StringBuilder(String.valueOf(aTag)).toString());
					Intent expActivity = new Intent(TuiActivity.this,
							ExpressItemActivity.class);
					expActivity.putExtras(extras);
					startActivity(expActivity);
				} else {
					Bundle extras = new Bundle();
					extras.putString("tui_id", new StringBuilder(
							String.valueOf(tuiId)).toString());
					extras.putString("tui_title", pageTitleView
							.getText().toString());
					Intent tuiResponseActivity = new Intent(
							TuiActivity.this,
							ActResponseActivity.class);
					tuiResponseActivity.putExtras(extras);
					startActivity(tuiResponseActivity);
				}
			}
		}
	};

	private void listTuiTags(String tuiTags, ViewGroup parent) {
		if (tuiTags == null || tuiTags.trim().equals("")) {
		} else {
			parent.setVisibility(View.VISIBLE);
			// Tags are separated by PAIR_SP. Each tag becomes a linkItem marked TAG, which the
			// linkItem branch turns into a tag search.
			String[] tuiTagArr = tuiTags.split(LesConst.PAIR_SP);
			for (int i = 0, length = tuiTagArr.length; i < length; i++) {
				String tuiTag = tuiTagArr[i];

				LinearLayout tagItemBox = (LinearLayout) View.inflate(context, R.layout.link_item_pr_10, null);
				TextView tagItem = (TextView) tagItemBox.findViewById(R.id.linkItem);
				tagItem.setTag(LesConst.TAG);
				tagItem.setSingleLine(true);
				tagItem.setText(tuiTag);
				tagItem.setOnClickListener(activityListener);

				parent.addView(tagItemBox);
			}
		}
	}

	private void listTuiComments(String tuiCommentsInfo) {
		if (LesDealer.isNullOrEmpty(tuiCommentsInfo)) {
		} else {
			commentListBoxView.setVisibility(View.VISIBLE);
			String[] commentArr = tuiCommentsInfo
					.split(LesConst.OBJECT_SP);
			// The "more comments" link is shown when the total from the item info is larger than
			// the number of comments in the first batch.
			if (tuiCommentCount > commentArr.length) {
				moreCommentsView.setVisibility(View.VISIBLE);
			}
			TuiCommentItemAdapter dataAdapter = new TuiCommentItemAdapter(context, activityListener, imageGetter, commentArr, false);
			ArrayList<View> views = dataAdapter.getViews();
			if (views != null && views.size() > 0) {
				for (int i = 0; i < views.size(); i++) {
					// Rows are inserted at indexes 0..n-1, which puts them above any rows already
					// present in the same order as the reply.
					commentListBoxView.addView(views.get(i), i);
				}
			}
		}
	}

	private void insertCommentView(String tuiCommentInfo) {
		if (LesDealer.isNullOrEmpty(tuiCommentInfo)) {
		} else {
			commentListBoxView.setVisibility(View.VISIBLE);
			// A single comment is wrapped in a one-element array so the same adapter builds its
			// row, which is then placed at the top.
			String[] commentArr = new String[] { tuiCommentInfo }; 
			TuiCommentItemAdapter dataAdapter = new TuiCommentItemAdapter(context, activityListener, imageGetter, commentArr, false);
			ArrayList<View> views = dataAdapter.getViews();
			if (views != null && views.size() > 0) {
				commentListBoxView.addView(views.get(0), 0);
			}
		}
	}

	// 获取“我的赚圈”列表请求
	private void pullMyCircles() {
		new Thread() {
			@Override
			public void run() {
				MyCirclesWS showMyCirclesWS = new MyCirclesWS();
				// Asks for the first TOP_25 circles from offset 0. The reply opens the circle
				// picker through myCirclesHandler.
				String res = showMyCirclesWS.request(context, 0L, LesConst.TOP_25);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				myCirclesHandler.sendMessage(msg);
			}
		}.start();
	}

	// 获取“我的直通车”列表请求
	private void pullMyBizs() {
		new Thread() {
			@Override
			public void run() {
				MyBizsWS myBizsWS = new MyBizsWS();
				// Asks for the first TOP_25 bizs from offset 0. The reply opens the biz picker
				// through myBizsHandler.
				String res = myBizsWS.request(context, 0L, LesConst.TOP_25, LesConst.YES);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				myBizsHandler.sendMessage(msg);
			}
		}.start();
	}

	// 赚友收藏请求
	private void favTui() {
		new Thread() {
			public void run() {
				FavTuiWS addTuiToFavWS = new FavTuiWS();
				String res = addTuiToFavWS.request(context,
						new StringBuilder(String.valueOf(tuiId)).toString());
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addTuiToFavHandler.sendMessage(msg);
			}
		}.start();
	}

	// 赚友赞请求
	private void likeTui() {
		new Thread() {
			@Override
			public void run() {
				LikeTuiWS likeTuiWS = new LikeTuiWS();
				String res = likeTuiWS.request(context,
						new StringBuilder(String.valueOf(tuiId)).toString());
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				likeTuiHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 添加赚友到直通车
	 */
	private void addTuiToBiz(final String bizId) {
		new Thread() {
			@Override
			public void run() {
				PushTuiToBizWS addTuiToBizWS = new PushTuiToBizWS();
				String res = addTuiToBizWS.request(context,
						new StringBuilder(String.valueOf(tuiId)).toString(), bizId);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addToBizHandler.sendMessage(msg);
			}
		}.start();
	}

	// 发表评论请求
	public void submitComment() {
		// The text is read on the UI thread and captured as final for the worker. An empty input
		// sends nothing and leaves the dialog open.
		final TextView commentInpView = (TextView) tuiCommentDialogView
				.findViewById(R.id.commentInp);
		final String commentInp = commentInpView.getText().toString();

		if (!LesDealer.isNullOrEmpty(commentInp)) {
			try {
				new Thread() {
					public void run() {
						SubmitTuiCommentWS submitTuiCommentWS = new SubmitTuiCommentWS();
						String res = submitTuiCommentWS.request(context,
								new StringBuilder(String.valueOf(tuiId))
										.toString(), commentInp);
						Message msg = new Message();
						MsgWrapper.wrap(res, msg);
						commentHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			tuiCommentDialogView.cancel();
		}
	}

	// 弹出发表评论窗口
	private void popupTuiCommentDialog() {
		// A new view is inflated on every call, but only the first is handed to the dialog, which
		// is reused after that. Clearing the input therefore works on the view the dialog already
		// holds.
		View tuiCommentView = LayoutInflater.from(context).inflate(R.layout.tui_comment, null);
		if (tuiCommentDialogView == null) {
			tuiCommentDialogView = new CommonDialog(context, tuiCommentView);
		}
		TextView commentInpView = (TextView) tuiCommentDialogView.findViewById(R.id.commentInp);
		commentInpView.setOnKeyListener(null);
		commentInpView.setText("");

		TextView commentConfirmView = (TextView) tuiCommentDialogView.findViewById(R.id.commentConfirm);
		commentConfirmView.setOnClickListener(activityListener);

		tuiCommentDialogView.show();
	}

	// 删除评论请求
	public void delComment() {
		try {
			new Thread() {
				public void run() {
					// commentToDel is read when the thread runs, not when it is started, so it
					// relies on the field not changing before then.
					RemoveTuiCommentWS removeTuiCommentWS = new RemoveTuiCommentWS();
					String res = removeTuiCommentWS.request(context,
							commentToDel);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					delCommentHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The dialog is cancelled here, and the delConfirm branch cancels it again right after
		// this call.
		delComfirmDialogView.cancel();
	}

	/**
	 * 弹出添加赚友到直通车列表窗口
	 */
	private void popupAddToBizDialog(String myBizs) {
		LayoutInflater factory = LayoutInflater.from(context);
		View addToBizView = factory.inflate(R.layout.add_tui_to_biz_popup_box,
				null);
		// A new dialog is built on every call and replaces the field, so the biz branch of the
		// listener always points at the latest list.
		addToBizDialogView = new CommonDialog(context, addToBizView);
		
		LinearLayout closeLogPopupWrapperView = (LinearLayout) addToBizDialogView.findViewById(R.id.closeLogPopupWrapper);
		closeLogPopupWrapperView.setOnClickListener(activityListener);
		
		Button openBizView = (Button) addToBizDialogView.findViewById(R.id.openBiz);
		openBizView.setOnClickListener(activityListener);
		
		if (LesDealer.isNullOrEmpty(myBizs)) {
			LinearLayout noDataWrapperView = (LinearLayout) addToBizDialogView.findViewById(R.id.noDataWrapper);
			noDataWrapperView.setVisibility(View.VISIBLE);
		} else {
			LinearLayout rowsBoxView = (LinearLayout) addToBizDialogView
					.findViewById(R.id.rowsBox);
			String[] myBizsArr = myBizs.split(LesConst.OBJECT_SP);
			String[] bizInfo;
			String bizId;
			String bizName;
			for (int i = 0; i < myBizsArr.length; i++) {
				// Each entry must hold "bizId VALUE_SP encodedName". The row keeps only the id as
				// its tag for addTuiToBiz.
				bizInfo = myBizsArr[i].split(LesConst.VALUE_SP);
				bizId = bizInfo[0];
				bizName = LesDealer.decodeUTF8(bizInfo[1]);

				LinearLayout optsItemView = (LinearLayout) factory.inflate(R.layout.opts_item, null);
				optsItemView.setOnClickListener(activityListener);
				optsItemView.setTag(bizId);

				TextView optTxtView = (TextView) optsItemView.findViewById(R.id.optTxt);
				optTxtView.setText(bizName);
				rowsBoxView.addView(optsItemView, i);
			}
		}
		addToBizDialogView.show();
	}

	/**
	 * 弹出添加赚友到赚圈列表窗口
	 */
	private void popupAddToCircleDialog(String myCircles) {
		LayoutInflater factory = LayoutInflater.from(context);
		View addToCircleView = factory.inflate(R.layout.add_to_circle_popup_box, null);
		addToCircleDialogView = new CommonDialog(context, addToCircleView);
		
		TextView addNewCircleView = (TextView) addToCircleDialogView.findViewById(R.id.addNewCircle);
		addNewCircleView.setOnClickListener(activityListener);
		if (LesDealer.isNullOrEmpty(myCircles)) {
			TextView noCirclesView = (TextView) addToCircleDialogView.findViewById(R.id.noCircles);
			noCirclesView.setVisibility(View.VISIBLE);
		} else {
			LinearLayout rowsBoxView = (LinearLayout) addToCircleDialogView.findViewById(R.id.rowsBox);
			String[] myCirclesArr = myCircles.split(LesConst.OBJECT_SP);
			String myCircle, myCircleName;
			for (int i = 0; i < myCirclesArr.length; i++) {
				myCircle = myCirclesArr[i];
				myCircleName = LesDealer.decodeUTF8(myCircle.split(LesConst.VALUE_SP)[1]);

				LinearLayout optsItemView = (LinearLayout) factory.inflate(R.layout.opts_item, null);
				optsItemView.setOnClickListener(activityListener);
				// Unlike biz rows, a circle row keeps the whole entry as its tag; the listener
				// splits out both the id and the name.
				optsItemView.setTag(myCircle);

				TextView optTxtView = (TextView) optsItemView.findViewById(R.id.optTxt);
				optTxtView.setText(myCircleName);
				rowsBoxView.addView(optsItemView, i);
			}
		}
		
		// The new-circle name field is cleared every time the dialog opens.
		EditText nameInpView = (EditText) addToCircleDialogView.findViewById(R.id.nameInp);
		nameInpView.setText("");
		addToCircleDialogView.show();
	}

	// 弹出删除前的确认窗口
	private void popupComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(
				R.layout.confirm_del, null);
		// The confirm dialog is created once and then reused; the fresh inflated view is used only
		// on the first call.
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context,
					delComfirmView);
		}
		TextView delCancelView = (TextView) delComfirmDialogView
				.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		
		TextView delConfirmView = (TextView) delComfirmDialogView
				.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);

		delComfirmDialogView.show();

	}

	// 获得更多评论请求
	public void moreComments() {
		// The offset is advanced before the check. For example, with a page size of 15 and 20
		// comments, the first click fetches offset 15, and the handler then hides the link because
		// 15+15 >= 20.
		commentStart += LesConst.TOP_15;
		if (commentStart >= tuiCommentCount) { // 已经加载数比评论总数大，无需调用
			moreCommentsView.setVisibility(View.GONE);
		} else {
			try {
				new Thread() {
					public void run() {
						ShowTuiCommentsWS showTuiCommentsWS = new ShowTuiCommentsWS();

						String res = showTuiCommentsWS.request(context,
								new StringBuilder(String.valueOf(tuiId))
										.toString(), commentStart,
								LesConst.TOP_15);
						Message msg = new Message();
						MsgWrapper.wrap(res, msg);
						moreCommentsHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 添加赚友到赚圈
	 */
	private void addToCircle(final String circleId, final String circleName) {
		// A null circleId together with a name asks the server to create a new circle holding this
		// item; otherwise the item is added to the existing circle.
		new Thread() {
			@Override
			public void run() {
				AddItemToCircleWS addToCircleWS = new AddItemToCircleWS();
				String res = addToCircleWS.request(context, circleId, circleName,
						new StringBuilder(String.valueOf(tuiId)).toString());
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addToCircleHandler.sendMessage(msg);
			}
		}.start();
	}

	// 弹窗发消息
	private void popupSendMsgDialog(int msgType, String userId, String userName) {
		View tuiCommentView = LayoutInflater.from(context).inflate(
				R.layout.msg_answer_box, null);
		if (sendMsgDialogView == null) {
			sendMsgDialogView = new CommonDialog(context,
					tuiCommentView);
		}
		TextView answerInpView = (TextView) sendMsgDialogView.findViewById(R.id.answerInp);
		answerInpView.setOnKeyListener(null);
		answerInpView.setText("");
		// The tag "msgType OBJECT_SP userId" is read back by sendMsg. The send button also carries
		// the user id.
		answerInpView.setTag(new StringBuilder(String.valueOf(msgType)).append(LesConst.OBJECT_SP).append(userId).toString());
		String hint = getResources().getString(R.string.message_to);
		// In the hint template, '#' becomes '@' and every 'T' becomes the poster's name.
		hint = hint.replace("#", "@").replace("T", userName);
		answerInpView.setHint(hint);

		TextView sendBtnView = (TextView) sendMsgDialogView.findViewById(R.id.sendBtn);
		sendBtnView.setTag(userId);
		sendBtnView.setOnClickListener(activityListener);

		sendMsgDialogView.show();
	}

	// 发消息请求
	public void sendMsg() {
		final TextView answerInpView = (TextView) sendMsgDialogView
				.findViewById(R.id.answerInp);
		// The message type and recipient come from the input's tag, not from current fields, so
		// they match what the dialog was opened for.
		String userInfo = answerInpView.getTag().toString();
		String[] userInfoArr = userInfo.split(LesConst.OBJECT_SP);
		final String msgType = userInfoArr[0];
		final String userId = userInfoArr[1];

		final String answerInp = answerInpView.getText().toString();

		// Empty input does nothing and leaves the dialog open. Otherwise the send starts and the
		// dialog closes without waiting for the reply.
		if (!LesDealer.isNullOrEmpty(answerInp)) {
			try {
				new Thread() {
					public void run() {
						SendMsgWS sendMsgWS = new SendMsgWS();
						String res = sendMsgWS.request(context, null, msgType, userId,
								answerInp);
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

	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			// Sent even when pullData failed, so respHandler always runs and hides the loading
			// box.
			respHandler.sendMessage(msg);
		}
	};

	class AppViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded inside the same view, and returning true stops the system
			// from handling the URL elsewhere.
			view.loadUrl(url);

			return true;
		}
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			if (progress == 100) {
				// The WebView's grandparent must be the FrameLayout from web_video_item that holds
				// loadingBox; any other nesting would fail the cast.
				FrameLayout fl = (FrameLayout) view.getParent().getParent();
				RelativeLayout loadingBox = (RelativeLayout) fl.findViewById(R.id.loadingBox);
				loadingBox.setVisibility(View.GONE);
			}
			// The window progress bar runs from 0 to 10000, so 100% page progress maps to 10000.
			TuiActivity.this.setProgress(progress * 100);
			super.onProgressChanged(view, progress);
		}
	}

	public class TuiTextChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}
	}

	/**
	 * Used only for sharing: getDrawable starts a download and returns null at once, and the
	 * downloaded image goes to shareTo instead of into a TextView.
	 */
	protected class URLImageGetter implements Html.ImageGetter {
		Context context;
		TextView textView;

		public URLImageGetter(Context contxt, TextView textView) {
			this.context = contxt;
			this.textView = textView;
		}

		public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {

			@Override
			protected void onPostExecute(Drawable result) {
				// A failed download produces null, and then nothing is shared.
				if (result != null) {
					shareTo(result);
				}
			}

			@Override
			protected Drawable doInBackground(String... params) {
				String source = params[0];
				return fetchDrawable(source);
			}

			public Drawable fetchDrawable(String url) {
				Drawable drawable = null;
				try {
					// 从图片URL读取并获得Drawable
					URL imageUrl = new URL(url);
					InputStream imageStream = imageUrl.openStream();
					Bitmap bmp;
					try {
						bmp = ImageUtil.drawableToBitmap(Drawable.createFromResourceStream(context.getResources(), null, imageStream, "", null));
					} finally {
						imageStream.close();
					}
					maxZoom(bmp);
					drawable = new BitmapDrawable(getResources(), bmp);
				} catch (Exception e) {
					return drawable;
				}
				// 设置Drawable到适当的大小，并返回结果，在onPostExecute中的结果就是这个结果
				Rect bounds = getDefaultImageBounds(context);
				int newwidth = bounds.width();
				int newheight = bounds.height();
				double fx = (double) drawable.getIntrinsicWidth() / newwidth;
				double fy = (double) drawable.getIntrinsicHeight() / newheight;
				double factor = fx > fy ? fx : fy;
				if (factor < 1)
					factor = 1;
				newwidth = (int) (drawable.getIntrinsicWidth() / factor);
				newheight = (int) (drawable.getIntrinsicHeight() / factor);
				drawable.setBounds(0, 0, newwidth, newheight);
				return drawable;
			}
		}

		public Drawable getDrawable(String url) {
			// 绑定一个AsyncTask，参数为图片URL，结果在onPostExecute中用于分享
			ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();
			getterTask.execute(url);
			return null;
		}

		public Rect getDefaultImageBounds(Context context) {
			// The context must be an Activity for the window manager lookup. The bounds are the
			// display width by three quarters of that width.
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int width = display.getWidth();
			int height = width * 3 / 4;
			Rect bounds = new Rect(0, 0, width, height);
			return bounds;
		}
	}

	/**
	 * Builds an ACTION_SEND intent with the title as subject and "title url" as text, SMS body and
	 * extra description. The image is written to a file and attached as a stream.
	 */
	private void shareTo(Drawable imageDrawable) {
		String itemTitle = pageTitleView.getText().toString();
		String url = new StringBuilder(String.valueOf(LesConst.WEBSITE_ROOT)).append("tui/").append(tuiId).toString();
		String content = new StringBuilder(itemTitle).append(" ").append(url).toString();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, itemTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		shareIntent.putExtra("sms_body", content);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra("Kdescription", content);
		shareIntent.setType("image/*");
		
		try {
			Bitmap imageBitmap = ImageUtil.drawableToBitmap(imageDrawable);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        // PNG is lossless, so the quality argument of 0 is ignored.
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
			startActivity(Intent.createChooser(shareIntent, "分享到"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>Returns the {@link Activity} that the CordovaInterface is associated with.</p>
	 *
	 * @return the Activity associated with the CordovaInterface
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * <p>Launch an activity for which you would like a result when it finished. When this activity exits, 
	 * your onActivityResult() method will be called.</p>
	 *
	 * @param command	 the command object
	 * @param intent	  the intent to start
	 * @param requestCode the request code that is passed to callback to identify the activity
	 */
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
	}

	/**
	 * <p>Set the plugin to be called when a sub-activity exits.</p>
	 *
	 * @param plugin the plugin on which onActivityResult is to be called
	 */
	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	/**
	 * @return a thread pool of the container, where running non-UI logic is encouraged.
	 */
	@Override
	public ExecutorService getThreadPool() {
		// Returns the same cached pool created with the activity, so Cordova shares one set of
		// worker threads per instance.
		return threadPool;
	}
}
