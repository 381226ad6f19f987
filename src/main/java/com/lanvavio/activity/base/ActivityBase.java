/*
 * Base activity that the app's screens extend, gathering login and logout, silent re-login from a
 * stored credential file, update prompts and APK download, the unread-message badge, the bottom
 * navigation bar, the add-to-cart popup, image loading and zoom helpers, web view setup and
 * resumed photo and video uploads. Background work runs on plain threads, a five-thread pool or
 * AsyncTasks. Each result is packed into a Message by MsgWrapper.wrap and sent to a Handler built
 * in onCreate, which updates the UI. Shared state includes the static update fields, the static
 * upload state tuiEditStateSaved with its uploading count, the files "log_ui.ini" and "appv.ini",
 * and the matrix changed by maxZoom and center. onCreate must run first, because the handlers and
 * display metrics stay null until it sets them.
 */
package com.lanvavio.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.MainActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.SignUpActivity;
import com.lanvavio.tui.checkout.CheckoutStep1Activity;
import com.lanvavio.tui.profile.ProfileHomeActivity;
import com.lanvavio.tui.webservice.endpoint.LoginWS;
import com.lanvavio.tui.webservice.endpoint.SilentLoginWS;
import com.lanvavio.tui.webservice.endpoint.profile.LogoutWS;
import com.lanvavio.tui.webservice.endpoint.profile.MyNewMsgCountWS;
import com.lanvavio.tui.webservice.endpoint.shopping.AddToCartWS;
import com.lanvavio.tui.webservice.endpoint.tui.UpdateTuiWS;
import com.lanvavio.util.AsyncImageLoader;
import com.lanvavio.util.ImageUtil;
import com.lanvavio.util.MessageHelper;
import com.lanvavio.util.PictureUtil;
import com.lanvavio.util.Validator;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses pass their views to the helpers here and override reloadPage to refresh themselves
 * after a login from the popup.
 */
public class ActivityBase extends Activity {
	/**
	 * The four static update fields are filled by showUpdataDialog from the split version string
	 * and read later by rootActivityListener when a dialog button is pressed. Because they are
	 * static, the last values parsed by any instance are shared by all of them.
	 */
	private static String newAppVersion = null;
	private static String newAppVersionUrl = null;
	private static String newVersionDesc = null;
	/**
	 * Passed to LesDealer.dateAfter when the user declines the update; the resulting time is
	 * stored in appv.ini as the earliest time of the next prompt.
	 */
	private static int newAppVersionChkInterval;
	/**
	 * Holds the activity itself so that anonymous and inner classes can pass it where a Context is
	 * needed.
	 */
	private final Context context = this;
	protected Handler loginHandler;
	protected Handler logoutHandler;
	protected Handler versionUdpHandler;
	protected CommonDialog versionUdpDialogView;
	protected Handler msgHandler;
	/**
	 * Five worker threads used only by imageGetter to start image loads while the calling thread
	 * polls.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	protected Handler silentLoginHandler;
	protected Handler imConnHandler;
	protected TextView discoveryCountView, newMsgCountView;
	/**
	 * Replaced by a new dialog on every successful cart message in getCartHandler's handler, and
	 * cancelled by rootActivityListener.
	 */
	private CommonDialog addedToCartDialog = null;
	protected CommonDialog loginDialogView;
	/**
	 * addToCart sends its result here. getCartHandler builds its handler in a local variable with
	 * the same name, so a caller must assign the returned handler to this field before calling
	 * addToCart.
	 */
	protected Handler addProToCartHandler;
	/**
	 * Static, so the pending upload outlives the activity that created it; onCreate of the next
	 * ActivityBase instance resumes the upload from it.
	 */
	public static TuiEditState tuiEditStateSaved = null;
	/**
	 * Read once, when the activity is constructed; later changes to the user state do not reach
	 * it.
	 */
	protected int pageSize = AppConst.userState.getResultPageSize();
	/**
	 * Accumulates the scale from maxZoom or minZoom and the translation from center. Nothing here
	 * resets it, so each gallery load adds to the previous transform.
	 */
	protected Matrix matrix = new Matrix();
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	protected RelativeLayout homeTab1View, homeTab2View, homeTab3View, homeTab4View;
	protected ImageView homeBtnView, myContactsBtnView, msgBtnView, meBtnView;
	protected Handler uploadHandler;
	/**
	 * Shown by onCreate when uploads resume, and dismissed once the uploading count drops to zero
	 * or below.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Filled in onCreate with the default display's metrics; minZoom, maxZoom and center read its
	 * pixel sizes.
	 */
	private DisplayMetrics dm;
	private float minScaleR;
	protected CommonDialog confirmDialogView;
	protected CommonDialog exitDialogView;

	/**
	 * Html.ImageGetter that blocks its caller until the image arrives or the polling gives up. It
	 * loads into a throwaway ImageView and returns that view's drawable. For example, if the image
	 * lands after 2.5 seconds, the checks at 0, 1 and 2 seconds find nothing and the check at
	 * about 3 seconds returns it. After ten empty checks, roughly ten seconds, it returns null.
	 */
	protected Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(final String source) {
			final ImageView imageView = new ImageView(context);

			// The load goes to the pool so that this thread is free to poll. An exception thrown
			// inside the task is held in the discarded Future, so it never reaches the caller; the
			// polling then simply runs out.
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						asyncImageLoader.loadDrawable(source, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable) {
								imageView.setImageDrawable(imageDrawable);
							}
						});
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});

			// poll up to 10 times, one second apart, for the loaded image
			Drawable drawableAsync = null;
			int loopTimes = 0;
			while (loopTimes < 10) {
				drawableAsync = imageView.getDrawable();
				if (drawableAsync != null) {
					break;
				}

				loopTimes++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Html layout sizes images by their bounds, so the bounds are set to the intrinsic
			// size; a null result means no image is shown.
			if (drawableAsync != null) {
				drawableAsync.setBounds(0, 0, drawableAsync.getIntrinsicWidth(), drawableAsync.getIntrinsicHeight());
			}

			return drawableAsync;
		}
	};
	
	/**
	 * Reads the saved credentials, logs in again through SilentLoginWS on the calling thread, and
	 * sends the wrapped result to silentLoginHandler, which stores the user and connects IM. It is
	 * called after a popup login succeeds and again when the IM server rejects the token, so that
	 * a fresh token is fetched.
	 */
	protected void silentLogin() {
		String cookieUN = null, cookiePass = null;

		try {
			String logUi = LesDealer.readTxtFile("log_ui.ini");
			if (!LesDealer.isNullOrEmpty(logUi)) {
				// The file holds the user name and then the password, joined by OBJECT_SP. A file
				// without a separator yields only a user name, and no request is made.
				String[] logUiArr = logUi.split(LesConst.OBJECT_SP);
				cookieUN = LesDealer.decodeUTF8(logUiArr[0]);
				if (logUiArr.length > 1) {
					cookiePass = LesDealer.decodeUTF8(logUiArr[1]);
				}
			}

			SilentLoginWS silentLoginWS = new SilentLoginWS();
			// Both values must be non-empty. Otherwise no message is sent and silentLoginHandler
			// never runs.
			if (!LesDealer.isNullOrEmpty(cookieUN) && !LesDealer.isNullOrEmpty(cookiePass)) {
				// The password, already passed through decodeUTF8 above, goes through decodeUTF8
				// once more before the request.
				String res = silentLoginWS.request(context, cookieUN, LesDealer.decodeUTF8(cookiePass));

				Message msg = new Message();
				MsgWrapper.wrap(res, msg);

				silentLoginHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns Build.VERSION.SDK_INT; the 0 default is only returned if the conversion throws.
	 */
	protected int getPhoneAndroidSDK() {
		int version = 0;

		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return version;

	}

	/**
	 * Returns the installed package's versionName, or null if the package lookup throws.
	 * isNewVersion and updateVersion compare the server's version string against this value.
	 */
	protected String getVersionName() {
		String versionName = null;

		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return versionName;
	}

	/**
	 * newAppVer must carry at least four VALUE_SP-separated fields: version, download URL, HTML
	 * description and check interval. Fewer fields throw an index exception before anything is
	 * shown. For example, fields "2.1", a URL, "<p>fixes</p>" and "7" set newAppVersion to "2.1"
	 * and the interval to 7.
	 */
	protected void showUpdataDialog(String newAppVer) {
		String[] newAppVerInfoArr = newAppVer.split(LesConst.VALUE_SP);
		newAppVersion = newAppVerInfoArr[0];
		newAppVersionUrl = newAppVerInfoArr[1];
		newVersionDesc = newAppVerInfoArr[2];
		newAppVersionChkInterval = LesDealer.toIntValue(newAppVerInfoArr[3]);

		LayoutInflater factory = LayoutInflater.from(context);
		final View comfirmView = factory.inflate(R.layout.confirm_dialog_cc, null);

		// The dialog is built only once. The view inflated above is used on the first call only;
		// later calls refill the views of the existing dialog.
		if (versionUdpDialogView == null) {
			versionUdpDialogView = new CommonDialog(context, comfirmView);
		}

		TextView pageTitleView = (TextView) versionUdpDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText(getResources().getString(R.string.app_name) + newAppVersion + "版本升级提示");

		String tipText = "<h5>新版本更新了：</h5>" + newVersionDesc;

		TextView tipTextView = (TextView) versionUdpDialogView.findViewById(R.id.tipText);
		// The description is rendered as HTML with AppTagHandler for extra tags. No image getter
		// is passed, so img tags are not loaded.
		tipTextView.setText(Html.fromHtml(tipText, null, new AppTagHandler(context)));

		TextView actCancelView = (TextView) versionUdpDialogView.findViewById(R.id.actCancel);
		actCancelView.setText(getResources().getString(R.string.no_udp));
		// Both buttons share rootActivityListener, which tells them apart by the ids actCancel and
		// actConfirm.
		actCancelView.setOnClickListener(rootActivityListener);

		TextView actConfirmView = (TextView) versionUdpDialogView.findViewById(R.id.actConfirm);
		actConfirmView.setText(getResources().getString(R.string.udp));
		actConfirmView.setOnClickListener(rootActivityListener);

		versionUdpDialogView.show();
	}

	/**
	 * Shows a horizontal progress dialog and downloads the APK on a new thread. After the download
	 * it waits three seconds, starts the installer, dismisses the dialog and sends YES to
	 * versionUdpHandler, which finishes this activity. Any exception sends NO, which shows the
	 * update-failed toast. When storage is not mounted, getFileFromServer returns null, installApk
	 * then throws on the null file, and the NO path runs.
	 */
	protected void downloadNewApp(final String url) {
		final ProgressDialog pd;

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();

		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(url, pd);

					sleep(3000);

					installApk(file);

					pd.dismiss(); // 结束掉进度条对话框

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

	/**
	 * Streams the URL into TuiUdp.apk at the root of external storage, replacing any earlier file,
	 * and updates pd as it goes. It returns null without connecting when external storage is not
	 * mounted. The dialog's maximum is the Content-Length, which is -1 when the server does not
	 * send it.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), "TuiUdp.apk");
			FileOutputStream fos = new FileOutputStream(file);

			BufferedInputStream bis = new BufferedInputStream(is);

			byte[] buffer = new byte[1024];

			int len;

			int total = 0;

			try {
				// The progress is the running byte total. For example, a 3000-byte body read as
				// 1024, 1024 and 952 bytes sets the progress to 1024, 2048 and 3000.
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				// The finally block closes the streams even when a read or write throws, and the
				// exception still propagates to downloadNewApp.
				fos.close();
				bis.close();
				is.close();
			}
			return file;
		} else {
			return null;
		}
	}

	protected void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * True when the server's version differs from the installed one and either appv.ini is empty
	 * or the current time is past the time stored there. The test is string inequality, not
	 * ordering, so any different version counts. For example, installed "1.2" and server "1.3"
	 * give true unless a declined prompt stored a later time.
	 */
	protected boolean isNewVersion(String latestVersionInfo) {
		boolean rs = false;

		if (!LesDealer.isNullOrEmpty(latestVersionInfo)) {
			String curVersion = getVersionName();
			String[] latestVersionInfoArr = latestVersionInfo.split(LesConst.VALUE_SP);
			String nextChkTime = LesDealer.readTxtFile("appv.ini");

			if (!(latestVersionInfoArr[0].equals(curVersion))
					&& (LesDealer.isNullOrEmpty(nextChkTime) || (new Date().getTime() > LesDealer.toLongValue(nextChkTime)))) {
				rs = true;
			}
		}

		return rs;
	}

	/**
	 * Applies the same test as isNewVersion, then shows the update dialog for the full version
	 * string.
	 */
	protected void updateVersion(String latestVersionInfo) {
		if (!LesDealer.isNullOrEmpty(latestVersionInfo)) {
			String curVersion = getVersionName();
			String[] latestVersionInfoArr = latestVersionInfo.split(LesConst.VALUE_SP);
			String nextChkTime = LesDealer.readTxtFile("appv.ini");

			if (!(latestVersionInfoArr[0].equals(curVersion))
					&& (LesDealer.isNullOrEmpty(nextChkTime) || (new Date().getTime() > LesDealer.toLongValue(nextChkTime)))) {
				showUpdataDialog(latestVersionInfo);
			}
		}
	}

	/**
	 * Stores the token URL and the two keys from the first three VALUE_SP fields in AppConst.KVS.
	 * With fewer than three fields, the missing index throws and the exception is caught and
	 * printed, after the keys for the fields that were present have been stored.
	 */
	protected void storeWeiboApi(String weiboApiInfo) {
		try {
			String[] weiboApiInfoArr = weiboApiInfo.split(LesConst.VALUE_SP);
			if (weiboApiInfoArr.length > 0) {
				AppConst.KVS.put(AppConst.WEIBO_TOKEN_URL, weiboApiInfoArr[0]);
				AppConst.KVS.put(AppConst.WEIBO_AK, weiboApiInfoArr[1]);
				AppConst.KVS.put(AppConst.WEIBO_AS, weiboApiInfoArr[2]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Empty handler that onCreate subclasses anonymously. A Handler built with no arguments binds
	 * to the creating thread's Looper, so those built in onCreate run their handleMessage on the
	 * main thread.
	 */
	public static class MessageHandler extends Handler {
		protected MessageHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}

	/**
	 * Sets up a web view for wide pages with JavaScript, plugins and DOM storage enabled, using
	 * MyWebChromeClient when client is null. It then injects a script that defines ResizeImages
	 * and calls it. ResizeImages caps every image at windowWidth - 20 pixels; for example, 720
	 * gives max-width:700px. The script is appended to the head of the document loaded at the time
	 * of the call.
	 */
	protected void initWebView(WebView mWebView, WebChromeClient client, int windowWidth) {
		final WebSettings settings = mWebView.getSettings();

		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);

		if (client == null) {
			mWebView.setWebChromeClient(new MyWebChromeClient());
		} else {
			mWebView.setWebChromeClient(client);
		}

		mWebView.loadUrl("javascript:(function(){" + "var script = document.createElement('script');"
				+ "script.type = 'text/javascript';" + "script.text = \"" + "function ResizeImages() { " + "var myimg;"
				+ "for(i=0;i <document.images.length;i++){" + "myimg = document.images[i];"
				+ "myimg.setAttribute('style','max-width:" + (windowWidth - 20)
				+ "px;height:auto');" + "}}\";" + "document.getElementsByTagName('head')[0].appendChild(script);" + "})()");

		mWebView.loadUrl("javascript:ResizeImages()");
	}

	/**
	 * Same image-resizing script as initWebView. This setup uses the single-column layout and the
	 * app cache, makes the view clickable, long-clickable and visible, and sets no chrome client
	 * and no wide viewport.
	 */
	protected void initCommonWebView(WebView mWebView, int windowWidth) {
		final WebSettings settings = mWebView.getSettings();

		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		mWebView.setClickable(true);
		mWebView.setLongClickable(true);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.loadUrl("javascript:(function(){" + "var script = document.createElement('script');"
				+ "script.type = 'text/javascript';" + "script.text = \"" + "function ResizeImages() { " + "var myimg;"
				+ "for(i=0;i <document.images.length;i++){" + "myimg = document.images[i];"
				+ "myimg.setAttribute('style','max-width:" + (windowWidth - 20)
				+ "px;height:auto');" + "}}\";" + "document.getElementsByTagName('head')[0].appendChild(script);" + "})()");

		mWebView.loadUrl("javascript:ResizeImages()");
	}
	/**
	 * Chrome client that hides the videoIconBox found in the web view's grandparent FrameLayout
	 * once loading reaches 100. If the view is not nested that way, the cast or lookup throws and
	 * is caught, and the progress is still reported.
	 */
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			if (progress == 100) {
				try {
					FrameLayout fLayout = (FrameLayout) view.getParent().getParent();
					View iconBoxView = fLayout.findViewById(R.id.videoIconBox);
					iconBoxView.setVisibility(View.GONE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Activity.setProgress takes 0 to 10000, so the web view's 0 to 100 is multiplied by
			// 100; for example, 45 becomes 4500.
			setProgress(progress * 100);
			super.onProgressChanged(view, progress);
		}
	}

	/**
	 * Loads every clicked link in the same web view and returns true, so no external browser is
	 * opened.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Passes any download URL to an ACTION_VIEW intent; the user agent, disposition, type and
	 * length are not used.
	 */
	public class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}
	
	/**
	 * Builds a File in the album directory named from the current time to the second, so two calls
	 * within the same second give the same path. Only the path is built; no file is created on
	 * disk.
	 */
	protected File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "photo_" + timeStamp + ".png";
	    File image = new File(PictureUtil.getAlbumDir(), imageFileName);
	    return image;
	}
	
	/**
	 * Fetches the new-message count off the main thread and passes the filled Message to
	 * msgHandler; onCreate starts one on each creation.
	 */
	class MessageThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullMsgData(msg);
			msgHandler.sendMessage(msg);
		}
	}

	/**
	 * The order matters: display metrics first for the zoom helpers, then the handlers that
	 * background work posts to, then the message-count thread, then the resumed uploads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// On YES it marks the user as logged in with uid and uname, with 0 as the id when uid does
		// not parse and an empty photo. It closes the login popup, then calls silentLogin to fetch
		// the photo and IM token, then reloadPage. Otherwise it shows the SIGNIN error text, if
		// any.
		loginHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						Toast.makeText(ActivityBase.this, "登录成功!", Toast.LENGTH_SHORT).show();
						long userId = LesDealer.toLongValue(msg.getData().getString("uid"), 0);
						String userName = msg.getData().getString("uname");
						AppConst.userState.setLoggedIn(true, userId, userName, "");
						loginDialogView.cancel();
						
						ActivityBase.this.silentLogin();
						ActivityBase.this.reloadPage();
					} else {
						String errMsg = msg.getData().getString(LesConst.SIGNIN);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(ActivityBase.this, errMsg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(ActivityBase.this, "抱歉, 登录失败.", Toast.LENGTH_SHORT).show();
				}
			}
		};

		// On YES it clears the logged-in state and empties log_ui.ini, so silentLogin and the
		// popup find no stored credentials, and then returns to MainActivity.
		logoutHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						AppConst.userState.setLoggedIn(false, 0, "", "");
						LesDealer.saveFile("log_ui.ini", "");
						
						Intent mainIntent = new Intent(ActivityBase.this, MainActivity.class);
						ActivityBase.this.startActivity(mainIntent);
					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(ActivityBase.this, errMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(ActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Shows the badges only when the count "mc" is above zero. A zero count leaves them as
		// they were, and views that inflateBottomNavBar never set are skipped.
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
				} catch (Exception e) {
				}
			}
		};

		// YES means the installer was started, so this activity finishes; anything else shows the
		// update-failed toast.
		versionUdpHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						ActivityBase.this.finish();
					} else {
						Toast.makeText(ActivityBase.this, LesConst.UPDATE_FAILED, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ActivityBase.this, LesConst.UPDATE_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Stores the user, including the photo, and then connects IM with the returned token.
		// Non-YES results and exceptions are ignored.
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
						String imToken = bundle.getString("im_token");
						AppConst.userState.setLoggedIn(true, userId, userName, userPhoto);

						connectIM(userId + "", userName, userPhoto, imToken);
					}
				} catch (Exception e) {
				}
			}
		};

		// A successful IM connection sends YES here, and nothing is done with it.
		imConnHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {

					}
				} catch (Exception e) {
				}
			}
		};

		// The unread count is fetched again on every activity creation.
		new MessageThread().start();
		
		// The upload resumes only for a pending new post with no upload already running. Photos
		// and videos each count as one unit. For example, 3 photos and 1 video give an uploading
		// count of 2, and the progress dialog stays up until both units report back.
		if (tuiEditStateSaved != null && tuiEditStateSaved.getUploadingCount() == 0 && tuiEditStateSaved.getAddTui() == LesConst.YES) {
			int uploadingCount = 0;
			
			if (tuiEditStateSaved.getPhotoCount() > 0) {
				uploadPhotosRunnable(tuiEditStateSaved.getTuiId(), tuiEditStateSaved.getDetail());
				uploadingCount += 1;
			}
			
			if (tuiEditStateSaved.getAppVideoCount() > 0) {
				uploadVideosRunnable(tuiEditStateSaved.getTuiId(), tuiEditStateSaved.getDetail());
				uploadingCount += 1;
			}
			
			tuiEditStateSaved.setUploadingCount(uploadingCount);
			if (uploadingCount > 0) {
				mProgressDialog = ProgressDialog.show(ActivityBase.this, null, LesConst.PIC_UPLOADING);
			} else {
				// Nothing is left to upload, so the saved state is dropped.
				tuiEditStateSaved.clear();
			}
		}
		
		// Each upload result lowers the shared uploading count by one. On success the dialog is
		// dismissed and the saved state cleared once the count reaches zero. On failure the dialog
		// is dismissed at zero, but the saved state is left in place.
		uploadHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						int uploadingCount = tuiEditStateSaved.getUploadingCount() - 1;
						tuiEditStateSaved.setUploadingCount(uploadingCount);
						
						if (uploadingCount <= 0) {
							mProgressDialog.dismiss();
							tuiEditStateSaved.clear();
						}
					} else {
						Toast.makeText(ActivityBase.this, LesConst.UPLOADING_FAILED, Toast.LENGTH_SHORT)
								.show();
						int uploadingCount = tuiEditStateSaved.getUploadingCount() - 1;
						tuiEditStateSaved.setUploadingCount(uploadingCount);
						if (uploadingCount <= 0) {
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					Toast.makeText(ActivityBase.this, LesConst.UPLOADING_FAILED, Toast.LENGTH_SHORT).show();
					int uploadingCount = tuiEditStateSaved.getUploadingCount() - 1;
					tuiEditStateSaved.setUploadingCount(uploadingCount);
					if (uploadingCount <= 0) {
						mProgressDialog.dismiss();
					}
				}
			}
		};
	}

	/**
	 * An exit flag in the user state makes every ActivityBase that is brought back finish itself.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (AppConst.userState.isExit()) {
			this.finish();
		}
	}
	
	/**
	 * Empty hook called by loginHandler after a popup login; subclasses override it to refresh
	 * their content.
	 */
	protected void reloadPage() {
		
	}

	/**
	 * Stores the IM token in the user state and then connects on a new thread.
	 */
	private void connectIM(String usrId, String userName, String userPhoto,
			final String token) {
		try {
			new Thread() {
				@Override
				public void run() {
					AppConst.userState.setImToken(token);
					connIM(token);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On success it sends YES to imConnHandler. On TOKEN_INCORRECT it runs silentLogin, whose
	 * handler fetches a new token and calls connectIM again. Other error codes are only logged.
	 */
	private void connIM(final String token) {
		try {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onSuccess(String s) {
					Message msg = new Message();
					msg.what = LesConst.YES;
					imConnHandler.sendMessage(msg);
					System.out.println("IM Connect: Login successfully.");
				}

				@Override
				public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
					if (errorCode == RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT) {
						silentLogin();
					}
					System.out.println("IM Connect: Login failed.");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the request throws, the message is left unfilled, and msgHandler then acts only if what
	 * equals LesConst.YES.
	 */
	private void pullMsgData(Message msg) {
		try {
			MyNewMsgCountWS mymNewMsgCountWS = new MyNewMsgCountWS();
			String res = mymNewMsgCountWS.request(context);

			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void back() {
		this.finish();
	}

	/**
	 * Inflates the bar into root, wires all four tabs to rootActivityListener and turns the icon
	 * of tab navOn, from 1 to 4, red; any other value highlights none. With a non-null root,
	 * inflate returns root, so the lookups search the whole root.
	 */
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
		// This badge is looked up in the activity's content view rather than in the inflated bar,
		// so it is found only when that layout is already set as the content view.
		newMsgCountView = (TextView) findViewById(R.id.newMsgCount);

		homeTab4View = (RelativeLayout) bottomNavBarView.findViewById(R.id.homeTab4);
		homeTab4View.setOnClickListener(rootActivityListener);
		if (navOn == 4) {
			meBtnView = (ImageView) bottomNavBarView.findViewById(R.id.meBtn);
			meBtnView.setImageResource(R.drawable.mme_red);
		}

		return bottomNavBarView;
	}

	protected void loginWanted() {
		Intent loginActivity = new Intent(this, LoginActivity.class);
		startActivity(loginActivity);
	}

	/**
	 * Prefills the popup from log_ui.ini and moves the focus to the password when a user name is
	 * present. The dialog is kept in loginDialogView, and popupLogin reads the inputs from it.
	 */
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

		String cookieUN = "", cookiePass = "";
		String logUi = LesDealer.readTxtFile("log_ui.ini");

		if (!LesDealer.isNullOrEmpty(logUi)) {
			String[] uArr = logUi.split(LesConst.OBJECT_SP);
			// The empty-string second argument is the fallback for decodeUTF8, so the fields are
			// never set to null.
			cookieUN = LesDealer.decodeUTF8(uArr[0], "");
			if(uArr.length>1) {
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

	/**
	 * Must follow popupLoginWindow, since it reads the inputs from loginDialogView. Valid input is
	 * saved to log_ui.ini before the request, so silentLogin can use it after loginHandler reports
	 * success. The request runs on a new thread and its result goes to loginHandler.
	 */
	protected void popupLogin() {
		EditText userNameInpView = (EditText) loginDialogView.findViewById(R.id.userNameInp);
		final String email = userNameInpView.getText().toString().trim();

		EditText passInpView = (EditText) loginDialogView.findViewById(R.id.passInp);
		final String pass = passInpView.getText().toString().trim();

		if (Validator.validateEmail(email) && Validator.validatePassword(pass)) {
			String userCookie = LesDealer.encodeUTF8(email) + LesConst.OBJECT_SP + LesDealer.encodeUTF8(pass);
			LesDealer.saveFile("log_ui.ini", userCookie);

			try {
				new Thread() {
					@Override
					public void run() {
						LoginWS login = new LoginWS();
						String res = login.request(email, pass);

						Message msg = new Message();
						MsgWrapper.wrap(res, msg);

						loginHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			Toast.makeText(this, "邮箱或密码错错误", Toast.LENGTH_SHORT).show();
			userNameInpView.requestFocus();
		}
	}

	/**
	 * Shows a one-button notice with popTitle as its text; the dialog is built once and reused on
	 * later calls.
	 */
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

	/**
	 * Calls LogoutWS on a new thread; logoutHandler clears the session on success.
	 */
	public void logout() {
		try {
			new Thread() {
				@Override
				public void run() {
					LogoutWS logout = new LogoutWS();
					String res = logout.request();

					Message msg = new Message();
					MsgWrapper.wrap(res, msg);

					logoutHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Single click listener for the dialogs and the navigation bar, dispatched on the clicked
	 * view's id. Tabs 2 to 4 open the login popup instead of their screen when the user is not
	 * logged in.
	 */
	protected View.OnClickListener rootActivityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.actCancel == v.getId()) {
				versionUdpDialogView.cancel();
				// Declining the update stores now plus the check interval, as LesDealer.dateAfter
				// applies it, in milliseconds; isNewVersion and updateVersion then stay silent
				// until that time has passed.
				Date nextTime = LesDealer.dateAfter(new Date(), newAppVersionChkInterval);
				LesDealer.saveFile("appv.ini", nextTime.getTime() + "");
			} else if (R.id.actConfirm == v.getId()) {
				downloadNewApp(newAppVersionUrl);
			} else if (R.id.findPass == v.getId()) {
				Intent findPassActivity = new Intent(ActivityBase.this, FindPassActivity.class);
				startActivity(findPassActivity);
			} else if (R.id.loginPopBtn == v.getId()) {
				popupLogin();
			} else if (R.id.signupBtn == v.getId()) {
				Intent signUpActivity = new Intent(ActivityBase.this, SignUpActivity.class);
				startActivity(signUpActivity);
			} else if (R.id.closeLogPopupWrapper == v.getId()) {
				loginDialogView.cancel();
			} else if (R.id.confirmDialogBtn == v.getId()) {
				confirmDialogView.cancel();
			} else if (R.id.homeTab1 == v.getId()) {
				Bundle extras = new Bundle();
				// MainActivity receives app_loaded with the YES value as a string.
				extras.putString("app_loaded", LesConst.YES + "");
				Intent mainActivity = new Intent(ActivityBase.this, MainActivity.class);
				mainActivity.putExtras(extras);
				startActivity(mainActivity);
			} else if (R.id.homeTab2 == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent addressBookActivity = new Intent(ActivityBase.this, AddressBookActivity.class);
					startActivity(addressBookActivity);
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.homeTab3 == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent discoveryActivity = new Intent(ActivityBase.this, DiscoveryActivity.class);
					startActivity(discoveryActivity);
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.homeTab4 == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent profileHomeActivity = new Intent(ActivityBase.this, ProfileHomeActivity.class);
					startActivity(profileHomeActivity);
				} else {
					popupLoginWindow(null);
				}
			} else if ((R.id.closeBuyPopupWrapper == v.getId()) || (R.id.addedConfirm == v.getId())) {
				addedToCartDialog.cancel();
			} else if (R.id.checkout == v.getId()) {
				Intent checkoutStep1Intent = new Intent(ActivityBase.this, CheckoutStep1Activity.class);
				startActivity(checkoutStep1Intent);
			}
		}
	};

	/**
	 * AsyncImageLoader returns a cached drawable at once, or null and calls back later. A late
	 * image is converted to a bitmap with a corner radius of 0 before it is set; a cached one is
	 * set as it is.
	 */
	public void loadImage(final ImageView imageView, String url) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				 Bitmap bitmap = ImageUtil.getRoundedCornerBitmap(ImageUtil.drawableToBitmap(imageDrawable), 0);
				 imageView.setImageBitmap(bitmap);
			}
		});

		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	
	/**
	 * Like loadImage, but a late image is first resized to w by h with ImageUtil.zoomBitmap.
	 */
	public void loadZoomedImage(final ImageView imageView, String url, final int w, final int h) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				Bitmap bitmap = ImageUtil.drawableToBitmap(imageDrawable);
				bitmap = ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(bitmap, w, h), 0);
				imageView.setImageBitmap(bitmap);
			}
		});

		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	
	/**
	 * A late image is scaled to fit the screen and centred through the shared matrix. The matrix
	 * only shows if the ImageView uses the MATRIX scale type, and because the matrix is never
	 * reset, each load adds to the previous transform.
	 */
	public void loadGalleryImage(final ImageView imageView, String url) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				Bitmap bitmap = ImageUtil.drawableToBitmap(imageDrawable);
				imageView.setImageBitmap(bitmap);
				maxZoom(bitmap);
				center(imageView, bitmap, true, true);
				imageView.setImageMatrix(matrix);
			}
		});

		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	
	/**
	 * Same steps as loadGalleryImage, for a local path passed as url.
	 */
	public void loadLocalGalleryImage(final ImageView imageView, String url) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				Bitmap bitmap = ImageUtil.drawableToBitmap(imageDrawable);
				imageView.setImageBitmap(bitmap);
				maxZoom(bitmap);
				center(imageView, bitmap, true, true);
				imageView.setImageMatrix(matrix);
			}
		});

		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}

	/**
	 * Sets the image as the view's background, either from the cache at once or when the loader
	 * calls back.
	 */
	public void loadBackgroundImage(final View view, String url) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				view.setBackgroundDrawable(imageDrawable);
			}
		});

		if (cacheImage != null) {
			view.setBackgroundDrawable(cacheImage);
		}
	}
	
	/**
	 * Scales the matrix down so the bitmap fits the screen and never scales it up. For example, a
	 * 1080x1920 screen and a 2160x1920 bitmap give min(0.5, 1.0) = 0.5, which is applied; a
	 * 540x960 bitmap gives 2.0, which is skipped.
	 */
	public void minZoom(Bitmap bitmap) {
        if (bitmap == null) {
        	return;
        }
        minScaleR = Math.min((float) dm.widthPixels / (float) bitmap.getWidth(), (float) dm.heightPixels / (float) bitmap.getHeight());
        if (minScaleR < 1.0) {
	        matrix.postScale(minScaleR, minScaleR);
        }
    }

    /**
     * Same ratio as minZoom, but it is always applied, so small bitmaps are enlarged; 540x960 on a
     * 1080x1920 screen gets 2.0.
     */
    public void maxZoom(Bitmap bitmap) {
        if (bitmap == null) {
        	return;
        }
        minScaleR = Math.min((float) dm.widthPixels / (float) bitmap.getWidth(), (float) dm.heightPixels / (float) bitmap.getHeight());
        matrix.postScale(minScaleR, minScaleR);
    }
    
    /**
     * Works out the bitmap's rectangle under the current matrix and adds a translation: it centres
     * an axis that is smaller than the screen, otherwise it closes a gap at the top or left edge,
     * or else at the bottom or right edge. For example, with a 1080x1920 screen and a mapped rect
     * of (0,0,1080,1440), deltaY = (1920-1440)/2 = 240 and deltaX = 0. The bottom gap is measured
     * against the view's height, while the right gap uses the screen width.
     */
    protected void center(ImageView imgView, Bitmap bitmap, boolean horizontal, boolean vertical) {
        if (bitmap == null) {
        	return;
        }

        // The copy leaves the shared matrix unchanged until the final postTranslate.
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;

        if (vertical) {
        	int screenHeight = dm.heightPixels;
            if (height < screenHeight) {
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = imgView.getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            int screenWidth = dm.widthPixels;
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }
        
        matrix.postTranslate(deltaX, deltaY);
    }
    
    /**
     * Same centring as the ImageView overload, for any View; only the view's height is read.
     */
    protected void center(View imgView, Bitmap bitmap, boolean horizontal, boolean vertical) {
        if (bitmap == null) {
        	return;
        }

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;

        if (vertical) {
        	int screenHeight = dm.heightPixels;
            if (height < screenHeight) {
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = imgView.getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            int screenWidth = dm.widthPixels;
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }
        
        matrix.postTranslate(deltaX, deltaY);
    }

	/**
	 * Maps the visibility tags 1 to 4 to their strings; any other value, including 0, gives
	 * visible_0.
	 */
	protected String visibleText(int vTag) {
		String visibleText = getResources().getString(R.string.visible_0);
		
		if (vTag == 1) {
			visibleText = getResources().getString(R.string.visible_1);
		} else if (vTag == 2) {
			visibleText = getResources().getString(R.string.visible_2);
		} else if (vTag == 3) {
			visibleText = getResources().getString(R.string.visible_3);
		} else if (vTag == 4) {
			visibleText = getResources().getString(R.string.visible_4);
		}
		return visibleText;
	}

	/**
	 * Reads the type from the first OBJECT_SP field; for example, "2" followed by more fields
	 * gives act_2. A null or empty value, or a type outside 0 to 3, gives "".
	 */
	protected String activityText(String actValue) {
		String actText = "";
		int actType = -1;
		String[] actParam = null;
		
		if (!LesDealer.isNullOrEmpty(actValue)) {
			actParam = actValue.split(LesConst.OBJECT_SP);
		}
		
		if (actParam != null && actParam.length > 0) {
			actType = LesDealer.toIntValue(actParam[0]);
		}
		
		if (actType == 0) {
			actText = getResources().getString(R.string.act_0);
		} else if (actType == 1) {
			actText = getResources().getString(R.string.act_1);
		} else if (actType == 2) {
			actText = getResources().getString(R.string.act_2);
		} else if (actType == 3) {
			actText = getResources().getString(R.string.act_3);
		}
		return actText;
	}

	/**
	 * Maps the contact methods 0 to 3 to their strings; any other value gives "".
	 */
	protected String respText(int respValue) {
		String respText = "";
		if (respValue == 0) {
			respText = getResources().getString(R.string.tui);
		} else if (respValue == 1) {
			respText = getResources().getString(R.string.phone);
		} else if (respValue == 2) {
			respText = getResources().getString(R.string.qq);
		} else if (respValue == 3) {
			respText = getResources().getString(R.string.weixin);
		}
		return respText;
	}

	/**
	 * Maps ratings 1 to 5 to their tips; any other value gives "".
	 */
	protected String reviewTip(int rating) {
		String ratingTip = "";
		
		if (rating == 1) {
			ratingTip = getResources().getString(R.string.rating_1_tip);
		} else if (rating == 2) {
			ratingTip = getResources().getString(R.string.rating_2_tip);
		} else if (rating == 3) {
			ratingTip = getResources().getString(R.string.rating_3_tip);
		} else if (rating == 4) {
			ratingTip = getResources().getString(R.string.rating_4_tip);
		} else if (rating == 5) {
			ratingTip = getResources().getString(R.string.rating_5_tip);
		}
		
		return ratingTip;
	}

	/**
	 * Posts the product to AddToCartWS on a new thread and sends the wrapped result to
	 * addProToCartHandler, which the caller must have set from getCartHandler.
	 */
	public void addToCart(final String proId, final String price, final String qunit, final String quantity) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				AddToCartWS addToCartWS = new AddToCartWS();
				String res = addToCartWS.request(context, proId + "", price, qunit, quantity);

				Message msg = new Message();
				MsgWrapper.wrap(res, msg);

				addProToCartHandler.sendMessage(msg);
			}
		};

		thread.start();
	}

	/**
	 * Returns a new handler that builds the added-to-cart popup from the reply's short keys: i_c
	 * is the cart quantity, t_a the total, and pro_p, pro_n and pro_t_p the photo, name and tag.
	 * p, p_o and q are the price, original price and quantity. A missing value that is
	 * dereferenced throws, and the catch shows the data-unloaded toast.
	 */
	public Handler getCartHandler() {
		MessageHandler addProToCartHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String tq = bundle.getString("i_c");
						String ta = bundle.getString("t_a");
						String proPhoto = bundle.getString("pro_p");
						String proName = bundle.getString("pro_n");
						String proTag = bundle.getString("pro_t_p");
						String price = bundle.getString("p");
						String priceOri = bundle.getString("p_o");
						String quantity = bundle.getString("q");

						LayoutInflater factory = LayoutInflater.from(context);
						final View confirmView = factory.inflate(R.layout.pro_added_to_cart, null);

						addedToCartDialog = new CommonDialog(context, confirmView);

						TextView successWords = (TextView) addedToCartDialog.findViewById(R.id.successWords);
						// Every "N" in the layout's sentence is replaced with the quantity.
						successWords.setText(successWords.getText().toString().replace("N", quantity));

						LinearLayout closeBuyPopupWrapperView = (LinearLayout) addedToCartDialog
								.findViewById(R.id.closeBuyPopupWrapper);
						closeBuyPopupWrapperView.setOnClickListener(rootActivityListener);

						ImageView proImg = (ImageView) addedToCartDialog.findViewById(R.id.proImg);
						loadImage(proImg, LesConst.WEBSITE_ROOT + proPhoto);

						TextView proNameView = (TextView) addedToCartDialog.findViewById(R.id.proName);
						proNameView.setText(proName);

						TextView proTagView = (TextView) addedToCartDialog.findViewById(R.id.proTag);
						// The tag row is hidden when the tag is the EMPTY_VALUE marker; otherwise
						// the tag is appended to the row's label, as the price and cart totals
						// below are appended to theirs.
						if (LesConst.EMPTY_VALUE.equals(proTag.trim())) {
							proTagView.setVisibility(View.GONE);
						} else {
							proTagView.setText(proTagView.getText() + proTag);
						}

						TextView proQuantity = (TextView) addedToCartDialog.findViewById(R.id.proQuantity);
						proQuantity.setText("X" + quantity);

						TextView proPrice = (TextView) addedToCartDialog.findViewById(R.id.proPrice);
						proPrice.setText(proPrice.getText() + price);

						TextView proPriceOri = (TextView) addedToCartDialog.findViewById(R.id.proPriceOri);
						proPriceOri.setText(proPriceOri.getText() + priceOri);
						// The flag is OR-ed in, so the paint's other flags stay as they were while
						// the original price is struck through.
						proPriceOri.getPaint().setFlags(proPriceOri.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

						TextView cartTQ = (TextView) addedToCartDialog.findViewById(R.id.cartTQ);
						cartTQ.setText(cartTQ.getText() + tq);

						TextView cartTA = (TextView) addedToCartDialog.findViewById(R.id.cartTA);
						cartTA.setText(cartTA.getText() + ta);

						Button checkoutBtn = (Button) addedToCartDialog.findViewById(R.id.checkout);
						checkoutBtn.setOnClickListener(rootActivityListener);

						Button confirmBtn = (Button) addedToCartDialog.findViewById(R.id.addedConfirm);
						confirmBtn.setOnClickListener(rootActivityListener);

						addedToCartDialog.show();
					} else {
						Toast.makeText(ActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ActivityBase.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		return addProToCartHandler;
	}

	/**
	 * Returns a placeholder URLDrawable at once and fills it from an AsyncTask. When the image
	 * arrives, the TextView is asked to lay out again so that the text is redrawn with it.
	 */
	protected class URLImageGetter implements Html.ImageGetter {
        Context context;
    
        TextView textView;
    
        public URLImageGetter(Context contxt, TextView textView) {
            context = contxt;
            this.textView = textView;
        }
    
        @Override
        public Drawable getDrawable(String url) {
            URLDrawable urlDrawable = new URLDrawable(context);
    
            // get the actual source
            ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask(urlDrawable);
    
            getterTask.execute(url);
    
            // return reference to URLDrawable which will asynchronously load the image specified in the src tag
            return urlDrawable;
        }

        /**
         * Default box of screen width by three quarters of it; for example, 1080 wide gives
         * 1080x810. context must be an Activity, or the cast throws.
         */
        public Rect getDefaultImageBounds(Context context) {
            Activity curActivity = (Activity) context;
            Display display = curActivity.getWindowManager().getDefaultDisplay();

            int width = display.getWidth();
            int height = (width * 3) / 4;

            Rect bounds = new Rect(0, 0, width, height);

            return bounds;
        }
        
        public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable>  {
    
            URLDrawable urlDrawable;
        
            public ImageGetterAsyncTask(URLDrawable drawable) {
                this.urlDrawable = drawable;
            }
        
            @Override
            protected void onPostExecute(Drawable result) {
                // swap in the loaded image
                if (null != result) {
                    urlDrawable.drawable = result;
                    urlDrawable.loaded = true;
            
                    // redraw the image by invalidating the container
                    URLImageGetter.this.textView.requestLayout();
                }
            }
        
            @Override
            protected Drawable doInBackground(String... params) {
                String source = params[0];
                return fetchDrawable(source);
            }
        
            /**
             * Downloads and decodes the image and then shrinks it to fit the default box; if a
             * step throws, it returns null and the placeholder stays.
             */
            public Drawable fetchDrawable(String url) {
                Drawable drawable = null;
                try {
                    // get the actual source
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
                
    			Rect bounds = URLImageGetter.this.getDefaultImageBounds(URLImageGetter.this.context); 
				int newwidth = bounds.width();
				int newheight = bounds.height();

				// The factor is the larger of the width and height ratios, at least 1, so images
				// only shrink. For example, in a 1080x810 box, 2160x810 gives fx 2 and fy 1, so
				// the image becomes 1080x405; 500x300 gives a factor below 1, which is raised to
				// 1, so it stays 500x300.
				double fx = (double) drawable.getIntrinsicWidth() / (double) newwidth;
				double fy = (double) drawable.getIntrinsicHeight() / (double) newheight;
				double factor = fx > fy ? fx : fy;

				if (factor < 1) {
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
     * Drawable handed to Html before the image exists. It starts as the launcher icon at the
     * default bounds and draws whatever the inner drawable is once onPostExecute swaps it.
     */
    protected class URLDrawable extends BitmapDrawable {
        // the drawable that you need to set, you could set the initial drawing
        // with the loading image if you need to
        
        protected Drawable drawable;
        
        /**
         * Set to true by ImageGetterAsyncTask when a real image replaces the placeholder.
         */
        protected boolean loaded = false;

        public URLDrawable(Context context) {
            // start with the launcher icon as a placeholder at the default bounds
            setBounds(this.getDefaultImageBounds(context));
            drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
            drawable.setBounds(this.getDefaultImageBounds(context));
        }

        @Override
        public void draw(Canvas canvas) {
            // override the draw to facilitate refresh function later
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
        
        public Rect getDefaultImageBounds(Context context) {
            Activity curActivity = (Activity) context;
            Display display = curActivity.getWindowManager().getDefaultDisplay();
            
			int width = display.getWidth();
			int height = (width * 3) / 4;

            Rect bounds = new Rect(0, 0, width, height);
            
            return bounds;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public boolean isLoaded() {
            return loaded;
        }
    }

    /**
     * Uploads the photos of the saved post as a multipart POST with the user's parameters.
     * resultSet is filled by MessageHelper and read back in onPostExecute.
     */
    private class PhotoUploadTask extends AsyncTask<String, Void, String> {
    	private List<String> resultSet = new ArrayList<String>();
    	private String tuiId = null;
    	private String detail = null;
    	/**
    	 * Captured when the task is constructed, so it is the Looper prepared by
    	 * uploadPhotosRunnable's thread. Quitting it in onPostExecute lets that thread's
    	 * Looper.loop return.
    	 */
    	private final Looper looper = Looper.myLooper();
    	
    	public void setTuiId(String tuiId) {
    		this.tuiId = tuiId;
    	}
    	
    	public void setDetail(String detail) {
    		this.detail = detail;
    	}

		protected String doInBackground(String... params) {
			List<File> files = new ArrayList<File>();
			// The last parameter is a trailing marker and is never read as a path. Paths that are
			// not existing files are skipped. For example, {"a.png", "b.png", "0"} checks only the
			// two images.
			for(int i=0; i<params.length-1; i++) {
				String param = params[i];
				File f = new File(param);
				if(f.isFile()) {
					files.add(f);
				}
			}
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			addLoggedUser(paramsMap);
			
			MessageHelper helper = new MessageHelper(ActivityBase.this);
	     
			return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/tui/udp_tui_photos", files, paramsMap, resultSet);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			looper.quit();
			if (result == "0") {
				String tuiPhotoIds = null;
				
				// The first resultSet entry, when present, is passed on as the list of uploaded
				// photo ids, together with the head photo count from the saved state.
				if(resultSet.size() > 0) {
					tuiPhotoIds = resultSet.get(0);
				}

				int headPhotoSize = tuiEditStateSaved.getHeadPhotos().size();
				updateTuiPhotos(tuiId, detail, tuiPhotoIds, headPhotoSize);
			} else {
				// A failed post counts as one finished upload unit; the last unit to finish
				// dismisses the dialog and clears the saved state.
				Toast.makeText(ActivityBase.this, LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
				int uploadingCount = tuiEditStateSaved.getUploadingCount() - 1;
				tuiEditStateSaved.setUploadingCount(uploadingCount);
				if (uploadingCount <= 0 && mProgressDialog != null) {
					mProgressDialog.dismiss();
					tuiEditStateSaved.clear();
				}
			}
		}
    }

	/**
	 * Sends the photo ids to UpdateTuiWS on a new thread; uploadHandler then decrements the
	 * uploading count.
	 */
	private void updateTuiPhotos(final String tuiId, final String detail, final String tuiPhotoIds, final int headPhotoSize) {
		try {
			new Thread() {
				@Override
				public void run() {
					UpdateTuiWS updateTuiWS = new UpdateTuiWS();
					String res = updateTuiWS.request(context, tuiId, detail, tuiPhotoIds, headPhotoSize, null, null, null, null);

					Message msg = new Message();
					MsgWrapper.wrap(res, msg);

					uploadHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same flow as PhotoUploadTask, posting the video files to their own endpoint.
	 */
	private class VideoUploadTask extends AsyncTask<String, Void, String> {
    	private List<String> resultSet = new ArrayList<String>();
    	private String tuiId = null;
    	private String detail = null;
    	private final Looper looper = Looper.myLooper();
    	
    	public void setTuiId(String tuiId) {
    		this.tuiId = tuiId;
    	}
    	
    	public void setDetail(String detail) {
    		this.detail = detail;
    	}

		protected String doInBackground(String... params) {
			List<File> files = new ArrayList<File>();
			for(int i=0; i<params.length-1; i++) {
				String param = params[i];
				File f = new File(param);
				if(f.isFile()) {
					files.add(f);
				}
			}
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			addLoggedUser(paramsMap);
			
			MessageHelper helper = new MessageHelper(ActivityBase.this);
	     
			return helper.sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/tui/a_tui_videos", files, paramsMap, resultSet);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			looper.quit();
			if (result == "0") {
				String tuiVideos = null;
				
				if(resultSet.size() > 0) {
					tuiVideos = resultSet.get(0);
				}

				// The returned list is split by position: the first headVideoSize entries become
				// the head list and the rest the tail list. For example, returned v1, v2, v3 with
				// one head video give head "v1" and tail v2 and v3 joined by OBJECT_SP. The tail
				// is built only if the saved state has tail videos.
				StringBuffer headAppVideosBuf = new StringBuffer();
				StringBuffer tailAppVideosBuf = new StringBuffer();
				
				if(!LesDealer.isNullOrEmpty(tuiVideos)) {
					String[] videoArr = tuiVideos.split(LesConst.OBJECT_SP);

					int i;
					List<String> videos = tuiEditStateSaved.getHeadAppVideos();
					int headVideoSize = videos.size();

					if (headVideoSize > 0) {

						for (i = 0; i < headVideoSize && i < videoArr.length; i++) {
							headAppVideosBuf.append(videoArr[i]);
							if (i != headVideoSize - 1) {
								headAppVideosBuf.append(LesConst.OBJECT_SP);
							}
						}
					}

					videos = tuiEditStateSaved.getTailAppVideos();
					if (videos.size() > 0) {
						for (i = headVideoSize; i < videoArr.length; i++) {
							tailAppVideosBuf.append(videoArr[i]);
							if (i != videoArr.length - 1) {
								tailAppVideosBuf.append(LesConst.OBJECT_SP);
							}
						}
					}
				}
				
				updateTuiVideos(tuiId, detail, headAppVideosBuf.toString(), tailAppVideosBuf.toString());
			} else {
				// The toast shows the decoded first resultSet entry, or null when the server
				// returned nothing.
				String failedInfo = null;
				if(resultSet.size() > 0) {
					failedInfo = LesDealer.decodeUTF8(resultSet.get(0));
				}
				
				Toast.makeText(ActivityBase.this, failedInfo, Toast.LENGTH_SHORT).show();
				int uploadingCount = tuiEditStateSaved.getUploadingCount() - 1;
				tuiEditStateSaved.setUploadingCount(uploadingCount);
				if (uploadingCount <= 0 && mProgressDialog != null) {
					mProgressDialog.dismiss();
					tuiEditStateSaved.clear();
				}
			}
		}
    }
	
	/**
	 * Sends the head and tail video lists to UpdateTuiWS and posts the result to uploadHandler.
	 */
	private void updateTuiVideos(final String tuiId, final String detail, final String headAppVideos, final String tailAppVideos) {
		try {
			new Thread() {
				@Override
				public void run() {
					UpdateTuiWS updateTuiWS = new UpdateTuiWS();
					String res = updateTuiWS.request(context, tuiId, detail, null, 0, headAppVideos, tailAppVideos, null, null);

					Message msg = new Message();
					MsgWrapper.wrap(res, msg);

					uploadHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Always adds the current user id as log_ui. The stored user name and password are added only
	 * when both are present in log_ui.ini.
	 */
	protected void addLoggedUser(Map<String, String> paramsMap) {
		long userId = AppConst.userState.getUserId();
		
		paramsMap.put("log_ui", userId + "");
		
		String cookieUN = "", cookiePass = "";
		String logUi = LesDealer.readTxtFile("log_ui.ini");

		if (!LesDealer.isNullOrEmpty(logUi)) {
			String[] uArr = logUi.split(LesConst.OBJECT_SP);
			cookieUN = LesDealer.decodeUTF8(uArr[0], "");
			if(uArr.length>1) {
				cookiePass = LesDealer.decodeUTF8(uArr[1], "");
			}
		}
		
		if(!LesDealer.isNullOrEmpty(cookieUN) && !LesDealer.isNullOrEmpty(cookiePass)) {
			paramsMap.put("cookie_un", cookieUN);
			paramsMap.put("cookie_up", cookiePass);
		}
	}
	
	/**
	 * Runs the upload on a new thread with its own Looper, so the AsyncTask is created on a looper
	 * thread. Looper.loop keeps that thread alive until the task's onPostExecute quits the looper.
	 */
	protected void uploadPhotosRunnable(final String tuiId, final String detail) {
        try {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
 
                    uploadPhotos(tuiId, detail);
                    
                    Looper.loop();
                }
            }.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	private void uploadPhotos(String tuiId, String detail) {
		try {
			PhotoUploadTask task = new PhotoUploadTask();
			task.setTuiId(tuiId);
			task.setDetail(detail);
			int photoSize = tuiEditStateSaved.getTotalPhotos().size();
			
			// Only totals of one to nine photos start a task. Each branch passes the paths
			// followed by the "0" marker that doInBackground skips.
			if(photoSize == 1) {
				task.execute(new String[]{tuiEditStateSaved.getTotalPhotos().get(0), "0"});
			} else if(photoSize == 2) {
				task.execute(new String[]{tuiEditStateSaved.getTotalPhotos().get(0), tuiEditStateSaved.getTotalPhotos().get(1), "0"});
			} else if(photoSize == 3) {
				task.execute(new String[]{tuiEditStateSaved.getTotalPhotos().get(0), tuiEditStateSaved.getTotalPhotos().get(1), 
						tuiEditStateSaved.getTotalPhotos().get(2), "0"});
			} else if(photoSize == 4) {
				task.execute(new String[]{tuiEditStateSaved.getTotalPhotos().get(0), tuiEditStateSaved.getTotalPhotos().get(1), 
						tuiEditStateSaved.getTotalPhotos().get(2), tuiEditStateSaved.getTotalPhotos().get(3), "0"});
			} else if(photoSize == 5) {
				task.execute(new String[]{tuiEditStateSaved.getTotalPhotos().get(0), tuiEditStateSaved.getTotalPhotos().get(1), 
						tuiEditStateSaved.getTotalPhotos().get(2), tuiEditStateSaved.getTotalPhotos().get(3),
						tuiEditStateSaved.getTotalPhotos().get(4), "0"});
			} else if(photoSize == 6) {
				task.execute(new String[]{tuiEditStateSaved.getTotalPhotos().get(0), tuiEditStateSaved.getTotalPhotos().get(1), 
						tuiEditStateSaved.getTotalPhotos().get(2), tuiEditStateSaved.getTotalPhotos().get(3),
						tuiEditStateSaved.getTotalPhotos().get(4), tuiEditStateSaved.getTotalPhotos().get(5), "0"});
			} else if(photoSize == 7) {
				task.execute(new String[]{tuiEditStateSaved.getTotalPhotos().get(0), tuiEditStateSaved.getTotalPhotos().get(1), 
						tuiEditStateSaved.getTotalPhotos().get(2), tuiEditStateSaved.getTotalPhotos().get(3),
						tuiEditStateSaved.getTotalPhotos().get(4), tuiEditStateSaved.getTotalPhotos().get(5),
						tuiEditStateSaved.getTotalPhotos().get(6), "0"});
			} else if(photoSize == 8) {
				task.execute(new String[]{tuiEditStateSaved.getTotalPhotos().get(0), tuiEditStateSaved.getTotalPhotos().get(1), 
						tuiEditStateSaved.getTotalPhotos().get(2), tuiEditStateSaved.getTotalPhotos().get(3),
						tuiEditStateSaved.getTotalPhotos().get(4), tuiEditStateSaved.getTotalPhotos().get(5),
						tuiEditStateSaved.getTotalPhotos().get(6), tuiEditStateSaved.getTotalPhotos().get(7), "0"});
			} else if(photoSize == 9) {
				task.execute(new String[]{tuiEditStateSaved.getTotalPhotos().get(0), tuiEditStateSaved.getTotalPhotos().get(1), 
						tuiEditStateSaved.getTotalPhotos().get(2), tuiEditStateSaved.getTotalPhotos().get(3),
						tuiEditStateSaved.getTotalPhotos().get(4), tuiEditStateSaved.getTotalPhotos().get(5),
						tuiEditStateSaved.getTotalPhotos().get(6), tuiEditStateSaved.getTotalPhotos().get(7), 
						tuiEditStateSaved.getTotalPhotos().get(8), "0"});
			}
		} catch (Exception e) {
			// A failure while starting the task also counts as one finished upload unit, so the
			// dialog can still close.
			Toast.makeText(ActivityBase.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
			int uploadingCount = tuiEditStateSaved.getUploadingCount() - 1;
			tuiEditStateSaved.setUploadingCount(uploadingCount);
			if (uploadingCount <= 0 && mProgressDialog != null) {
				mProgressDialog.dismiss();
				tuiEditStateSaved.clear();
			}
		}
	}
	
	/**
	 * Same looper thread setup as uploadPhotosRunnable, for videos.
	 */
	protected void uploadVideosRunnable(final String tuiId, final String detail) {
        try {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();

                    uploadVideos(tuiId, detail);
                    
                    Looper.loop();
                }
            }.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	private void uploadVideos(String tuiId, String detail) {
		try {
			VideoUploadTask task = new VideoUploadTask();
			task.setTuiId(tuiId);
			task.setDetail(detail);
			int videoSize = tuiEditStateSaved.getTotalAppVideos().size();
			
			// Only totals of one to three videos start a task, with the same trailing "0" marker.
			if(videoSize == 1) {
				task.execute(new String[]{tuiEditStateSaved.getTotalAppVideos().get(0), "0"});
			} else if(videoSize == 2) {
				task.execute(new String[]{tuiEditStateSaved.getTotalAppVideos().get(0), tuiEditStateSaved.getTotalAppVideos().get(1), "0"});
			} else if(videoSize == 3) {
				task.execute(new String[]{tuiEditStateSaved.getTotalAppVideos().get(0), tuiEditStateSaved.getTotalAppVideos().get(1), 
						tuiEditStateSaved.getTotalAppVideos().get(2), "0"});
			}
		} catch (Exception e) {
			Toast.makeText(ActivityBase.this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
		}
	}
}
