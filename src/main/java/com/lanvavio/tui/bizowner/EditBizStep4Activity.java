/*
 * Shows the photo step of editing a business: thumbnails of the photos in the shared edit state
 * appear in rows of three, and tapping one opens a gallery at that photo while tapping the insert
 * box opens photo upload. The activity reads `biz_id` and `from` from the launching intent and
 * builds the thumbnails from local state. It then fetches the business on a worker thread, which
 * hands its result to a handler on the main thread that reveals the finish button and scroll box,
 * or shows a failure panel. One click listener handles every control. Finishing with no photos
 * raises a confirm dialog whose discard button clears the shared edit state.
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

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.state.BizEditState;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.biz.ShowBaseBizWS;
import com.lanvavio.util.ImageUtil;

import java.util.List;

/**
 * 加入新的业务: 上传这个业务的照片
 * */
public class EditBizStep4Activity extends ActivityBase {

	/**
	 * Kept so the anonymous listener, handler and worker thread can reach the activity as a
	 * `Context`.
	 */
	private final Context context = this;

	/////////////////////////////////////以下为PARAM属性/////////////////////////////////
	private String bizId;
	/**
	 * Caller tag; when it equals `LesConst.BIZ_OWNER`, exits go to this package's `BizActivity`
	 * instead of the one in `com.lanvavio.tui.biz`.
	 */
	private String from;

	///////////////////////////////////////数据////////////////////////////////////////
	private BizEditState bizEditState = AppConst.bizEditState;// 业务编辑状态

	///////////////////////////////////以下为VIEW////////////////////////////////////
	private ImageView backBtnView;
	private TextView finishBtnView;

	/**
	 * Stays hidden, together with the finish button, until the fetch reports success.
	 */
	private ScrollView scrollBoxView;
	private RelativeLayout photoInsertsBoxView;
	private LinearLayout photosInsertedBoxView;

	/**
	 * Loading, failure and refresh views; the handler hides the loading box on every reply before
	 * choosing what else to show.
	 */
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;

	///////////////////////////////////以下为异步交互属性/////////////////////////////////
	private Handler respHandler;

	///////////////////////////////////以下为弹出框属性///////////////////////////////////
	private CommonDialog noPhotosComfirmDialogView;

	// 缩放尺寸
	private static final int PHOTO_HEIGHT = 100;
	private static final int PHOTO_WIDTH = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_biz_step4);

		Intent intent = getIntent();
		if (intent != null) {
			bizId = LesDealer.toStringValue(intent.getStringExtra("biz_id"), null);
			from = LesDealer.toStringValue(intent.getStringExtra("from"), null);
		}

		//////////////////加载TITLE相关view///////////////
		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		finishBtnView = (TextView) this.findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		//////////////////////////////////////////////

		// ///////加载控制信息//////////////
		dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		// ///////////加载滚动容器////////////////
		scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);

		// ///////加载业务照////////////////
		photoInsertsBoxView = (RelativeLayout) this.findViewById(R.id.photoInsertsBox);
		photoInsertsBoxView.setOnClickListener(activityListener);
		photosInsertedBoxView = (LinearLayout) this.findViewById(R.id.photosInsertedBox);

		// Thumbnails come only from `bizEditState`, so they are drawn before and independently of
		// the network fetch.
		listPhotos();

		// ///////////////////////////////////////////
		// 异步交互Hhandler(发出请求的控件响应)
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// 停止“数据正在加载”提示信息
					dataLoadingBoxView.setVisibility(View.GONE);

					Bundle bundle;
					int res = msg.what;

					// `msg.what` is set by `MsgWrapper.wrap` in `pullData`.
					if (res == LesConst.YES) {// 数据加载成功

						bundle = msg.getData();
						// 获得当前业务信息
						String bizInfo = bundle.getString("biz");
						LesDealer.isNullOrEmpty(bizInfo);

						// 显示“完成按钮”
						finishBtnView.setVisibility(View.VISIBLE);
						// 显示滚动容器
						scrollBoxView.setVisibility(View.VISIBLE);
					} else {// 数据加载失败
						// A non-success status is reported as a connection problem, while an
						// exception thrown while handling the reply is reported as unloaded data.
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);

				}
			}
		};

		// ///////////////////////////////////////////
		new PullThread().start();

	}

	/** 获取数据 */
	private void pullData(Message msg) {
		try {
			ShowBaseBizWS showBaseBizWS = new ShowBaseBizWS();
			// Runs on the worker thread; the raw response is turned into `what` and data on the
			// caller's message.
			String res = showBaseBizWS.request(context, bizId, LesConst.NO);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each start sends exactly one message to `respHandler`, whether or not `pullData` succeeded.
	 */
	class PullThread extends Thread {
		public void run() {

			Message msg = new Message();

			pullData(msg);

			respHandler.sendMessage(msg);
		}
	}

	/** OnClickListener **/
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.finishBtn == v.getId()) {

				// Counts row views, not photos, but it is zero exactly when the state holds no
				// photos.
				int photoCount = photosInsertedBoxView.getChildCount();
				if (photoCount <= 0) {
					popupComfirmDialog();
				} else {
					// The branch depends on both a known id and an owner caller; with either
					// missing, the `com.lanvavio.tui.biz` screen is opened.
					if (bizId != null && LesConst.BIZ_OWNER.equals(from)) {
						Bundle extras = new Bundle();
						extras.putString("biz_id", bizId);

						Intent bizActivity = new Intent(EditBizStep4Activity.this, BizActivity.class);
						bizActivity.putExtras(extras);
						startActivity(bizActivity);
					} else {
						// 跳转到业务活动界面
						Bundle extras = new Bundle();
						extras.putString("biz_id", bizId);

						Intent bizActivity = new Intent(EditBizStep4Activity.this, com.lanvavio.tui.biz.BizActivity.class);
						bizActivity.putExtras(extras);
						startActivity(bizActivity);
					}
				}
			} else if (R.id.discardBtn == v.getId()) {// 舍弃编辑的业务，回到
														// 业务详细信息界面
				noPhotosComfirmDialogView.cancel();

				// 清空业务编辑状态
				bizEditState.clear();

				// Unlike finish, discard chooses the target only on `from`, passing `bizId` even
				// if it is null.
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId);

				Intent bizActivity;

				if (LesConst.BIZ_OWNER.equals(from)) {
					bizActivity = new Intent(EditBizStep4Activity.this, BizActivity.class);
				} else {
					bizActivity = new Intent(EditBizStep4Activity.this, com.lanvavio.tui.biz.BizActivity.class);
				}

				bizActivity.putExtras(extras);
				startActivity(bizActivity);
			} else if (R.id.continueBtn == v.getId()) {// “系统弹框”
				noPhotosComfirmDialogView.cancel();
			} else if (R.id.photoInsertsBox == v.getId()) {// 插入图片
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId);

				// `from` is forwarded so the next screen can route back the same way.
				if (from != null) {
					extras.putString("from", from);
				}

				Intent bizPhotoUploadDirsActivity = new Intent(EditBizStep4Activity.this,
						BizPhotoUploadDirsActivity.class);
				bizPhotoUploadDirsActivity.putExtras(extras);
				startActivity(bizPhotoUploadDirsActivity);
			} else if (R.id.itemPhoto1 == v.getId() || R.id.itemPhoto2 == v.getId()
					|| R.id.itemPhoto3 == v.getId()) {// 单张图片

				// The tag is the `Integer` photo index set in `listPhotos`, so `pos` is its
				// decimal text, e.g. "4" for the fifth photo.
				String pos = v.getTag().toString();

				Bundle extras = new Bundle();
				extras.putString("pos", pos);
				extras.putString("biz_id", bizId);

				if (from != null) {
					extras.putString("from", from);
				}

				Intent bizEditPhotoGalleryActivity = new Intent(EditBizStep4Activity.this,
						BizEditPhotoGalleryActivity.class);
				bizEditPhotoGalleryActivity.putExtras(extras);
				startActivity(bizEditPhotoGalleryActivity);
			} else if (R.id.refreshBtn == v.getId()) {// 重新加载界面
				Bundle extras = new Bundle();

				if (bizId != null) {
					extras.putString("biz_id", bizId);
				}

				if (from != null) {
					extras.putString("from", from);
				}
				// 跳转到业务上传图片的界面
				Intent editBizStep4Activity = new Intent(EditBizStep4Activity.this, EditBizStep4Activity.class);
				editBizStep4Activity.putExtras(extras);
				startActivity(editBizStep4Activity);
			}
		}
	};

	/** 列出当前编辑业务的上传图片 */
	private void listPhotos() {
		// 移除所有图片
		photosInsertedBoxView.removeAllViews();

		// 获得业务编辑状态：当前编辑的业务的上传图片的列表
		List<String> photos = bizEditState.getPhotos();

		// 列出业务的所有上传图片
		if (photos != null && photos.size() > 0) {
			// Photos are laid out as whole rows of three followed by at most one shorter row using
			// a one- or two-column template.
			LayoutInflater factory = LayoutInflater.from(context);

			// 计算总行数
			final int ROW_COUNT = photos.size() / 3;
			// 计算剩余图片数
			final int PHOTO_COUNT_LEFTED = photos.size() % 3;

			// 增加每行
			for (int i = 0; i < ROW_COUNT; i++) {
				View tuiPhotoBoxView = factory.inflate(R.layout.row_3cols_box, null);
				// Covers indexes i*3 to i*3+2; `j % 3` picks the slot, so index 4 goes to
				// `itemPhoto2` of row 1.
				for (int j = i * 3; j < (i + 1) * 3 && j < photos.size(); j++) {
					ImageView tuiPhotoView = null;

					// 不同的模版，不同的控件resource id
					if (j % 3 == 0) {
						tuiPhotoView = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto1);
					} else if (j % 3 == 1) {
						tuiPhotoView = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto2);
					} else if (j % 3 == 2) {
						tuiPhotoView = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto3);
					}

					// 设置图片
					Bitmap bm = LesDealer.decodeFile(photos.get(j));
					bm = ImageUtil.zoomBitmap(bm, PHOTO_HEIGHT, PHOTO_WIDTH);
					tuiPhotoView.setImageBitmap(bm);
					// The list index travels with the view, letting the shared listener know which
					// photo was tapped.
					tuiPhotoView.setTag(j);
					tuiPhotoView.setOnClickListener(activityListener);
				}

				// Full rows take positions 0 through ROW_COUNT-1, and the shorter row is added at
				// ROW_COUNT after them.
				photosInsertedBoxView.addView(tuiPhotoBoxView, i);
			}

			// 单个
			if (PHOTO_COUNT_LEFTED == 1) {
				// Example with 7 photos: this row shows `photos.get(6)`, tagged 6, at child
				// position 2.
				View tuiPhotoBoxView = factory.inflate(R.layout.row_1cols_box, null);
				ImageView tuiPhotoView = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto1);
				Bitmap bm = LesDealer.decodeFile(photos.get(photos.size() - 1));
				bm = ImageUtil.zoomBitmap(bm, PHOTO_HEIGHT, PHOTO_WIDTH);
				tuiPhotoView.setImageBitmap(bm);
				tuiPhotoView.setTag(photos.size() - 1);
				tuiPhotoView.setOnClickListener(activityListener);
				photosInsertedBoxView.addView(tuiPhotoBoxView, ROW_COUNT);
			}
			// 两列
			else if (PHOTO_COUNT_LEFTED == 2) {
				// The last two photos fill the two slots in list order, e.g. indexes 3 and 4 for 5
				// photos.
				View tuiPhotoBoxView = factory.inflate(R.layout.row_2cols_box, null);
				Bitmap bm1 = LesDealer.decodeFile(photos.get(photos.size() - 2));
				bm1 = ImageUtil.zoomBitmap(bm1, PHOTO_HEIGHT, PHOTO_WIDTH);
				ImageView tuiPhoto1View = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto1);
				tuiPhoto1View.setImageBitmap(bm1);
				tuiPhoto1View.setTag(photos.size() - 2);
				tuiPhoto1View.setOnClickListener(activityListener);

				Bitmap bm2 = LesDealer.decodeFile(photos.get(photos.size() - 1));
				bm2 = ImageUtil.zoomBitmap(bm2, PHOTO_HEIGHT, PHOTO_WIDTH);
				ImageView tuiPhoto2View = (ImageView) tuiPhotoBoxView.findViewById(R.id.itemPhoto2);
				tuiPhoto2View.setImageBitmap(bm2);
				tuiPhoto2View.setTag(photos.size() - 1);
				tuiPhoto2View.setOnClickListener(activityListener);

				photosInsertedBoxView.addView(tuiPhotoBoxView, ROW_COUNT);
			}

		}
	}

	/**
	 * 在没有图片的情况下，点击“完成”按钮
	 * 
	 * popup Comfirm Dialog
	 * */
	private void popupComfirmDialog() {

		// show the dialog
		View comfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_action, null);
		// The dialog is built once and reused, so later calls only reset its title and listeners
		// before showing it again.
		if (noPhotosComfirmDialogView == null) {
			noPhotosComfirmDialogView = new CommonDialog(context, comfirmView);
		}

		// 确认信息
		TextView pageTitleView = (TextView) noPhotosComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText("太懒了吧，上传几张图片呗。");

		// 舍弃按钮
		TextView discardBtnView = (TextView) noPhotosComfirmDialogView.findViewById(R.id.discardBtn);
		// Both buttons feed the activity listener, where discard clears the edit state and
		// continue just closes the dialog.
		discardBtnView.setOnClickListener(activityListener);

		// 继续
		TextView continueBtnView = (TextView) noPhotosComfirmDialogView.findViewById(R.id.continueBtn);
		continueBtnView.setOnClickListener(activityListener);

		noPhotosComfirmDialogView.show();
	}
}
