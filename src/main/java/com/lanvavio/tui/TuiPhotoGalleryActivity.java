/*
 * Shows the photos of one tui in a swipeable gallery and offers share, save and favourite actions
 * for the photo on screen. onCreate reads the tui id, the detail text and the selected image URL
 * from the intent. It extracts the photo paths from the detail text, finds the starting index and
 * fills a ViewFlipper with one zoomable view per photo, whose bitmaps download on a thread pool.
 * The field pos tracks the shown child: flings move it with wraparound, and printCalculateInfo
 * refreshes the title counter and the currentPicUrl/currentPic fields that the option actions
 * read. Sharing downloads the current URL in an AsyncTask and sends it through a chooser, while
 * saving and favouriting run on plain threads and report back through handlers that show toasts.
 */
package com.lanvavio.tui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.webservice.endpoint.tui.FavPhotoWS;
import com.lanvavio.util.ImageUtil;
import com.lanvavio.util.PictureUtil;
import com.lanvavio.util.ZoomableSlideImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TuiPhotoGalleryActivity extends ActivityBase {

	/**
	 * Holds the activity itself so anonymous listeners and inner classes can pass it as a Context;
	 * getDefaultImageBounds casts it back to Activity, so it must stay an Activity.
	 */
	private final Context context = this;
	private RelativeLayout backBtnBoxView;
	private ImageView backBtnView;
	private LinearLayout opPicOptsBoxView;
	private TextView pageTitleView;
	private PopupWindow settingsWindow;
	private ListView settingsOptItemsView;
	private ViewFlipper photoGalleryView;
	private String[] settingsOptItemList;
	/**
	 * Index of the displayed child in photoGalleryView, which equals the index of its photo in
	 * photoList; it stays 0 when the selected image is not found in the list.
	 */
	private int pos=0;
	private List<String> photoList = null;
	private String tuiId = null;
	private String tuiDetail = null;
	private String imagePath = null;
	/**
	 * currentPicUrl and currentPic are set only by printCalculateInfo from the shown view's tag
	 * and bitmap, and are read later by the share, save and favourite actions.
	 */
	private String currentPicUrl = null;
	private Bitmap currentPic = null;
	private Handler downloadPhotoHandler;
	private Handler addPhotoToFavHandler;
	/**
	 * One pool of five threads serves every photo download started in parsePhotoInfo, so at most
	 * five downloads run at once.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Computed once when the class loads, from the external storage root; it ends in a slash
	 * because saveFile appends the file name directly.
	 */
	private static final String ALBUM_PATH  = Environment.getExternalStorageDirectory() + "/tui/download/";

	GestureDetector gDetector = null;

	/**
	 * Each branch closes the popup first. Position 0 downloads and shares the current photo, 1
	 * saves currentPic to the album folder, and 2 favourites it or asks the user to log in.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0){
				settingsWindow.dismiss();
				// getDrawable returns null at once; the download runs in an AsyncTask and shareTo
				// is called from onPostExecute only if the download succeeded.
				new URLImageGetter(context).getDrawable(currentPicUrl);
			}else if (position == 1){
				settingsWindow.dismiss();
				// Saving runs off the UI thread, and its outcome comes back as a message to
				// downloadPhotoHandler.
				Thread saveFileThread = new Thread(saveFileRunnable);
				saveFileThread.start();
			}else if (position == 2){
				settingsWindow.dismiss();
				if (AppConst.userState.isLoggedIn()){
					favPhoto();
				}else{
					popupLoginWindow(null);
				}
			}
		}
	};

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()){
				back();
			}else if(R.id.opPicOptsBox == v.getId()){
				popupSettings();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tui_photo_gallery);

		Intent intent = getIntent();
		// The image extra is a full URL, so it is compared with WEBSITE_ROOT plus each extracted
		// path. If it matches the third path, pos becomes 2.
		if (intent!=null){
			tuiId = intent.getStringExtra("tui_id");
			tuiDetail = intent.getStringExtra("tui_detail");
			imagePath = intent.getStringExtra("image");
			if (!LesDealer.isNullOrEmpty(tuiDetail)){
				photoList = LesDealer.filterOutImgList(tuiDetail);
			}
			if (photoList!=null && photoList.size() > 0){
				for (int i=0;i<photoList.size();i++){
					String photo = photoList.get(i);
					if ((LesConst.WEBSITE_ROOT+photo).equals(imagePath)){
						pos = i;
						break;
					}
				}
			}
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		opPicOptsBoxView = (LinearLayout) findViewById(R.id.opPicOptsBox);
		opPicOptsBoxView.setOnClickListener(activityListener);

		gDetector = new GestureDetector(new GestureDetector.OnGestureListener(){
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// Flings act only when there are at least two photos. A fling whose end x is left
				// of its start shows the next photo, otherwise the previous one. pos wraps like
				// the flipper does: with 4 photos, next from index 3 goes to 0 and previous from 0
				// goes to 3.
				if (photoList!=null && photoList.size() > 1){
					if (e1.getX() > e2.getX()) {
						photoGalleryView.showNext();
						photoGalleryView.setInAnimation(getApplicationContext(), R.anim.push_right_in);
						photoGalleryView.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
						if (photoList!=null && pos<(photoList.size()-1)){
							pos+=1;
						}else{
							pos=0;
						}
						printCalculateInfo();
						return true;
					} else if (e1.getX() < e2.getX()) {
						photoGalleryView.showPrevious();
						photoGalleryView.setInAnimation(getApplicationContext(), R.anim.push_left_in);
						photoGalleryView.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
						if (pos>0){
							pos-=1;
						}else{
							pos=(photoList.size()-1);
						}
						printCalculateInfo();
						return true;
					}
				}
				return false;
			}
			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			public boolean onDoubleTap(MotionEvent e) {
				if (photoGalleryView.isFlipping()) {
					photoGalleryView.stopFlipping();
				} else {
					photoGalleryView.startFlipping();
				}
				return true;
			}

			@Override
			public boolean onScroll(
					MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}
		});

		// The detector callbacks read photoGalleryView only when a touch arrives, so assigning it
		// after the detector is built still works.
		photoGalleryView = (ViewFlipper)findViewById(R.id.viewPager);
		if (photoList!=null && photoList.size() > 0){
			fillPhotos(photoList);
		}
		// The starting child is shown before printCalculateInfo so the title and current fields
		// describe it. With no photo list, pos stays 0 and the title reads "1 / 1".
		photoGalleryView.setDisplayedChild(pos);
		printCalculateInfo();

		// A what of YES shows the res_msg text from the save thread; any other value shows the
		// connection message.
		downloadPhotoHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				int res = msg.what;
				String resMsg = msg.getData().getString("res_msg");
				try{
					if (res == LesConst.YES) {
						Toast.makeText(TuiPhotoGalleryActivity.this, resMsg,
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TuiPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(TuiPhotoGalleryActivity.this, resMsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// msg.what is filled by MsgWrapper.wrap from the favourite service reply; only YES counts
		// as success.
		addPhotoToFavHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try{
					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(TuiPhotoGalleryActivity.this, LesConst.FAV_SUCCEED,
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TuiPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(TuiPhotoGalleryActivity.this, LesConst.FAV_FAILED,
							Toast.LENGTH_SHORT).show();
				}
	        }
		};
	}

	/**
	 * Shows a 1-based counter, so pos 2 of 5 photos reads "3 / 5". It runs after each flip and
	 * again each time a bitmap arrives, so currentPic also picks up a bitmap that loads while its
	 * photo is on screen.
	 */
	private void printCalculateInfo(){
		pageTitleView.setText((pos+1)+" / "+(photoList==null?"1":photoList.size()));

		ZoomableSlideImageView zimg = (ZoomableSlideImageView) photoGalleryView.getChildAt(pos);
		if (zimg != null){
			currentPicUrl = (String) zimg.getTag();
			currentPic = zimg.getImageBitmap();
		}
	}

	/**
	 * Builds an ACTION_SEND whose text links to the tui page at WEBSITE_ROOT plus "tui/" and the
	 * id. The image is encoded as PNG, where the quality argument is ignored, written to a file
	 * and attached as a file Uri. Any exception is printed and no chooser is shown.
	 */
	private void shareTo(Drawable imageDrawable){
		String shareTitle = "分享图片";
		String url = LesConst.WEBSITE_ROOT+"tui/"+tuiId;
		String content = getResources().getString(R.string.app_name)+"图片分享 "+url;
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.putExtra("sms_body", content);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Kdescription", content);
		intent.setType("image/*");
		try{
			Bitmap d = ImageUtil.drawableToBitmap(imageDrawable);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			d.compress(Bitmap.CompressFormat.PNG, 0, baos);
			byte[] bitmapdata = baos.toByteArray();
			File f = createImageFile();
			FileOutputStream fos = new FileOutputStream(f);
			try{
				fos.write(bitmapdata);
			}finally{
				fos.close();
			}
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			startActivity(Intent.createChooser(intent, shareTitle));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The network request runs on a new thread and reads currentPicUrl when that thread runs; the
	 * reply is turned into a Message by MsgWrapper and handled by addPhotoToFavHandler.
	 */
	private void favPhoto(){
		new Thread(){
			public void run(){
				FavPhotoWS favPhotoWS = new FavPhotoWS();
				String res = favPhotoWS.request(context, currentPicUrl);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addPhotoToFavHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Implements Html.ImageGetter but is used here only to start a background download.
	 * getDrawable never returns the image itself.
	 */
	protected class URLImageGetter implements Html.ImageGetter {
		TextView textView;
		Context context;

		public URLImageGetter(Context contxt) {
			context = contxt;
		}

		@Override
		public Drawable getDrawable(String paramString) {
            ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();
            getterTask.execute(paramString);
            return null;
		}

		public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
            @Override
            protected void onPostExecute(Drawable result) {
            	if (result != null){
            		shareTo(result);
            	}
            }

            @Override
            protected Drawable doInBackground(String... params) {
                String source = params[0];
                return fetchDrawable(source);
            }

            /**
             * Any exception while opening or decoding the URL returns null, so onPostExecute skips
             * sharing. Otherwise the bounds are scaled to fit the default box by the larger of the
             * width and height ratios, never below 1, so images only shrink. With a box of
             * 720x540, a 1440x900 image gives fx 2.0 and fy about 1.67, so the factor is 2 and the
             * bounds are 720x450.
             */
            public Drawable fetchDrawable(String url) {
            	Drawable drawable = null;
                try {
                	URL Url = new URL(url);
                	InputStream in = Url.openStream();
                	try {
                		Bitmap bmp = ImageUtil.drawableToBitmap(Drawable.createFromResourceStream(context.getResources(), null, in, "", null));
                		maxZoom(bmp);
                		drawable = new BitmapDrawable(getResources(), bmp);
                	} finally {
                		in.close();
                	}
                } catch (Exception e) {
                    return drawable;
                }
                Rect bounds = getDefaultImageBounds(context);
                int newwidth = bounds.width();
                int newheight = bounds.height();
                double fx = (double)drawable.getIntrinsicWidth() / newwidth;
                double fy = (double)drawable.getIntrinsicHeight() / newheight;
                double factor = fx > fy ? fx : fy;
                if (factor < 1) factor = 1;
                newwidth = (int)(drawable.getIntrinsicWidth() / factor);
                newheight = (int)(drawable.getIntrinsicHeight() / factor);
                drawable.setBounds(0, 0, newwidth, newheight);
                return drawable;
            }
        }

		/**
		 * The box takes the display width and three quarters of it as height, using integer
		 * division: a width of 720 gives 720x540.
		 */
		public Rect getDefaultImageBounds(Context context){
			Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = width*3/4;
			Rect bounds = new Rect(0, 0, width, height);
			return bounds;
		}
	}

	/**
	 * The file name comes from PictureUtil.createImageFile and is placed under ALBUM_PATH. Any
	 * exception, including a null currentPic failing inside compress, is sent as NO with
	 * DOWNLOAD_FAILED.
	 */
	private Runnable saveFileRunnable = new Runnable() {
		public void run() {
			try {
				saveFile(currentPic, PictureUtil.createImageFile());
				Message msg = new Message();
				msg.what = LesConst.YES;
				msg.getData().putString("res_msg", "图片已保存到"+ALBUM_PATH);
				downloadPhotoHandler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = LesConst.NO;
				msg.getData().putString("res_msg", LesConst.DOWNLOAD_FAILED);
				downloadPhotoHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Shows the picture options popup (share, save, favourite).
	 */
	private void popupSettings() {
		// A view is inflated on every call but used only when the window is first created; later
		// calls reuse the same window and list. The window is 240 px wide and shown 165 px to the
		// left of the options box. With a background drawable set, touching outside the window
		// dismisses it.
		final String[] picSettings = getResources().getStringArray(R.array.pic_settings_items);
		View settingsOptsView = LayoutInflater.from(context).inflate(
				R.layout.popup_opts, null);
		if (settingsWindow == null){
			settingsOptItemsView = (ListView)settingsOptsView.findViewById(R.id.popupOptItems);
			settingsOptItemsView.setOnItemClickListener(itemClickListener);
			settingsOptItemList = picSettings;
			settingsOptItemsView.setAdapter(new SettingsOptItemsAdapter());
			settingsWindow = new PopupWindow(settingsOptsView, 240, ViewGroup.LayoutParams.WRAP_CONTENT);
			settingsWindow.setBackgroundDrawable(new BitmapDrawable());
			settingsWindow.setFocusable(true);
			settingsWindow.setOutsideTouchable(true);
		}
		settingsWindow.showAsDropDown(opPicOptsBoxView, -165, 0);
		settingsWindow.update();
	}

    /**
     * Reads settingsOptItemList, which popupSettings assigns before attaching this adapter. Rows
     * reuse convertView and keep their TextView in a ViewHolder tag.
     */
    private final class SettingsOptItemsAdapter extends BaseAdapter{
        public int getCount(){
            return settingsOptItemList.length;
        }
        public Object getItem(int position){
            return settingsOptItemList[position];
        }
        public long getItemId(int position){
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder;
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_opt_item, null);
                holder = new ViewHolder();
                holder.popupOptItem = (TextView) convertView.findViewById(R.id.popupOptItem);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.popupOptItem.setText(settingsOptItemList[position]);
            return convertView;
        }

        private final class ViewHolder{
            TextView popupOptItem;
        }
    }

	private void fillPhotos(List<String> photos) {
		final List<ZoomableSlideImageView> images = parsePhotoInfo(photos);
		// parsePhotoInfo returns one view per photo, so this early return happens only for an
		// empty list; getChildAt then returns null, which printCalculateInfo checks for.
		if (images == null || images.size() < 1) {
			return;
		}
		for(ZoomableSlideImageView image : images){
			photoGalleryView.addView(image);
		}
	}

	private List<ZoomableSlideImageView> parsePhotoInfo(List<String> photos) {
		final List<ZoomableSlideImageView> images = new ArrayList<ZoomableSlideImageView>();
		// Counts successful downloads. It is synchronized because pool threads add to it
		// concurrently while the UI thread reads its size.
		final List<Integer> uploaders = Collections.synchronizedList(new ArrayList<Integer>());
		for(int i=0; i<photos.size();i++){
			String photoInfo = photos.get(i);
			final String proPhotoUrl = LesConst.WEBSITE_ROOT+photoInfo;
			final ZoomableSlideImageView bigPicView = (ZoomableSlideImageView)View.inflate(context, R.layout.photo_gallery_item, null);
			// The full URL is kept as the tag because printCalculateInfo reads it back as
			// currentPicUrl.
			bigPicView.setTag(proPhotoUrl);
			// Each view is added in the order of the photos, so child i is photo i. Its download
			// runs on the five-thread pool, and the bitmap is set on the UI thread when it arrives.
			images.add(bigPicView);
			executorService.submit(new Runnable() {
				public void run() {
					try{
						// The cast expects loadImageFromUrl to return a BitmapDrawable. Any other
						// result or a failure throws, is caught below, and leaves the view without
						// a bitmap and the download uncounted.
						final Bitmap bitmap = ((BitmapDrawable)ImageUtil.loadImageFromUrl(proPhotoUrl)).getBitmap();
						runOnUiThread(new Runnable() {
							public void run() {
								bigPicView.setImageBitmap(bitmap);
								printCalculateInfo();
							}
						});
						// Counted once the bitmap is loaded, even if the posted UI update has not
						// run yet.
						uploaders.add(1);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
		// wait briefly for the downloads to finish
		int checkTimes = 0;
		// Waits at most 20 polls of 10 ms, about 200 ms in all, then returns every view. A photo
		// whose download failed or is still running stays blank until its bitmap is set.
		while(uploaders.size() != photos.size() && checkTimes < 20){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			checkTimes++;
		}
		return images;
	}

	/**
	 * Creates the album folder if needed and writes JPEG at quality 80. The stream is closed in
	 * finally even when compress throws, and the exception still reaches the caller.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try{
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		}finally{
			bos.close();
		}
	}

	/**
	 * The menu key opens the same popup as the options box, and the event is still passed to the
	 * superclass.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_MENU){
            popupSettings();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Touch events that reach the activity go to the gesture detector, and its result is returned
     * as the handled flag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	return gDetector.onTouchEvent(event);
    }
}
