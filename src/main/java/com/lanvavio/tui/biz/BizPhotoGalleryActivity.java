/*
 * Shows a business's photos full-screen in a ViewFlipper and lets the user like, share, save or
 * favourite the photo on screen. onCreate reads the photo id, business id and start offset from
 * the launching intent, wires the views and gesture detector, and starts PullThread. respHandler
 * turns that thread's web-service result into photoList entries, one inflated view per photo, and
 * the starting position. Each swipe moves pos and calls printCalculateInfo, which copies the
 * current photo's URL, bitmap and id into shared fields that the like, favourite, save and share
 * actions read. Network and file work runs on background threads or the thread pool, and results
 * come back as Message objects to the handlers built in onCreate.
 */
package com.lanvavio.tui.biz;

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
import android.support.v4.view.ViewPager;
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
import com.lanvavio.adapter.ImagePagerAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.biz.ShowBizPhotosWS;
import com.lanvavio.tui.webservice.endpoint.product.LikePhotoWS;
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

public class BizPhotoGalleryActivity extends ActivityBase {

	/**
	 * Downloaded photos are written under this folder on external storage; saveFile creates it on
	 * first use and the success toast quotes it.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/tui/download/biz/";
	
	/**
	 * Subtracted from LesConst.TOP_100 in onPageSelected to get the slide count that decides when
	 * the fetched window of photos moves forward or back.
	 */
	private static final int PHOTO_RETRIEVE_THRESHOLD = 10;
	
	private final Context context = this;

	private long photoId;
	private long bizId;
	/**
	 * Offset into the business's photo list sent with each fetch; it comes from the intent, is
	 * moved by onPageSelected and is passed on by the refresh button.
	 */
	private int start = 0;
	/**
	 * Total reported by the server on the first fetch; onPageSelected will not page forward past
	 * it.
	 */
	private int totalCount = 0;
	/**
	 * Index of the displayed flipper child and of its entry in photoList; swipes wrap it around at
	 * both ends.
	 */
	private int pos = 0;
	
	/**
	 * Created lazily by parsePhotoInfo(String) and only appended to; each entry is id, absolute
	 * URL, like count and title joined by LesConst.OBJECT_SP.
	 */
	private List<String> photoList = null;
	/**
	 * Shared by every parsePhotoInfo(List) call, so at most five image downloads run at once.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Notified after more photos arrive and asked by onPageSelected for the image at a position.
	 */
	private ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();
	
	/**
	 * Null until printCalculateInfo first finds a child view at pos.
	 */
	private String currentPicUrl = null;
	private Bitmap currentPic = null;
	
	private ImageView refreshBtnView;
	private ImageView backBtnView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private LinearLayout photoGalleryView;
	private ViewFlipper viewPagerView;
	
	private ImageView likeImgView;
	private TextView photoLikesView;
	private RelativeLayout socialSectionView;
	
	private LinearLayout opPicOptsBoxView;
	/**
	 * Labels from R.array.pic_settings_items, set once when the popup is first built; their order
	 * must match the positions picOptClickListener checks: 0 share, 1 save, 2 favourite.
	 */
	private String[] settingsOptItemList;
	private ListView settingsOptItemsView;
	private PopupWindow settingsWindow;
	
	private TextView pageTitleView;
	
	/**
	 * Each handler is assigned in onCreate and receives a Message filled on a background thread,
	 * with what equal to LesConst.YES on success.
	 */
	private Handler respHandler;
	private Handler morePhotosHandler;
	private Handler likesHandler;
	private Handler downloadPhotoHandler;
	private Handler addPhotoToFavHandler;
	
	@Override 
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_photo_gallery);
        Intent intent = getIntent();
        if(intent!=null){
        	// The extras arrive as strings and are parsed here; without an intent the fields keep
        	// 0. The refresh button relaunches this activity with the same three keys.
        	photoId = LesDealer.toLongValue(intent.getStringExtra("photo_id"), 0);
        	bizId = LesDealer.toLongValue(intent.getStringExtra("biz_id"), 0);
        	start = LesDealer.toIntValue(intent.getStringExtra("start"), 0);
        }
        backBtnView = (ImageView)findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        dataLoadingBoxView = (LinearLayout)findViewById(R.id.dataLoadingBox);
        loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);
        photoGalleryView = (LinearLayout)findViewById(R.id.photoGallery);
        viewPagerView = (ViewFlipper)findViewById(R.id.viewPager);
        socialSectionView = (RelativeLayout)findViewById(R.id.socialSection);
        
        pageTitleView = (TextView)findViewById(R.id.photoTitle);
        pageTitleView.setText(getResources().getString(R.string.biz_photos));
        
        opPicOptsBoxView = (LinearLayout)findViewById(R.id.opPicOptsBox);
        opPicOptsBoxView.setOnClickListener(activityListener);
        
       	likeImgView = (ImageView)findViewById(R.id.likeImg);
       	likeImgView.setOnClickListener(activityListener);
       	photoLikesView = (TextView)findViewById(R.id.likeCount);
       	
        // Fed from onTouchEvent; only fling changes anything, and it steps the flipper left or
        // right.
        gDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean isflinged = false;
				
				// A fling does nothing unless there are at least two photos; only the start and
				// end X decide the direction, so equal X values return false.
				if(photoList!=null && photoList.size()>1){
					// Right-to-left fling advances; pos wraps from the last index to 0, e.g. with
					// 5 photos pos 4 becomes 0.
					if (e1.getX() > e2.getX()) {
		                viewPagerView.showNext();
		                viewPagerView.setInAnimation(getApplicationContext(), R.anim.push_right_in);//动画
		    			viewPagerView.setOutAnimation(getApplicationContext(), R.anim.push_right_out);//动画
		                
		    			if(photoList!=null && pos<photoList.size()-1){
		    				pos++;
		    			}else{
		    				pos = 0;
		    			}
		    			// Refreshes the title counter and the current-photo fields after pos
		    			// changes.
		    			printCalculateInfo();
		                isflinged = true;
		            } else if (e1.getX() < e2.getX()) {
		            	viewPagerView.showPrevious();
		            	viewPagerView.setInAnimation(getApplicationContext(), R.anim.push_left_in);//动画
		    			viewPagerView.setOutAnimation(getApplicationContext(), R.anim.push_left_out);//动画
		    			
		    			if(pos>0){
		    				pos--;
		    			}else{
		    				pos = photoList.size()-1;
		    			}
		    			printCalculateInfo();
		                isflinged = true;
		            }
				}
				return isflinged;
			}

			public boolean onDoubleTap(MotionEvent e) {
				if(viewPagerView.isFlipping()){
					viewPagerView.stopFlipping();
				}else{
					viewPagerView.startFlipping();
				}
				return true;
			}
        });
        
        // Runs on the UI thread with the first fetch's result: hides the loading box, then shows
        // either the failure box or the gallery.
        respHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res==LesConst.YES){
						// The server's total count, used later as onPageSelected's paging limit.
						totalCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
						String photos = bundle.getString("biz_photos");
						// An answer with no photos hides the refresh button; a connection failure
						// or a parse error leaves it as it is.
						if(LesDealer.isNullOrEmpty(photos)){
							loadFailedTextView.setText(LesConst.PHOTO_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						}else{
							parsePhotoInfo(photos);
							if(photoList!=null && photoList.size()>0){
								// Matches the requested id against each entry's first field, e.g.
								// id 42 against entries starting 17 and 42 gives pos 1; with no
								// match pos keeps its value.
								String photoIdStr = photoId+"";
								for(int i=0; i<photoList.size(); i++){
									String photoInfo = photoList.get(i);
									String[] photoMetaArr = photoInfo.split(LesConst.OBJECT_SP);
									if(photoMetaArr[0].equals(photoIdStr)){
										pos = i;
										break;
									}
								}
							}
							// Views must be added before setDisplayedChild so that pos names an
							// existing child.
							fillPhotos(photoList);
							viewPagerView.setDisplayedChild(pos);
							photoGalleryView.setVisibility(View.VISIBLE);
							opPicOptsBoxView.setVisibility(View.VISIBLE);
							printCalculateInfo();
						}
					}else{
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
	    };
	    // Started before the other handlers are assigned; it only uses respHandler, which already
	    // exists.
	    new PullThread().start();
	    
	    // Receives a further page fetched from onPageSelected: appends the parsed entries to
	    // photoList and notifies imagePagerAdapter; errors only show a toast.
	    morePhotosHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res==LesConst.YES){
						String photos = bundle.getString("biz_photos");
						if(!LesDealer.isNullOrEmpty(photos)){
							parsePhotoInfo(photos);
							imagePagerAdapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(BizPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(BizPhotoGalleryActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
	    };
	    
	    // Shows the like count the server returns after a vote; zero or less clears the label.
	    likesHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res==LesConst.YES){
						Toast.makeText(BizPhotoGalleryActivity.this, LesConst.VOTE_SUCCEED, Toast.LENGTH_SHORT).show();
						String likeCount = bundle.getString("like_count");
						if(LesDealer.toIntValue(likeCount)<=0){
							photoLikesView.setText("");
				       	}else{
				       		photoLikesView.setText(likeCount);
				       	}
					}else{
						Toast.makeText(BizPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(BizPhotoGalleryActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
	    };
	    
	    // res_msg is read before the try so the catch can still show it; on success it holds the
	    // save path.
	    downloadPhotoHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				int res = msg.what;
				Bundle bundle = msg.getData();
				String resMsg = bundle.getString("res_msg");
				try{
					if(res==LesConst.YES){
						Toast.makeText(BizPhotoGalleryActivity.this, resMsg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(BizPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(BizPhotoGalleryActivity.this, resMsg, Toast.LENGTH_SHORT).show();
				}
			}
	    };
	    
	    addPhotoToFavHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					int res = msg.what;
					if(res==LesConst.YES){
						Toast.makeText(BizPhotoGalleryActivity.this, LesConst.FAV_SUCCEED, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(BizPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(BizPhotoGalleryActivity.this, LesConst.FAV_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
	    };
	}
	
	/**
	 * 保存bitmap到指定路径
	 * */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// Writes bm as JPEG at quality 80 to ALBUM_PATH plus fileName, creating the folder tree
		// first; the stream is closed even if compress or flush throws, and the IOException
		// reaches the caller.
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}
	
	/**
	 * Saves currentPic under a name from PictureUtil.createImageFile; any exception, including a
	 * null currentPic, becomes a LesConst.NO message, which downloadPhotoHandler shows as the
	 * connection-unavailable toast.
	 */
	private Runnable saveFileRunnable = new Runnable() {
		
		@Override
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
    
	
	//	---------------------------------------------------------------
	
	class PullThread extends Thread {
		@Override
		public void run() {
			// Fetches the first page off the UI thread; the Message is sent even when pullData
			// failed and left it unfilled.
			Message msg = new Message();
			pullData(msg, photoId);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Calls ShowBizPhotosWS with bizId, the given photo id, start and LesConst.TOP_100, and lets
	 * MsgWrapper copy the reply into msg; exceptions are printed and leave msg unfilled. It runs
	 * on whatever thread calls it.
	 */
	private void pullData(Message msg, long photoId){
		try{
			ShowBizPhotosWS showBizPhotos = new ShowBizPhotosWS();
			String res = showBizPhotos.request(context, bizId, photoId, LesConst.PHOTO_NORMAL, start, LesConst.TOP_100);
			MsgWrapper.wrap(res, msg);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * photoInfo=photoId+LesConst.OBJECT_SP+proPhotoUrl+LesConst.OBJECT_SP+likeCount+LesConst.OBJECT_SP+photoTitle
	 * */
	private void fillPhotos(List<String> photos){
		// Views come back in list order, so on the first fill each child index matches its
		// photoList index.
		List<ZoomableSlideImageView> images = parsePhotoInfo(photos);
		
    	if(images!=null && images.size()>0){
        	for(ZoomableSlideImageView image:images){
        		viewPagerView.addView(image);
        	}
        }
    }
	/**
	 * 加载图片，返回已加载的图片视图
	 * */
	private List<ZoomableSlideImageView> parsePhotoInfo(List<String> photos){
		// Downloads run on the shared pool of 5 threads, and the loop below polls every 10 ms at
		// most 20 times, so this returns after roughly 200 ms or less. Every view is returned, in
		// the order of the photos; one whose download has not finished or failed stays blank.
		final List<ZoomableSlideImageView> images = new ArrayList<ZoomableSlideImageView>(); 
		// Synchronized because pool threads add to it while this thread reads its size; the size
		// counts finished downloads.
		final List<Integer> uploaders = Collections.synchronizedList(new ArrayList<Integer>());
		
		for(int i=0; i<photos.size(); i++){
			final String photoInfo = photos.get(i);
			// The second field of an entry is the absolute URL built by parsePhotoInfo(String).
			final String proPhotoUrl = photoInfo.split(LesConst.OBJECT_SP)[1];
			final ZoomableSlideImageView bigPicView = (ZoomableSlideImageView)View.inflate(
					context, R.layout.photo_gallery_item, null); 
			// The whole entry is kept as the tag so printCalculateInfo can split out the URL and
			// id later.
			bigPicView.setTag(photoInfo);
			images.add(bigPicView);
			executorService.submit(new Runnable() {
				public void run() {
					try{
						final Bitmap bitmap = ((BitmapDrawable)ImageUtil.loadImageFromUrl(proPhotoUrl)).getBitmap();
						// The view may already be in the flipper, so the bitmap is set on the UI
						// thread, and the current picture is read again for saving.
						runOnUiThread(new Runnable() {
							public void run() {
								bigPicView.setImageBitmap(bitmap);
								printCalculateInfo();
							}
						});
						// Counted only after the bitmap is posted; a failed download is never
						// counted, so the wait below then runs all 20 checks.
						uploaders.add(1);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		}
		int checkTimes = 0;
		
		// 等待图片加载，最多检查20次
		while(true){
			// With 3 photos, the loop ends once 3 downloads are counted or after the 20th sleep,
			// whichever comes first.
			if(uploaders.size()==photos.size() || checkTimes>=20){
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			checkTimes ++;
		}
		return images;
	}
	/**
	 * Shows the 1-based position over the count, e.g. pos 2 of 5 photos reads 3 / 5; with no
	 * photoList the count shows as 1. Then reads the flipper child at pos.
	 */
	private void printCalculateInfo(){
		try{
			int count = 1;
			if(photoList!=null){
				count = photoList.size();
			}
			pageTitleView.setText((pos+1)+" / "+count);
			ZoomableSlideImageView zimg = ((ZoomableSlideImageView)viewPagerView.getChildAt(pos));
			if(zimg!=null){
				// The second field of the tag is the absolute URL. Sharing and adding to
				// favourites read currentPicUrl, saving reads currentPic and liking reads the
				// like button's tag, the first field, so all three are refreshed after every move.
				currentPicUrl = zimg.getTag().toString().split(LesConst.OBJECT_SP)[1];
				currentPic = zimg.getImageBitmap();
				likeImgView.setTag(zimg.getTag().toString().split(LesConst.OBJECT_SP)[0]);
			}
		}catch(Exception e){
			Toast.makeText(this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
		}
	}
	//	---------------------------------------------------------------
	
	GestureDetector gDetector = null;
	
	/**
	 * Reads the selected image's tag, shows its like count and title, and fetches another page
	 * when the position nears either edge of the loaded window. It expects tags whose first field
	 * is an index and whose second is the photo id.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener(){
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			socialSectionView.setVisibility(View.VISIBLE);
		}
		@Override
		public void onPageSelected(int position) {
			ImageView imageSelected = imagePagerAdapter.getImage(position);
			String tag = imageSelected.getTag().toString();
			String[] photoMetaArr = tag.split(LesConst.OBJECT_SP);
			int photoIndex = 0;
			String photoId = null;
			String photoLikeCount = null;
			
			// Three fields are index, photo id and like count with no title, so the title is
			// cleared; four fields add the title.
			if(photoMetaArr.length==3){
				photoIndex = LesDealer.toIntValue(photoMetaArr[0]);
				photoId = photoMetaArr[1];
				photoLikeCount = photoMetaArr[2];
				likeImgView.setTag(photoId);
				pageTitleView.setText("");
				if(LesDealer.toIntValue(photoLikeCount)>0){
					photoLikesView.setText(photoLikeCount);
				}else{
					photoLikesView.setText("");
				}
			}else if(photoMetaArr.length==4){
				photoIndex = LesDealer.toIntValue(photoMetaArr[0]);
				photoId = photoMetaArr[1];
				photoLikeCount = photoMetaArr[2];
				String proTitle = photoMetaArr[3];
				likeImgView.setTag(photoId);
				pageTitleView.setText(proTitle);
				if(LesDealer.toIntValue(photoLikeCount)>0){
					photoLikesView.setText(photoLikeCount);
				}else{
					photoLikesView.setText("");
				}
			}
			// Any other field count leaves photoId null, so the like button's tag is cleared.
			likeImgView.setTag(photoId);
			
			// For instance, if TOP_100 were 50, slideCount is 40: with start 0, an index of 41 and
			// a total of at least 40 move start to 40 and fetch again with photo id 0.
			int slideCount = LesConst.TOP_100 - PHOTO_RETRIEVE_THRESHOLD;
			if(photoIndex - start > slideCount && start + slideCount <= totalCount){
				start += slideCount;
				Message msg = new Message();
				pullData(msg, 0);
				morePhotosHandler.sendMessage(msg);
			}else if(position < slideCount && start>0){
				start -= slideCount;
				Message msg = new Message();
				pullData(msg, 0);
				morePhotosHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Builds the popup once, 240 pixels wide, and reuses it afterwards; it drops down from the
	 * options box shifted 165 pixels left.
	 */
	private void popupSettings(){
		String[] picSettings = getResources().getStringArray(R.array.pic_settings_items);
		
		View settingsOptsView = LayoutInflater.from(context).inflate(R.layout.popup_opts, null);
		if(settingsWindow==null){
			settingsOptItemsView = (ListView)settingsOptsView.findViewById(R.id.popupOptItems);
			settingsOptItemsView.setOnItemClickListener(picOptClickListener);
			settingsOptItemList = picSettings;
			settingsOptItemsView.setAdapter(new SettingsOptItemsAdapter());
			
			settingsWindow = new PopupWindow(settingsOptsView, 240, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set so that, with focus and outside touch enabled, a tap
			// outside or Back closes the popup.
			settingsWindow.setBackgroundDrawable(new BitmapDrawable());
			settingsWindow.setFocusable(true);

			settingsWindow.setOutsideTouchable(true);
		}
		settingsWindow.showAsDropDown(opPicOptsBoxView, -165, 0);
		settingsWindow.update();
	}
	
	/**
	 * Lists settingsOptItemList, reusing row views and keeping each row's TextView in a ViewHolder
	 * tag.
	 */
	private final class SettingsOptItemsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return settingsOptItemList.length;
		}
		@Override
		public Object getItem(int position) {
			return settingsOptItemList[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_opt_item, null);
				holder = new ViewHolder();
				holder.popupOptItem = (TextView)convertView.findViewById(R.id.popupOptItem);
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
	private AdapterView.OnItemClickListener picOptClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position==0){
				settingsWindow.dismiss();
				// Share: URLImageGetter downloads currentPicUrl on an AsyncTask and calls shareTo
				// when the image arrives; the null it returns is ignored.
				new URLImageGetter(context).getDrawable(currentPicUrl);
			}else if(position==1){
				settingsWindow.dismiss();
				// Save: the file work runs off the UI thread.
				new Thread(saveFileRunnable).start();
			}else if(position==2){
				settingsWindow.dismiss();
				// Favouriting needs a login; without one popupLoginWindow(null) is called instead.
				if(AppConst.userState.isLoggedIn()){
					favPhoto();
				}else{
					popupLoginWindow(null);
				}
			}
		}
	};
	
	/**
	 * Sends currentPicUrl to FavPhotoWS on a new thread and posts the wrapped reply to
	 * addPhotoToFavHandler; the URL is read when the thread runs.
	 */
	private void favPhoto(){
		new Thread(){
			@Override
			public void run() {
				FavPhotoWS favPhotoWS = new FavPhotoWS();
				String res = favPhotoWS.request(context, currentPicUrl);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addPhotoToFavHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 点赞
	 * */
	private void likePhoto(){
		// The photo id is read from likeImgView's tag, which printCalculateInfo and
		// parsePhotoInfo(String) keep set to the current id.
		new Thread(){@Override
			public void run() {
				String photoId = likeImgView.getTag().toString();
				LikePhotoWS likePhotoWS = new LikePhotoWS();
				String res = likePhotoWS.request(context, photoId);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				likesHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 解析图片信息
	 * photoInfo=photoId+LesConst.OBJECT_SP+proPhotoUrl+LesConst.OBJECT_SP+likeCount+LesConst.OBJECT_SP+photoTitle
	 * */
	private void parsePhotoInfo(String photos) throws Exception{
		// Records are split by OBJECT_SP and fields by VALUE_SP, in the order id, relative URL,
		// like count, title; each is joined again with OBJECT_SP after WEBSITE_ROOT is prefixed to
		// the URL and the title is decoded. A record with fewer than four fields throws.
		if(photoList==null){
			photoList = new ArrayList<String>();
		}
		String[] photoInfoArr = photos.split(LesConst.OBJECT_SP);
		for(int i=0; i<photoInfoArr.length; i++){
			String photoInfo = photoInfoArr[i];
			String[] photoMeta = photoInfo.split(LesConst.VALUE_SP);
			long photoId = LesDealer.toLongValue(photoMeta[0]);
			String proPhotoUrl = LesConst.WEBSITE_ROOT + photoMeta[1];
			String likeCount = photoMeta[2];
			String photoTitleText = LesDealer.decodeUTF8(photoMeta[3]);
			String photoEmbed = photoId + LesConst.OBJECT_SP + proPhotoUrl + LesConst.OBJECT_SP 
				+ likeCount + LesConst.OBJECT_SP + photoTitleText;
			photoList.add(photoEmbed);
			// The first record of each call sets the like button's tag (a Long), the title and, if
			// positive, the like count.
			if(i==0){
				likeImgView.setTag(photoId);
				pageTitleView.setText(photoTitleText);
				if(LesDealer.toIntValue(likeCount)>0){
					photoLikesView.setText(likeCount);
				}
			}
		}
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtn==v.getId()){
				back();
			}else if(R.id.likeImg==v.getId()){
				if(AppConst.userState.isLoggedIn()){
					likePhoto();
				}else{
					Bundle bundle = new Bundle();
					// The login screen receives this tip through the tip extra.
					bundle.putString("tip", "请先登录再赞");
					
					Intent intent = new Intent(BizPhotoGalleryActivity.this, LoginActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}else if(R.id.refreshBtn==v.getId()){
				// Refresh relaunches this activity with the same ids and offset as strings, which
				// onCreate parses back.
				Bundle bundle = new Bundle();
			    bundle.putString("photo_id", photoId+"");
			    bundle.putString("biz_id", bizId+"");
			    bundle.putString("start", start+"");
			    
			    Intent intent = new Intent(BizPhotoGalleryActivity.this, BizPhotoGalleryActivity.class);
			    intent.putExtras(bundle);
			    startActivity(intent);
			}else if(R.id.opPicOptsBox==v.getId()){
				popupSettings();
			}else{
				// Any other clicked view toggles the social section.
				if(socialSectionView.getVisibility()==View.VISIBLE){
					socialSectionView.setVisibility(View.GONE);
				}else{
					socialSectionView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	// 按下系统按钮
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// The Menu key opens the same popup as the options box; the event still goes on to default
    	// handling.
    	if(keyCode==KeyEvent.KEYCODE_MENU){
    		popupSettings();
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not taken by child views arrive here and drive the fling detection; the
		// detector's result says whether the event was handled.
		return gDetector.onTouchEvent(event);
	}
	
	/**
	 * Used here only to fetch an image for sharing; getDrawable starts the download and returns
	 * null at once.
	 */
	protected class URLImageGetter implements Html.ImageGetter {
		TextView textView;
		Context context;

		public URLImageGetter(Context ctx) {
			context = ctx;
		}

		public Drawable getDrawable(String imageUrl) {
			ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();
			getterTask.execute(new String[] { imageUrl });
			return null;
		}

		/**
		 * Full display width and three quarters of it as the height, e.g. 720 wide gives 720 x
		 * 540.
		 */
		public Rect getDefaultImageBounds(Context context) {
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

			int width = display.getWidth();
			int height = (width * 3) / 4;

			Rect bounds = new Rect(0, 0, width, height);
			return bounds;
		}

		public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
			/**
			 * Runs on the UI thread; a failed fetch yields null and nothing is shared.
			 */
			protected void onPostExecute(Drawable result) {
				if(result!=null){
					shareTo(result);
				}
			}

			protected Drawable doInBackground(String... params) {
				String source = params[0];
				return fetchDrawable(source);
			}

			/**
			 * The decoded bitmap goes through maxZoom before being wrapped; any exception while
			 * opening or decoding returns null.
			 */
			public Drawable fetchDrawable(String url) {
				Drawable drawable = null;

				try {
					URL Url = new URL(url);

					InputStream in = Url.openStream();
					try {
						Bitmap bmp = ImageUtil.drawableToBitmap(Drawable.createFromResourceStream(context.getResources(),
								null, in, "", null));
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

				// Scales down only and keeps the aspect ratio: a 1440 x 1080 image in a 720 x 540
				// box gives fx 2 and fy 2, so the bounds become 720 x 540; a smaller image keeps
				// factor 1.
				double fx = (double) (drawable.getIntrinsicWidth()) / newwidth;
				double fy = (double) (drawable.getIntrinsicHeight()) / newheight;
				double factor = (fx > fy ? fx : fy);
				if (factor < 1.0) {
					factor = 1.0;
				}

				newwidth = (int) (drawable.getIntrinsicWidth() / factor);
				newheight = (int) (drawable.getIntrinsicHeight() / factor);
				drawable.setBounds(0, 0, newwidth, newheight);

				return drawable;
			}
		}

	}
	/**
	 * 分享图片
	 * */
	private void shareTo(Drawable imageDrawable){
		// Builds an ACTION_SEND image intent, writes the drawable as PNG to a file from
		// createImageFile, and attaches it as a file Uri before opening the chooser; failures are
		// printed and no chooser opens.
		String shareTitle = "分享图片";
		String content = getResources().getString(R.string.app_name)+"品牌图片分享 ";
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, content);
		sharingIntent.putExtra("sms_body", content);
		sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sharingIntent.putExtra("Kdescription", content);
		sharingIntent.setType("image/*");
		
		try {
			Bitmap imageBitmap = ImageUtil.drawableToBitmap(imageDrawable);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 has no effect.
			imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
			byte[] bitmapData = bos.toByteArray();

			File imageFile = createImageFile();
			FileOutputStream fos = new FileOutputStream(imageFile);
			
			try {
				fos.write(bitmapData);
			} finally {
				fos.close();
			}
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
			startActivity(Intent.createChooser(sharingIntent, shareTitle));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
