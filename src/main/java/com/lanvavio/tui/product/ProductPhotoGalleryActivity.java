/*
 * Shows a product's photos full screen in a ViewFlipper, opening on the photo whose id came in the
 * launching intent. A PullThread fetches up to TOP_100 photo records from a web service and posts
 * them to respHandler. That handler turns them into photoList entries and adds one image view per
 * entry, and each view's bitmap is downloaded on a five-thread pool. Horizontal flings move the
 * shared index pos, and printCalculateInfo then refreshes the title and caches the current child's
 * URL, bitmap and id. Like, favourite and save act on that cache on worker threads and report back
 * through Handlers; share first fetches the picture with an AsyncTask.
 */
package com.lanvavio.tui.product;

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
import com.lanvavio.tui.webservice.endpoint.product.LikePhotoWS;
import com.lanvavio.tui.webservice.endpoint.product.ShowProductPhotosWS;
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

/**
 * 产品参展图片
 */
public class ProductPhotoGalleryActivity extends ActivityBase {
	/**
	 * biz首页 - 图片分享，保存相册目录路径
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/tui/download/biz/";
	private static final int PHOTO_RETRIEVE_THRESHOLD = 10;
	
	/**
	 * Id of the photo to open on. It is read from the "photo_id" extra with a fallback of 0 and is
	 * sent with the first request.
	 */
	private long photoId;
	private long proId;
	/**
	 * Offset passed to the photo web service. It comes from the "start" extra and is handed on
	 * unchanged when the refresh button restarts this activity.
	 */
	private int start = 0;
	/**
	 * Total number of photos as reported by RESULT_COUNT in the first successful response.
	 */
	private int totalCount = 0;
	/*当前图片*/
	private int pos = 0;
	/**
	 * Null until the first response is parsed. Each entry is "id, url, likes, title" joined by
	 * OBJECT_SP, with the url already prefixed by WEBSITE_ROOT. After fillPhotos, entry i and
	 * flipper child i describe the same photo.
	 */
	private List<String> photoList = null;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private LinearLayout opPicOptsBoxView;
	private ListView settingsOptItemsView;
	private String[] settingsOptItemList;
	
	private LinearLayout photoGalleryView;
	private ViewFlipper viewPagerView;
	private RelativeLayout socialSectionView;
	private TextView photoLikesView;
	private TextView pageTitleView;
	private ImageView backBtnView;
	private ImageView likeImgView;
	/**
	 * 图片操作popup窗口
	 */
	private PopupWindow settingsWindow;
	/**
	 * Alias for this activity, used by inner classes and worker threads that need a Context.
	 */
	private final Context context = this;
	
	private Handler respHandler;
	private Handler morePhotosHandler;
	private Handler likesHandler;
	private Handler downloadPhotoHandler;
	private Handler addPhotoToFavHandler;
	/**
	 * Shared pool that downloads gallery bitmaps. At most five downloads run at once; the rest
	 * wait in its queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();
	/**
	 * Both caches are written only by printCalculateInfo and are read by share, favourite and
	 * save.
	 */
	private String currentPicUrl = null;
	private Bitmap currentPic = null;
	/*手势检测工具*/
	GestureDetector gDetector = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_photo_gallery);
        
        // All extras arrive as strings and are parsed with fallbacks, so a missing or bad value
        // leaves photoId, proId or start at 0.
        Intent intent = getIntent();
		if (intent != null){
			photoId = LesDealer.toLongValue(intent.getStringExtra("photo_id"), 0l);
			proId = LesDealer.toLongValue(intent.getStringExtra("pro_id"), 0l);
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
		
		// Only flings change the photo, and only when more than one photo is loaded. The direction
		// comes from comparing the start and end x of the fling; velocity is not used.
		gDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean flag = false;
				/*快速滑动*/
				if (photoList != null && photoList.size() > 1){
					/*向左滑动*/
					if(e1.getX() > e2.getX()){
						viewPagerView.showNext();
						viewPagerView.setInAnimation(getApplicationContext(), R.anim.push_right_in);
						viewPagerView.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
						
						// pos wraps around to follow the flipper, which also wraps in showNext.
						// With 5 photos, a left fling at pos 4 shows child 0 and sets pos to 0.
						if (photoList != null && pos < photoList.size()-1){
							pos = pos + 1;
						}else{
							pos = 0;
						}
						printCalculateInfo();
						flag = true;
					}else if(e1.getX() < e2.getX()){
						viewPagerView.showPrevious();
						viewPagerView.setInAnimation(getApplicationContext(), R.anim.push_left_in);
						viewPagerView.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
						
						if (pos > 0){
							pos = pos - 1;
						}else{
							// Going back from the first photo wraps to the last one; with 5
							// photos, pos 0 becomes 4.
							pos = photoList.size()-1;
						}
						printCalculateInfo();
						flag = true;
					}
				}
				// True only when a fling changed the photo. A fling with equal start and end x
				// leaves it false.
				return flag;
			}
			@Override
			public void onLongPress(MotionEvent e) {
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}
			@Override
			public void onShowPress(MotionEvent e) {
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			public boolean onDoubleTap(MotionEvent e){
				if (viewPagerView.isFlipping()){
					viewPagerView.stopFlipping();
				}else{
					viewPagerView.startFlipping();
				}
				return true;
			}
		});
	
		// Handles the first page of photos. The loading box is hidden first so that it goes away
		// on every outcome.
		respHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg){
				try{
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					// If YES comes with an empty photo string, DATA_UNLOADED is shown. Any other
					// code shows CONN_NOT_AVAILABLE. Any exception while parsing or building views
					// is caught below and also shows DATA_UNLOADED.
					if (res == LesConst.YES){
						totalCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
						String photos = bundle.getString("pro_photos");
						if (LesDealer.isNullOrEmpty(photos)){
							loadFailedTextView.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}else{
							parsePhotoInfo(photos);
							
							/*检索当前图片索引*/
							if (photoList != null && photoList.size() > 0){
								// Finds the index of the requested photo by comparing its id with
								// field 0 of each entry. With photoId 42 and entries starting "17"
								// then "42", pos becomes 1. If nothing matches, pos stays 0.
								String photoIdStr = photoId+"";
								for (int i = 0; i < photoList.size(); i++) {
									String photoInfo = photoList.get(i);
									if (photoInfo.split(LesConst.OBJECT_SP)[0].equals(photoIdStr)){
										pos = i;
										break;
									}
								}
							}
							// The views have to exist before setDisplayedChild(pos) can select
							// one. printCalculateInfo runs last because it reads the child at pos.
							fillPhotos(photoList);
							/*JUMP to the specific picture pos*/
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
		
		// Started only after respHandler is assigned, because the thread posts its result to it.
		new PullThread().start();
		
		/*加载更多的biz图片*/
		morePhotosHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg){
				try{
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES){
						String photos = bundle.getString("pro_photos");
						if (!LesDealer.isNullOrEmpty(photos)){
							int pivot = pos;
							parsePhotoInfo(photos);
							/*导引至新加载的列表*/
							viewPagerView.setDisplayedChild(pivot+1);
							printCalculateInfo();
							fillPhotos(photoList);
						}
					}else{
						Toast.makeText(ProductPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(ProductPhotoGalleryActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		/*点赞*/
		likesHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg){
				try{
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES){
						Toast.makeText(ProductPhotoGalleryActivity.this, LesConst.VOTE_SUCCEED, Toast.LENGTH_SHORT).show();
						String likeCount = bundle.getString("like_count");
						if (LesDealer.toIntValue(likeCount) <= 0){
							photoLikesView.setText("");
						}else{
							photoLikesView.setText(likeCount);
						}
					}else{
						Toast.makeText(ProductPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(ProductPhotoGalleryActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		/*图片下载到本地*/
		downloadPhotoHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg){
				// res_msg is read before the try block so that the catch can still show it. Only
				// YES shows the saved-path text; any other code shows CONN_NOT_AVAILABLE.
				int res = msg.what;
				String resMsg = msg.getData().getString("res_msg");
				try{
					if (res == LesConst.YES){
						Toast.makeText(ProductPhotoGalleryActivity.this, resMsg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ProductPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(ProductPhotoGalleryActivity.this, resMsg, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		/*添加至用户收藏*/
		addPhotoToFavHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg){
				try{
					int res = msg.what;
					if (res == LesConst.YES){
						Toast.makeText(ProductPhotoGalleryActivity.this, LesConst.FAV_SUCCEED, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ProductPhotoGalleryActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(ProductPhotoGalleryActivity.this, LesConst.FAV_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
    }
	
	/**
	 * Blocks the calling thread on the network. It asks for the photos of proId around photoId,
	 * beginning at start and capped at TOP_100, and MsgWrapper fills msg from the response. On an
	 * exception the trace is printed, and the caller still sends msg as it stands.
	 */
	private void pullData(Message msg, long photoId){
		try{
			ShowProductPhotosWS showProPhotos = new ShowProductPhotosWS();
			String res = showProPhotos.request(context, proId, photoId, LesConst.PHOTO_NORMAL, start, LesConst.TOP_100);
			MsgWrapper.wrap(res, msg);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 滚动填充图片
	 * @param photos
	 */
	private void fillPhotos(List<String> photos){
		// Builds a fresh view for every entry in photos and appends it to the flipper in list
		// order. Existing children are not removed.
		List<ZoomableSlideImageView> images = parsePhotoInfo(photos);
		if (images != null && images.size() > 0){
			for(final ZoomableSlideImageView image: images){
				viewPagerView.addView(image);
			}
		}
	}
	
	private List<ZoomableSlideImageView> parsePhotoInfo(final List<String> photos){
		final List<ZoomableSlideImageView> images = new ArrayList<ZoomableSlideImageView>();
		// Synchronized because pool threads add to it while the calling thread polls its size.
		// Only its length matters: it counts finished downloads.
		final List<Integer> uploaders = Collections.synchronizedList(new ArrayList<Integer>());
		for (int i = 0; i < photos.size(); i++) {
			String photoInfo = photos.get(i);
			// Field 1 of an entry is the full image URL.
			final String proPhotoUrl = photoInfo.split(LesConst.OBJECT_SP)[1];
			final ZoomableSlideImageView bigPicView = (ZoomableSlideImageView)View.inflate(context, R.layout.photo_gallery_item, null);
			bigPicView.setTag(photoInfo);
			// Views are added in the order of photos, before their downloads finish.
			images.add(bigPicView);
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						// If the cast or the download fails, the trace is printed and the photo is
						// not counted, so the wait below runs to its limit.
						final Bitmap bitmap = ((BitmapDrawable)ImageUtil.loadImageFromUrl(proPhotoUrl)).getBitmap();
						// The view may already be in the flipper, so the bitmap is set on the UI
						// thread, and the current picture is read again for saving.
						runOnUiThread(new Runnable() {
							public void run() {
								bigPicView.setImageBitmap(bitmap);
								printCalculateInfo();
							}
						});
						uploaders.add(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		/*短暂等待图片加载完成*/
		int checkTimes = 0;
		// Waits at most 20 checks of 10 ms, about 200 ms, on the calling thread. It then returns
		// every view; a photo that fails or loads later stays blank until its bitmap is set.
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
	 * The title shows a 1-based position, e.g. pos 2 of 12 photos gives "3 / 12". It also caches
	 * the URL and bitmap of the current child, which share, save and favourite all act on, and
	 * puts its id on the like button.
	 */
	private void printCalculateInfo(){
		try{
			// With no list yet, the count falls back to 1.
			int i = (photoList != null) ? photoList.size() : 1;
			pageTitleView.setText((pos+1) + " / "+i);
			
			/*当前图片*/
			ZoomableSlideImageView zimg = (ZoomableSlideImageView)viewPagerView.getChildAt(pos);
			/*缓存当前图片信息*/
			if (zimg != null){
				// Field 1 of the tag is the URL and field 0 is the id that likePhoto sends. A tag
				// without these fields throws, and the catch shows DATA_UNLOADED.
				currentPicUrl = zimg.getTag().toString().split(LesConst.OBJECT_SP)[1];
				currentPic = zimg.getImageBitmap();
				likeImgView.setTag(zimg.getTag().toString().split(LesConst.OBJECT_SP)[0]);
			}
		}catch(Exception e){
			Toast.makeText(this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
		}
	}
	
	/*滑动，获取更多的图*/
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			socialSectionView.setVisibility(View.VISIBLE);
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageSelected(int position) {
			ImageView imageSelected = (ImageView) imagePagerAdapter.getImage(position);
			String tag = imageSelected.getTag().toString();
			String[] photoMetaArr = tag.split(LesConst.OBJECT_SP);
			
			int photoIndex = 0;
			String photoId = null;
			String photoLikeCount = null;
			String proTitle = null;
			
			if (photoMetaArr.length == 3){
				photoIndex = LesDealer.toIntValue(photoMetaArr[0]);
				photoId = photoMetaArr[1];
				photoLikeCount = photoMetaArr[2];
				
				likeImgView.setTag(photoId);
				pageTitleView.setText("");
				if (LesDealer.toIntValue(photoLikeCount) <= 0){
					photoLikesView.setText("");
				}else{
					photoLikesView.setText(photoLikeCount);
				}
			}else if (photoMetaArr.length == 4){
				photoIndex = LesDealer.toIntValue(photoMetaArr[0]);
				photoId = photoMetaArr[1];
				photoLikeCount = photoMetaArr[2];
				proTitle = photoMetaArr[3];
				
				likeImgView.setTag(photoId);
				pageTitleView.setText(proTitle);
				
				if (LesDealer.toIntValue(photoLikeCount) <= 0){
					photoLikesView.setText("");
				}else{
					photoLikesView.setText(photoLikeCount);
				}
			}
			likeImgView.setTag(photoId);
			/*滚动拉取数据操作*/
			int slideCount = LesConst.TOP_100 - PHOTO_RETRIEVE_THRESHOLD;
			if (photoIndex - start > slideCount && start + slideCount <= totalCount){
				start = start + slideCount;
				Message msg = new Message();
				pullData(msg, 0l);
				morePhotosHandler.sendMessage(msg);
			}else if (position < slideCount && start > 0){
				start = start - slideCount;
				Message msg = new Message();
				pullData(msg, 0l);
				morePhotosHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Dispatches on the clicked view's id. Liking requires a logged-in user; otherwise
	 * LoginActivity opens with a tip. Refresh starts a new instance of this activity with the same
	 * photo id, product id and start, and this instance is not finished here.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			if (R.id.backBtn == v.getId()){
				back();
			}else if (R.id.likeImg == v.getId()){/*点赞*/
				if (AppConst.userState.isLoggedIn()){
					likePhoto();
				}else{
					Bundle extras = new Bundle();
					extras.putString("tip", "请先登录再赞");
					Intent loginActivity = new Intent(ProductPhotoGalleryActivity.this, LoginActivity.class);
					loginActivity.putExtras(extras);
					startActivity(loginActivity);
				}
			}else if (R.id.refreshBtn == v.getId()){/*报错刷新*/
				Bundle extras = new Bundle();
				extras.putString("photo_id", photoId+"");
				extras.putString("pro_id", proId+"");
				extras.putString("start", start+"");
				
				Intent bizPhotoGallery = new Intent(ProductPhotoGalleryActivity.this, ProductPhotoGalleryActivity.class);
				bizPhotoGallery.putExtras(extras);
				startActivity(bizPhotoGallery);
			}else if (R.id.opPicOptsBox == v.getId()){/*图片操作选项*/
				popupSettings();
			}else{
				if (socialSectionView.getVisibility() == View.VISIBLE){
					socialSectionView.setVisibility(View.GONE);
				}else{
					socialSectionView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * Each record is separated by OBJECT_SP and holds four fields separated by VALUE_SP: id,
	 * relative URL, like count and UTF-8 encoded title. The record "42", "/p/a.jpg", "3", title
	 * becomes the entry 42, WEBSITE_ROOT + "/p/a.jpg", 3, decoded title, joined by OBJECT_SP. A
	 * record with fewer than four fields throws to the caller. Entries are appended to the
	 * existing photoList.
	 */
	private void parsePhotoInfo(String photos)throws Exception{
		if (photoList == null){
			photoList = new ArrayList<String>();
		}
		String[] photoInfoArr = photos.split(LesConst.OBJECT_SP);
		for (int i = 0; i < photoInfoArr.length; i++) {
			String photoInfo = photoInfoArr[i];
			String[] photoMeta = photoInfo.split(LesConst.VALUE_SP);
			long photoId = LesDealer.toLongValue(photoMeta[0]);
			String proPhotoUrl = LesConst.WEBSITE_ROOT + photoMeta[1];
			String likeCount = photoMeta[2];
			String photoTitleText = LesDealer.decodeUTF8(photoMeta[3]);
			
			/*编撰数据－提取缓存数据*/
			String photoEmbed = photoId+LesConst.OBJECT_SP+
					proPhotoUrl+LesConst.OBJECT_SP+
					likeCount+LesConst.OBJECT_SP+
					photoTitleText;	
			photoList.add(photoEmbed);
			
			/**
			 * 此处，将第一张图的id进行缓存（首页第一个进入图片时，第一张图的id与photo_id有差异）
			 */
			if (i == 0){
				likeImgView.setTag(photoId);
				pageTitleView.setText(photoTitleText);
				if (LesDealer.toIntValue(likeCount) <= 0){
				}else{
					photoLikesView.setText(likeCount);
				}
			}
		}
	}
	
	/**
	 * 图片操作选项窗口列表
	 */
	private void popupSettings(){
		// The popup and its adapter are created only on the first call. Later calls show the same
		// settingsWindow again, anchored below opPicOptsBox and shifted 165 px left, 240 px wide.
		String[] picSettings = getResources().getStringArray(R.array.pic_settings_items);
		/*popup view*/
		View settingsOptsView = LayoutInflater.from(context).inflate(R.layout.popup_opts, null);
		if (settingsWindow == null){
			settingsOptItemsView = (ListView)settingsOptsView.findViewById(R.id.popupOptItems);
			settingsOptItemsView.setOnItemClickListener(picOptClickListener);
			settingsOptItemList = picSettings;
			settingsOptItemsView.setAdapter(new SettingsOptItemsAdapter());
			settingsWindow = new PopupWindow(settingsOptsView, 240, ViewGroup.LayoutParams.WRAP_CONTENT);
			// On older platform versions a PopupWindow needs a background for outside touches and
			// the back key to dismiss it.
			settingsWindow.setBackgroundDrawable(new BitmapDrawable());
			settingsWindow.setFocusable(true);
			settingsWindow.setOutsideTouchable(true);
		}
		settingsWindow.showAsDropDown(opPicOptsBoxView, -165, 0);
		settingsWindow.update();
	}
	
	/**
	 * 图片操作选项点击处理
	 */
	private AdapterView.OnItemClickListener picOptClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			/**
			 * 调用系统分享图片
			 */
			if (position == 0){
				settingsWindow.dismiss();
				new URLImageGetter(context).getDrawable(currentPicUrl);
			}else if (position == 1){/*保存图片*/
				/**
				 * Saving the file in another thread
				 */
				settingsWindow.dismiss();
				new Thread(saveFileRunnable).start();
			}else if (position == 2){/*添加收藏*/
				settingsWindow.dismiss();
				// Favouriting needs a logged-in user; otherwise a login popup is shown.
				if (AppConst.userState.isLoggedIn()){
					favPhoto();
				}else{
					popupLoginWindow(null);
				}
			}
		}
	};
	
	private Runnable saveFileRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on its own thread. If currentPic is still null or writing fails, the exception
			// sends NO with DOWNLOAD_FAILED; on success YES carries a message naming ALBUM_PATH.
			try{
				/*文件名称，方便用户识别*/
				String fileName = PictureUtil.createImageFile();
				saveFile(currentPic, fileName);
				
				Message msg = new Message();
				msg.what = LesConst.YES;
				msg.getData().putString("res_msg", "图片已保存到"+ALBUM_PATH);
				downloadPhotoHandler.sendMessage(msg);
			}catch(Exception e){
				Message msg = new Message();
				msg.what = LesConst.NO;
				msg.getData().putString("res_msg", LesConst.DOWNLOAD_FAILED);
				downloadPhotoHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Reads settingsOptItemList, which popupSettings assigns before it sets this adapter. Rows are
	 * reused through a ViewHolder kept in each view's tag.
	 */
	private final class SettingsOptItemsAdapter extends BaseAdapter {
		public SettingsOptItemsAdapter(){
		}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_opt_item, null);	
				holder.popupOptItem = (TextView)convertView.findViewById(R.id.popupOptItem);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();	
			}
			holder.popupOptItem.setText(settingsOptItemList[position]);
			return convertView;
		}
		private final class ViewHolder {
			TextView popupOptItem;
		}
	}
	
	private void likePhoto(){
		new Thread(){
			public void run(){
				/*从缓存中快速定位信息*/
				String photoId = likeImgView.getTag().toString();
				LikePhotoWS likePhotoWS = new LikePhotoWS();
				String res = likePhotoWS.request(context, photoId);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				likesHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void favPhoto(){
		new Thread(){
			public void run(){
				FavPhotoWS favPhotoWS = new FavPhotoWS();
				// Favourites are identified by the cached image URL, not by photo id.
				String res = favPhotoWS.request(context, currentPicUrl);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addPhotoToFavHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Creates the album directory if it does not exist and writes bm there as JPEG at quality 80.
	 * The stream is closed in finally even when compress throws, and the exception still reaches
	 * the caller.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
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
	
	/*图片url转Drawable，完成后调用分享*/
	protected class URLImageGetter implements Html.ImageGetter {
		TextView textView;
		Context context;
		
		/*构造函数，进行初始化属性变量*/
		public URLImageGetter(Context contxt){
			this.context = contxt;
		}
		
		@Override/*获取远程图片*/
		public Drawable getDrawable(String paramString){
			ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();
			getterTask.execute(paramString);
			return null;		
		}
		
		/**
		 * Uses the full screen width and three quarters of it as the height; a 720 px wide display
		 * gives 720 x 540.
		 */
		public Rect getDefaultImageBounds(Context context) {
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = width * 3 / 4;
			Rect bounds = new Rect(0, 0, width, height);
			return bounds;
		}
		
		public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable>{
			@Override
			protected void onPostExecute(Drawable result) {
				// A null result means the fetch failed, and no share sheet is opened.
				if(result!=null){
					shareTo(result);		
				}	
			}

			@Override
			protected Drawable doInBackground(String... params) {
				String source = params[0];
				return fetchDrawable(source);
			}
			
			/**
			 * Scales the image down to fit inside the default bounds and keeps its aspect ratio.
			 * On 720 x 540 bounds, a 1440 x 1080 image gives fx = fy = 2 and becomes 720 x 540. A
			 * 360 x 200 image gives factor 0.5, which is raised to 1, so it keeps its size and is
			 * never enlarged.
			 */
			public Drawable fetchDrawable(String url) {
				Drawable drawable=null;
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
					// Returns whatever drawable existed when the failure happened. That is null
					// when the failure came before the drawable was created.
					return drawable;
				}
				Rect bounds = getDefaultImageBounds(context);
				int newwidth = bounds.width();
				int newheight = bounds.height();

				double fx = drawable.getIntrinsicWidth() / (double) newwidth;
				double fy = drawable.getIntrinsicHeight() / (double) newheight;

				double factor = 0l;
				if (fx > fy) {
					factor = fx;
				} else {
					factor = fy;
				}

				if (factor < 1)
					factor = 1;
				newwidth = (int) (drawable.getIntrinsicWidth() / factor);
				newheight = (int) (drawable.getIntrinsicHeight() / factor);
				drawable.setBounds(0, 0, newwidth, newheight);
				return drawable;
			}
		}	
	}
	
	/**
	 * Runs on the UI thread from onPostExecute. The bitmap is written as PNG, which ignores the
	 * quality argument, to a new file. That file is attached as EXTRA_STREAM to an ACTION_SEND
	 * chooser. Any failure is printed and no chooser opens.
	 */
	private void shareTo(Drawable imageDrawable){
		String shareTitle = "分享图片";
		String content = getResources().getString(R.string.app_name) + "品牌图片分享 ";	
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		shareIntent.putExtra("sms_body", content);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra("Kdescription", content);
		shareIntent.setType("image/*");
		/*Bitmap转Bytes*/
		try {
			Bitmap imageBitmap = ImageUtil.drawableToBitmap(imageDrawable);		
			/*通过Intent传递文件内容*/
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			imageBitmap.compress(Bitmap.CompressFormat.PNG , 0, bos);
			byte[] bitmapData = bos.toByteArray();
			
			/*创建图片文件*/
			File imageFile = createImageFile();
			/*创建文件输出流*/
			FileOutputStream fos = new FileOutputStream(imageFile);
			try {
				fos.write(bitmapData);
			} finally {
				fos.close();
			}
		
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
			startActivity(Intent.createChooser(shareIntent, shareTitle));
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	}
	
	class PullThread extends Thread{
		@Override
		public void run() {
			// The blocking request runs on this thread. The result is then posted to respHandler,
			// which was created on the UI thread in onCreate, so all view changes happen there.
			Message msg = new Message();
			pullData(msg, photoId);
			respHandler.sendMessage(msg);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity goes to the gesture detector, and its result
		// decides whether the event is consumed.
		return gDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the same options popup as the options box, and the key event is still
		// passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			popupSettings();
		}
		return super.onKeyDown(keyCode, event);
	}
}
