/*
 * Manages the user's pending profile photos: it shows them as thumbnails in rows of three, adds
 * new ones from the camera, and hands off to the gallery editor or the upload-directory picker.
 * Every photo path lives in the static userPhotos map, whose insertion order gives each photo its
 * index, and EditUserPhotoGalleryActivity reads and edits the same map. A capture launches the
 * camera and reserves a target path through createImageFile. onActivityResult then writes the
 * returned bitmap to that path, registers the path and redraws the grid. Submit starts
 * ProfileHomeActivity with an "add_photo" extra.
 */
package com.lanvavio.tui.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.R;
import com.lanvavio.util.ImageUtil;
import com.lanvavio.util.PictureUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddUserPhotoActivity extends ActivityBase {
	/**
	 * Shared across activities: each key is a photo's file path and the value repeats it.
	 * LinkedHashMap keeps insertion order, so the index stored as a thumbnail's tag finds the same
	 * entry in the gallery editor.
	 */
	public static Map<String, String> userPhotos = new LinkedHashMap<String, String>();
	/**
	 * Compared with the map size before each camera capture; once 9 paths are stored, the
	 * photo_max toast shows instead.
	 */
	public static int MAX_PHOTO_COUNT = 9;

	private static final int TAKE_PHOTO_REQUEST = 1;
	/**
	 * Computed on the first onCreate only, since the static field stays nonzero afterwards.
	 */
	private static int windowWidth = 0;
	private static final int PHOTO_WIDTH = 100;
	private static final int PHOTO_HEIGHT = 100;
	public static String userPhotoIds;

	private ImageView backBtnView;
	private Button submitView;
	private ImageView picPickerView;
	private LinearLayout photosInsertedBoxView;
	private CommonDialog insertsDialogView;
	/**
	 * Path reserved by createImageFile when the camera is launched; onActivityResult writes the
	 * captured image here, or deletes the file on cancel.
	 */
	private String currentPhotoPath;

	private Bitmap myBitmap;
	private byte[] mContent;
	private final Context context = this;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user_photo);

		if (windowWidth == 0) {
			windowWidth = LesDealer.getWindowWidth(this);
		}

		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(this.activityListener);

		submitView = (Button) this.findViewById(R.id.submit);
		submitView.setOnClickListener(this.activityListener);

		picPickerView = (ImageView) this.findViewById(R.id.picPicker);
		picPickerView.setOnClickListener(this.activityListener);

		photosInsertedBoxView = (LinearLayout) this.findViewById(R.id.photosInsertedBox);

		listPhotos();
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				AddUserPhotoActivity.this.back();
			} else if (R.id.picPicker == v.getId()) {
				AddUserPhotoActivity.this.popupInsertPicDialog();
			} else if (R.id.pic == v.getId()) {
				AddUserPhotoActivity.this.insertsDialogView.cancel();

				Intent uPhotoUploadDirsActivity = new Intent(AddUserPhotoActivity.this, UPhotoUploadDirsActivity.class);
				AddUserPhotoActivity.this.startActivity(uPhotoUploadDirsActivity);
			} else if (R.id.camera == v.getId()) {
				insertsDialogView.cancel();

				// Example: with 8 stored paths the camera opens; with 9 the toast shows and no
				// capture starts.
				if (userPhotos.size() < MAX_PHOTO_COUNT) {
					takePhoto();
				} else {
					Toast.makeText(AddUserPhotoActivity.this, getResources().getString(R.string.photo_max), Toast.LENGTH_SHORT).show();
				}
			} else if (R.id.itemPhoto1 == v.getId() || R.id.itemPhoto2 == v.getId() || R.id.itemPhoto3 == v.getId()) {
				// The tag is the Integer index set in listPhotos, e.g. 4 for the fifth photo; it
				// travels as the string "4", and the editor parses it back with a fallback of 0.
				String pos = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("pos", pos);
				Intent editUserPhotoGalleryActivity = new Intent(AddUserPhotoActivity.this, EditUserPhotoGalleryActivity.class);
				editUserPhotoGalleryActivity.putExtras(extras);
				AddUserPhotoActivity.this.startActivity(editUserPhotoGalleryActivity);
			} else if (R.id.submit == v.getId()) {
				Bundle extras = new Bundle();
				// The flag is sent as the string form of LesConst.YES because it goes through
				// putString.
				extras.putString("add_photo", LesConst.YES + "");

				Intent profileHomeActivity = new Intent(AddUserPhotoActivity.this, ProfileHomeActivity.class);
				profileHomeActivity.putExtras(extras);
				AddUserPhotoActivity.this.startActivity(profileHomeActivity);
			}
		}
	};

	/**
	 * The dialog is created on the first call and reused on later calls, so its listeners and
	 * hidden video entries are set up once.
	 */
	private void popupInsertPicDialog() {
		LayoutInflater factory = LayoutInflater.from(this.context);
		View insertsBoxView = factory.inflate(R.layout.inserts_box, null);

		if (insertsDialogView == null) {
			insertsDialogView = new CommonDialog(this.context, insertsBoxView);
			TextView picView = (TextView) insertsBoxView.findViewById(R.id.pic);
			picView.setOnClickListener(this.activityListener);

			TextView cameraView = (TextView) insertsBoxView.findViewById(R.id.camera);
			cameraView.setOnClickListener(this.activityListener);

			TextView videoNetView = (TextView) insertsBoxView.findViewById(R.id.videoNet);
			videoNetView.setVisibility(View.GONE);

			TextView videoLocalView = (TextView) insertsBoxView.findViewById(R.id.videoLocal);
			videoLocalView.setVisibility(View.GONE);
		}

		insertsDialogView.show();
	}

	/**
	 * Rebuilds the grid from scratch on every call. Full rows of three use row_3cols_box, and a
	 * remainder of one or two photos gets a row_1cols_box or row_2cols_box after them. Example: 7
	 * paths give ROW_COUNT 2 and PHOTO_COUNT_LEFTED 1, so rows 0 and 1 hold photos 0–5 and a
	 * one-column row at index 2 holds photo 6.
	 */
	private void listPhotos() {
		photosInsertedBoxView.removeAllViews();

		List<String> userPhotoList = new ArrayList<String>();
		for (Iterator<String> iter = userPhotos.keySet().iterator(); iter.hasNext();) {
			userPhotoList.add((String) iter.next());
		}

		ImageView userPhotoView = null;
		Bitmap bm;
		View userPhotoBoxView;

		if (userPhotoList.size() > 0) {
			LayoutInflater factory = LayoutInflater.from(context);
			int ROW_COUNT = (int) userPhotoList.size() / 3;
			int PHOTO_COUNT_LEFTED = (int) userPhotoList.size() % 3;

			for (int i = 0; i < ROW_COUNT; i++) {
				userPhotoBoxView = factory.inflate(R.layout.row_3cols_box, null);

				for (int j = i * 3; j < (i + 1) * 3 && j < userPhotoList.size(); j++) {
					userPhotoView = null;

					// j % 3 picks the column slot, so photo 4 lands in itemPhoto2 of row 1.
					if (j % 3 == 0) {
						userPhotoView = (ImageView) userPhotoBoxView.findViewById(R.id.itemPhoto1);
					} else if (j % 3 == 1) {
						userPhotoView = (ImageView) userPhotoBoxView.findViewById(R.id.itemPhoto2);
					} else if (j % 3 == 2) {
						userPhotoView = (ImageView) userPhotoBoxView.findViewById(R.id.itemPhoto3);
					}

					bm = LesDealer.decodeFile(userPhotoList.get(j));
					bm = ImageUtil.zoomBitmap(bm, PHOTO_WIDTH, PHOTO_HEIGHT);
					userPhotoView.setImageBitmap(bm);
					// The tag is the photo's index in the map's key order, which the click handler
					// forwards to the gallery editor as "pos".
					userPhotoView.setTag(j);
					userPhotoView.setOnClickListener(this.activityListener);
				}

				photosInsertedBoxView.addView(userPhotoBoxView, i);
			}

			if (PHOTO_COUNT_LEFTED == 1) {
				userPhotoBoxView = factory.inflate(R.layout.row_1cols_box, null);

				userPhotoView = (ImageView) userPhotoBoxView.findViewById(R.id.itemPhoto1);

				bm = LesDealer.decodeFile(userPhotoList.get(userPhotoList.size() - 1));
				bm = ImageUtil.zoomBitmap(bm, PHOTO_WIDTH, PHOTO_HEIGHT);

				userPhotoView.setImageBitmap(bm);
				userPhotoView.setTag(userPhotoList.size() - 1);
				userPhotoView.setOnClickListener(this.activityListener);

				// After the loop the container holds ROW_COUNT rows, so index ROW_COUNT places the
				// remainder row last.
				photosInsertedBoxView.addView(userPhotoBoxView, ROW_COUNT);
			} else if (PHOTO_COUNT_LEFTED == 2) {
				userPhotoBoxView = factory.inflate(R.layout.row_2cols_box, null);

				// photo1
				bm = LesDealer.decodeFile(userPhotoList.get(userPhotoList.size() - 2));
				bm = ImageUtil.zoomBitmap(bm, PHOTO_WIDTH, PHOTO_HEIGHT);

				userPhotoView = (ImageView) userPhotoBoxView.findViewById(R.id.itemPhoto1);
				userPhotoView.setImageBitmap(bm);
				userPhotoView.setTag(userPhotoList.size() - 2);
				userPhotoView.setOnClickListener(this.activityListener);

				// photo2
				bm = LesDealer.decodeFile(userPhotoList.get(userPhotoList.size() - 1));
				bm = ImageUtil.zoomBitmap(bm, PHOTO_WIDTH, PHOTO_HEIGHT);

				userPhotoView = (ImageView) userPhotoBoxView.findViewById(R.id.itemPhoto2);
				userPhotoView.setImageBitmap(bm);
				userPhotoView.setTag(userPhotoList.size() - 1);
				userPhotoView.setOnClickListener(this.activityListener);

				photosInsertedBoxView.addView(userPhotoBoxView, ROW_COUNT);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO_REQUEST) {
			// The bitmap in the "data" extra is re-encoded as JPEG at quality 100 and written to
			// the path reserved by createImageFile. Then the path is registered and the grid
			// redrawn. If any step throws, no path is added and a toast says the photo failed.
			if (resultCode == RESULT_OK) {
				try {
					Bundle bundle = data.getExtras();
					this.myBitmap = (Bitmap) bundle.get("data");

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					this.myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					this.mContent = baos.toByteArray();

					OutputStream out = new BufferedOutputStream(new FileOutputStream(this.currentPhotoPath));
					try {
						out.write(mContent);
					} finally {
						out.close();
					}

					// A capture within the same second reuses the file name, so put replaces the
					// earlier entry and the count stays the same.
					userPhotos.put(this.currentPhotoPath, this.currentPhotoPath);

					listPhotos();
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(this, "照片加载失败.", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A cancelled or failed capture removes the file reserved for it.
				PictureUtil.deleteTempFile(this.currentPhotoPath);
			}
		}
	}

	private void takePhoto() {
		// The capture intent sets no output location, so the image comes back in the "data" extra
		// that onActivityResult reads.
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		startActivityForResult(getImageByCamera, TAKE_PHOTO_REQUEST);

		// The path is reserved right after the launch and before the result is delivered, so
		// currentPhotoPath is set by the time onActivityResult runs; an IOException is only
		// printed.
		try {
			this.createImageFile();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	@Override
	protected File createImageFile() throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		String imageFileName = "photo_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);

		this.currentPhotoPath = image.getAbsolutePath();

		return image;
	}
}
