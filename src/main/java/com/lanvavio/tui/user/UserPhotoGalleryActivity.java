/*
 * Loads the photos once on PullThread, and respHandler adds one zoomable image view per photo to
 * the ViewFlipper. A GestureDetector fed from onTouchEvent flips on horizontal flings, and pos
 * follows the shown child so the title reads pos + 1 over the child count. The flipper is filled
 * only once; refresh opens a new copy of the screen instead of loading again here.
 */
package com.lanvavio.tui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserPhotosWS;
import com.lanvavio.util.ZoomableSlideImageView;

/**
 * A user's photos, one at a time; a fling flips to the next or previous one. Without a user_id
 * extra (ProfileHome's "pro") the logged-in user's own photos are shown.
 */
public class UserPhotoGalleryActivity extends ActivityBase {

	private final Context context = this;

	private String userId;
	/**
	 * Index of the shown child; it starts at 0, the flipper's first child, and only onFling moves
	 * it.
	 */
	private int pos = 0;

	private ImageView backBtnView;
	private ImageView refreshBtnView;
	private TextView pageTitleView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private LinearLayout photoGalleryView;
	private ViewFlipper viewPagerView;

	private Handler respHandler;

	GestureDetector gDetector = null;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.refreshBtn == v.getId()) {
				// A new screen with the same extras starts with an empty flipper and pos 0,
				// whereas loading again here would add to the photos already shown.
				Intent intent = new Intent(UserPhotoGalleryActivity.this, UserPhotoGalleryActivity.class);
				intent.putExtras(getIntent());
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biz_photo_gallery);
		userId = getIntent().getStringExtra("user_id");

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.photoTitle);
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		photoGalleryView = (LinearLayout) findViewById(R.id.photoGallery);
		viewPagerView = (ViewFlipper) findViewById(R.id.viewPager);

		gDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// With zero or one photo there is nothing to flip, so the fling is not handled.
				int count = viewPagerView.getChildCount();
				// pos wraps around at both ends, as ViewFlipper does.
				if (count > 1 && e1.getX() > e2.getX()) {
					// The finger moved left (start x greater than end x), so the next photo is
					// shown.
					viewPagerView.setInAnimation(getApplicationContext(), R.anim.push_right_in);
					viewPagerView.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
					viewPagerView.showNext();
					pos = (pos + 1) % count;
				} else if (count > 1 && e1.getX() < e2.getX()) {
					viewPagerView.setInAnimation(getApplicationContext(), R.anim.push_left_in);
					viewPagerView.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
					viewPagerView.showPrevious();
					// Adding count keeps the result non-negative: with 3 photos at pos 0, (0 + 3 -
					// 1) % 3 = 2, and the title reads 3 / 3.
					pos = (pos + count - 1) % count;
				} else {
					// Also reached when both points share the same x.
					return false;
				}
				printCalculateInfo();
				return true;
			}
		});

		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					if (msg.what == LesConst.YES) {
						String photos = msg.getData().getString(AppConst.RESULT_LIST);
						// An empty or missing list shows the no-photos text and hides refresh.
						if (LesDealer.isNullOrEmpty(photos)) {
							loadFailedTextView.setText(LesConst.PHOTO_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else {
							// Rows: photo id, image path under WEBSITE_ROOT.
							for (String photoInfo : photos.split(LesConst.OBJECT_SP)) {
								ZoomableSlideImageView bigPicView = (ZoomableSlideImageView) View.inflate(
										context, R.layout.photo_gallery_item, null);
								// The second VALUE_SP field is the relative path; a row without it
								// throws and ends in the catch below.
								loadImage(bigPicView, LesConst.WEBSITE_ROOT + photoInfo.split(LesConst.VALUE_SP)[1]);
								viewPagerView.addView(bigPicView);
							}
							photoGalleryView.setVisibility(View.VISIBLE);
							// The title starts at 1 / n, since pos is still 0.
							printCalculateInfo();
						}
					} else {
						// Any reply that is not a success shows the connection text; error keys in
						// the reply are not read.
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
	}

	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				ShowUserPhotosWS showUserPhotosWS = new ShowUserPhotosWS();
				// Asks from offset 0 for at most TOP_100 photos; userId is passed as it is, even
				// when it is null.
				String res = showUserPhotosWS.request(context, userId, 0, LesConst.TOP_100);
				MsgWrapper.wrap(res, msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// msg is sent even after an exception, so the handler still hides the loading box.
			respHandler.sendMessage(msg);
		}
	}

	private void printCalculateInfo() {
		pageTitleView.setText((pos + 1) + " / " + viewPagerView.getChildCount());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An activity gets only the touches that no child view consumed, so only those can become
		// flings.
		return gDetector.onTouchEvent(event);
	}
}
