/*
 * Shows one photo from the shared edit state AppConst.bizEditState at full size and lets the user
 * delete it. onCreate reads the photo index and the biz_id and from extras, sets a position title,
 * wires the click listener and calls parsePhotoInfo to decode and place the image. Deleting goes
 * through a confirmation dialog. Confirming removes the photo from the shared list and returns to
 * EditBizStep3Activity, passing on whichever extras were present. Tapping the picture shows or
 * hides the banner box.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.state.BizEditState;
import com.lanvavio.tui.R;

public class BizEditPhotoGalleryActivity extends ActivityBase {
	private final Context context = this;
	private TextView pageTitleView;
	
	private ImageView backBtnView;
	private RelativeLayout backBtnBoxView;
	
	private ImageView bigPicView;
	private RelativeLayout bannerBoxView;
	private RelativeLayout delPicBoxView;
	private CommonDialog delComfirmDialogView;
	
	/**
	 * Refers to the object held in AppConst.bizEditState, so a deletion here changes the photo
	 * list that other screens read from it.
	 */
	private BizEditState bizEditState = AppConst.bizEditState;
	/**
	 * Index into bizEditState.getPhotos(), defaulting to 0; it must be in range for the get in
	 * parsePhotoInfo and for the remove on confirm.
	 */
	private int pos = 0;
    private String bizId;
    private String from;

	/** 页面监听器 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.delPicBox == v.getId()) {
				popupComfirmDialog();
			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
			} else if (R.id.delConfirm == v.getId()) {
				delComfirmDialogView.cancel();
				
				// Removes by index, so the photo at pos is dropped and every later photo moves
				// down one place.
				bizEditState.getPhotos().remove(pos);
				
				Bundle extras = new Bundle();
				// Extras are forwarded only when present, so the editing screen gets back the same
				// biz_id and from values this screen received.
				if (bizId!=null) {
					extras.putString("biz_id", bizId);
				}
				if (from!=null) {
					extras.putString("from", from);
				}
				Intent editBizStep4Activity = new Intent(
						BizEditPhotoGalleryActivity.this,
						EditBizStep3Activity.class);
				editBizStep4Activity.putExtras(extras);
				// CLEAR_TOP clears any activities above an existing EditBizStep3Activity in the
				// task, and finish() removes this screen as well.
				editBizStep4Activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(editBizStep4Activity);
				finish();
			} else if (R.id.bigPic == v.getId()) {
				if (bannerBoxView.getVisibility() == View.VISIBLE) {
					// INVISIBLE rather than GONE keeps the banner's layout space while it is
					// hidden.
					bannerBoxView.setVisibility(View.INVISIBLE);
				} else {
					bannerBoxView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_edit_gallery);
		
		Intent intent = getIntent();
		if (intent !=null) {
			pos = LesDealer.toIntValue(intent.getStringExtra("pos"), 0);
			// A null default keeps bizId and from null when the extras are missing, which the
			// delete path checks before forwarding them.
			bizId = LesDealer.toStringValue(intent.getStringExtra("biz_id"), null);
			from = LesDealer.toStringValue(intent.getStringExtra("from"), null);
		}
		
		bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		// Shows a 1-based position: for example, pos 0 with 3 photos reads "1 / 3".
		pageTitleView.setText((pos+1) + " / " + bizEditState.getPhotos().size());
		
		delPicBoxView = (RelativeLayout) findViewById(R.id.delPicBox);
		delPicBoxView.setOnClickListener(activityListener);
	
		bigPicView = (ImageView) findViewById(R.id.bigPic);
		bigPicView.setOnClickListener(activityListener);
		
		parsePhotoInfo();
	}
	
	private void parsePhotoInfo() {
		// The photo list holds file paths as strings, and the entry at pos is decoded into a
		// Bitmap.
		String file = (String) bizEditState.getPhotos().get(pos);
		Bitmap bm = LesDealer.decodeFile(file);
		
		// maxZoom and center work on the inherited matrix for this bitmap, and the matrix is
		// applied to the view before the bitmap is set.
		maxZoom(bm);
		center(bigPicView, bm, true, true);
		bigPicView.setImageMatrix(matrix);
		bigPicView.setImageBitmap(bm);
	}

	/**
	 * 确认删除弹出框.
	 */
	private void popupComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(
				R.layout.confirm_del, null);

		// The dialog is built on the first call only and reused later, so the view inflated above
		// is used only that first time, while the title and button listeners are set again on each
		// call.
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}

		TextView pageTitleView = (TextView) delComfirmDialogView
				.findViewById(R.id.pageTitle);
		pageTitleView.setText(getResources().getString(
				R.string.remove_pic_confirm));

		TextView delCancelView = (TextView) delComfirmDialogView
				.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);

		TextView delConfirmView = (TextView) delComfirmDialogView
				.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);
		delComfirmDialogView.show();
	}

}
