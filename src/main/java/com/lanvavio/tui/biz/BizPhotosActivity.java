/*
 * Shows one brand's photos in pages. A worker thread fetches the first page of up to
 * LesConst.TOP_90 photos, and respHandler on the UI thread either lists them or shows the empty or
 * failure box. The more button starts another thread for the next page, and its reply goes to
 * morePhotosHandler. start holds the offset of the last page shown, and loadingMore keeps a second
 * request from starting while one is pending. Both paths pass the separator-joined photo string to
 * listPhotos, which appends the built views below those already shown.
 */
package com.lanvavio.tui.biz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.BizPhotosAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.biz.ShowBizPhotosWS;

import java.util.List;

/**
 * 品牌图片的浏览界面
 * 
 */
public class BizPhotosActivity extends ActivityBase {
	
	/**
	 * Static, so one value is shared by every instance of this screen; it is measured on the first
	 * listPhotos call and then kept.
	 */
	private static int windowWidth = 0;
	
	/* 当前界面对应的Context */
	private final Context context = this;
	
	private Handler respHandler;
	private Handler morePhotosHandler;
	
	private ImageView backBtnView;
	private TextView pageTitleView;
	private ImageView refreshBtnView;
	
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ScrollView scrollBoxView;
	private LinearLayout bizPhotosBoxView;
	private TextView morePhotosBtnView;
	
	/**
	 * Both are read from string extras of the starting intent, with 0 and an empty string as the
	 * defaults passed to the conversions.
	 */
	private long bizId = 0;
	private String bizName = null;
	
	/**
	 * Offset of the most recently shown page. It stays 0 after the first page and grows by TOP_90
	 * only when a further page actually returns photos.
	 */
	private int start = 0;
	/**
	 * Total photo count reported with the first page; loadMore ignores any offset at or beyond it.
	 */
	private int totalCount = 0;
	/**
	 * True while a more-photos request is in flight, so repeated clicks start at most one thread.
	 */
	private boolean loadingMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.activity_biz_photos);
		
		Intent intent = getIntent();
		if (intent != null) {
			bizId = LesDealer.toLongValue(intent.getStringExtra("biz_id"), 0L);
			bizName = LesDealer.toStringValue(intent.getStringExtra("biz_name"), "");
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		pageTitleView.setText(bizName + "的图片");
		
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		bizPhotosBoxView = (LinearLayout) findViewById(R.id.bizPhotosBox);
		
		morePhotosBtnView = (TextView) findViewById(R.id.morePhotosBtn);
		morePhotosBtnView.setOnClickListener(activityListener);
		
		// Assigned before PullThread starts below, because that thread posts its result to this
		// handler.
		respHandler = new MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView
							.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						totalCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
						// The more button appears only when the total exceeds one page; a count
						// equal to TOP_90 leaves it hidden.
						if (totalCount > LesConst.TOP_90) {
							morePhotosBtnView.setVisibility(View.VISIBLE);
						}
						
						String bizPhotos = bundle.getString("biz_photos");
						// An empty first page shows a no-photos message and hides the refresh
						// button.
						if (LesDealer.isNullOrEmpty(bizPhotos)) {
							loadFailedTextView.setText("找不到任何图片");
							refreshBtnView.setVisibility(View.GONE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							listPhotos(bizPhotos);
						}
					} else {
						// Any reply code other than YES is shown as a connection problem, and the
						// refresh button stays available.
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		new PullThread().start();
		
		morePhotosHandler = new MessageHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				try {
					// Cleared first, so a failed or empty reply still lets the next click send a
					// request.
					loadingMore = false;
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String bizPhotos = bundle.getString("biz_photos");
						if (!LesDealer.isNullOrEmpty(bizPhotos)) {
							listPhotos(bizPhotos);
							// start advances only after photos arrive. Starting from 0, a click
							// requests offset TOP_90, and success sets start to TOP_90, so the
							// next click asks for 2×TOP_90.
							start += LesConst.TOP_90;
						} else {
							// An empty later page means nothing is left, so the more button is
							// hidden.
							morePhotosBtnView.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(BizPhotosActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(BizPhotosActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}
	
	/**
	 * Runs on a worker thread and makes the blocking request for one page at offset start, always
	 * asking for TOP_90 normal photos with the second id argument fixed at 0. If the request
	 * throws, the stack trace is printed and msg is sent as it was.
	 */
	private void pullData(Message msg, int start) {
		try {
			ShowBizPhotosWS showBizPhotosWS = new ShowBizPhotosWS();
			String res = showBizPhotosWS.request(context, bizId, 0L, LesConst.PHOTO_NORMAL,
					start, LesConst.TOP_90);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 主界面的点击事件监听类
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.bizPhotoItem == v.getId()) {
				// The clicked item's tag is read as the photo id. The gallery gets ids as strings,
				// plus COMMON_GALLERY_SIZE under key l.
				String photoId = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("photo_id", photoId);
				extras.putString("biz_id", "" + bizId);
				extras.putString("l", "" + LesConst.COMMON_GALLERY_SIZE);
				Intent photoGalleryIntent = new Intent(BizPhotosActivity.this, BizPhotoGalleryActivity.class);
				photoGalleryIntent.putExtras(extras);
				startActivity(photoGalleryIntent);
			} else if (R.id.morePhotosBtn == v.getId()) {
				// Asks for the page after the last one shown. loadMore drops the click if that
				// offset reaches totalCount or a request is pending.
				loadMore(start + LesConst.TOP_90);
			} else if (R.id.refreshBtn == v.getId()) {
				// Opens a new instance of this screen with the same id and name, which runs the
				// first-page load again.
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId + "");
				extras.putString("biz_name", bizName);
				Intent bizPhotosIntent = new Intent(BizPhotosActivity.this, BizPhotosActivity.class);
				bizPhotosIntent.putExtras(extras);
				startActivity(bizPhotosIntent);
			}
		}
	};
	
	/**
	 * Fetches the first page at offset 0 off the UI thread and hands the filled message to
	 * respHandler.
	 */
	class PullThread extends Thread {
		
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Splits the string on OBJECT_SP, lets BizPhotosAdapter build the item views, and inserts them
	 * after the current children so earlier pages stay in place.
	 */
	private void listPhotos(String photos) {
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		
		loadFailedBoxView.setVisibility(View.GONE);

		String[] photoArr = photos.split(LesConst.OBJECT_SP);
		BizPhotosAdapter adapter = new BizPhotosAdapter(context, activityListener, photoArr);
		adapter.addViews();
		
		List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {
			int childCount = bizPhotosBoxView.getChildCount();
			for (int i = 0; i < views.size(); i++) {
				bizPhotosBoxView.addView(views.get(i), childCount + i);
			}
		}
		
		// Posted rather than called directly, so the scroll runs after the newly added views are
		// laid out.
		scrollBoxView.post(new Runnable() {
			@Override 
			public void run() { 
				scrollBoxView.scrollTo(0, 0);
			}
		});
	}
	
	/**
	 * 点击加载更多
	 * 加载更多的图片
	 * @param start 开始位置
	 */
	public void loadMore(final int start) {
		// Both conditions must hold: an offset past the reported total, or a pending request,
		// makes this a no-op.
		if (start < totalCount && !loadingMore) {
			loadingMore = true;
			// The network call runs here, and its reply is handled on the UI thread by
			// morePhotosHandler.
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					morePhotosHandler.sendMessage(msg);
				}
			}.start();
		}
	}
}
