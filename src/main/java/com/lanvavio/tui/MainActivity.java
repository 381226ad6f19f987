/*
 * Builds the home screen, shows a promotes list and a bizs list on two tabs, and handles every tap
 * through one shared click listener. On creation a PullThread fetches the home data set and posts
 * it to respHandler, which renders the promotes list, holds it behind the guide0Box splash for two
 * seconds, or opens Guide0Activity. Each tab loads lazily: loadPromotes and loadBizs start a
 * worker thread and show progressDialog, and promotesHandler or bizsHandler later dismisses it and
 * fills the matching wrapper view. The fields promotesLoaded and bizsLoaded carry the NONE, NO or
 * YES load state between these steps. Like buttons send their request on a separate thread and
 * edit the visible liker list right away.
 */
package com.lanvavio.tui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.PromoteListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.biz.BizActivity;
import com.lanvavio.tui.biz.BizListActivity;
import com.lanvavio.tui.bizowner.EditBizStep1Activity;
import com.lanvavio.tui.product.SearchActivity;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.HomeWS;
import com.lanvavio.tui.webservice.endpoint.biz.LikeBizWS;
import com.lanvavio.tui.webservice.endpoint.profile.LikeUserWS;
import com.lanvavio.tui.webservice.endpoint.profile.UnlikeUserWS;
import com.lanvavio.tui.webservice.endpoint.tui.LikeTuiWS;
import com.lanvavio.tui.webservice.endpoint.tui.ListBizsWS;
import com.lanvavio.tui.webservice.endpoint.tui.ListTuisWS;
import com.lanvavio.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends ActivityBase {
	/**
	 * Lets the anonymous listener, handlers and inner classes reach the activity as a Context,
	 * because inside them `this` is the inner object.
	 */
	private final Context context=this;
	/**
	 * Created on the first optsBtnBox tap and reused afterwards; each popupOpt branch dismisses it
	 * before acting.
	 */
	private PopupWindow settingsWindow;
	private RadioGroup bizNarrowBoxView;
	private RadioGroup promotesNarrowBoxView;
	private LinearLayout bizsBoxView;
	private LinearLayout promotesBoxView;
	private LinearLayout bizsWrapperView;
	private LinearLayout promotesWrapperView;
	private Button loginBtnView;
	private Button signupBtnView;
	private Button moreBizsBtnView;
	private Button morePromotesBtnView;
	private RelativeLayout bannerContainerView;
	private RelativeLayout optsBtnBoxView;
	private RelativeLayout searchBtnBoxView;
	private TextView noBizsView;
	private TextView noPromotesView;
	private TextView banner1Btn1View;
	private TextView banner1Btn2View;
	
	/**
	 * Set in onCreate; worker threads send Messages to these so that view changes happen inside
	 * handleMessage.
	 */
	private Handler bizsHandler;
	private Handler promotesHandler;
	private Handler respHandler;

	/**
	 * Holds the dialog from the most recent loadBizs or loadPromotes call; the list handlers
	 * dismiss whatever this field refers to when they run.
	 */
	public ProgressDialog progressDialog;
	
	/**
	 * Stays null until a bizNarrowBox radio button is checked, and is passed as is to ListBizsWS,
	 * so a load before any choice sends null.
	 */
	private String bizType=null;
	/**
	 * NONE means never loaded or the last load failed, so a tab tap refetches. NO means a request
	 * is in flight. YES means the list was rendered, even if it was empty.
	 */
	private int bizsLoaded=LesConst.NONE;
	private int promotesLoaded=LesConst.NONE;
	/**
	 * Stays null until a promotesNarrowBox button is checked; it is forwarded unchanged to
	 * ListTuisWS.
	 */
	private String promoteType=null;
	
	private RelativeLayout mainTab1BoxView;
	private RelativeLayout mainTab2BoxView;
	private RelativeLayout signupGuideView;
	private LinearLayout homeTabsWrapView;

	private RelativeLayout guide0BoxView;
	private RelativeLayout mainPageView;

	/**
	 * Dispatches on the tapped view's id. The same instance is attached to the popup options, to
	 * the liker views built here and to the item views made by PromoteListAdapter, so all of their
	 * taps arrive in this method.
	 */
	private android.view.View.OnClickListener activityListener=new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v){
			if(R.id.loginBtn==v.getId()){
				Intent loginActivity=new Intent(MainActivity.this,LoginActivity.class);
				startActivity(loginActivity);
			} else if(R.id.signupBtn==v.getId()){
				Intent signUpActivity=new Intent(MainActivity.this,SignUpActivity.class);
				startActivity(signUpActivity);
			} else if(R.id.searchBtnBox==v.getId()){
				Intent tuiSearchActivity=new Intent(MainActivity.this,TuiSearchActivity.class);
				startActivity(tuiSearchActivity);
			} else if(R.id.optsBtnBox==v.getId()){
				// The popup view is inflated once, and its five options are wired back to this
				// same listener so their ids are handled by the branches below.
				if(settingsWindow==null){
			        LayoutInflater inflater=LayoutInflater.from(context);
			        View settingsOptsView=inflater.inflate(R.layout.home_popup_opts,null);
			        View popupOpt1View=(LinearLayout)settingsOptsView.findViewById(R.id.popupOpt1);
			        popupOpt1View.setOnClickListener(activityListener);
			        View popupOpt2View=(LinearLayout)settingsOptsView.findViewById(R.id.popupOpt2);
			        popupOpt2View.setOnClickListener(activityListener);
			        View popupOpt3View=(LinearLayout)settingsOptsView.findViewById(R.id.popupOpt3);
			        popupOpt3View.setOnClickListener(activityListener);
			        View popupOpt4View=(LinearLayout)settingsOptsView.findViewById(R.id.popupOpt4);
			        popupOpt4View.setOnClickListener(activityListener);
			        View popupOpt5View=(LinearLayout)settingsOptsView.findViewById(R.id.popupOpt5);
			        popupOpt5View.setOnClickListener(activityListener);

			        settingsWindow=new PopupWindow(settingsOptsView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			        // An empty background drawable, together with focusable and outside-touchable,
			        // lets a tap outside the popup or the back key dismiss it.
			        settingsWindow.setBackgroundDrawable(new BitmapDrawable());
			        settingsWindow.setFocusable(true);
			        settingsWindow.setOutsideTouchable(true);
				}
				// Anchors the popup under optsBtnBox and shifts it 160 pixels to the left of the
				// anchor's left edge.
				settingsWindow.showAsDropDown(optsBtnBoxView,-160,0);
				settingsWindow.update();
			} else if(R.id.popupOpt1==v.getId()){
				settingsWindow.dismiss();
				// Shares the bundled tui_android image through the same path that
				// ImageGetterAsyncTask uses for downloaded images.
				Drawable imageDrawable=getResources().getDrawable(R.drawable.tui_android);
				shareTo(imageDrawable);
			} else if(R.id.popupOpt2==v.getId()){
				settingsWindow.dismiss();
				Intent friendSearchActivity=new Intent(MainActivity.this,FriendSearchHintActivity.class);
				startActivity(friendSearchActivity);
			} else if(R.id.popupOpt3==v.getId()){
				settingsWindow.dismiss();
				// Adding a biz needs a logged-in user; otherwise popupLoginWindow(null) is shown
				// and no activity starts.
				if(AppConst.userState.isLoggedIn()){
					Intent addBizActivity=new Intent(MainActivity.this,EditBizStep1Activity.class);
					startActivity(addBizActivity);
				} else {
					popupLoginWindow(null);
				}
			} else if(R.id.popupOpt4==v.getId()){
				settingsWindow.dismiss();
				if(AppConst.userState.isLoggedIn()){
					Intent addTuiActivity=new Intent(MainActivity.this,AddTuiActivity.class);
					startActivity(addTuiActivity);
				} else {
					popupLoginWindow(null);
				}
			} else if(R.id.popupOpt5==v.getId()){
				settingsWindow.dismiss();
				Intent feedbackActivity=new Intent(MainActivity.this,FeedbackActivity.class);
				startActivity(feedbackActivity);
			} else if(R.id.banner1Btn1==v.getId()){
				Bundle extras=new Bundle();
				// Both banner buttons pass the same "seller" extra, the string form of
				// LesConst.NO2, and differ only in the target activity.
				extras.putString("seller",""+LesConst.NO2);
				Intent bizListActivity=new Intent(MainActivity.this,BizListActivity.class);
				bizListActivity.putExtras(extras);
				startActivity(bizListActivity);
			} else if(R.id.banner1Btn2==v.getId()){
				Bundle extras=new Bundle();
				extras.putString("seller",""+LesConst.NO2);
				Intent searchActivity=new Intent(MainActivity.this,SearchActivity.class);
				searchActivity.putExtras(extras);
				startActivity(searchActivity);
			} else if(R.id.userItem==v.getId()){
				// The view's tag is converted with toString, so a Long id tag becomes its decimal
				// text for the user_id extra.
				String userId=v.getTag().toString();
				Bundle extras=new Bundle();
				extras.putString("user_id",userId);
				Intent userActivity=new Intent(MainActivity.this,UserHomeActivity.class);
				userActivity.putExtras(extras);
				startActivity(userActivity);
			} else if(R.id.mainTab1Box==v.getId()){
				// Highlights tab 1 and hides both lists and the noBizs text before deciding
				// whether the promotes list must be fetched.
				mainTab1BoxView.setBackgroundColor(getResources().getColor(R.color.qq_color_dark));
				mainTab2BoxView.setBackgroundColor(getResources().getColor(R.color.qq_color));
				bizsBoxView.setVisibility(View.GONE);
				promotesBoxView.setVisibility(View.GONE);
				noBizsView.setVisibility(View.GONE);
				// Only NONE triggers a fetch. With NO (a load in flight) or YES the box is shown
				// again as it stands, and an empty wrapper brings up the noPromotes text.
				if(promotesLoaded==LesConst.NONE){
					loadPromotes();
				} else {
					promotesBoxView.setVisibility(View.VISIBLE);
					if(promotesWrapperView.getChildCount()==0){
						noPromotesView.setVisibility(View.VISIBLE);
					}
				}
			} else if(R.id.mainTab2Box==v.getId()){
				mainTab2BoxView.setBackgroundColor(getResources().getColor(R.color.qq_color_dark));
				mainTab1BoxView.setBackgroundColor(getResources().getColor(R.color.qq_color));
				promotesBoxView.setVisibility(View.GONE);
				bizsBoxView.setVisibility(View.GONE);
				noPromotesView.setVisibility(View.GONE);
				// Mirror of the tab 1 branch for bizs, keyed on bizsLoaded and bizsWrapperView.
				if(bizsLoaded==LesConst.NONE){
					loadBizs();
				} else {
					bizsBoxView.setVisibility(View.VISIBLE);
					if(bizsWrapperView.getChildCount()==0){
						noBizsView.setVisibility(View.VISIBLE);
					}
				}
			} else if(R.id.likeUserBtnWrapper==v.getId()){
				// Whether the current user already liked this item is read from the screen, not
				// from the server. Each child of the likes list is checked for a Long tag equal to
				// the user's id, and tags that do not convert count as 0L.
				if(AppConst.userState.isLoggedIn()){
					String userId=v.getTag().toString();
					int liked=LesConst.NO;
					// Climbs exactly three parents to reach the item's RelativeLayout, so this
					// depends on the item layout's nesting; a different depth makes the cast or
					// the findViewById calls fail.
					RelativeLayout actionWrapView=(RelativeLayout)v.getParent().getParent().getParent();
					View likesBoxView=actionWrapView.findViewById(R.id.likesBox);
					LinearLayout likesView=(LinearLayout)actionWrapView.findViewById(R.id.likes);
					int likerCount=likesView.getChildCount();
					for(int i=0;i<likerCount;i++){
						View likeView=likesView.getChildAt(i);
						long likerId=LesDealer.toLongValue(likeView.getTag(),0L);
						if(likerId==AppConst.userState.getUserId()){
							liked=LesConst.YES;
							break;
						}
					}
					// Unliking removes every child tagged with the current user's id. That covers
					// both the name view and the separator added with it, since both carry that
					// tag.
					if(liked==LesConst.YES){
						unlikeUser(userId);
						TextView likeBtnView=(TextView)v.findViewById(R.id.likeBtn);
						likeBtnView.setText(R.string.likes);
						// Matches are collected first and removed afterwards, so removing children
						// does not shift the indexes still being scanned.
						List<View> removeViews=new ArrayList<View>();
						for(int i=0;i<likerCount;i++){
							View childView=likesView.getChildAt(i);
							if(childView!=null){
								long likerId=LesDealer.toLongValue(childView.getTag(),0L);
								if(AppConst.userState.getUserId()==likerId){
									removeViews.add(childView);
								}
							}
						}
						for(View view : removeViews){
							likesView.removeView(view);
						}
						// Once no likers remain, the whole likes box is hidden rather than left
						// empty.
						if(likesView.getChildCount()==0){
							likesBoxView.setVisibility(View.GONE);
						}
					} else {
						likeUser(userId);
						TextView likeBtnView=(TextView)v.findViewById(R.id.likeBtn);
						likeBtnView.setText(R.string.cancel);
						likesBoxView.setVisibility(View.VISIBLE);
						LayoutInflater liker=LayoutInflater.from(context);

						// A separator is added only when other likers already exist, and the
						// user's name is then put at index 0. Example: [A] becomes [sep, A] and
						// then [me, sep, A].
						if(likesView.getChildCount()>0){
							TextView likerSepView=(TextView)liker.inflate(R.layout.link_item_sep,null);
							likerSepView.setTag(Long.valueOf(AppConst.userState.getUserId()));
							likesView.addView(likerSepView,0);
						}

						TextView likerView=(TextView)liker.inflate(R.layout.user_link_item,null);
						likerView.setText(AppConst.userState.getUserName());
						likerView.setTag(Long.valueOf(AppConst.userState.getUserId()));
						likerView.setOnClickListener(activityListener);
						likesView.addView(likerView,0);
					}
				} else {
					popupLoginWindow(null);
				}
			} else if(R.id.userItem==v.getId()){
				String userId=v.getTag().toString();
				Bundle extras=new Bundle();
				extras.putString("user_id",userId);
				Intent userActivity=new Intent(MainActivity.this,UserHomeActivity.class);
				userActivity.putExtras(extras);
				startActivity(userActivity);
			} else if(R.id.likePromoteBtnWrapper==v.getId()){
				if(AppConst.userState.isLoggedIn()){
					// The tag is split on LesConst.OBJECT_SP. Part 0 is the data type (NO0 for a
					// biz, NO1 for a tui) and part 1 is the item id.
					String promoteInfo=v.getTag().toString();
					String[] promoteInfoArr=promoteInfo.split(LesConst.OBJECT_SP);
					int dataType=LesDealer.toIntValue(promoteInfoArr[0]);
					String itemId=promoteInfoArr[1];
					int liked=LesConst.NO;
					RelativeLayout actionWrapView=(RelativeLayout)v.getParent().getParent().getParent();
					View likesBoxView=actionWrapView.findViewById(R.id.likesBox);
					LinearLayout likesView=(LinearLayout)actionWrapView.findViewById(R.id.likes);
					int likerCount=likesView.getChildCount();
					for(int i=0;i<likerCount;i++){
						View likeView=likesView.getChildAt(i);
						long likerId=LesDealer.toLongValue(likeView.getTag(),0L);
						if(likerId==AppConst.userState.getUserId()){
							liked=LesConst.YES;
							break;
						}
					}
					// Picks the request by data type; any other type sends no request, but the
					// liker list below is still toggled.
					if(dataType==LesConst.NO0){
						likeBiz(itemId);
					} else if(dataType==LesConst.NO1){
						likeTui(itemId);
					}
					// Edits the liker list exactly as the user-like branch above does, using the
					// liked state found by the scan.
					if(liked==LesConst.YES){
						TextView likeBtnView=(TextView)v.findViewById(R.id.likeBtn);
						likeBtnView.setText(R.string.likes);
						List<View> removeViews=new ArrayList<View>();
						for(int i=0;i<likerCount;i++){
							View childView=likesView.getChildAt(i);
							if(childView!=null){
								long likerId=LesDealer.toLongValue(childView.getTag(),0L);
								if(AppConst.userState.getUserId()==likerId){
									removeViews.add(childView);
								}
							}
						}
						for(View view : removeViews){
							likesView.removeView(view);
						}
						if(likesView.getChildCount()==0){
							likesBoxView.setVisibility(View.GONE);
						}
					} else {
						TextView likeBtnView=(TextView)v.findViewById(R.id.likeBtn);
						likeBtnView.setText(R.string.cancel);
						likesBoxView.setVisibility(View.VISIBLE);
						LayoutInflater liker=LayoutInflater.from(context);

						if(likesView.getChildCount()>0){
							TextView likerSepView=(TextView)liker.inflate(R.layout.link_item_sep,null);
							likerSepView.setTag(Long.valueOf(AppConst.userState.getUserId()));
							likesView.addView(likerSepView,0);
						}

						TextView likerView=(TextView)liker.inflate(R.layout.user_link_item,null);
						likerView.setText(AppConst.userState.getUserName());
						likerView.setTag(Long.valueOf(AppConst.userState.getUserId()));
						likerView.setOnClickListener(activityListener);
						likesView.addView(likerView,0);
					}
				} else {
					popupLoginWindow(null);
				}
			} else if(R.id.promoteItem==v.getId()){
				// Uses the same tag layout as the like button. NO0 opens BizActivity with biz_id,
				// NO1 opens TuiActivity with tui_id, and any other type opens nothing.
				String promoteInfo=v.getTag().toString();
				String[] promoteInfoArr=promoteInfo.split(LesConst.OBJECT_SP);
				int dataType=LesDealer.toIntValue(promoteInfoArr[0]);
				String itemId=promoteInfoArr[1];
				if(dataType==LesConst.NO0){
					Bundle extras=new Bundle();
					extras.putString("biz_id",itemId);
					Intent bizActivity=new Intent(MainActivity.this,BizActivity.class);
					bizActivity.putExtras(extras);
					startActivity(bizActivity);
				} else if(dataType==LesConst.NO1){
					Bundle extras=new Bundle();
					extras.putString("tui_id",itemId);
					Intent tuiActivity=new Intent(MainActivity.this,TuiActivity.class);
					tuiActivity.putExtras(extras);
					startActivity(tuiActivity);
				}
			} else if(R.id.userPhoto==v.getId()||R.id.userName==v.getId()){
				String userId=v.getTag().toString();
				Bundle extras=new Bundle();
				extras.putString("user_id",userId);
				Intent userActivity=new Intent(MainActivity.this,UserHomeActivity.class);
				userActivity.putExtras(extras);
				startActivity(userActivity);
			} else if(R.id.moreBizsBtn==v.getId()){
				// The "more" buttons open the full list screens with no extras, so the narrow
				// filters chosen here are not carried over.
				Intent bizListActivity=new Intent(MainActivity.this,BizListActivity.class);
				startActivity(bizListActivity);
			} else if(R.id.morePromotesBtn==v.getId()){
				Intent tuiListActivity=new Intent(MainActivity.this,TuiListActivity.class);
				startActivity(tuiListActivity);
			}
		}
	};

	/**
	 * Builds an ACTION_SEND chooser carrying the download text in the subject, text, sms_body and
	 * Kdescription extras, and attaches the drawable as a PNG file. Called for popupOpt1 and from
	 * ImageGetterAsyncTask once an image has loaded. Any exception, such as a failure to create or
	 * write the file, is printed and no chooser opens.
	 */
	private void shareTo(Drawable imageDrawable){
	    String content="扫描二维码或点击链接下载推圈客户端："+LesConst.WEBSITE_ROOT+"dwn?fp=Tui.apk";
	    Intent intent=new Intent(Intent.ACTION_SEND);
	    intent.putExtra(Intent.EXTRA_SUBJECT,content);
	    intent.putExtra(Intent.EXTRA_TEXT,content);
	    intent.putExtra("sms_body",content);
	    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the attached stream;
	    // FLAG_ACTIVITY_NEW_TASK starts the chosen app in its own task.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    intent.putExtra("Kdescription",content);
	    intent.setType("image/*");
	    
		try{
			Bitmap imageBitmap=ImageUtil.drawableToBitmap(imageDrawable);
            ByteArrayOutputStream bos=new ByteArrayOutputStream();   //创建一个字节数组输出流
            
            // PNG is lossless, so the quality argument 0 has no effect on the output.
            imageBitmap.compress(Bitmap.CompressFormat.PNG,0,bos);    //将压缩的文件存入到字节输出流中       
            
            byte[] bitmapByte = bos.toByteArray();
            
            // The bytes are written to the file that createImageFile returns, and the stream is
            // closed in finally even if the write throws.
            File imageFile=createImageFile();
	        
            FileOutputStream fos = new FileOutputStream(imageFile);  
            try {
                fos.write(bitmapByte);  
            } finally {
                fos.close();  
            }
            intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(imageFile));
	        startActivity(Intent.createChooser(intent,"社交分享"));
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Lays out the screen, wires the listeners and creates the three handlers. respHandler is
		// assigned before PullThread starts because that thread sends to it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Clears the exit flag that onKeyDown sets when back is pressed, so a new instance starts
		// out not exiting.
		AppConst.userState.setExit(false);
		// The window width is kept in a static field and measured only while it is still 0, so
		// later instances reuse the first value.
		if(LesConst.windowWidth==0){
			LesConst.windowWidth=LesDealer.getWindowWidth(this);
		}
		guide0BoxView=(RelativeLayout)findViewById(R.id.guide0Box);
		mainPageView=(RelativeLayout)findViewById(R.id.mainPage);
		// Once a previous showPage has set bgLoaded, the guide0Box splash is skipped and the main
		// page is shown right away.
		if(AppConst.userState.isBgLoaded()){
			guide0BoxView.setVisibility(View.INVISIBLE);
			mainPageView.setVisibility(View.VISIBLE);
		}
		searchBtnBoxView=(RelativeLayout)findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener);
		optsBtnBoxView=(RelativeLayout)findViewById(R.id.optsBtnBox);
		optsBtnBoxView.setOnClickListener(activityListener);
		bannerContainerView=(RelativeLayout)findViewById(R.id.bannerContainer);
		banner1Btn1View=(TextView)findViewById(R.id.banner1Btn1);
		banner1Btn1View.setOnClickListener(activityListener);
		banner1Btn2View=(TextView)findViewById(R.id.banner1Btn2);
		banner1Btn2View.setOnClickListener(activityListener);
		signupGuideView=(RelativeLayout)findViewById(R.id.signupGuide);
		// Marker file read here, before it is written, so respHandler can decide between showing
		// results and opening Guide0Activity.
		final String mainLoadedAtStart=LesDealer.readTxtFile("ml.ini");
		// Writes YES on the first launch only, so the next start reads a non-empty marker;
		// respHandler uses the value read above.
		if(LesDealer.isNullOrEmpty(mainLoadedAtStart)){
			LesDealer.saveFile("ml.ini",""+LesConst.YES);
		}
		loginBtnView=(Button)findViewById(R.id.loginBtn);
		loginBtnView.setOnClickListener(activityListener);
		signupBtnView=(Button)findViewById(R.id.signupBtn);
		signupBtnView.setOnClickListener(activityListener);
		String logUi=LesDealer.readTxtFile("log_ui.ini");
		// Any non-empty log_ui.ini content swaps the signup guide for the banner.
		if(!LesDealer.isNullOrEmpty(logUi)){
			signupGuideView.setVisibility(View.GONE);
			bannerContainerView.setVisibility(View.VISIBLE);
		}
		mainTab1BoxView=(RelativeLayout)findViewById(R.id.mainTab1Box);
		mainTab1BoxView.setOnClickListener(activityListener);
		mainTab2BoxView=(RelativeLayout)findViewById(R.id.mainTab2Box);
		mainTab2BoxView.setOnClickListener(activityListener);
		bizsBoxView=(LinearLayout)findViewById(R.id.bizsBox);
		bizNarrowBoxView=(RadioGroup)findViewById(R.id.bizNarrowBox);
		bizNarrowBoxView.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId){
				// verified sends "2" and notVerified sends "0|1". Any other checked id keeps the
				// previous bizType and still reloads.
				if(checkedId==R.id.verified){
					bizType="2";
				} else if(checkedId==R.id.notVerified){
					bizType="0|1";
				}
				loadBizs();
			}
		});
		bizsWrapperView=(LinearLayout)findViewById(R.id.bizsWrapper);
		moreBizsBtnView=(Button)findViewById(R.id.moreBizsBtn);
		moreBizsBtnView.setOnClickListener(activityListener);
		noBizsView=(TextView)findViewById(R.id.noBizs);
		promotesBoxView=(LinearLayout)findViewById(R.id.promotesBox);
		promotesNarrowBoxView=(RadioGroup)findViewById(R.id.promotesNarrowBox);
		promotesNarrowBoxView.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId){
				// Maps the four buttons to the types "0" through "3"; every change refetches the
				// promotes list.
				if(checkedId==R.id.promotion){
					promoteType="0";
				} else if(checkedId==R.id.provides){
					promoteType="1";
				} else if(checkedId==R.id.wants){
					promoteType="2";
				} else if(checkedId==R.id.friends){
					promoteType="3";
				}
				loadPromotes();
			}
		});
		promotesWrapperView=(LinearLayout)findViewById(R.id.promotesWrapper);
		morePromotesBtnView=(Button)findViewById(R.id.morePromotesBtn);
		morePromotesBtnView.setOnClickListener(activityListener);
		noPromotesView=(TextView)findViewById(R.id.noPromotes);
		homeTabsWrapView=(LinearLayout)findViewById(R.id.homeTabsWrap);

		inflateBottomNavBar(1,homeTabsWrapView);
		
		respHandler=new MessageHandler(){
			@Override
			public void handleMessage(Message msg){
				try{
					// On YES the version info is handled first. The list is rendered when the
					// version is new or when the marker already existed at start. Example: on a
					// first launch (empty marker) with no new version, Guide0Activity opens
					// instead.
					final int res=msg.what;
					final Bundle bundle=msg.getData();
					if(res==LesConst.YES){
						String latestVersionInfo=bundle.getString(AppConst.LATEST_VERSION);
						updateVersion(latestVersionInfo);
						
						if(isNewVersion(latestVersionInfo)||!LesDealer.isNullOrEmpty(mainLoadedAtStart)){
							// If the splash was already dismissed in an earlier run, the results
							// are drawn at once. Otherwise they wait 2000 ms behind the splash,
							// and showPage then sets bgLoaded.
							if(AppConst.userState.isBgLoaded()){
								displayResults(bundle);
							} else {
								new Handler().postDelayed(new Runnable(){
									@Override
									public void run(){
										showPage(bundle);
									}
								},2000L);
							}
						} else {
							Intent guide0Activity=new Intent(MainActivity.this,Guide0Activity.class);
							startActivity(guide0Activity);
						}
						// The weibo API info is stored only when the reply carries it; it does not
						// depend on which branch above was taken.
						String weiboApiInfo=bundle.getString(AppConst.WEIBO_API);
						if(weiboApiInfo!=null){
							storeWeiboApi(weiboApiInfo);
						}
					} else {
						// A reply that is not YES still reveals the page after the splash delay.
						// displayResults then shows noPromotes unless the bundle has a non-empty
						// "tuis" value.
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run(){
								showPage(bundle);
							}
						},2000L);
					}
				} catch(Exception e){
					// Any exception while handling the reply, including a malformed record in
					// listPromoteResults, ends with a DATA_UNLOADED toast.
					Toast.makeText(MainActivity.this,LesConst.DATA_UNLOADED,Toast.LENGTH_SHORT).show();
				}
			}
		};
		new PullThread().start();
		
		bizsHandler=new MessageHandler(){
			@Override
			public void handleMessage(Message msg){
				try{
					// The box is made visible and old items are cleared before parsing, so a
					// reload never appends to a previous result.
					bizsBoxView.setVisibility(View.VISIBLE);
					bizsWrapperView.removeAllViews();
					progressDialog.dismiss();
					final int res=msg.what;
					final Bundle bundle=msg.getData();
					if(res==LesConst.YES){
						String bizsSet=bundle.getString(AppConst.RESULT_LIST);
						if(!LesDealer.isNullOrEmpty(bizsSet)){
						    listBizResults(bizsSet);
						    moreBizsBtnView.setVisibility(View.VISIBLE);
						    noBizsView.setVisibility(View.INVISIBLE);
						} else {
						    moreBizsBtnView.setVisibility(View.GONE);
						    noBizsView.setVisibility(View.VISIBLE);
						}
						// Success marks the list as loaded even when it is empty, so later tab
						// taps do not refetch. Failure resets the state to NONE so the next tab 2
						// tap retries.
						bizsLoaded=LesConst.YES;
					} else {
						moreBizsBtnView.setVisibility(View.GONE);
						noBizsView.setText(LesConst.CONN_NOT_AVAILABLE);
						noBizsView.setVisibility(View.VISIBLE);
						bizsLoaded=LesConst.NONE;
					}
				} catch(Exception e){
					Toast.makeText(MainActivity.this,LesConst.DATA_UNLOADED,Toast.LENGTH_SHORT).show();
					// A parse failure, for example a record with too few fields, also resets the
					// state to NONE so the next tab tap retries.
					bizsLoaded=LesConst.NONE;
					moreBizsBtnView.setVisibility(View.GONE);
				}
			}
		};

		promotesHandler=new MessageHandler(){
			@Override
			public void handleMessage(Message msg){
				try{
					// Same flow as bizsHandler, applied to the promotes views and promotesLoaded.
					promotesBoxView.setVisibility(View.VISIBLE);
					promotesWrapperView.removeAllViews();
					progressDialog.dismiss();
					final int res=msg.what;
					final Bundle bundle=msg.getData();
					if(res==LesConst.YES){
						String tuisSet=bundle.getString(AppConst.RESULT_LIST);
						if(!LesDealer.isNullOrEmpty(tuisSet)){
							listPromoteResults(tuisSet);
							morePromotesBtnView.setVisibility(View.VISIBLE);
							noPromotesView.setVisibility(View.INVISIBLE);
						} else {
						    morePromotesBtnView.setVisibility(View.GONE);
						    noPromotesView.setVisibility(View.VISIBLE);
						}
						promotesLoaded=LesConst.YES;
					} else {
						morePromotesBtnView.setVisibility(View.GONE);
						noPromotesView.setText(LesConst.CONN_NOT_AVAILABLE);
						noPromotesView.setVisibility(View.VISIBLE);
						promotesLoaded=LesConst.NONE;
					}
				} catch(Exception e){
					Toast.makeText(MainActivity.this,LesConst.DATA_UNLOADED,Toast.LENGTH_SHORT).show();
					promotesLoaded=LesConst.NONE;
					morePromotesBtnView.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * Fetches the home data off the UI thread, hands it to respHandler, and only then runs
	 * silentLogin on this same thread, so the login does not delay the first render.
	 */
	class PullThread extends Thread{
		@Override
		public void run(){
			Message msg=new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
			silentLogin();
		}
	}

	/**
	 * Asks HomeWS for the top entries and lets MsgWrapper fill msg. If either step throws, the
	 * exception is printed and msg stays as constructed, and PullThread still sends it.
	 */
	private void pullData(Message msg){
		try{
			HomeWS homeWS=new HomeWS();
			String res=homeWS.request(context,LesConst.TOP_10);
			
			MsgWrapper.wrap(res,msg);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Marks the splash as done for later instances, then swaps the splash for the main page and
	 * draws the results.
	 */
	private void showPage(Bundle bundle){
		AppConst.userState.setBgLoaded(true);
		mainPageView.setVisibility(View.VISIBLE);
		guide0BoxView.setVisibility(View.INVISIBLE);
		displayResults(bundle);
	}
	
	/**
	 * Puts the screen in tab 1 state from the home bundle's "tuis" value. promotesLoaded is set to
	 * YES so the first tab 1 tap does not refetch, while bizsLoaded stays NONE so the first tab 2
	 * tap loads the bizs.
	 */
	private void displayResults(Bundle bundle){
		mainTab1BoxView.setBackgroundColor(getResources().getColor(R.color.qq_color_dark));
		mainTab2BoxView.setBackgroundColor(getResources().getColor(R.color.qq_color));
		moreBizsBtnView.setVisibility(View.GONE);
		String tuisSet=bundle.getString("tuis");
		if(!LesDealer.isNullOrEmpty(tuisSet)){
		    listPromoteResults(tuisSet);
		    morePromotesBtnView.setVisibility(View.VISIBLE);
		} else {
		    noPromotesView.setVisibility(View.VISIBLE);
		}
		promotesBoxView.setVisibility(View.VISIBLE);
		bizsBoxView.setVisibility(View.GONE);
		promotesLoaded=LesConst.YES;
	}

	/**
	 * Splits the set on OBJECT_SP and reads field 8 of each record (split on VALUE_SP), so a
	 * record with fewer than nine fields throws. Each record gets NO0 and VALUE_SP prepended,
	 * which marks it as a biz for PromoteListAdapter. The records are joined back in index order
	 * and split again, and the adapter's views are appended to bizsWrapperView with
	 * activityListener attached. Example: records r0 and r1 become "NO0 VALUE_SP r0" and "NO0
	 * VALUE_SP r1".
	 */
	private void listBizResults(String bizsSet){
		List<Long> addTimes=new ArrayList<Long>();
		Map<Long,String> promotesMap=new HashMap<Long,String>();
		if(!LesDealer.isNullOrEmpty(bizsSet)){
			String[] bizArr=bizsSet.split(LesConst.OBJECT_SP);
			for(int i=0;i<bizArr.length;i++){
				String biz=bizArr[i];
				long addTime=LesDealer.toLongValue(biz.split(LesConst.VALUE_SP)[8],0L);
				addTimes.add(addTime);
				biz=LesConst.NO0+LesConst.VALUE_SP+biz;
				promotesMap.put((long)i,biz);
			}
		}
		StringBuffer promotesSet=new StringBuffer();
		// Walks the indexes 0 to n-1 using the count in addTimes, and adds a separator after every
		// record except the last.
		for(int i=0;i<addTimes.size();i++){
			String promote=promotesMap.get((long)i);
			if(promote!=null){
				promotesSet.append(promote);
				if(i!=addTimes.size()-1){
					promotesSet.append(LesConst.OBJECT_SP);
				}
			}
		}
		if(!LesDealer.isNullOrEmpty(promotesSet.toString())){
			String[] promotesArr=promotesSet.toString().split(LesConst.OBJECT_SP);
			PromoteListAdapter dataAdapter=new PromoteListAdapter(context,activityListener,promotesArr);
			dataAdapter.addViews();
			List<View> views=dataAdapter.getItems();
			if(views!=null&&views.size()>0){
				for(int i=0;i<views.size();i++){
					bizsWrapperView.addView(views.get(i));
				}
			}
		}
	}
	
	/**
	 * Same pipeline as listBizResults, but every record is prefixed with NO1 so the adapter and
	 * the click branches treat it as a tui. Views are appended to promotesWrapperView without
	 * clearing it first; promotesHandler clears the wrapper before it calls this.
	 */
	private void listPromoteResults(String tuisSet){
		List<Long> addTimes=new ArrayList<Long>();
		Map<Long,String> promotesMap=new HashMap<Long,String>();
		if(!LesDealer.isNullOrEmpty(tuisSet)){
			String[] tuiArr=tuisSet.split(LesConst.OBJECT_SP);
			for(int i=0;i<tuiArr.length;i++){
				String tui=tuiArr[i];
				long addTime=LesDealer.toLongValue(tui.split(LesConst.VALUE_SP)[8],0L);
				addTimes.add(addTime);
				tui=LesConst.NO1+LesConst.VALUE_SP+tui;
				promotesMap.put((long)i,tui);
			}
		}
		StringBuffer promotesSet=new StringBuffer();
		for(int i=0;i<addTimes.size();i++){
			String promote=promotesMap.get((long)i);
			if(promote!=null){
				promotesSet.append(promote);
				if(i!=addTimes.size()-1){
					promotesSet.append(LesConst.OBJECT_SP);
				}
			}
		}
		if(!LesDealer.isNullOrEmpty(promotesSet.toString())){
			String[] promotesArr=promotesSet.toString().split(LesConst.OBJECT_SP);
			PromoteListAdapter dataAdapter=new PromoteListAdapter(context,activityListener,promotesArr);
			dataAdapter.addViews();
			List<View> views=dataAdapter.getItems();
			if(views!=null&&views.size()>0){
				for(int i=0;i<views.size();i++){
					promotesWrapperView.addView(views.get(i));
				}
			}
		}
	}
	
	// Get biz list
	public void loadBizs(){
		// The request runs on a new thread, and bizsHandler later dismisses the dialog assigned
		// below and renders the reply. bizsLoaded becomes NO, so a tab 2 tap during the load
		// re-shows the box instead of starting a second fetch.
		new Thread(){
			@Override
			public void run(){
				Message msg=new Message();
				pullBizs(msg);
				bizsHandler.sendMessage(msg);
			}
		}.start();
		progressDialog=ProgressDialog.show(this,null,LesConst.DATA_LOADING);
		bizsLoaded=LesConst.NO;
	}

	/**
	 * Requests the first LesConst.TOP_10 bizs from offset 0 with the current bizType filter. On an
	 * exception msg is sent unchanged.
	 */
	private void pullBizs(Message msg){
		try{
			ListBizsWS listBizsWS=new ListBizsWS();
			String res=listBizsWS.request(context,bizType,0,LesConst.TOP_10);
			
			MsgWrapper.wrap(res,msg);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	// Get promotes list
	public void loadPromotes(){
		// Mirror of loadBizs for the promotes list, setting promotesLoaded to NO while the load is
		// in flight.
		new Thread(){
			@Override
			public void run(){
				Message msg=new Message();
				pullPromotes(msg);
				promotesHandler.sendMessage(msg);
			}
		}.start();
		progressDialog=ProgressDialog.show(this,null,LesConst.DATA_LOADING);
		promotesLoaded=LesConst.NO;
	}

	/**
	 * Passes null as the first argument, then the current promoteType, offset 0 and TOP_10 as the
	 * count.
	 */
	private void pullPromotes(Message msg){
		try{
			ListTuisWS listTuisWS=new ListTuisWS();
			String res=listTuisWS.request(context,null,promoteType,0,LesConst.TOP_10);
			
			MsgWrapper.wrap(res,msg);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	// Like
	public void likeUser(final String userId){
		// Sends the request on its own thread so the click listener does not block; the listener
		// has already updated the liker list on screen.
		new Thread(){
			@Override
			public void run(){
				LikeUserWS likeUserWS=new LikeUserWS();
				String res=likeUserWS.request(context,userId);
				
				Message msg=new Message();
				MsgWrapper.wrap(res,msg);
			}
		}.start();
	}
	
	// UnLike
	public void unlikeUser(final String userId){
		// Same threading as likeUser, for the unlike request.
		new Thread(){
			@Override
			public void run(){
				UnlikeUserWS unlikeUserWS=new UnlikeUserWS();
				String res=unlikeUserWS.request(context,userId);
				
				Message msg=new Message();
				MsgWrapper.wrap(res,msg);
			}
		}.start();
	}
	
	// Like
	public void likeBiz(final String bizId){
		// Same threading as likeUser, for a biz like.
		new Thread(){
			@Override
			public void run(){
				LikeBizWS likeBizWS=new LikeBizWS();
				String res=likeBizWS.request(context,bizId);
				
				Message msg=new Message();
				MsgWrapper.wrap(res,msg);
			}
		}.start();
	}
	
	// Like
	public void likeTui(final String tuiId){
		// Same threading as likeUser, for a tui like.
		new Thread(){
			@Override
			public void run(){
				LikeTuiWS likeTuiWS=new LikeTuiWS();
				String res=likeTuiWS.request(context,tuiId);
				
				Message msg=new Message();
				MsgWrapper.wrap(res,msg);
			}
		}.start();
	}
	
	/**
	 * An Html.ImageGetter that returns null for every image and instead downloads it in the
	 * background. Each successful download is passed to shareTo rather than shown in the TextView.
	 */
	protected class URLImageGetter implements Html.ImageGetter {
		Context context;
		TextView textView;

		/**
		 * Construct the URLImageGetter which loads images in an AsyncTask
		 * @param context
		 * @param textView
		 */
		public URLImageGetter(Context context, TextView textView) {
		   this.context = context;
		   this.textView = textView;
		}
		
		@Override
		public Drawable getDrawable(String source) {
			ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();
			getterTask.execute(source);
			// the image is shared once loaded, nothing is returned here
			return null;
		}

		/**
		 * Uses the full display width and three quarters of it as the height. Example: a width of
		 * 1080 gives bounds of 1080 by 810. The context must be an Activity for the cast.
		 */
		public Rect getDefaultImageBounds(Context context){
			//bounds设置缩放后的图片尺寸
			Display display=((Activity)context).getWindowManager().getDefaultDisplay();
			int width=display.getWidth();
			int height=width*3/4;
			Rect bounds=new Rect(0,0,width,height);
			return bounds;
		}

		/**
		 * Fetches the image away from the main UI thread and shares it once loaded.
		 */
		public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable>  {

			@Override
			protected void onPostExecute(Drawable result) {
			    if (result != null) {
					shareTo(result);
			    }
			}
			
			@Override
			protected Drawable doInBackground(String... params) {
				String source = params[0];
				return fetchDrawable(source);
			}

			/**
			 * Get the Drawable from URL
			 * @param urlString
			 * @return
			 */
			public Drawable fetchDrawable(String urlString) {
				Drawable drawable = null;
				try {
					URL url = new URL(urlString);
					InputStream is = url.openStream();
					Bitmap bm;
					try {
						bm = ImageUtil.drawableToBitmap(Drawable.createFromResourceStream(context.getResources(), null, is, "", null));
					} finally {
						is.close();
					}
					maxZoom(bm);
					drawable=new BitmapDrawable(getResources(),bm);
				} catch (Exception e){
					return drawable;
				}
				
				Rect bounds=getDefaultImageBounds(context);
				
				int newwidth=bounds.width();//newwidth和newheight为图片进行缩放时的实际宽高
				int newheight=bounds.height();
				
				// Shrinks the image to fit the bounds while keeping its aspect ratio, and never
				// enlarges it. Example: a 2160x810 image in 1080x810 bounds gives ws=2 and hs=1,
				// so it scales by 2 to 1080x405. A 500x300 image gives a scale below 1, which is
				// clamped to 1 and stays 500x300.
				double ws=(double)drawable.getIntrinsicWidth()/newwidth;
				double hs=(double)drawable.getIntrinsicHeight()/newheight;
				double scale=(ws>hs)?ws:hs;
				if(scale<1){
					scale=1;
				}
				newwidth=(int)(drawable.getIntrinsicWidth()/scale);
				newheight=(int)(drawable.getIntrinsicHeight()/scale);

				drawable.setBounds(0,0,newwidth,newheight);
				
				return drawable;
			}
		}
	};
	
	@Override
	protected void reloadPage(){
		Intent mainActivity=new Intent(this,MainActivity.class);
		startActivity(mainActivity);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean res=true;
		if((keyCode==KeyEvent.KEYCODE_BACK)&&(event.getAction()==KeyEvent.ACTION_DOWN)){
			AppConst.userState.setExit(true);
			finish();
		} else {
			res=super.onKeyDown(keyCode,event);
		}
		return res;
	}
}
