package com.lanvavio.activity.base;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.AppTagHandler;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.state.TuiEditState;
import com.lanvavio.tui.AddressBookActivity;
import com.lanvavio.tui.DiscoveryActivity;
import com.lanvavio.tui.FindPassActivity;
import com.lanvavio.tui.MainActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.SignUpActivity;
import com.lanvavio.tui.profile.ProfileHomeActivity;
import com.lanvavio.tui.webservice.endpoint.LoginWS;
import com.lanvavio.tui.webservice.endpoint.profile.LogoutWS;
import com.lanvavio.tui.webservice.endpoint.profile.MyNewMsgCountWS;
import com.lanvavio.tui.webservice.endpoint.tui.UpdateTuiWS;
import com.lanvavio.util.AsyncImageLoader;
import com.lanvavio.util.ImageUtil;
import com.lanvavio.util.MessageHelper;
import com.lanvavio.util.PictureUtil;
import com.lanvavio.util.Validator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListActivityBase extends ListActivity {
	private final Context context = ListActivityBase.this;
	private ProgressDialog mProgressDialog;
	protected CommonDialog versionUdpDialogView;
	private static String newAppVersion = null;
	private static String newAppVersionUrl = null;
	private static String newVersionDesc = null;
	private static int newAppVersionChkInterval;
	
	protected CommonDialog loginDialogView;
	protected Handler loginHandler;
	protected Handler logoutHandler;
	protected Handler msgHandler;
	protected Handler silentLoginHandler;
	protected Handler versionUdpHandler;
	protected CommonDialog confirmDialogView;
	protected CommonDialog exitDialogView;
	protected RelativeLayout homeTab1View;
	protected ImageView homeBtnView;
	protected RelativeLayout homeTab2View;
	protected ImageView myContactsBtnView;
	protected RelativeLayout homeTab3View;
	protected ImageView msgBtnView;
	protected TextView discoveryCountView;
	protected TextView newMsgCountView;
	protected RelativeLayout homeTab4View;
	protected ImageView meBtnView;
	protected int pageSize = AppConst.userState.getResultPageSize();
	public static TuiEditState tuiEditStateSaved = null;
	protected Handler uploadHandler;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	protected int getPhoneAndroidSDK() {
		int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);  
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;  
}
	
	protected String getVersionName() {
		String versionName;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception ex) {
			versionName = null;
			ex.printStackTrace();
		}
		return versionName;
	}
	
	protected void showUpdataDialog(String newAppVer) {
		final String[] newAppVerInfoArr = newAppVer.split(LesConst.VALUE_SP);
		newAppVersion = newAppVerInfoArr[0];
		newAppVersionUrl = newAppVerInfoArr[1];
		newVersionDesc = newAppVerInfoArr[2];
		newAppVersionChkInterval = LesDealer.toIntValue(newAppVerInfoArr[3]);
		
		View comfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog_cc, null);
		if (versionUdpDialogView == null) {
	        versionUdpDialogView = new CommonDialog(context, comfirmView);
		}
		
		TextView pageTitleView = (TextView) versionUdpDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText(getResources().getString(R.string.app_name) + newAppVersion +"版本升级提示");
		String tipText = "<h5>新版本更新了：</h5>" + newVersionDesc;
		TextView tipTextView = (TextView) versionUdpDialogView.findViewById(R.id.tipText);
		tipTextView.setText(Html.fromHtml(tipText, null, new AppTagHandler(context)));
		TextView actCancelView = (TextView) versionUdpDialogView.findViewById(R.id.actCancel);
		actCancelView.setText(getResources().getString(R.string.no_udp));
		actCancelView.setOnClickListener(rootActivityListener);
		TextView actConfirmView = (TextView) versionUdpDialogView.findViewById(R.id.actConfirm);
		actConfirmView.setText(getResources().getString(R.string.udp));
		actConfirmView.setOnClickListener(rootActivityListener);
		versionUdpDialogView.show();
	}
	
	protected void downloadNewApp(final String url) {
		final ProgressDialog pd;
		pd = new ProgressDialog(ListActivityBase.this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    pd.setMessage("正在下载更新");
	    pd.show();
		new Thread(){
			@Override
			public void run() {
				try {
					File file = getFileFromServer(url, pd);
					sleep(3000);
					if (!hasSameSignature(file)) {
						throw new Exception("package signature mismatch");
					}
					installApk(file);
					pd.dismiss();
					Message msg = new Message();
					msg.what = LesConst.YES;
					versionUdpHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = LesConst.NO;
					versionUdpHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private boolean hasSameSignature(File file) {
		if (file == null) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception{
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
	        URL url = new URL(path);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(5000);
	        pd.setMax(conn.getContentLength());
	        InputStream is = conn.getInputStream();

	        File file = new File(Environment.getExternalStorageDirectory(), "TuiUdp.apk");
	        FileOutputStream fos = new FileOutputStream(file);
	        BufferedInputStream bis = new BufferedInputStream(is);
	        byte[] buffer = new byte[1024];
	        int len; 
	        int total=0;
	        try {
	            while((len =bis.read(buffer))!=-1){
	                fos.write(buffer, 0, len);
	                total+= len;
	                pd.setProgress(total);
	            }
	        } finally {
	            fos.close();
	            bis.close();
	            is.close();
	        }
	        return file;
	    }
	    else{
	        return null;
	    }
	}
	
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
		startActivity(intent);		
}
	
	protected void updateVersion(String latestVersionInfo) {
		if (!LesDealer.isNullOrEmpty(latestVersionInfo)) {
			String curVersion = getVersionName();	
			String[] latestVersionInfoArr = latestVersionInfo.split(LesConst.VALUE_SP);
			String nextChkTime = LesDealer.readTxtFile("appv.ini");
			if (!latestVersionInfoArr[0].equals(curVersion)) {
				if ((nextChkTime == null) || new Date().getTime() > LesDealer.toLongValue(nextChkTime)) {
					showUpdataDialog(latestVersionInfo);
				}
			}
		}
	}
	
	protected void silentLogin() {
		try {
			new Thread(){
				public void run() {
	        		String cookieUN = null;
	        		String cookiePass = null;
	        		String logUi = LesDealer.readTxtFile("log_ui.ini");
					if (!LesDealer.isNullOrEmpty(logUi)) {
						String[] logUiArr = logUi.split(LesConst.OBJECT_SP);
						cookieUN = LesDealer.decodeUTF8(logUiArr[0]);
						if (logUiArr.length > 1) {
							cookiePass = LesDealer.decodeUTF8(logUiArr[1]);
						}
					}
	        		LoginWS login = new LoginWS();
	        		if (!LesDealer.isNullOrEmpty(cookieUN) && !LesDealer.isNullOrEmpty(cookiePass)) {
	        			String res = login.request(cookieUN, LesDealer.decodeUTF8(cookiePass));
	        			Message msg = new Message();
	        			MsgWrapper.wrap(res, msg);
	        	        silentLoginHandler.sendMessage(msg);	
	        		}
				}
			}.start();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loginHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
		        	int res = msg.what;
		        	if (res == LesConst.YES) {
		        		Toast.makeText(ListActivityBase.this, "登录成功!", Toast.LENGTH_SHORT).show();
		        		long userId = LesDealer.toLongValue(msg.getData().getString("uid"), 0);
		        		String userName = msg.getData().getString("uname");
		        		AppConst.userState.setLoggedIn(true, userId, userName, "");
		        		loginDialogView.cancel();
		        	} else {
		        		String errMsg = msg.getData().getString(LesConst.SIGNIN);
		        		if (!LesDealer.isNullOrEmpty(errMsg)) {
		        			Toast.makeText(ListActivityBase.this, errMsg, Toast.LENGTH_SHORT).show();
		        		}
		        	}
	        	}
	        	catch (Exception e) {
	        		Toast.makeText(ListActivityBase.this, "抱歉, 登录失败.", Toast.LENGTH_SHORT).show();
	    		}
	        }
	    };
		  
	    logoutHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
		        	int res = msg.what;
		        	if (res == LesConst.YES) {
		        		AppConst.userState.setLoggedIn(false, 0, "", "");
		        		LesDealer.saveFile("log_ui.ini", "");
		        		Intent mainIntent = new Intent(ListActivityBase.this, MainActivity.class);
		                startActivity(mainIntent);
	        		} else {
		        		String errMsg = msg.getData().getString(LesConst.ERROR_500);
		        		if (!LesDealer.isNullOrEmpty(errMsg)) {
		        			Toast.makeText(ListActivityBase.this, errMsg, Toast.LENGTH_SHORT).show();
		        		} else {
		        			Toast.makeText(ListActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
		        		}
		        	}
	        	}
	        	catch (Exception e) {
	        		Toast.makeText(ListActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
	    		}
	        }
	    };
		  
	    msgHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
		        	int res = msg.what;
		        	Bundle bundle = msg.getData();
		        	if (res == LesConst.YES) {
		        		String msgCount = bundle.getString("mc");
		        		if (LesDealer.toIntValue(msgCount) > 0) {
		        			if (discoveryCountView != null) {
		        				discoveryCountView.setVisibility(View.VISIBLE);
							}
		        			if (newMsgCountView != null) {
		        				newMsgCountView.setText(msgCount);
		        				newMsgCountView.setVisibility(View.VISIBLE);
		        			}
		        		}
		        	}
	        	}
	        	catch (Exception e) {
	    		}
	        }
	    };
		  
	    silentLoginHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
		        	int res = msg.what;
		        	if (res == LesConst.YES) {
		        		Bundle bundle = msg.getData();
	            		long userId = LesDealer.toLongValue(bundle.getString("uid"), 0);
	            		String userName = bundle.getString("uname");
	            		String userPhoto = bundle.getString("uphoto");
	            		AppConst.userState.setLoggedIn(true, userId, userName, userPhoto);
		        	}
	        	}
	        	catch (Exception e) {
	    		}
	        }
	    };
	    
	    versionUdpHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
		        	int res = msg.what;
		        	if (res == LesConst.YES) {
		        		ListActivityBase.this.finish();
	        		} else {
	        			Toast.makeText(ListActivityBase.this, LesConst.UPDATE_FAILED, Toast.LENGTH_SHORT).show();
	        		}
	        	}
	        	catch (Exception e) {
	        		Toast.makeText(ListActivityBase.this, LesConst.UPDATE_FAILED, Toast.LENGTH_SHORT).show();
	    		}
	        }
	    };
	    
		new MessageThread().start();
		
		// 从保存中断的地方开始
		if ((tuiEditStateSaved!=null) && (tuiEditStateSaved.getUploadingCount()==0)
				&& (tuiEditStateSaved.getAddTui()==LesConst.YES)) {
			int uploadingCount = 0;
			if (tuiEditStateSaved.getPhotoCount()>0) {
				uploadPhotosRunnable(tuiEditStateSaved.getTuiId(), tuiEditStateSaved.getDetail());
				uploadingCount ++;
			}
			if (tuiEditStateSaved.getAppVideoCount()>0) {
				uploadVideosRunnable(tuiEditStateSaved.getTuiId(), tuiEditStateSaved.getDetail());
				uploadingCount ++;
			}
			tuiEditStateSaved.setUploadingCount(uploadingCount);
			if (uploadingCount>0) {
				mProgressDialog = ProgressDialog.show(this, null, LesConst.PIC_UPLOADING);
			} else {
				tuiEditStateSaved.clear();
			}
		}
		
		uploadHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
		        	int res = msg.what;
		        	if (res == LesConst.YES) {
		        		int uploadingCount = tuiEditStateSaved.getUploadingCount();
		        		tuiEditStateSaved.setUploadingCount(--uploadingCount);
		        		if (uploadingCount <=0 ) {
		        			mProgressDialog.dismiss();
		        			tuiEditStateSaved.clear();
		        		}
	        		} 
		        	else {
	        			Toast.makeText(ListActivityBase.this, LesConst.UPLOADING_FAILED, Toast.LENGTH_SHORT).show();
	        			int uploadingCount = tuiEditStateSaved.getUploadingCount();
	        			tuiEditStateSaved.setUploadingCount(--uploadingCount);
	        			if (uploadingCount <=0 ) {
		        			mProgressDialog.dismiss();
		        		}
	        		}
	        	}
	        	catch (Exception e) {
                    Toast.makeText(ListActivityBase.this, LesConst.UPLOADING_FAILED, Toast.LENGTH_SHORT).show();
                    int uploadingCount = tuiEditStateSaved.getUploadingCount();
        			tuiEditStateSaved.setUploadingCount(--uploadingCount);
        			if (uploadingCount <=0 ) {
	        			mProgressDialog.dismiss();
	        		}
                }
	        }
	    }; 
	}
	
	@Override
    protected void onRestart() {
		super.onRestart();
        if (AppConst.userState.isExit()) {
        	ListActivityBase.this.finish();
        	return;
        }
    }
	
	class MessageThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullMsgData(msg);
	        msgHandler.sendMessage(msg);
	    }
	}
	
	private void pullMsgData(Message msg) {
		try {
    		MyNewMsgCountWS mymNewMsgCountWS = new MyNewMsgCountWS();
    		String res = mymNewMsgCountWS.request(context);
    		MsgWrapper.wrap(res, msg);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	protected View.OnClickListener rootActivityListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
    		if (R.id.actCancel == v.getId()) {
    			versionUdpDialogView.cancel();
    			Date nextTime = LesDealer.dateAfter(new Date(), newAppVersionChkInterval);
    			LesDealer.saveFile("appv.ini", "" + nextTime.getTime());
            } 
    		else if (R.id.actConfirm == v.getId()) {
            	downloadNewApp(newAppVersionUrl);
            } 
    		else if (R.id.findPass == v.getId()) {
    			Intent findPassActivity = new Intent(ListActivityBase.this, FindPassActivity.class);
    			startActivity(findPassActivity);
            } 
            else if (R.id.loginPopBtn == v.getId()) {
            	popupLogin();
            }
            else if (R.id.signupBtn == v.getId()) {
            	Intent signUpActivity = new Intent(ListActivityBase.this, SignUpActivity.class);
    			startActivity(signUpActivity);
            } 
    		else if (R.id.closeLogPopupWrapper == v.getId()) {
                loginDialogView.cancel();
            } 
    		else if (R.id.confirmDialogBtn == v.getId()) {
                confirmDialogView.cancel();
            }
    		else if (R.id.homeTab1 == v.getId()) {
            	Bundle extras = new Bundle();
				extras.putString("app_loaded", LesConst.YES + "");
				Intent mainActivity = new Intent(ListActivityBase.this, MainActivity.class);
				mainActivity.putExtras(extras);
				startActivity(mainActivity);
            } else if (R.id.homeTab2 == v.getId()) {
            	if (AppConst.userState.isLoggedIn()) {
            		Intent addressBookActivity = new Intent(ListActivityBase.this, AddressBookActivity.class);
    				startActivity(addressBookActivity);	
    			} else {
    				popupLoginWindow(null);
    			}
            }
            else if (R.id.homeTab3 == v.getId()) {
            	if (AppConst.userState.isLoggedIn()) {
        			Intent discoveryActivity = new Intent(ListActivityBase.this, DiscoveryActivity.class);
        			startActivity(discoveryActivity);
            	} else {
            		popupLoginWindow(null);
    			}
			} 
        	else if (R.id.homeTab4 == v.getId()) {
            	if (AppConst.userState.isLoggedIn()) {
                	Intent profileHomeActivity = new Intent(ListActivityBase.this, ProfileHomeActivity.class);
                	startActivity(profileHomeActivity);
            	} else {
            		popupLoginWindow(null);
            	}
            }
        }
    };
    
    public void back() {
    	finish();
    }
    
    protected View inflateBottomNavBar(int navOn, ViewGroup root) {
    	View bottomNavBarView = LayoutInflater.from(context).inflate(R.layout.bottom_nav_bar, root);
		
		homeTab1View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab1);
		homeTab1View.setOnClickListener(rootActivityListener);
		if (navOn == 1) {
			homeBtnView = (ImageView) bottomNavBarView.findViewById(R.id.homeBtn);
			homeBtnView.setImageResource(R.drawable.cc_red);
		}
		homeTab2View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab2);
		homeTab2View.setOnClickListener(rootActivityListener);
		if (navOn == 2) {
			myContactsBtnView = (ImageView) bottomNavBarView.findViewById(R.id.myContactsBtn);
			myContactsBtnView.setImageResource(R.drawable.fl_red);
		}
		homeTab3View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab3);
		homeTab3View.setOnClickListener(rootActivityListener);
		if (navOn == 3) {
			msgBtnView = (ImageView) bottomNavBarView.findViewById(R.id.msgBtn);
			msgBtnView.setImageResource(R.drawable.msmsg_red);
		}
		discoveryCountView = (TextView) bottomNavBarView.findViewById(R.id.discoveryCount);
		newMsgCountView = (TextView) findViewById(R.id.newMsgCount);
		homeTab4View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab4);
		homeTab4View.setOnClickListener(rootActivityListener);
		if (navOn == 4) {
			meBtnView = (ImageView) bottomNavBarView.findViewById(R.id.meBtn);
			meBtnView.setImageResource(R.drawable.mme_red);
		}
		
		return bottomNavBarView;
	}
    
    protected Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
        	Drawable drawable = null;
        	try{
            	URL url = new URL(source);
            	InputStream in = url.openStream();
            	try {
            		drawable = Drawable.createFromStream(in, "");  
            	} finally {
            		in.close();
            	}
        	} catch(Exception e) {
        		return drawable;  
        	}
        	if (drawable != null) {
        		// 设置图片的大小   
           		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
        	}
        	return drawable;  
        }
    };
	
	protected void popupLoginWindow(String popTitle) {
		View loginPopupView = LayoutInflater.from(context).inflate(R.layout.login_popup_box, null);
		TextView loginTitleView = (TextView) loginPopupView.findViewById(R.id.loginTitle);
		if (!LesDealer.isNullOrEmpty(popTitle)) {
			loginTitleView.setText(popTitle);
		}
		LinearLayout closePopupView = (LinearLayout) loginPopupView.findViewById(R.id.closeLogPopupWrapper);
		closePopupView.setOnClickListener(rootActivityListener);
		EditText userNameInpView = (EditText) loginPopupView.findViewById(R.id.userNameInp);
		EditText passInpView = (EditText) loginPopupView.findViewById(R.id.passInp);
		String cookieUN = "";
		String cookiePass = "";
		String logUi = LesDealer.readTxtFile("log_ui.ini");
		if (!LesDealer.isNullOrEmpty(logUi)) {
			String[] uArr = logUi.split(LesConst.OBJECT_SP);
			cookieUN = LesDealer.decodeUTF8(uArr[0], "");
			if (uArr.length > 1) {
				cookiePass = LesDealer.decodeUTF8(uArr[1], "");
			}
		}
		userNameInpView.setText(cookieUN);
		passInpView.setText(cookiePass);
		if (!LesDealer.isNullOrEmpty(cookieUN)) {
			passInpView.requestFocus();
		}
		TextView findPassView = (TextView) loginPopupView.findViewById(R.id.findPass);
		findPassView.setOnClickListener(rootActivityListener);
		Button loginBtnView = (Button) loginPopupView.findViewById(R.id.loginPopBtn);
		loginBtnView.setOnClickListener(rootActivityListener);
		Button signupBtnView = (Button) loginPopupView.findViewById(R.id.signupBtn);
		signupBtnView.setOnClickListener(rootActivityListener);
		if (loginDialogView == null) {
	        loginDialogView = new CommonDialog(context, loginPopupView);
		}
		loginDialogView.show();
	}
	
	protected void popupLogin() {
        EditText userNameInpView = (EditText) loginDialogView.findViewById(R.id.userNameInp);
        final String email = userNameInpView.getText().toString().trim();
        EditText passInpView = (EditText) loginDialogView.findViewById(R.id.passInp);
        final String pass = passInpView.getText().toString().trim();
        if (Validator.validateEmail(email) && Validator.validatePassword(pass)) {
        	String userCookie = LesDealer.encodeUTF8(email) 
    				+ LesConst.OBJECT_SP + LesDealer.encodeUTF8(pass);
        	LesDealer.saveFile("log_ui.ini", userCookie);
        	
        	try {
    			new Thread(){
    				public void run() {
    	        		LoginWS login = new LoginWS();
    	        		String res = login.request(email, pass);
    	        		Message msg = new Message();
    	        		MsgWrapper.wrap(res, msg);
		        		loginHandler.sendMessage(msg);
    				}
    			}.start();
    		}
    		catch (Exception ex) {
    			ex.printStackTrace();
    		}
        } else {
        	Toast.makeText(this, "邮箱或密码错错误", Toast.LENGTH_SHORT).show();
        	userNameInpView.requestFocus();
        }
    }
	
	protected void popupConfirmWindow(String popTitle) {
		View confirmPopupView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
		TextView tipTextView = (TextView) confirmPopupView.findViewById(R.id.tipText);
		if (!LesDealer.isNullOrEmpty(popTitle)) {
			tipTextView.setText(popTitle);
		}
		TextView confirmBtnView = (TextView) confirmPopupView.findViewById(R.id.confirmDialogBtn);
		confirmBtnView.setOnClickListener(rootActivityListener);
		if (confirmDialogView == null) {
	        confirmDialogView = new CommonDialog(context, confirmPopupView);
		}
		confirmDialogView.show();
	}
	
	public void logout() {
		try {
			new Thread(){
				public void run() {
	        		LogoutWS logout = new LogoutWS();
	        		String res = logout.request();
	        		Message msg = new Message();
	        		MsgWrapper.wrap(res, msg);
	        		logoutHandler.sendMessage(msg);			
				}
			}.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void loadImage(final ImageView imageView, String url){
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {			
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				Bitmap bitmap = ImageUtil.drawableToBitmap(imageDrawable);
				float cornerRadius = 0.0F;
				bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, cornerRadius);
				imageView.setImageBitmap(bitmap);
			}
		});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	
	protected File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "photo_" + timeStamp + ".png";
        
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        return image;
    }
	
	protected String visibleText(int vTag) {
		String visibleText = getResources().getString(R.string.visible_0);
		if (vTag == 1) {
			visibleText = getResources().getString(R.string.visible_1);
		}
		else if (vTag == 2) {
			visibleText = getResources().getString(R.string.visible_2);
		}
		else if (vTag == 3) {
			visibleText = getResources().getString(R.string.visible_3);
		}
		else if (vTag == 4) {
			visibleText = getResources().getString(R.string.visible_4);
		}
		return visibleText;
	}
	
	protected String activityText(String actValue) {
		String actText = "";
		int actType = -1;
		String[] actParam = null;
		if (!LesDealer.isNullOrEmpty(actValue)) {
			actParam = actValue.split(LesConst.OBJECT_SP);
		}
		if ((actParam!=null) && (actParam.length>0)) {
			actType = LesDealer.toIntValue(actParam[0]);
		}
		
		if (actType == 0) {
			actText = getResources().getString(R.string.act_0);
		}
		else if (actType == 1) {
			actText = getResources().getString(R.string.act_1);
		}
		else if (actType == 2) {
			actText = getResources().getString(R.string.act_2);
		}
		else if (actType == 3) {
			actText = getResources().getString(R.string.act_3);
		}
		return actText;
	}
	
	protected String respText(int respValue) {
		String respText = "";
		if (respValue == 0) {
			respText = getResources().getString(R.string.tui);
		}
		else if (respValue == 1) {
			respText = getResources().getString(R.string.phone);
		}
		else if (respValue == 2) {
			respText = getResources().getString(R.string.qq);
		}
		else if (respValue == 3) {
			respText = getResources().getString(R.string.weixin);
		}
		return respText;
	}
	
	protected void uploadPhotosRunnable(final String tuiId, final String detail) {
		try {
			new Thread(){
				public void run() {
					Looper.prepare();
					uploadPhotos(tuiId, detail);
					Looper.loop();
				}
			}.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void uploadPhotos(String tuiId, String detail) {
		try {
			PhotoUploadTask task = new PhotoUploadTask();
			task.setTuiId(tuiId);
			task.setDetail(detail);
			int photoSize = tuiEditStateSaved.getTotalPhotos().size();
			if (photoSize==1) {
				task.execute(tuiEditStateSaved.getTotalPhotos().get(0), "0");
			}
			else if (photoSize==2) {
				task.execute(tuiEditStateSaved.getTotalPhotos().get(0), 
						tuiEditStateSaved.getTotalPhotos().get(1), "0");
			}
			else if (photoSize==3) {
				task.execute(tuiEditStateSaved.getTotalPhotos().get(0), 
						tuiEditStateSaved.getTotalPhotos().get(1),
						tuiEditStateSaved.getTotalPhotos().get(2), "0");
			}
			else if (photoSize==4) {
				task.execute(tuiEditStateSaved.getTotalPhotos().get(0), 
						tuiEditStateSaved.getTotalPhotos().get(1),
						tuiEditStateSaved.getTotalPhotos().get(2),
						tuiEditStateSaved.getTotalPhotos().get(3), "0");
			}
			else if (photoSize==5) {
				task.execute(tuiEditStateSaved.getTotalPhotos().get(0), 
						tuiEditStateSaved.getTotalPhotos().get(1),
						tuiEditStateSaved.getTotalPhotos().get(2),
						tuiEditStateSaved.getTotalPhotos().get(3),
						tuiEditStateSaved.getTotalPhotos().get(4), "0");
			}
			else if (photoSize==6) {
				task.execute(tuiEditStateSaved.getTotalPhotos().get(0), 
						tuiEditStateSaved.getTotalPhotos().get(1),
						tuiEditStateSaved.getTotalPhotos().get(2),
						tuiEditStateSaved.getTotalPhotos().get(3),
						tuiEditStateSaved.getTotalPhotos().get(4),
						tuiEditStateSaved.getTotalPhotos().get(5), "0");
			}
			else if (photoSize==7) {
				task.execute(tuiEditStateSaved.getTotalPhotos().get(0), 
						tuiEditStateSaved.getTotalPhotos().get(1),
						tuiEditStateSaved.getTotalPhotos().get(2),
						tuiEditStateSaved.getTotalPhotos().get(3),
						tuiEditStateSaved.getTotalPhotos().get(4),
						tuiEditStateSaved.getTotalPhotos().get(5),
						tuiEditStateSaved.getTotalPhotos().get(6), "0");
			}
			else if (photoSize==8) {
				task.execute(tuiEditStateSaved.getTotalPhotos().get(0), 
						tuiEditStateSaved.getTotalPhotos().get(1),
						tuiEditStateSaved.getTotalPhotos().get(2),
						tuiEditStateSaved.getTotalPhotos().get(3),
						tuiEditStateSaved.getTotalPhotos().get(4),
						tuiEditStateSaved.getTotalPhotos().get(5),
						tuiEditStateSaved.getTotalPhotos().get(6),
						tuiEditStateSaved.getTotalPhotos().get(7), "0");
			}
			else if (photoSize==9) {
				task.execute(tuiEditStateSaved.getTotalPhotos().get(0), 
						tuiEditStateSaved.getTotalPhotos().get(1),
						tuiEditStateSaved.getTotalPhotos().get(2),
						tuiEditStateSaved.getTotalPhotos().get(3),
						tuiEditStateSaved.getTotalPhotos().get(4),
						tuiEditStateSaved.getTotalPhotos().get(5),
						tuiEditStateSaved.getTotalPhotos().get(6),
						tuiEditStateSaved.getTotalPhotos().get(7),
						tuiEditStateSaved.getTotalPhotos().get(8), "0");
			}
		} catch (Exception e) {
			Toast.makeText(this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();			
			int uploadingCount = tuiEditStateSaved.getUploadingCount();
			tuiEditStateSaved.setUploadingCount(--uploadingCount);
			if (uploadingCount <=0 && mProgressDialog!= null) {
    			mProgressDialog.dismiss();
    			tuiEditStateSaved.clear();
    		}
		}
    }
	
	private class PhotoUploadTask extends AsyncTask<String, Void, String> {
		private List <String> resultSet = new ArrayList<String>();
		private String tuiId = null;
		private String detail = null;
		private final Looper looper = Looper.myLooper();
		
		public void setTuiId(String tuiId) {
			this.tuiId = tuiId;
		}
		
		public void setDetail(String detail) {
			this.detail = detail;
		}
		
		@Override 
		protected String doInBackground(String... params) {         
			List <File> files = new ArrayList<File>();  
			File f = null;
			// the last parameter is a marker, not a file path
			for (int i = 0; i < params.length-1; i++) {
				String param = params[i];
				f = new File(param);
				if (f.isFile()) {
					files.add(f);
				}
			}
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			addLoggedUser(paramsMap);
			
			MessageHelper helper = new MessageHelper(ListActivityBase.this);         
			return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/tui/udp_tui_photos", files, paramsMap, resultSet);
        }
		
		protected void onPreExecute() {}
		
		@Override 
        protected void onPostExecute(String result) {
			looper.quit();
			if (result=="0") {
				String tuiPhotoIds = null;
				if (resultSet.size()>0) {
					tuiPhotoIds = resultSet.get(0);
				}
				int headPhotoSize = tuiEditStateSaved.getHeadPhotos().size();
				updateTuiPhotos(tuiId, detail, tuiPhotoIds, headPhotoSize);
			} else {
				Toast.makeText(ListActivityBase.this, LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
				int uploadingCount = tuiEditStateSaved.getUploadingCount();
				tuiEditStateSaved.setUploadingCount(--uploadingCount);
				if (uploadingCount <=0 && mProgressDialog!= null) {
	    			mProgressDialog.dismiss();
	    			tuiEditStateSaved.clear();
	    		}
			}
        }
	}
	
	protected void addLoggedUser(Map<String, String> paramsMap) {
		long userId = AppConst.userState.getUserId();
		paramsMap.put("log_ui", userId + "");
		String cookieUN = "";
		String cookiePass = "";
		String logUi = LesDealer.readTxtFile("log_ui.ini");
		if (!LesDealer.isNullOrEmpty(logUi)) {
			String[] uArr = logUi.split(LesConst.OBJECT_SP);
			cookieUN = LesDealer.decodeUTF8(uArr[0], "");
			if (uArr.length > 1) {
				cookiePass = LesDealer.decodeUTF8(uArr[1], "");
			}
		}
		if (!LesDealer.isNullOrEmpty(cookieUN) && !LesDealer.isNullOrEmpty(cookiePass)) {
			paramsMap.put("cookie_un", cookieUN);
			paramsMap.put("cookie_up", cookiePass);
		}
	}
	
	private void updateTuiPhotos(final String tuiId, final String detail, final String tuiPhotoIds, final int headPhotoSize) {
		try {
			new Thread(){
				public void run() {
	        		UpdateTuiWS updateTuiWS = new UpdateTuiWS();
	        		String res = updateTuiWS.request(context, tuiId, detail, tuiPhotoIds, headPhotoSize, null, null, null, null);
	        		Message msg = new Message();
	        		MsgWrapper.wrap(res, msg);
	        		uploadHandler.sendMessage(msg);
				}
			}.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void uploadVideosRunnable(final String tuiId, final String detail) {
		try {
			new Thread(){
				public void run() {
					Looper.prepare();
					uploadVideos(tuiId, detail);
					Looper.loop();
				}
			}.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void uploadVideos(String tuiId, String detail) {
		try {
			VideoUploadTask task = new VideoUploadTask();
			task.setTuiId(tuiId);
			task.setDetail(detail);
			int videoSize = tuiEditStateSaved.getTotalAppVideos().size();
			if (videoSize==1) {
				task.execute(tuiEditStateSaved.getTotalAppVideos().get(0), "0");
			}
			else if (videoSize==2) {
				task.execute(tuiEditStateSaved.getTotalAppVideos().get(0), 
						tuiEditStateSaved.getTotalAppVideos().get(1), "0");
			}
			else if (videoSize==3) {
				task.execute(tuiEditStateSaved.getTotalAppVideos().get(0), 
						tuiEditStateSaved.getTotalAppVideos().get(1),
						tuiEditStateSaved.getTotalAppVideos().get(2), "0");
			}
		} catch (Exception e) {
			Toast.makeText(this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
		}
    }
	
	private class VideoUploadTask extends AsyncTask<String, Void, String> {
		private List <String> resultSet = new ArrayList<String>();
		private String tuiId = null;
		private String detail = null;
		private final Looper looper = Looper.myLooper();
		
		public void setTuiId(String tuiId) {
			this.tuiId = tuiId;
		}
		
		public void setDetail(String detail) {
			this.detail = detail;
		}
		
		@Override 
		protected String doInBackground(String... params) {         
			List <File> files = new ArrayList<File>();  
			File f = null;
			for (int i = 0; i < params.length-1; i++) {
				String param = params[i];
				f = new File(param);
				if (f.isFile()) {
					files.add(f);
				}
			}
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			addLoggedUser(paramsMap);
			
			MessageHelper helper = new MessageHelper(ListActivityBase.this);         
			return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/tui/a_tui_videos", files, paramsMap, resultSet);
        }
		
		protected void onPreExecute() {}
		
		@Override 
        protected void onPostExecute(String result) {
			looper.quit();
			if (result=="0") {
				String tuiVideos = null;
				if (resultSet.size()>0) {
					tuiVideos = resultSet.get(0);
				}
				StringBuffer headAppVideosBuf = new StringBuffer();
				StringBuffer tailAppVideosBuf = new StringBuffer();
				if (!LesDealer.isNullOrEmpty(tuiVideos)) {
					String[] videoArr = tuiVideos.split(LesConst.OBJECT_SP);
					List<String> videos = tuiEditStateSaved.getHeadAppVideos();
					int headVideoSize = videos.size();
					int i;
					if (headVideoSize > 0) {
						for (i=0; (i<headVideoSize && i<videoArr.length); i++) {
							headAppVideosBuf.append(videoArr[i]);
							if (i!=headVideoSize-1) {
								headAppVideosBuf.append(LesConst.OBJECT_SP);
							}
						}
					}
					videos = tuiEditStateSaved.getTailAppVideos();
					if (videos.size() > 0) {
						for (i=headVideoSize; i<videoArr.length; i++) {
							tailAppVideosBuf.append(videoArr[i]);
							if (i!=videoArr.length-1) {
								tailAppVideosBuf.append(LesConst.OBJECT_SP);
							}
						}
					}
				}
				updateTuiVideos(tuiId, detail, headAppVideosBuf.toString(), tailAppVideosBuf.toString());
			} else {
				String failedInfo = null;
				if (resultSet.size()>0) {
					failedInfo = LesDealer.decodeUTF8(resultSet.get(0));
				}			
				Toast.makeText(ListActivityBase.this, failedInfo, Toast.LENGTH_SHORT).show();
				int uploadingCount = tuiEditStateSaved.getUploadingCount();
				tuiEditStateSaved.setUploadingCount(--uploadingCount);
				if (uploadingCount <=0 && mProgressDialog!= null) {
	    			mProgressDialog.dismiss();
	    			tuiEditStateSaved.clear();
	    		}
			}
        }
	}
	
	private void updateTuiVideos(final String tuiId, final String detail, final String headAppVideos, final String tailAppVideos) {
		try {
			new Thread(){
				public void run() {
	        		UpdateTuiWS updateTuiWS = new UpdateTuiWS();
	        		String res = updateTuiWS.request(context, tuiId, detail, null, 0, headAppVideos, tailAppVideos, null, null);
	        		Message msg = new Message();
	        		MsgWrapper.wrap(res, msg);
	        		uploadHandler.sendMessage(msg);
				}
			}.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static class MessageHandler extends Handler {
		protected MessageHandler() {}
		@Override
	    public void handleMessage(Message msg) {}
	}
}
