/*
 * Shows one photo from the shared product-edit state full screen and lets the owner delete it.
 * onCreate reads the position and the list selector from the intent. It then picks either the
 * product photo list or the description photo list of AppConst.proEditState, sets the "n / total"
 * title and decodes the chosen file into the big image view. Tapping the image toggles the banner.
 * The delete box opens a confirm dialog whose confirm button removes the entry from that same list
 * object, so the removal lives in the shared state rather than in the intent extras.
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
import com.lanvavio.state.ProductEditState;
import com.lanvavio.tui.R;

import java.util.List;

/**
 * product edit photo gallery page.
 */
public class ProductEditPhotoGalleryActivity extends ActivityBase {

	/**
	 * Activity alias used where the anonymous listener and dialog code need a Context.
	 */
	private final Context context = this;

	/**
	 * "pro" selects the product photo list; any other value, including null when the extra is
	 * absent, selects the description photo list.
	 */
	private String plst = null;
	private List<String> bizPhotos = null;
	/**
	 * Read once when the activity is constructed; it is the same object that
	 * ProductPhotoUploadDirPhotosActivity appends to, so changes here are seen there.
	 */
	private ProductEditState proEditState = AppConst.proEditState;

	private RelativeLayout bannerBoxView;

	private ImageView backBtnView;
	private RelativeLayout backBtnBoxView;

	private TextView pageTitleView;

	private RelativeLayout delPicBoxView;

	private CommonDialog delComfirmDialogView;

	private ImageView bigPicView;

	private String proId;
	private String bizId;
	private String from;

	/**
	 * Zero-based index into bizPhotos of the photo being shown.
	 */
	private int pos = 0;

	/**
	 * create.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_edit_gallery);
		Intent intent = getIntent();
		if (intent != null) {
			// The position arrives as a string extra; 0 is the default handed to toIntValue for a
			// missing or unusable value.
			pos = LesDealer.toIntValue(intent.getStringExtra("pos"), 0);
			plst = intent.getStringExtra("plst");
			proId = LesDealer.toStringValue(intent.getStringExtra("pro_id"), null);
			bizId = intent.getStringExtra("biz_id");
			from = LesDealer.toStringValue(intent.getStringExtra("from"), null);
		}

		// Comparing from the literal side keeps a null plst from throwing and sends it to the
		// description list.
		if ("pro".equals(plst)) {
			bizPhotos = proEditState.getProPhotos();
		} else {
			bizPhotos = proEditState.getDescPhotos();
		}

		bannerBoxView = (RelativeLayout) this.findViewById(R.id.bannerBox);

		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		backBtnBoxView = (RelativeLayout) this.findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		pageTitleView = (TextView) this.findViewById(R.id.pageTitle);
		// The title is one-based, so pos 2 in a list of 5 shows "3 / 5".
		pageTitleView.setText((pos + 1) + " / " + bizPhotos.size());

		delPicBoxView = (RelativeLayout) this.findViewById(R.id.delPicBox);
		delPicBoxView.setOnClickListener(activityListener);

		bigPicView = (ImageView) this.findViewById(R.id.bigPic);
		bigPicView.setOnClickListener(activityListener);

		// parse data
		parsePhotoInfo();
	}

	/**
	 * parse biz photo info and display.
	 */
	private void parsePhotoInfo() {
		// pos must be within bizPhotos, otherwise get throws before anything is drawn.
		String file = bizPhotos.get(pos);
		Bitmap bm = LesDealer.decodeFile(file);

		// The inherited matrix is prepared by maxZoom and center for this bitmap before being
		// applied, so setImageMatrix must come after both calls.
		maxZoom(bm);
		center(bigPicView, bm, true, true);
		bigPicView.setImageMatrix(matrix);
		bigPicView.setImageBitmap(bm);
	}

	/**
	 * display delete photo confirm dialog.
	 */
	private void popupComfirmDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View delComfirmView = layoutInflater.inflate(R.layout.confirm_del, null);
		// The dialog is built only on the first tap and reused afterwards; later inflated views
		// are not attached to it.
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		// Looking up through the dialog finds the dialog's own title view; this local shadows the
		// activity's pageTitleView field.
		TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText(this.getResources().getString(R.string.remove_pic_confirm));
		TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);

		delComfirmDialogView.show();
	}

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
				// Removes from the shared list itself, then returns to the step 3 screen below,
				// which is recreated and redraws the photos, and finishes.
				bizPhotos.remove(pos);

				// Carries pro_id and from forward unchanged; biz_id is put only when non-null,
				// while from is put even when null.
				Bundle extras = new Bundle();
				extras.putString("pro_id", proId);
				if (bizId != null) {
					extras.putString("biz_id", bizId);
				}
				extras.putString("from", from);
				Intent intent = new Intent(ProductEditPhotoGalleryActivity.this, EditProductStep3Activity.class);
				intent.putExtras(extras);
				// With CLEAR_TOP, an EditProductStep3Activity already in the task has the
				// activities above it, including this one, cleared.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (R.id.bigPic == v.getId()) {
				// INVISIBLE rather than GONE keeps the banner's space, so toggling it does not
				// shift the image layout.
				if (bannerBoxView.getVisibility() == View.VISIBLE) {
					bannerBoxView.setVisibility(View.INVISIBLE);
				} else {
					bannerBoxView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
