/*
 * Shows the product's two photo lists as tappable thumbnail grids and moves the user on once the
 * product has loaded. The lists come from the shared ProductEditState and are drawn in onCreate by
 * listPhotos, once for the "pro" list and once for the "desc" list. In parallel, PullThread calls
 * ShowBaseProductWS off the main thread and hands the result to respHandler, which hides the
 * loading box and shows either the content with the finish button or a failure box. All taps go
 * through activityListener, which reads the tag each thumbnail carries (its index, OBJECT_SP, then
 * "pro" or "desc") to open the gallery at that photo. Finish with no thumbnails opens a confirm
 * dialog whose two buttons come back through the same listener.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanvavio.state.ProductEditState;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.product.ShowBaseProductWS;
import com.lanvavio.util.ImageUtil;

import java.util.List;

/**
 * 编辑产品：第三步，添加图片
 */
public class EditProductStep3Activity extends ActivityBase {

	/**
	 * Width and height passed to ImageUtil.zoomBitmap for every thumbnail, whether it sits in a
	 * full row or in the trailing row.
	 */
	private static final int PHOTO_WIDTH = 100;
	private static final int PHOTO_HEIGHT = 100;

	private final Context context = this;

	/**
	 * Read once, when the activity is constructed, so a later reassignment of
	 * AppConst.proEditState is not seen here. Its lists feed both grids in onCreate, and the
	 * discard branch clears it.
	 */
	private ProductEditState proEditState = AppConst.proEditState;

	private ImageView backBtnView;
	private TextView finishBtnView;

	private ScrollView scrollBoxView;
	private RelativeLayout photoInsertsBox1View;
	private RelativeLayout photoInsertsBox2View;
	private LinearLayout photosInsertedBox1View;
	private LinearLayout photosInsertedBox2View;
	private LinearLayout homeTabsWrapView;
	private CommonDialog noPhotosComfirmDialogView;

	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;

	/**
	 * Runs on the main thread for the PullThread result, so the view changes in its body are made
	 * on the UI thread.
	 */
	private Handler respHandler;
	private Handler postHandler;

	private String bizId;
	private String proId;
	private String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product_step3);

		// Each extra is passed through LesDealer.toStringValue with null as the fallback. bizId
		// and from are only added to outgoing extras after null checks in most branches.
		Intent intent = this.getIntent();
		if (intent != null) {
			bizId = LesDealer.toStringValue(intent.getStringExtra("biz_id"),
					null);
			proId = LesDealer.toStringValue(intent.getStringExtra("pro_id"),
					null);
			from = LesDealer
					.toStringValue(intent.getStringExtra("from"), null);
		}
		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		finishBtnView = (TextView) this.findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);

		dataLoadingBoxView = (LinearLayout) this
				.findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);

		photoInsertsBox1View = (RelativeLayout) this
				.findViewById(R.id.photoInsertsBox1);
		photoInsertsBox1View.setOnClickListener(activityListener);
		photosInsertedBox1View = (LinearLayout) this
				.findViewById(R.id.photosInsertedBox1);
		// The grids are built from local state before the network load starts. The load result
		// only changes visibility and never redraws these thumbnails.
		List<String> photos1 = proEditState.getProPhotos();
		listPhotos(photos1, photosInsertedBox1View, "pro");

		photoInsertsBox2View = (RelativeLayout) this
				.findViewById(R.id.photoInsertsBox2);
		photoInsertsBox2View.setOnClickListener(activityListener);
		photosInsertedBox2View = (LinearLayout) this
				.findViewById(R.id.photosInsertedBox2);
		List<String> photos2 = proEditState.getDescPhotos();
		listPhotos(photos2, photosInsertedBox2View, "desc");

		homeTabsWrapView = (LinearLayout) this.findViewById(R.id.homeTabsWrap);
		this.inflateBottomNavBar(0, homeTabsWrapView);

		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					// Hidden first, so the loading box goes away on success, on a failure code and
					// on an exception alike.
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String proPhotosInfo = bundle.getString("pro_photos");
						LesDealer.isNullOrEmpty(proPhotosInfo);
						String descPhotosInfo = bundle.getString("desc_photos");
						LesDealer.isNullOrEmpty(descPhotosInfo);
						finishBtnView.setVisibility(View.VISIBLE);
						scrollBoxView.setVisibility(View.VISIBLE);
					} else {
						// Any what code other than LesConst.YES is shown as the connection
						// message. The content and finish button stay hidden, leaving only
						// refresh.
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		// Started only after respHandler is assigned, because PullThread.run calls
		// respHandler.sendMessage.
		new PullThread().start();

		// On a non-YES code it shows the text stored under the LesConst.ERROR_500 key, or the
		// connection message when that text is null or empty. An exception while reading the
		// message shows POST_FAILED.
		postHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res != LesConst.YES) {
						Bundle bundle = msg.getData();
						String errMsg = bundle.getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditProductStep3Activity.this,
									errMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditProductStep3Activity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ex) {
					Toast.makeText(EditProductStep3Activity.this,
							LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.finishBtn == v.getId()) {
				// These are counts of row views, not photos. Any row holds at least one thumbnail,
				// so a count above zero in either box means a photo exists; for example, 4 photos
				// give 2 rows.
				int photoCount1 = photosInsertedBox1View.getChildCount();
				int photoCount2 = photosInsertedBox2View.getChildCount();
				if (photoCount1 > 0 || photoCount2 > 0) {
					Bundle extras = new Bundle();
					extras.putString("pro_id", proId);

					Intent bizProductActivity = new Intent(
							EditProductStep3Activity.this,
							BizProductActivity.class);
					bizProductActivity.putExtras(extras);
					startActivity(bizProductActivity);
				} else {
					// 没有图片时的提示
					popupComfirmDialog();
				}
			} else if (R.id.discardBtn == v.getId()) {
				// Discard cancels the dialog and wipes the shared edit state, then makes the same
				// move to BizProductActivity as a finish with photos.
				noPhotosComfirmDialogView.cancel();
				proEditState.clear();

				Bundle extras = new Bundle();
				extras.putString("pro_id", proId);

				Intent bizProductActivity = new Intent(
						EditProductStep3Activity.this, BizProductActivity.class);
				bizProductActivity.putExtras(extras);
				startActivity(bizProductActivity);
			} else if (R.id.continueBtn == v.getId()) {
				noPhotosComfirmDialogView.cancel();
			} else if (R.id.photoInsertsBox1 == v.getId()) {
				// "plst" tells the upload screen which list to add to: "pro" for the first box,
				// "desc" for the second.
				Bundle extras = new Bundle();
				extras.putString("plst", "pro");
				extras.putString("pro_id", proId);
				if (bizId != null) {
					extras.putString("biz_id", bizId);
				}
				extras.putString("from", from);

				Intent productPhotoUploadDirsActivity = new Intent(
						EditProductStep3Activity.this,
						ProductPhotoUploadDirsActivity.class);
				productPhotoUploadDirsActivity.putExtras(extras);
				startActivity(productPhotoUploadDirsActivity);
			} else if (R.id.photoInsertsBox2 == v.getId()) {
				Bundle extras = new Bundle();
				extras.putString("plst", "desc");
				extras.putString("pro_id", proId);
				if (bizId != null) {
					extras.putString("biz_id", bizId);
				}
				extras.putString("from", from);

				Intent productPhotoUploadDirsActivity = new Intent(
						EditProductStep3Activity.this,
						ProductPhotoUploadDirsActivity.class);
				productPhotoUploadDirsActivity.putExtras(extras);
				startActivity(productPhotoUploadDirsActivity);
			} else if (R.id.itemPhoto1 == v.getId()
					|| R.id.itemPhoto2 == v.getId()
					|| R.id.itemPhoto3 == v.getId()) {
				// The tag is set in listPhotos as index + OBJECT_SP + plst. For example, the fifth
				// "desc" photo carries 4, the separator and "desc", giving pos "4" and plst
				// "desc".
				String[] picInfo = v.getTag().toString()
						.split(LesConst.OBJECT_SP);
				String pos = picInfo[0];
				String plst = picInfo[1];

				Bundle extras = new Bundle();
				extras.putString("plst", plst);
				extras.putString("pos", pos);
				extras.putString("pro_id", proId);
				if (bizId != null) {
					extras.putString("biz_id", bizId);
				}
				extras.putString("from", from);

				Intent productEditPhotoGalleryActivity = new Intent(
						EditProductStep3Activity.this,
						ProductEditPhotoGalleryActivity.class);
				productEditPhotoGalleryActivity.putExtras(extras);
				startActivity(productEditPhotoGalleryActivity);
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this activity with whichever of the three
				// extras are non-null, so the load runs again from onCreate.
				Bundle extras = new Bundle();
				if (proId != null) {
					extras.putString("pro_id", proId);
				}
				if (bizId != null) {
					extras.putString("biz_id", bizId);
				}
				if (from != null) {
					extras.putString("from", from);
				}
				Intent editProductStep3Activity = new Intent(
						EditProductStep3Activity.this,
						EditProductStep3Activity.class);
				editProductStep3Activity.putExtras(extras);
				startActivity(editProductStep3Activity);
			}
		}
	};

	class PullThread extends Thread {

		@Override
		public void run() {
			// The message is sent even when pullData caught an exception, so respHandler always
			// runs and always hides the loading box.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	private void pullData(Message msg) {
		try {
			ShowBaseProductWS showBaseProductWS = new ShowBaseProductWS();
			String res = showBaseProductWS.request(context, proId);
			// MsgWrapper.wrap fills msg from the response string; respHandler then reads its what
			// code and data bundle.
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the box, adds one three-column row per full group of three, then one two- or
	 * one-column row for the remainder. For 7 photos, ROW_COUNT is 2 and PHOTO_COUNT_LEFTED is 1:
	 * the rows hold indices 0–2 and 3–5, and a single-column row holds index 6. An empty or null
	 * list leaves the box empty.
	 */
	private void listPhotos(List<String> photos,
			LinearLayout photosInsertedBoxView, String plst) {
		photosInsertedBoxView.removeAllViews();
		if (photos != null && photos.size() > 0) {
			LayoutInflater factory = LayoutInflater.from(context);
			int ROW_COUNT = photos.size() / 3;
			int PHOTO_COUNT_LEFTED = photos.size() % 3;
			for (int i = 0; i < ROW_COUNT; i++) {
				View bizPhotoBoxView = factory
						.inflate(R.layout.row_3cols_box, null);
				// j covers the three indices of row i. j % 3 picks which of the row's three image
				// views receives photo j.
				for (int j = i * 3; j < (i + 1) * 3 && j < photos.size(); j++) {
					ImageView bizPhotoView = null;
					if (j % 3 == 0) {
						bizPhotoView = (ImageView) bizPhotoBoxView
								.findViewById(R.id.itemPhoto1);
					} else if (j % 3 == 1) {
						bizPhotoView = (ImageView) bizPhotoBoxView
								.findViewById(R.id.itemPhoto2);
					} else if (j % 3 == 2) {
						bizPhotoView = (ImageView) bizPhotoBoxView
								.findViewById(R.id.itemPhoto3);
					}
					Bitmap bm = ImageUtil.zoomBitmap(LesDealer
							.decodeFile(photos.get(j)), PHOTO_WIDTH,
							PHOTO_HEIGHT);
					bizPhotoView.setImageBitmap(bm);
					// The tag combines the list index with plst so activityListener can recover
					// both. Indices count across the whole list, not within the row.
					bizPhotoView.setTag(j + LesConst.OBJECT_SP + plst);
					bizPhotoView.setOnClickListener(activityListener);
				}

				photosInsertedBoxView.addView(bizPhotoBoxView, i);
			}

			if (PHOTO_COUNT_LEFTED == 1) {
				View bizPhotoBoxView = factory.inflate(R.layout.row_1cols_box,
						null);
				ImageView bizPhotoView = (ImageView) bizPhotoBoxView
						.findViewById(R.id.itemPhoto1);
				Bitmap bm = ImageUtil.zoomBitmap(LesDealer.decodeFile(photos
						.get(photos.size() - 1)), PHOTO_WIDTH, PHOTO_HEIGHT);
				bizPhotoView.setImageBitmap(bm);
				bizPhotoView.setTag(((photos.size() - 1) + LesConst.OBJECT_SP)
						+ plst);
				bizPhotoView.setOnClickListener(activityListener);
				// Inserted at ROW_COUNT, directly after the full rows, so the grid keeps list
				// order.
				photosInsertedBoxView.addView(bizPhotoBoxView, ROW_COUNT);
			} else if (PHOTO_COUNT_LEFTED == 2) {
				View bizPhotoBoxView = factory.inflate(R.layout.row_2cols_box,
						null);
				Bitmap bm1 = ImageUtil.zoomBitmap(LesDealer.decodeFile(photos
						.get(photos.size() - 2)), PHOTO_WIDTH, PHOTO_HEIGHT);
				ImageView bizPhoto1View = (ImageView) bizPhotoBoxView
						.findViewById(R.id.itemPhoto1);
				bizPhoto1View.setImageBitmap(bm1);
				bizPhoto1View.setTag(((photos.size() - 2) + LesConst.OBJECT_SP)
						+ plst);
				bizPhoto1View.setOnClickListener(activityListener);

				Bitmap bm2 = ImageUtil.zoomBitmap(LesDealer.decodeFile(photos
						.get(photos.size() - 1)), PHOTO_WIDTH, PHOTO_HEIGHT);
				ImageView bizPhoto2View = (ImageView) bizPhotoBoxView
						.findViewById(R.id.itemPhoto2);
				bizPhoto2View.setImageBitmap(bm2);
				bizPhoto2View.setTag(((photos.size() - 1) + LesConst.OBJECT_SP)
						+ plst);
				bizPhoto2View.setOnClickListener(activityListener);
				photosInsertedBoxView.addView(bizPhotoBoxView, ROW_COUNT);
			}
		}
	}

	/**
	 * 弹出未插入图片选择对话框
	 */
	private void popupComfirmDialog() {
		// The dialog is created on first use and kept in the field so the discard and continue
		// branches can cancel it. Its title and button listeners are set again on every call.
		View comfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_action, null);
		if (noPhotosComfirmDialogView == null) {
			noPhotosComfirmDialogView = new CommonDialog(context, comfirmView);
		}

		TextView pageTitleView = (TextView) noPhotosComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText("更多图片可以提高关注度哦。");

		TextView discardBtnView = (TextView) noPhotosComfirmDialogView
				.findViewById(R.id.discardBtn);
		discardBtnView.setOnClickListener(activityListener);

		TextView continueBtnView = (TextView) noPhotosComfirmDialogView
				.findViewById(R.id.continueBtn);
		continueBtnView.setOnClickListener(activityListener);

		noPhotosComfirmDialogView.show();
	}
}
