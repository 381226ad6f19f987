/*
 * Shows one product's page and, when photos for that product are pending, uploads them and submits
 * them to the server. onCreate binds the views and listeners, then starts a PullThread that
 * fetches the product by proId and posts the wrapped reply to respHandler. respHandler fills in
 * the name, price, categories, photos, reviews and "also viewed" items. When the shared
 * proEditState holds product or description photos, each nonempty group is uploaded on its own
 * looper thread. Each finished upload stores its id string in photoIds and decrements uploadCount,
 * and the upload that brings it to zero calls addProduct, whose reply reaches postHandler and
 * reopens this screen. Favoriting, adding to cart and sharing follow the same pattern: a worker
 * thread calls a web service and hands a Message to a handler.
 */
package com.lanvavio.tui.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.BizProductItemAdapter;
import com.lanvavio.adapter.BizReviewItemAdapter;
import com.lanvavio.adapter.ProductPhotoItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.state.ProductEditState;
import com.lanvavio.tui.FlagActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.WriteEmailActivity;
import com.lanvavio.tui.biz.BizActivity;
import com.lanvavio.tui.webservice.endpoint.product.AddProductToFavWS;
import com.lanvavio.tui.webservice.endpoint.product.ShowProductWS;
import com.lanvavio.tui.webservice.endpoint.product.SubmitProductStep3WS;
import com.lanvavio.tui.webservice.endpoint.shopping.AddToCartWS;
import com.lanvavio.util.ImageUtil;
import com.lanvavio.util.MessageHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductActivity extends ActivityBase {

	private final Context context = this;
	private ImageView backBtnView;
	private TextView pageTitleView;
	private LinearLayout topBarRightView;
	private RelativeLayout searchBtnBoxView;
	private RelativeLayout settingsBoxView;
	// loading box
	private LinearLayout resultListLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;

	/**
	 * Read from the pro_id extra through toLongValue with 0 as the fallback argument. It is used
	 * in every web request, in the share and browser URLs and in the extras of every screen this
	 * one opens.
	 */
	private long proId = 0;
	private ScrollView proBodyView;
	private LinearLayout topPhotosWrapView;
	private LinearLayout photoActionsWrapView;
	private TextView morePhotosView;
	private TextView proNameView;
	private TextView prosAlsoViewedHeaderView;
	private LinearLayout prosAlsoViewedWrapView;
	private TextView proDescView;
	private ImageView proRatingView;
	private TextView proReviewCountView;
	private TextView proPriceView;
	private TextView proPriceOriView;
	private TextView minusBtnView;
	private EditText quantityInpView;
	private TextView plusBtnView;
	private Button addToCartView;
	private TextView proBizView;
	private LinearLayout proCatWrapView;
	private LinearLayout proTagWrapView;
	private LinearLayout proSoldWrapView;
	private RelativeLayout writeAReviewLinkWrapView;
	private LinearLayout topReviewsWrapView;
	private RelativeLayout proInfoWrapView;
	private LinearLayout reviewActionsWrapView;
	private TextView moreReviewsView;
	private Button writeAReviewBtnView;
	private LinearLayout homeTabsWrapView;

	/**
	 * Filled by printProInfo from the positional fields of the reply. proFavCount also serves as
	 * the baseline that addProToFavHandler compares a new fav_count against.
	 */
	private int proPhotoCount;
	private int proReviewCount;
	private int proFavCount;
	private String proName;
	private String proBizId;
	private String proBizName;
	/**
	 * Passed through to ShowProductWS and copied into the intent whenever this screen reopens
	 * itself, so the marker survives a refresh.
	 */
	private String reviewInserted = null;
	/**
	 * App-wide edit state. onCreate reads it to decide whether photos must be uploaded, and
	 * postHandler clears it after a successful submission.
	 */
	private final ProductEditState proEditState = AppConst.proEditState;
	/**
	 * Chooses between the fav and unfav rows when the settings popup is built. It is set from
	 * pro_faved on load and updated by addProToFavHandler.
	 */
	protected boolean faved = false;
	private ProgressDialog mProgressDialog;

	/**
	 * Number of photo groups still uploading, from 0 to 2. Only the upload that brings it to zero
	 * calls addProduct.
	 */
	private int uploadCount = 0;
	/**
	 * Two slots: index 0 receives the product photo group's id string and index 1 the description
	 * group's. onCreate seeds both with null so set(slot) has an index to replace.
	 */
	private List<String> photoIds = new ArrayList<String>();
	/**
	 * Kept only so uploadPhotos can tell the description list apart from the product list by
	 * reference identity.
	 */
	private List<String> descPhotos = null;

	private Handler respHandler;

	private Handler postHandler;

	private Handler addProToFavHandler;

	/**
	 * Static, so it is computed once on first need and then shared by every instance of this
	 * screen.
	 */
	private static int windowWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing intent leaves proId at 0 and reviewInserted at null.
			proId = LesDealer.toLongValue(intent.getStringExtra("pro_id"), 0);
			reviewInserted = LesDealer.toStringValue(
					intent.getStringExtra(LesConst.DATA_INSERTED), null);
		}
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		topBarRightView = (LinearLayout) findViewById(R.id.topBarRight);
		searchBtnBoxView = (RelativeLayout) findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);
		settingsBoxView = (RelativeLayout) findViewById(R.id.settingsBox);
		settingsBoxView.setOnClickListener(activityListener);
		// loading box
		resultListLoadingBoxView = (LinearLayout) findViewById(R.id.resultListLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		proBodyView = (ScrollView) findViewById(R.id.scrollBox);
		topPhotosWrapView = (LinearLayout) findViewById(R.id.topPhotosWrap);
		photoActionsWrapView = (LinearLayout) findViewById(R.id.photoActionsWrap);
		photoActionsWrapView.setOnClickListener(activityListener);
		morePhotosView = (TextView) findViewById(R.id.morePhotos);
		proNameView = (TextView) findViewById(R.id.proName);
		proDescView = (TextView) findViewById(R.id.proDesc);
		proRatingView = (ImageView) findViewById(R.id.proRating);
		proReviewCountView = (TextView) findViewById(R.id.proReviewCount);
		proPriceView = (TextView) findViewById(R.id.proPrice);
		proPriceOriView = (TextView) findViewById(R.id.proPriceOri);
		minusBtnView = (TextView) findViewById(R.id.minusBtn);
		minusBtnView.setOnClickListener(activityListener);
		quantityInpView = (EditText) findViewById(R.id.quantity);
		plusBtnView = (TextView) findViewById(R.id.plusBtn);
		plusBtnView.setOnClickListener(activityListener);
		addToCartView = (Button) findViewById(R.id.addToCart);
		addToCartView.setOnClickListener(activityListener);
		proBizView = (TextView) findViewById(R.id.proBiz);
		proBizView.setOnClickListener(activityListener);
		proCatWrapView = (LinearLayout) findViewById(R.id.proCatWrap);
		proTagWrapView = (LinearLayout) findViewById(R.id.proTagWrap);
		proSoldWrapView = (LinearLayout) findViewById(R.id.proSoldWrap);
		writeAReviewLinkWrapView = (RelativeLayout) findViewById(R.id.writeAReviewLinkWrap);
		writeAReviewLinkWrapView.setOnClickListener(activityListener);
		prosAlsoViewedHeaderView = (TextView) findViewById(R.id.prosAlsoViewedHeader);
		prosAlsoViewedWrapView = (LinearLayout) findViewById(R.id.prosAlsoViewedWrap);

		proInfoWrapView = (RelativeLayout) findViewById(R.id.proInfoWrap);
		proInfoWrapView.setOnClickListener(activityListener);
		topReviewsWrapView = (LinearLayout) findViewById(R.id.topReviewsWrap);
		reviewActionsWrapView = (LinearLayout) findViewById(R.id.reviewActionsWrap);
		reviewActionsWrapView.setOnClickListener(activityListener);
		moreReviewsView = (TextView) findViewById(R.id.moreReviews);
		writeAReviewBtnView = (Button) findViewById(R.id.writeAReviewBtn);
		writeAReviewBtnView.setOnClickListener(activityListener);

		// addToCart's worker thread posts the cart service reply to this handler.
		addProToCartHandler = getCartHandler();

		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);

		// Handles the ShowProductWS reply. A YES reply with pro_info renders the page. A 404 or
		// 500 message is shown with the refresh button hidden, and any other failure shows the
		// connectivity text with the refresh button left as it is.
		respHandler = new MessageHandler() {

			public void handleMessage(Message msg) {
				try {
					// Hidden first so the spinner disappears on every outcome, including the
					// exception path.
					resultListLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						String proInfo = bundle.getString("pro_info");
						if (proInfo == null) {
							loadFailedTextView
									.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							topBarRightView.setVisibility(View.VISIBLE);
							proBodyView.setVisibility(View.VISIBLE);
							// Yields the 16 positional fields listed below. printProInfo indexes
							// up to 15, so a shorter array throws, and the catch at the bottom
							// then shows the unloaded text.
							String[] proInfoArr = proInfo
									.split(LesConst.VALUE_SP);
							/**
							 * pro_id 0 pro_name 1 pro_reviews 2 pro_rating 3
							 * pro_price 4 pro_price_ori 5 pro_quantityunit 6
							 * pro_categories 7 pro_tags 8 pro_photos 9 pro_favs
							 * 10 pro_biz_id 11 pro_biz_name 12 pro_desc 13
							 * pro_status 14 pro_sold 15
							 */
							printProInfo(proInfoArr);

							String prosAlsoViewed = bundle
									.getString("pros_also_viewed");
							if (prosAlsoViewed != null) {
								listProsAlsoViewed(prosAlsoViewed);
							}

							// Only the value 1 marks the product as already favorited. A missing
							// or other value leaves faved false.
							int proFaved = LesDealer.toIntValue(
									bundle.getString("pro_faved"), 0);
							if (proFaved == 1) {
								faved = true;
							}
							
							// A nonempty more_ppro reveals the row that opens
							// MoreProductInfoActivity. Otherwise the row keeps its layout
							// visibility.
							String proAddiInfo = bundle.getString("more_ppro");
							if (!LesDealer.isNullOrEmpty(proAddiInfo)) {
								proInfoWrapView.setVisibility(View.VISIBLE);
							}
							
							String proPhotosInfo = bundle.getString("pro_photos");
							listProPhotos(proPhotosInfo);

							String proReviewsInfo = bundle.getString("pro_reviews");
							listProReviews(proReviewsInfo);
						}
					} else {
						// The 404 text takes precedence over the 500 text, and either one hides
						// refresh. Only the final connectivity branch keeps the retry button
						// available.
						String err404Msg = bundle.getString(LesConst.ERROR_404);
						String err500Msg = bundle.getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(err404Msg)) {
							loadFailedTextView.setText(err404Msg);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else if (!LesDealer.isNullOrEmpty(err500Msg)) {
							loadFailedTextView.setText(err500Msg);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else {
							loadFailedTextView
									.setText(LesConst.CONN_NOT_AVAILABLE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					// Any exception while rendering, such as a short field array or a bad number,
					// ends here with a generic message. Views added before the failure stay in
					// place.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// Started only after respHandler is assigned, so the thread always has a handler to send
		// to.
		PullThread pullThread = new PullThread();
		pullThread.start();

		// Handles the SubmitProductStep3WS reply. On YES it clears the edit state and opens a new
		// ProductActivity for the same proId, keeping reviewInserted. On failure or exception it
		// toasts and goes back.
		postHandler = new MessageHandler() {

			public void handleMessage(Message msg) {
				try {
					mProgressDialog.dismiss();
					int res = msg.what;
					if (res == LesConst.YES) {
						proEditState.clear();
						Bundle extras = new Bundle();
						extras.putString("pro_id", proId + "");
						if (reviewInserted != null) {
							extras.putString(LesConst.DATA_INSERTED, reviewInserted);
						}
						Intent productIntent = new Intent(ProductActivity.this, ProductActivity.class);
						productIntent.putExtras(extras);
						startActivity(productIntent);
					} else {
						Toast.makeText(ProductActivity.this,
								LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT)
								.show();
						back();
					}
				} catch (Exception e) {
					Toast.makeText(ProductActivity.this,
							LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT)
							.show();
					back();
				}
			}
		};

		// The upload flow runs only when at least one of the two groups has photos. For example,
		// three product photos and no description photos give uploadCount 1, only slot 0 is
		// uploaded, and slot 1 stays null for addProduct.
		if (proEditState != null
				&& (proEditState.getDescPhotoCount() + proEditState
						.getProPhotoCount()) > 0) {

			if (proEditState.getProPhotoCount() > 0) {
				uploadCount++;
			}
			if (proEditState.getDescPhotoCount() > 0) {
				uploadCount++;
			}

			// Both placeholders must exist before either upload finishes, because onPostExecute
			// calls set on slot 0 or 1, not add.
			photoIds.add(null);
			photoIds.add(null);
			List<String> proPhotos = proEditState.getProPhotos();
			if (proPhotos.size() > 0) {
				uploadPhotosRunnable(proPhotos);
			}

			proPhotos = proEditState.getDescPhotos();
			// The description list is recorded here so that uploadPhotos, running on the second
			// worker, finds it identical to descPhotos and picks slot 1.
			descPhotos = proPhotos;
			if (proPhotos.size() > 0) {
				uploadPhotosRunnable(proPhotos);
			}
			// The dialog is dismissed either by postHandler after submission or by an upload task
			// that failed.
			if (uploadCount > 0) {
				mProgressDialog = ProgressDialog.show(this, null,
						LesConst.PIC_UPLOADING);
			}
		}

		// Handles the AddProductToFavWS reply by comparing the returned fav_count with the
		// previous count. With proFavCount 5, a reply of 6 or 5 marks the product as faved, while
		// a reply of 4 means the request removed the favorite.
		addProToFavHandler = new MessageHandler() {

			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {

						int proFavCountNew = LesDealer.toIntValue(bundle
								.getString("fav_count"));
						if (proFavCountNew >= proFavCount) {
							faved = true;
							Toast.makeText(ProductActivity.this,
									LesConst.FAV_SUCCEED, Toast.LENGTH_SHORT)
									.show();
						} else {
							faved = false;
							Toast.makeText(ProductActivity.this,
									LesConst.FAV_CANCELED, Toast.LENGTH_SHORT)
									.show();
						}
						// The new count becomes the baseline for the next toggle's comparison.
						proFavCount = LesDealer.toIntValue(proFavCountNew);
					} else {
						Toast.makeText(ProductActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(ProductActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Runs the product fetch off the UI thread. The message is sent even when pullData caught an
	 * exception, in which case it carries whatever MsgWrapper had set, or nothing.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * TOP_25 and TOP_3 are the same limits that listProPhotos and printProInfo compare counts
	 * against. MsgWrapper.wrap copies the service result into msg's what and data.
	 */
	private void pullData(Message msg) {
		try {
			ShowProductWS showProduct = new ShowProductWS();
			String res = showProduct.request(context, proId, LesConst.TOP_25,
					LesConst.TOP_3, reviewInserted);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts one worker thread per photo group. Looper.prepare gives the thread a message queue
	 * before uploadPhotos creates the task and may show a Toast on failure. Looper.loop then keeps
	 * the thread serving that queue until the upload task quits it.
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
	 * One task per photo group. It posts the group's files together with pro_id to bo_upl_pphotos,
	 * then records the returned id string in its slot of photoIds.
	 */
	private class ProductPhotoUploadTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Filled by sendParamsPosts. Only its first entry is used, as the group's id string.
		 */
		private List<String> resultSet = new ArrayList<String>();

		/**
		 * Captured when the task is constructed, which happens on the upload worker after
		 * Looper.prepare. That makes it the looper that onPostExecute must quit to end the
		 * worker's Looper.loop.
		 */
		private final Looper looper = Looper.myLooper();

		/**
		 * 0 for the product photo group and 1 for the description group, set by uploadPhotos
		 * before execute.
		 */
		private int slot = 0;

		/**
		 * Holds the outer proId as a string for the pro_id post field.
		 */
		private String proId = null;

		public void setProId(String proId) {
			this.proId = proId;
		}

		@Override
		protected String doInBackground(String... params) {

			List<File> files = new ArrayList<File>();
			File f;
			String param;
			// the last parameter is not a file path
			for (int i = 0; i < params.length - 1; i++) {
				// Paths that are not existing files are skipped without error. For example, params
				// [a.jpg, missing.jpg, "0"] upload only a.jpg.
				param = params[i];
				f = new File(param);
				if (f.isFile()) {
					files.add(f);
				}
			}
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("pro_id", proId);
			// Any fields addLoggedUser puts into the map are posted alongside pro_id.
			addLoggedUser(paramsMap);
			MessageHelper helper = new MessageHelper(ProductActivity.this);
			return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT
					+ "/ws/bo_upl_pphotos", files, paramsMap, resultSet);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {
			// Quitting first ends the worker thread's loop on success and failure alike.
			looper.quit();
			// On success the group's id is stored and the counter drops. With two groups, the
			// first finish takes uploadCount from 2 to 1 and the second takes it to 0, which calls
			// addProduct. On failure uploadCount stays above zero, so addProduct is not reached.
			if (result == "0") {
				String bizPhotoIds = null;
				if (resultSet.size() > 0) {
					bizPhotoIds = resultSet.get(0);
				}
				photoIds.set(slot, bizPhotoIds);
				uploadCount--;
				if (uploadCount == 0) {
					addProduct();
				}
			} else {
				Toast.makeText(ProductActivity.this,
						LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT)
						.show();
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Spreads the list into execute's varargs with a trailing "0" that doInBackground treats as a
	 * non-path parameter. Only sizes 1 through 9 start a task; any other size starts none.
	 */
	private void uploadPhotos(List<String> proPhotos) {
		try {
			ProductPhotoUploadTask task = new ProductPhotoUploadTask();
			task.setProId(proId + "");
			// Compared by reference, not by content, so two lists with equal paths still get
			// different slots.
			task.slot = (proPhotos == descPhotos) ? 1 : 0;

			int photoSize = proPhotos.size();
			if (photoSize == 1) {
				task.execute(proPhotos.get(0), "0");
			} else if (photoSize == 2) {
				task.execute(proPhotos.get(0), proPhotos.get(1), "0");
			} else if (photoSize == 3) {
				task.execute(proPhotos.get(0), proPhotos.get(1),
						proPhotos.get(2), "0");
			} else if (photoSize == 4) {
				task.execute(proPhotos.get(0), proPhotos.get(1),
						proPhotos.get(2), proPhotos.get(3), "0");
			} else if (photoSize == 5) {
				task.execute(proPhotos.get(0), proPhotos.get(1),
						proPhotos.get(2), proPhotos.get(3), proPhotos.get(4),
						"0");
			} else if (photoSize == 6) {
				task.execute(proPhotos.get(0), proPhotos.get(1),
						proPhotos.get(2), proPhotos.get(3), proPhotos.get(4),
						proPhotos.get(5), "0");
			} else if (photoSize == 7) {
				task.execute(proPhotos.get(0), proPhotos.get(1),
						proPhotos.get(2), proPhotos.get(3), proPhotos.get(4),
						proPhotos.get(5), proPhotos.get(6), "0");
			} else if (photoSize == 8) {
				task.execute(proPhotos.get(0), proPhotos.get(1),
						proPhotos.get(2), proPhotos.get(3), proPhotos.get(4),
						proPhotos.get(5), proPhotos.get(6), proPhotos.get(7),
						"0");
			} else if (photoSize == 9) {
				task.execute(proPhotos.get(0), proPhotos.get(1),
						proPhotos.get(2), proPhotos.get(3), proPhotos.get(4),
						proPhotos.get(5), proPhotos.get(6), proPhotos.get(7),
						proPhotos.get(8), "0");
			}
		} catch (Exception e) {
			// Any exception raised while preparing or starting the task is reported as a failed
			// action instead of being propagated to the worker thread.
			Toast.makeText(ProductActivity.this, LesConst.ACTION_FAILED,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the first two id strings collected in photoIds. Each finished upload in
	 * ProductPhotoUploadTask.onPostExecute fills its own group's entry.
	 */
	private void addProduct() {

		// This is an alias of photoIds, not a copy, so the worker reads both slots as the upload
		// tasks left them.
		final List<String> bizPhotoIds = photoIds;

		try {
			new Thread() {
				public void run() {

					SubmitProductStep3WS submitProductStep3WS = new SubmitProductStep3WS();
					// The product photo id string and the description photo id string (or null) go
					// out together, and the reply is handed to postHandler.
					String res = submitProductStep3WS.request(context, proId
							+ "", bizPhotoIds.get(0), bizPhotoIds.size() > 1 ? bizPhotoIds.get(1) : null);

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
	 * Reads fields 1 to 15 by position, and field 0 is not used. Text fields pass through
	 * decodeUTF8 except the business id, which is used as is.
	 */
	private void printProInfo(String[] proInfoArr) {
		/**
		 * pro_id 0 pro_name 1 pro_reviews 2 pro_rating 3 pro_price 4
		 * pro_price_ori 5 pro_quantityunit 6 pro_categories 7 pro_tags 8
		 * pro_photos 9 pro_favs 10 pro_biz_id 11 pro_biz_name 12 pro_desc 13
		 * pro_status 14 pro_sold 15
		 */
		proName = LesDealer.decodeUTF8(proInfoArr[1]);
		proNameView.setText(proName);
		pageTitleView.setText(proName);
		// The count is prepended to whatever label text the layout already holds in this view.
		proReviewCount = LesDealer.toIntValue(proInfoArr[2]);
		proReviewCountView.setText(proReviewCount + " "
				+ proReviewCountView.getText());
		// This remainder text is overwritten later by listProReviews, which counts the reviews
		// actually returned.
		if (proReviewCount > LesConst.TOP_3) {
			moreReviewsView.setText("其余" + (proReviewCount - LesConst.TOP_3)
					+ "个评论");
		}
		int ratingSum = LesDealer.toIntValue(proInfoArr[3]);
		// The image name comes from the rating sum and the review count and is resolved by name at
		// runtime. A resId of 0 (not found) leaves the layout's default image.
		String ratingImg = LesDealer.parseBigStarImg(ratingSum, proReviewCount);
		int resId = context.getResources().getIdentifier(ratingImg, "drawable",
				"com.lanvavio.tui");
		if (resId > 0) {
			Drawable ratingDrawable = context.getResources().getDrawable(resId);
			proRatingView.setImageDrawable(ratingDrawable);
		}
		String priceText = LesDealer.decodeUTF8(proInfoArr[4]);
		// The label text keeps its prefix with the price appended, while the bare price is stored
		// in the tag for addToCart to send.
		proPriceView.setText(proPriceView.getText() + priceText);
		proPriceView.setTag(priceText);

		String priceOriText = LesDealer.decodeUTF8(proInfoArr[5]);

		// EMPTY_VALUE after trimming hides the original price. Otherwise the strikethrough flag is
		// ORed in so the paint's existing flags are kept.
		if (LesConst.EMPTY_VALUE.equals(priceOriText.trim())) {
			proPriceOriView.setVisibility(View.GONE);
		} else {
			proPriceOriView.setText(proPriceOriView.getText() + priceOriText);
			proPriceOriView.getPaint().setFlags(proPriceOriView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		String qunitText = LesDealer.decodeUTF8(proInfoArr[6]);
		// The quantity unit has no view of its own. It is stashed in this tag and read back by
		// addToCart.
		proNameView.setTag(qunitText);
		String categories = LesDealer.decodeUTF8(proInfoArr[7]);
		// Categories are always added, even when empty, because listProInfo skips only null.
		listProInfo(categories, "cat", proCatWrapView);

		String tag = LesDealer.decodeUTF8(proInfoArr[8]);
		if (!LesDealer.isNullOrEmpty(tag)) {
			listProInfo(tag, "tag", proTagWrapView);
			proTagWrapView.setVisibility(View.VISIBLE);
		}
		proPhotoCount = LesDealer.toIntValue(proInfoArr[9]);
		proFavCount = LesDealer.toIntValue(proInfoArr[10]);
		// The raw id is also stored in proBizView's tag, and the proBiz click branch reads
		// proBizId to open BizActivity.
		proBizId = proInfoArr[11];
		proBizName = LesDealer.decodeUTF8(proInfoArr[12]);
		proBizView.setText(proBizName);
		proBizView.setTag(proBizId);
		String proDesc = LesDealer.decodeUTF8(proInfoArr[13]);
		if (!LesConst.EMPTY_VALUE.equals(proDesc.trim())) {
			proDescView.setText(proDesc);
			proDescView.setVisibility(View.VISIBLE);
		}
		// Only the NO status hides the add-to-cart button. Any other value leaves it visible.
		int onShelf = LesDealer.toIntValue(proInfoArr[14]);
		if (LesConst.NO == onShelf) {
			addToCartView.setVisibility(View.GONE);
		}
		
		// The sold count is always shown, including 0 when the field is not a number that
		// toIntValue accepts.
		int solds = LesDealer.toIntValue(proInfoArr[15]);
		listProSoldInfo(solds + "", proSoldWrapView);
		proSoldWrapView.setVisibility(View.VISIBLE);
	}

	/**
	 * Appends one link_item TextView tagged "cat" or "tag". A null value adds nothing, and
	 * repeated calls keep appending.
	 */
	private void listProInfo(String proInfo, String tag, ViewGroup parent) {
		if (proInfo != null) {
			TextView proInfoItem = (TextView) View.inflate(context,
					R.layout.link_item, null);
			proInfoItem.setText(proInfo);
			proInfoItem.setTextColor(getResources().getColor(R.color.dark_grey));
			proInfoItem.setTag(tag);
			parent.addView(proInfoItem);
		}
	}

	private void listProSoldInfo(String proInfo, ViewGroup parent) {
		if (proInfo != null) {
			TextView proInfoItem = (TextView) View.inflate(context,
					R.layout.text_item, null);
			proInfoItem.setText(proInfo);
			proInfoItem.setTextColor(getResources().getColor(R.color.red));
			parent.addView(proInfoItem);
		}
	}

	/**
	 * Splits the photo string with PAIR_SP and adds the adapter's views in order. Those views
	 * share activityListener, so a tap lands in the bizPhotoItem branch.
	 */
	private void listProPhotos(String proPhotos) {

		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		if (LesDealer.isNullOrEmpty(proPhotos)) {
			topPhotosWrapView.setVisibility(View.GONE);
			photoActionsWrapView.setVisibility(View.GONE);
		} else {
			String[] proPhotoArr = proPhotos.split(LesConst.PAIR_SP);

			int morePhotosLimit = LesConst.TOP_25;
			morePhotosView.setText("全部 " + this.proPhotoCount + " 张图片");
			// The "all photos" row stays visible only when proPhotoCount exceeds TOP_25, the fetch
			// limit passed in pullData.
			if (proPhotoCount <= morePhotosLimit) {
				photoActionsWrapView.setVisibility(View.GONE);
			}

			ProductPhotoItemAdapter dataAdapter = new ProductPhotoItemAdapter(
					this.context, activityListener, proPhotoArr, true);
			ArrayList<View> views = dataAdapter.getViews();
			if (views != null && views.size() > 0) {
				for (int v = 0; v < views.size(); v++) {
					View proPhotoItem = (View) views.get(v);
					topPhotosWrapView.addView(proPhotoItem, v);
				}
			}
		}
	}

	/**
	 * Shows the header and appends one view per OBJECT_SP entry. A tap lands in the bizPro branch,
	 * which expects a tag of the form id, VALUE_SP, name.
	 */
	private void listProsAlsoViewed(String pros) {

		prosAlsoViewedHeaderView.setVisibility(View.VISIBLE);

		String[] proArr = pros.split(LesConst.OBJECT_SP);

		BizProductItemAdapter dataAdapter = new BizProductItemAdapter(context,
				activityListener, proArr, true);
		ArrayList<View> views = dataAdapter.getViews();
		if (views != null && views.size() > 0) {
			for (int v = 0; v < views.size(); v++) {
				View bizProView = views.get(v);
				prosAlsoViewedWrapView.addView(bizProView, v);
			}
		}
	}

	/****
	 * load reviews
	 */
	private void listProReviews(String proReviewsInfo) {

		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}
		if (LesDealer.isNullOrEmpty(proReviewsInfo)) {
			topReviewsWrapView.setVisibility(View.GONE);
			reviewActionsWrapView.setVisibility(View.GONE);
		} else {
			String[] reviewArr = proReviewsInfo.split(LesConst.OBJECT_SP);

			// Uses the reviews actually returned. For example, 5 reviews in total with 3 returned
			// gives a remainder of 2. When none are left over, the row that opens the full list is
			// hidden.
			if (proReviewCount > reviewArr.length) {
				moreReviewsView.setText("其它 " + (proReviewCount - reviewArr.length)
						+ " 个评价");
			} else {
				reviewActionsWrapView.setVisibility(View.GONE);
			}

			// The adapter's views share activityListener, so tapping one opens that review through
			// the bizReviewItem branch.
			BizReviewItemAdapter dataAdapter = new BizReviewItemAdapter(
					context, activityListener, reviewArr);
			ArrayList<View> views = dataAdapter.getViews();
			if (views != null && views.size() > 0) {
				for (int i = 0; i < views.size(); i++) {
					topReviewsWrapView.addView(views.get(i), i);
				}
			}
		}
	}
	
	/**
	 * to share this item
	 * 
	 * @param imageDrawable
	 */
	private void shareTo(Drawable imageDrawable) {
		// The share text is the title plus the product's web URL, and the same text goes into the
		// subject, body, sms_body and Kdescription extras.
		String itemTitle = pageTitleView.getText().toString();
		String url = LesConst.WEBSITE_ROOT + "lp/" + proId;
		String content = itemTitle + " " + url;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, itemTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		shareIntent.putExtra("sms_body", content);// 替换为sms短信
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra("Kdescription", content);
		shareIntent.setType("image/*");

		try {
			Bitmap imageBitmap = ImageUtil.drawableToBitmap(imageDrawable);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 0 has no effect on the image.
			imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
			byte[] bitmapData = bos.toByteArray();
			File imageFile = createImageFile();

			// 将字节数组写入到刚创建的图片文件中
			FileOutputStream fos = new FileOutputStream(imageFile);
			// The stream is closed even if write throws. The exception then reaches the outer
			// catch, and no chooser opens.
			try {
				fos.write(bitmapData);
			} finally {
				fos.close();
			}

			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
			// Any failure while converting or writing the image only prints a stack trace, so the
			// user sees no chooser and no message.
			startActivity(Intent.createChooser(shareIntent, "分享到"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request carries only proId. Whether it added or removed the favorite is decided
	 * afterwards by addProToFavHandler from the returned count.
	 */
	private void favProduct() {
		new Thread() {
			public void run() {
				AddProductToFavWS addProToFavWS = new AddProductToFavWS();
				String res = addProToFavWS.request(context, proId);

				Message msg = new Message();
				MsgWrapper.wrap(res, msg);

				addProToFavHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The price, unit and quantity are read on the UI thread before the worker starts, because
	 * views must not be touched from another thread. The tags read here are the ones set in
	 * printProInfo.
	 */
	private void addToCart() {
		final String price = proPriceView.getTag().toString();
		final String qunit = proNameView.getTag().toString();
		final String quantity = quantityInpView.getText().toString();
		new Thread() {
			public void run() {

				AddToCartWS addToCartWS = new AddToCartWS();
				String res = addToCartWS.request(context, proId + "", price,
						qunit, quantity);

				Message msg = new Message();
				MsgWrapper.wrap(res, msg);

				addProToCartHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Returns the prebuilt views directly without recycling convertView. Their order is the
	 * position order that itemClickListener branches on.
	 */
	private final class SettingsOptItemsAdapter extends BaseAdapter {

		public int getCount() {
			return settingsOptItemList.length;
		}

		public Object getItem(int position) {
			return settingsOptItemList[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return settingsOptItemList[position];
		}
	}

	private PopupWindow settingsWindow;
	private ListView settingsOptItemsView;
	private View[] settingsOptItemList;

	/**
	 * Dispatches by row position: 0 shares, 1 copies the URL, 2 toggles the favorite, 3 opens the
	 * browser, 4 flags the item and 5 emails the link. Every branch dismisses the popup first.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (position == 0) {
				settingsWindow.dismiss();
				
				String photoUri = null;
				if (topPhotosWrapView.getChildCount() > 0) {
					ImageView firstProPhoto = (ImageView) topPhotosWrapView.getChildAt(0);
					// The first photo view's tag is expected to hold id and URL separated by a
					// space. The bizPhotoItem click branch reads part 0 of that same tag.
					photoUri = ((String) firstProPhoto.getTag()).split(" ")[1];
				}
				
				// Without a photo the app logo is shared at once. Otherwise the download runs
				// asynchronously, and its onPostExecute calls shareTo.
				if (photoUri == null) {
					Resources res = getResources();
					Drawable imageDrawable = res.getDrawable(R.drawable.tui_logo_72);
					shareTo(imageDrawable);
				} else {
					new URLImageGetter(context, proNameView).getDrawable(photoUri);
				}

			} else if (position == 1) {
				settingsWindow.dismiss();

				String url = LesConst.WEBSITE_ROOT + "lp/" + proId;

				// 得到剪贴板管理器
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(url);
				Toast.makeText(ProductActivity.this, "已复制到剪切板",
						Toast.LENGTH_SHORT).show();

			} else if (position == 2) {
				settingsWindow.dismiss();
				// Favoriting and flagging both require a logged-in user. Otherwise the login popup
				// opens and nothing else happens.
				if (AppConst.userState.isLoggedIn()) {
					favProduct();
				} else {
					popupLoginWindow(null);
				}

			} else if (position == 3) {
				settingsWindow.dismiss();

				String url = LesConst.WEBSITE_ROOT + "lp/" + proId;
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			} else if (position == 4) {
				settingsWindow.dismiss();
				if (AppConst.userState.isLoggedIn()) {
					Bundle extras = new Bundle();
					extras.putString("item_id", proId + "");
					extras.putString("type", LesConst.TUI);

					Intent flagActivity = new Intent(ProductActivity.this,
							FlagActivity.class);
					flagActivity.putExtras(extras);
					startActivity(flagActivity);
				} else {
					popupLoginWindow(null);
				}
			} else if (position == 5) {
				settingsWindow.dismiss();

				Bundle extras = new Bundle();
				String title = pageTitleView.getText().toString();
				extras.putString("title", title);
				String url = LesConst.WEBSITE_ROOT + "lp/" + proId;
				extras.putString("text", url);

				Intent writeEmailActivity = new Intent(ProductActivity.this,
						WriteEmailActivity.class);
				writeEmailActivity.putExtras(extras);
				startActivity(writeEmailActivity);
			}
		}
	};

	/**
	 * One listener shared by the static views and by the adapters' item views. It branches on the
	 * clicked view's id.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			}
			else if (R.id.bizPhotoItem == v.getId()) {
				String proPhotoId = ((String) v.getTag()).split(" ")[0];
				Bundle extras = new Bundle();
				extras.putString("photo_id", proPhotoId);
				extras.putString("pro_id", proId + "");

				Intent proPhotoActivity = new Intent(ProductActivity.this,
						ProductPhotoGalleryActivity.class);
				proPhotoActivity.putExtras(extras);
				startActivity(proPhotoActivity);
			} 
			else if (R.id.photoActionsWrap == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("pro_id", proId + "");
				extras.putString("pro_name", proName);
				Intent proPhotosActivity = new Intent(ProductActivity.this,
						ProductPhotosActivity.class);
				proPhotosActivity.putExtras(extras);
				startActivity(proPhotosActivity);
			} 
			else if (R.id.bizReviewItem == v.getId()) {
				String proReviewId = (String) v.getTag();
				// Review tags may carry extra fields after OBJECT_SP. Only the leading id is
				// passed on.
				if (proReviewId.indexOf(LesConst.OBJECT_SP) != -1) {
					proReviewId = proReviewId.split(LesConst.OBJECT_SP)[0];
				}
				Bundle extras = new Bundle();
				extras.putString("review_id", proReviewId);
				extras.putString("ref", "pro");
				Intent proReviewActivity = new Intent(ProductActivity.this,
						ProductReviewActivity.class);
				proReviewActivity.putExtras(extras);
				startActivity(proReviewActivity);
			} 
			else if (R.id.reviewActionsWrap == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("pro_id", proId + "");
				extras.putString("pro_name", proName);
				Intent proReviewsActivity = new Intent(ProductActivity.this,
						ProductReviewsActivity.class);
				proReviewsActivity.putExtras(extras);
				startActivity(proReviewsActivity);
			} 
			else if (R.id.settingsBox == v.getId()) {
				// The popup is rebuilt on every tap, so the fav or unfav row always reflects the
				// current faved value.
				View settingsOptsView = LayoutInflater.from(context).inflate(R.layout.popup_opts,
						null);
				settingsOptItemsView = (ListView) settingsOptsView
						.findViewById(R.id.popupOptItems);
				settingsOptItemsView.setOnItemClickListener(itemClickListener);
				View popItemSt = LayoutInflater.from(context).inflate(
						R.layout.popup_opt_item_icon_st, null);
				View popItemCpy = LayoutInflater.from(context).inflate(
						R.layout.popup_opt_item_icon_cpy, null);
				View popItemFav = null;
				if (!faved) {
					popItemFav = LayoutInflater.from(context).inflate(
							R.layout.popup_opt_item_icon_fav_box, null);
				} else {
					popItemFav = LayoutInflater.from(context).inflate(
							R.layout.popup_opt_item_icon_unfav_box, null);
				}
				View popItemOpen = LayoutInflater.from(context).inflate(
						R.layout.popup_opt_item_icon_open_in_bro, null);
				View popItemWarn = LayoutInflater.from(context).inflate(
						R.layout.popup_opt_item_icon_warn, null);
				View popItemEmail = LayoutInflater.from(context).inflate(
						R.layout.popup_opt_item_icon_email, null);

				settingsOptItemList = new View[] { popItemSt, popItemCpy,
						popItemFav, popItemOpen, popItemWarn, popItemEmail };
				settingsOptItemsView
						.setAdapter(new SettingsOptItemsAdapter());
				// A fixed width of 340 px is used, and showAsDropDown shifts the popup 270 px left
				// of the settings box. The empty background together with outside-touchable lets a
				// tap outside dismiss it.
				settingsWindow = new PopupWindow(settingsOptsView, 340,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				settingsWindow.setBackgroundDrawable(new BitmapDrawable());
				settingsWindow.setFocusable(true);
				settingsWindow.setOutsideTouchable(true);
				settingsWindow.showAsDropDown(settingsBoxView, -270, 0);
				settingsWindow.update();
			} 
			else if (R.id.searchBtnBox == v.getId()) {
				Intent searchHintIntent = new Intent(ProductActivity.this,
						SearchHintActivity.class);
				startActivity(searchHintIntent);
			} 
			else if (R.id.proBiz == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("biz_id", proBizId);
				extras.putString("biz_name", proBizName);
				Intent bizActivity = new Intent(ProductActivity.this,
						BizActivity.class);
				bizActivity.putExtras(extras);
				startActivity(bizActivity);
			} 
			else if (R.id.proInfoWrap == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("pro_id", proId + "");
				extras.putString("pro_name", proName);
				
				Intent moreProInfoIntent = new Intent(ProductActivity.this, MoreProductInfoActivity.class);
				moreProInfoIntent.putExtras(extras);
				startActivity(moreProInfoIntent);
			} 
			else if (R.id.writeAReviewLinkWrap == v.getId() || R.id.writeAReviewBtn == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Bundle extras = new Bundle();
					extras.putString("pro_id", proId + "");
					extras.putString("pro_name", proName);
					extras.putString("review_type", LesConst.REVIEW_TYPE_BIZ_PRODUCT);

					Intent writeAReviewActivity = new Intent(
							ProductActivity.this, WriteAReviewActivity.class);

					writeAReviewActivity.putExtras(extras);
					startActivity(writeAReviewActivity);
				} else {
					popupLoginWindow(null);
				}
			}
			else if (R.id.bizPro == v.getId()) {
				String proParams = v.getTag().toString();
				if (!LesDealer.isNullOrEmpty(proParams)) {
					String[] proParamArr = proParams.split(LesConst.VALUE_SP);
					
					Bundle extras = new Bundle();
					extras.putString("pro_id", proParamArr[0]);
					extras.putString("pro_name", proParamArr[1]);
					
					Intent productIntent = new Intent(ProductActivity.this, ProductActivity.class);
					productIntent.putExtras(extras);
					startActivity(productIntent);
				}
			}
			else if (R.id.addToCart == v.getId()) {
				addToCart();
			}
			else if(R.id.minusBtn == v.getId()) {
				// The quantity field is found through the button's parent. Minus never goes below
				// 1: 3 becomes 2, and 1 stays 1.
				EditText qInp = (EditText) ((LinearLayout)v.getParent()).findViewById(R.id.quantity);
				int q = LesDealer.toIntValue(qInp.getText()); 
				if (q > 1) qInp.setText((--q) + "");
			}
			else if(R.id.plusBtn == v.getId()) {
				EditText qInp = (EditText) ((LinearLayout)v.getParent()).findViewById(R.id.quantity);
				int q = LesDealer.toIntValue(qInp.getText()); 
				// Plus has no upper bound, and a non-numeric entry is replaced with whatever
				// toIntValue returns, plus one.
				qInp.setText((++q) + "");
			}
			else if (R.id.refreshBtn == v.getId()) {
				// Refresh opens a new instance with the same id and review marker instead of
				// running PullThread again.
				Bundle extras = new Bundle();
				extras.putString("pro_id", proId + "");
				extras.putString("pro_name", proName);
				if (reviewInserted != null) {
					extras.putString(LesConst.DATA_INSERTED, reviewInserted);
				}
				Intent productIntent = new Intent(ProductActivity.this, ProductActivity.class);
				productIntent.putExtras(extras);
				startActivity(productIntent);
			}
		}
	};

	/**
	 * Used here only to start a download. getDrawable always returns null at once, and the fetched
	 * image reaches shareTo from onPostExecute.
	 */
	protected class URLImageGetter implements Html.ImageGetter {

		Context context;
		TextView textView;

		public URLImageGetter(Context ctx, TextView textView) {
			context = ctx;
			this.textView = textView;
		}

		public Drawable getDrawable(String source) {
			ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();
			getterTask.execute(source);
			return null;
		}

		/**
		 * The bounds span the full display width with a 4:3 height. A width of 1080 gives 1080 by
		 * 810.
		 */
		public Rect getDefaultImageBounds(Context context) {
			@SuppressWarnings("deprecation")
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int width = display.getWidth();
			int height = width * 3 / 4;
			Rect bounds = new Rect(0, 0, width, height);
			return bounds;
		}

		public class ImageGetterAsyncTask extends
				AsyncTask<String, Void, Drawable> {

			@Override
			protected void onPostExecute(Drawable result) {
				// A null result, meaning the download or decode failed, ends the share with no
				// chooser and no message.
				if (result != null) {
					shareTo(result);
				}
			}

			@Override
			protected Drawable doInBackground(String... params) {
				String source = params[0];
				return fetchDrawable(source);
			}

			/**
			 * Opens the URL, converts the decoded stream to a bitmap, passes it to maxZoom and
			 * wraps it in a BitmapDrawable. Any exception returns null before scaling.
			 */
			public Drawable fetchDrawable(String url) {
				Drawable drawable = null;
				try {
					URL imageUrl = new URL(url);
					InputStream imageStream = imageUrl.openStream();
					try {
						Bitmap bmp = ImageUtil.drawableToBitmap(Drawable.createFromResourceStream(context.getResources(), null,
										imageStream, "", null));
						maxZoom(bmp);
						drawable = new BitmapDrawable(getResources(), bmp);
					} finally {
						imageStream.close();
					}
				} catch (Exception e) {
					return drawable;
				}

			    int newwidth, newheight;

			    Rect bounds = getDefaultImageBounds(context);
			    newwidth = bounds.width();
			    newheight = bounds.height();

			    // scale down to fit the default bounds, never scale up
			    double fx = (double) drawable.getIntrinsicWidth() / newwidth;
			    double fy = (double) drawable.getIntrinsicHeight() / newheight;
			    double factor = (fx > fy) ? fx : fy;
			    if (factor < 1.0) factor = 1.0;

			    // With a display 1080 wide, the bounds are 1080 by 810. A 2160 by 1080 image gives
			    // fx 2 and fy 1.33, so the factor is 2 and the result is 1080 by 540. A 500 by 300
			    // image gives a factor below 1, which is raised to 1, so it stays 500 by 300.
			    newwidth = (int) (drawable.getIntrinsicWidth() / factor);
			    newheight = (int) (drawable.getIntrinsicHeight() / factor);
			    drawable.setBounds(0, 0, newwidth, newheight);
				
				return drawable;
			}
		}
	}
}
