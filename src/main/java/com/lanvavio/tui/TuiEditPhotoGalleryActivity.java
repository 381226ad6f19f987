/*
 * Shows one photo of the order being edited at full size, chosen by the "pos" intent extra. The
 * title shows its position in the list from AppConst.tuiEditState. Tapping the image shows or
 * hides the top banner. The delete box opens a confirmation dialog. Confirming removes the photo
 * from the head or tail list of the shared state, treating pos as an index into the head photos
 * followed by the tail photos, and then returns to AddTuiActivity.
 */
package com.lanvavio.tui;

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
import com.lanvavio.state.TuiEditState;

/**
 * 推单信息修改-图片浏览
 */
public class TuiEditPhotoGalleryActivity extends ActivityBase {
	private final Context context = this;
	/**
	 * The shared edit state; photos deleted here are removed from it directly, so AddTuiActivity
	 * sees the change.
	 */
	private TuiEditState tuiEditState = AppConst.tuiEditState;
	
	// 页面顶部设置条
	private RelativeLayout bannerBoxView;
	// 返回按钮
	private ImageView backBtnView;
	// 返回按钮所在矩形区域
	private RelativeLayout backBtnBoxView;
	// 页面标题
	private TextView pageTitleView;
	// 删除图片按钮
	private RelativeLayout delPicBoxView;
	
	// 浏览大尺寸图片
	private ImageView bigPicView;
	
	// 被选中图片序号
	private int pos = 0;
	
	// 删除确认弹出框
	private CommonDialog delComfirmDialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_edit_gallery);
		
		// 页面参数设置
		Intent intent = getIntent();
		if (null != intent) {
			// pos is zero-based and is passed as a string extra; 0 is the fallback given to
			// LesDealer.toIntValue.
			pos = LesDealer.toIntValue(intent.getStringExtra("pos"), 0);
		}
		
		bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		// Shows a one-based position; pos 0 of three photos reads "1 / 3".
		pageTitleView.setText((pos + 1) + " / " + tuiEditState.getTotalPhotos().size());
		
		delPicBoxView = (RelativeLayout) findViewById(R.id.delPicBox);
		delPicBoxView.setOnClickListener(activityListener);
		
		// 读取图片并展示
		bigPicView = (ImageView) findViewById(R.id.bigPic);
		bigPicView.setOnClickListener(activityListener);
		parsePhotoInfo();
	}
	
	/**
	 * 解析图片信息
	 */
	private void parsePhotoInfo() {
		// pos is used unchecked as an index into the total photo list, and each entry is cast to a
		// String file path.
		String file = (String) tuiEditState.getTotalPhotos().get(pos);
		Bitmap bm = LesDealer.decodeFile(file);
		maxZoom(bm);
		center(bigPicView, bm, true, true);
		bigPicView.setImageMatrix(matrix);
		bigPicView.setImageBitmap(bm);
	}
	
	/**
	 * 弹出删除确认框
	 */
	private void popupComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
		// The dialog is created once and reused; both buttons are bound again each time it opens.
		if (null == delComfirmDialogView) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText(getResources().getString(R.string.remove_pic_confirm));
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
				// 返回按钮
				back();
			} else if (R.id.delPicBox == v.getId()) {
				popupComfirmDialog();
			} else if (R.id.delCancel == v.getId()) {
				// 取消删除
				delComfirmDialogView.cancel();
			} else if (R.id.delConfirm == v.getId()) {
				// 确认删除
				delComfirmDialogView.cancel();
				// 从原图片集合中删除选中的图片
				if (tuiEditState.getHeadPhotos().size() > 0 && tuiEditState.getTailPhotos().size() > 0) {
					// Both lists have photos, so indexes below the head size belong to the head
					// list. With two head and three tail photos, pos 3 removes tail index 1.
					if (pos < tuiEditState.getHeadPhotos().size()) {
						tuiEditState.getHeadPhotos().remove(pos);
					} else {
						tuiEditState.getTailPhotos().remove(pos - tuiEditState.getHeadPhotos().size());
					}
				} else if (tuiEditState.getHeadPhotos().size() > 0) {
					// Only one list holds photos, so pos indexes that list directly.
					tuiEditState.getHeadPhotos().remove(pos);
				} else if (tuiEditState.getTailPhotos().size() > 0) {
					tuiEditState.getTailPhotos().remove(pos);
				}
				Intent addTuiActivity = new Intent(TuiEditPhotoGalleryActivity.this, AddTuiActivity.class);
				// If AddTuiActivity is already in the task, the activities above it are cleared
				// and it comes to the front, so the user does not go back into this gallery.
				addTuiActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(addTuiActivity);
				finish();
			} else if (R.id.bigPic == v.getId()) {
				// 点击大图就进行头部设置栏显示和隐藏的切换
				if (bannerBoxView.getVisibility() == View.VISIBLE) {
					// INVISIBLE keeps the banner's layout space, so the image does not shift when
					// the banner is hidden.
					bannerBoxView.setVisibility(View.INVISIBLE);
				} else {
					bannerBoxView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
