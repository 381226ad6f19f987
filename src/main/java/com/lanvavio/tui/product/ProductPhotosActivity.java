/*
 * Shows a product's photos in pages and lets the user open any photo in a gallery. onCreate reads
 * the product id and name from the intent, wires the views, and starts PullThread, whose
 * web-service reply reaches respHandler; that handler shows the first batch or a failure box, and
 * shows the more button when the reported total exceeds one page. Each more click runs loadMore on
 * a fresh thread whose reply goes to morePhotosHandler, which appends the batch and advances
 * start. Both handlers add photos through listPhotos, which appends item views to the photo box.
 */
package com.lanvavio.tui.product;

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
import com.lanvavio.tui.webservice.endpoint.product.ShowProductPhotosWS;

import java.util.List;

/**
 * 
 * 产品图集
 * 
 */
public class ProductPhotosActivity extends ActivityBase {

	/**
	 * Held as a field so the anonymous handlers, threads and listener can hand this activity to
	 * the web service and the adapter as a Context.
	 */
	private final Context context = this;

	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ImageView backBtnView;
	private TextView pageTitleView;
	private ScrollView scrollBoxView;
	private LinearLayout proPhotosBoxView;
	private TextView morePhotosBtnView;

	/**
	 * Set from the intent extras in onCreate; proId falls back to 0 through toLongValue and
	 * proName to an empty string.
	 */
	private long proId = 0;
	private String proName = null;

	/**
	 * Static, so the width measured by the first listPhotos call is reused by every later instance
	 * of this activity.
	 */
	private static int windowWidth;

	private Handler respHandler;
	private Handler morePhotosHandler;

	/**
	 * start is the offset of the last batch loaded and moves only after a more request succeeds;
	 * totalCount is the photo count reported by the first reply.
	 */
	private int start = 0;
	private int totalCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biz_photos);
		Intent intent = this.getIntent();
		if (intent != null) {
			proId = LesDealer.toLongValue(intent.getStringExtra("pro_id"), 0);
			proName = LesDealer.toStringValue(intent.getStringExtra("pro_name"), "");
		}

		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		pageTitleView = (TextView) this.findViewById(R.id.pageTitle);
		pageTitleView.setText(new StringBuilder(String.valueOf(proName)).append("的图片").toString());
		dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);
		proPhotosBoxView = (LinearLayout) this.findViewById(R.id.bizPhotosBox);

		morePhotosBtnView = (TextView) this.findViewById(R.id.morePhotosBtn);
		morePhotosBtnView.setOnClickListener(activityListener);

		//for initial loading
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The first request fetches at most LesConst.TOP_90 photos from offset 0,
						// so the more button is shown only when the reported total is larger than
						// that.
						totalCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
						if (totalCount > (LesConst.TOP_90)) {
							morePhotosBtnView.setVisibility(View.VISIBLE);
						}
						String proPhotos = bundle.getString("pro_photos");
						// An empty photo list is shown as a failed load, not as an empty gallery.
						if (LesDealer.isNullOrEmpty(proPhotos)) {
							loadFailedTextView.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							listPhotos(proPhotos);
						}
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// Any exception while reading the reply or building the photo views falls back
					// to the same failure box.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		new PullThread().start();

		//for more loading
		morePhotosHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				// Re-enabled before anything else so the button works again whatever the reply,
				// including when the code below throws.
				morePhotosBtnView.setEnabled(true);
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String proPhotos = bundle.getString("pro_photos");
						if (!LesDealer.isNullOrEmpty(proPhotos)) {
							listPhotos(proPhotos);
							// With start 0, the first more click requests offset TOP_90; on
							// success start becomes TOP_90, so the next click requests 2 × TOP_90.
							// A failed or empty reply leaves start unchanged.
							start += LesConst.TOP_90;
						} else {
							// An empty batch means nothing is left to load, so the button is
							// hidden.
							morePhotosBtnView.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(ProductPhotosActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ProductPhotosActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	class PullThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			// The initial pull always asks from offset 0; later pages go through loadMore.
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on a background thread and fills msg through MsgWrapper; on an exception only the stack
	 * trace is printed, and the caller still sends msg as it was created.
	 */
	private void pullData(Message msg, int start) {
		try {
			ShowProductPhotosWS showProPhotosWS = new ShowProductPhotosWS();
			String res = showProPhotosWS.request(context, proId, 0, LesConst.PHOTO_NORMAL, start,
					LesConst.TOP_90);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void listPhotos(String photos) {
		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		loadFailedBoxView.setVisibility(View.GONE);
		// Each separated entry becomes one item the adapter turns into a view.
		String[] photoArr = photos.split(LesConst.OBJECT_SP);
		BizPhotosAdapter adapter = new BizPhotosAdapter(context, activityListener, photoArr);
		adapter.addViews();
		List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {
			// Inserting at childCount + i appends the batch after the existing children in order,
			// so later pages follow earlier ones.
			int childCount = this.proPhotosBoxView.getChildCount();
			for (int i = 0; i < views.size(); i++) {
				this.proPhotosBoxView.addView(views.get(i), childCount + i);
			}
		}
		// Posted so the scroll runs later on the UI thread, after the current handler returns;
		// every batch, including a more batch, resets the view to the top.
		scrollBoxView.post(new Runnable() {

			public void run() {
				scrollBoxView.scrollTo(0, 0);
			}
		});
	}

	public void loadMore(final int start) {
		// Offsets at or past totalCount start no request. Disabling the button blocks further
		// clicks until morePhotosHandler re-enables it.
		if (start < totalCount) {
			morePhotosBtnView.setEnabled(false);
			Thread moreThread = new Thread() {

				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					morePhotosHandler.sendMessage(msg);
				}
			};
			moreThread.start();
		}
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.bizPhotoItem == v.getId()) {
				// The clicked item's tag holds the photo id; the product id and gallery size are
				// passed as strings alongside it.
				String photoId = v.getTag().toString();
				Bundle bundle = new Bundle();
				bundle.putString("photo_id", photoId);
				bundle.putString("pro_id", new StringBuilder(String.valueOf(proId)).toString());
				bundle.putString("l", new StringBuilder(String.valueOf(LesConst.COMMON_GALLERY_SIZE)).toString());
				Intent galleryIntent = new Intent(ProductPhotosActivity.this, ProductPhotoGalleryActivity.class);
				galleryIntent.putExtras(bundle);
				startActivity(galleryIntent);
			} else if (R.id.morePhotosBtn == v.getId()) {
				loadMore(start + LesConst.TOP_90);
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this activity with the same id and name instead
				// of reloading in place.
				Bundle bundle = new Bundle();
				bundle.putString("pro_id", new StringBuilder(String.valueOf(proId)).toString());
				bundle.putString("pro_name", proName);
				Intent proPhotosIntent = new Intent(ProductPhotosActivity.this, ProductPhotosActivity.class);
				proPhotosIntent.putExtras(bundle);
				startActivity(proPhotosIntent);
			}
		}
	};
}
