/*
 * Shows one photo from AddUserPhotoActivity.userPhotos at full size and lets the user delete it.
 * The index arrives as the string extra "pos". onCreate sets the title to position over total, and
 * parsePhotoInfo loads that entry by walking the map's keys in insertion order. Confirming a
 * delete removes the key at the same index from the shared map, returns to AddUserPhotoActivity
 * with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. Tapping the image shows or hides the
 * banner.
 */
package com.lanvavio.tui.profile;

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
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EditUserPhotoGalleryActivity extends ActivityBase {
	private ImageView bigPicView;
	private RelativeLayout bannerBoxView;
	private RelativeLayout delPicBoxView;
	private TextView pageTitleView;
	private ImageView backBtnView;
	private RelativeLayout backBtnBoxView;
	private CommonDialog delComfirmDialogView;

	private final Context context = this;
	/**
	 * Refers to the same static map as AddUserPhotoActivity, so a removal here is seen there.
	 */
	private Map<String, String> userPhotos = AddUserPhotoActivity.userPhotos;
	private int pos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_photo_edit_gallery);

		Intent intent = this.getIntent();
		if (intent != null) {
			// 0 is passed to LesDealer.toIntValue as the fallback index.
			pos = LesDealer.toIntValue(intent.getStringExtra("pos"), 0);
		}

		bannerBoxView = (RelativeLayout) this.findViewById(R.id.bannerBox);

		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(this.activityListener);

		backBtnBoxView = (RelativeLayout) this.findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(this.activityListener);

		this.pageTitleView = (TextView) this.findViewById(R.id.pageTitle);
		// Example: pos 2 with five stored photos shows "3 / 5".
		this.pageTitleView.setText((pos + 1) + " / " + userPhotos.size());

		delPicBoxView = (RelativeLayout) this.findViewById(R.id.delPicBox);
		delPicBoxView.setOnClickListener(this.activityListener);

		bigPicView = (ImageView) this.findViewById(R.id.bigPic);
		bigPicView.setOnClickListener(this.activityListener);

		parsePhotoInfo();
	}

	private void parsePhotoInfo() {
		List<String> userPhotoList = new ArrayList<String>();
		for (Iterator<String> iter = userPhotos.keySet().iterator(); iter.hasNext();) {
			userPhotoList.add((String) iter.next());
		}

		// pos must be below the map size here, otherwise List.get throws.
		String file = userPhotoList.get(pos);
		Bitmap bm = LesDealer.decodeFile(file);
		// maxZoom and center are inherited helpers; the inherited matrix is applied to bigPicView
		// before the bitmap is set.
		this.maxZoom(bm);
		this.center(this.bigPicView, bm, true, true);
		this.bigPicView.setImageMatrix(this.matrix);
		this.bigPicView.setImageBitmap(bm);
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				EditUserPhotoGalleryActivity.this.back();
			} else if (R.id.delPicBox == v.getId()) {
				EditUserPhotoGalleryActivity.this.popupComfirmDialog();
			} else if (R.id.delCancel == v.getId()) {
				EditUserPhotoGalleryActivity.this.delComfirmDialogView.cancel();
			} else if (R.id.delConfirm == v.getId()) {
				EditUserPhotoGalleryActivity.this.delComfirmDialogView.cancel();

				// Finds the key at index pos in the same insertion order listPhotos used to number
				// the thumbnails; if pos is past the end, delKey stays null and nothing is
				// removed.
				if (userPhotos.size() > 0) {
					String delKey = null;
					int i = 0;
					for (Iterator<String> iter = userPhotos.keySet().iterator(); iter.hasNext();) {
						String key = iter.next();
						if (i == pos) {
							delKey = key;
							break;
						}

						i++;
					}

					if (delKey != null) {
						userPhotos.remove(delKey);
					}
				}

				Intent addUserPhotoActivity = new Intent(EditUserPhotoGalleryActivity.this, AddUserPhotoActivity.class);
				// CLEAR_TOP brings the existing AddUserPhotoActivity forward and closes the
				// activities stacked above it.
				addUserPhotoActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				EditUserPhotoGalleryActivity.this.startActivity(addUserPhotoActivity);
				EditUserPhotoGalleryActivity.this.finish();
			} else if (R.id.bigPic == v.getId()) {
				// INVISIBLE rather than GONE keeps the banner's space in the layout while it is
				// hidden.
				if (EditUserPhotoGalleryActivity.this.bannerBoxView.getVisibility() == View.VISIBLE) {
					EditUserPhotoGalleryActivity.this.bannerBoxView.setVisibility(View.INVISIBLE);
				} else {
					EditUserPhotoGalleryActivity.this.bannerBoxView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private void popupComfirmDialog() {
		LayoutInflater factory = LayoutInflater.from(this.context);
		View delComfirmView = factory.inflate(R.layout.confirm_del, null);

		// The dialog is built on the first call; each call then finds its views through the dialog
		// and sets the title text and listeners again before showing it.
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(this.context, delComfirmView);
		}

		TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText(this.getResources().getString(R.string.remove_pic_confirm));

		TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(this.activityListener);

		TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(this.activityListener);

		delComfirmDialogView.show();
	}
}
