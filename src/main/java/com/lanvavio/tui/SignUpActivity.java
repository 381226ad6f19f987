/*
 * Runs a sign-up screen that can be prefilled from intent extras or from a QQ or Weibo account.
 * onCreate copies the optional real_name and email extras into the form, connects the buttons and
 * links to one shared click listener, and builds postHandler to react to the server's reply.
 * Submitting checks the fields in a fixed order, writes an encoded email and password string to a
 * file, then sends the form on a worker thread whose result reaches postHandler as a Message. The
 * QQ and Weibo flows authorize, fetch the account's display name, share or post a promotional
 * message, and relaunch this same activity with that name in the form.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.webservice.endpoint.SignUpWS;
import com.lanvavio.util.Validator;
import com.lanvavio.util.api.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends ActivityBase {

	/**
	 * Refers to this activity; the SDK constructors and the dialog inflater use it.
	 */
	private final Context context = SignUpActivity.this;

	/**
	 * Set in onCreate; the worker thread started by signUp sends its wrapped server result here.
	 */
	private Handler postHandler;

	private RelativeLayout interestPickerView;
	private EditText realNameInp, interestsInpView, userNameInp, passInp;
	private CheckBox purpose2View;
	private TextView termsLink;
	private Button submitBtn, loginBtnView;
	private ImageView backBtnView;
	private Button weixinBtnView, qqBtnView, weiboBtnView; // 分享

	// *Common Dialog
	private CommonDialog interestPickerDialogView;

	/**
	 * Both default to empty. The QQ flow also overwrites realName with the fetched nickname before
	 * redirectToSignup passes it on.
	 */
	private String realName = "", email = "";

	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	/**
	 * Set by the Weibo click branch from the stored token, then replaced by AuthListener once
	 * authorization completes.
	 */
	private Oauth2AccessToken mAccessToken;
	private UsersAPI mUsersAPI;
	private StatusesAPI mStatusesAPI;
	private Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_signup);

		Intent intent = getIntent();
		if (intent != null) {
			// These extras come from redirectToSignup or the Weibo user lookup, both of which
			// relaunch this screen with a name and an empty email.
			realName = LesDealer.toStringValue(intent.getStringExtra("real_name"), "");
			email = LesDealer.toStringValue(intent.getStringExtra("email"), "");
		}

		// Weibo auth settings: app key looked up in AppConst.KVS, a redirect URL, and a
		// comma-separated list of requested scopes.
		mAuthInfo = new AuthInfo(context, AppConst.KVS.get(AppConst.WEIBO_AK), "http://www.app.example/login",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Must exist before onActivityResult, which forwards SSO results to it.
		mSsoHandler = new SsoHandler(this, mAuthInfo); // SSO 授权
		mTencent = Tencent.createInstance(AppConst.QQ_AP_ID, this.getApplicationContext());

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(activityListener);

		weixinBtnView = (Button) findViewById(R.id.weixinBtn);
		weixinBtnView.setOnClickListener(activityListener);

		qqBtnView = (Button) findViewById(R.id.qqBtn);
		qqBtnView.setOnClickListener(activityListener);

		weiboBtnView = (Button) findViewById(R.id.weiboBtn);
		weiboBtnView.setOnClickListener(activityListener);

		// ** Input **
		realNameInp = (EditText) findViewById(R.id.realNameInp);
		realNameInp.setText(realName);

		interestsInpView = (EditText) findViewById(R.id.interestsInp);

		interestPickerView = (RelativeLayout) findViewById(R.id.interestPicker);
		interestPickerView.setOnClickListener(activityListener);

		userNameInp = (EditText) findViewById(R.id.userNameInp);
		userNameInp.setText(email);

		passInp = (EditText) findViewById(R.id.passInp);

		purpose2View = (CheckBox) findViewById(R.id.purpose2);

		termsLink = (TextView) findViewById(R.id.termsLink);
		termsLink.setOnClickListener(activityListener);

		loginBtnView = (Button) findViewById(R.id.loginBtn);
		loginBtnView.setOnClickListener(activityListener);

		postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					// LesConst.YES means the account was created and the data bundle carries the
					// new uid.
					if (res == LesConst.YES) {
						// Logs in before FinishSignupActivity is started and given the uid under
						// user_id.
						silentLogin();

						String userId = msg.getData().getString("uid");
						Bundle bundle = new Bundle();
						bundle.putString("user_id", userId);
						Intent postIntent = new Intent(SignUpActivity.this, FinishSignupActivity.class);
						postIntent.putExtras(bundle);
						startActivity(postIntent);
					} else {
						// Joins each non-empty field error, each with a leading space. For
						// example, a name error "a" and a password error "b" give " a b". When no
						// field reported an error, the failure is shown as a connection problem.
						StringBuffer errMsgs = new StringBuffer();
						String errMsg = msg.getData().getString(LesConst.REAL_NAME);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							errMsgs.append(" ").append(errMsg);
						}
						errMsg = msg.getData().getString(LesConst.INTEREST);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							errMsgs.append(" ").append(errMsg);
						}
						errMsg = msg.getData().getString(LesConst.USER_NAME);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							errMsgs.append(" ").append(errMsg);
						}
						errMsg = msg.getData().getString(LesConst.PASS);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							errMsgs.append(" ").append(errMsg);
						}

						if (!LesDealer.isNullOrEmpty(errMsgs.toString())) {
							Toast.makeText(SignUpActivity.this, errMsgs.toString(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SignUpActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Any exception while reading the reply falls back to a generic sign-up
					// failure toast.
					Toast.makeText(SignUpActivity.this, "抱歉, 注册失败.", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	// ** 三方接口数据处理 start
	// 1. QQ
	private IUiListener mTencentListener = new BaseUIListener();
	/**
	 * Callback for the Weibo users/show request. It handles only the first parseable user after
	 * each authorization, because respValid is cleared here and set again only by AuthListener.
	 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				// 调用 User#parse 将JSON串解析成User对象
				User user = User.parse(response);
				if (user != null && respValid) {
					respValid = false;
					Bundle bundle = new Bundle();
					bundle.putString("real_name", user.name);
					bundle.putString("email", "");

					// Relaunches this activity with the Weibo screen name as real_name and an
					// empty email.
					Intent postIntent = new Intent(SignUpActivity.this, SignUpActivity.class);
					postIntent.putExtras(bundle);
					startActivity(postIntent);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Lookup failures only show a toast; the screen stays as it is.
			Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Both SDKs return their login results through this callback. Without the forwarding, neither
	 * the QQ listener nor the Weibo AuthListener would fire.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Reads the realName field, so the QQ nickname set in UserInfoUiListener must be stored before
	 * a share listener calls this.
	 */
	private void redirectToSignup() {
		Bundle bundle = new Bundle();
		bundle.putString("real_name", realName);
		bundle.putString("email", "");

		Intent postIntent = new Intent(SignUpActivity.this, SignUpActivity.class);
		postIntent.putExtras(bundle);
		startActivity(postIntent);
	}

	/**
	 * Requests the listed QQ scopes. The result goes to mTencentListener, a BaseUIListener, which
	 * fetches user info on success.
	 */
	private void qqLogin() {
		mTencent.login(this, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,"
				+ "upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,"
				+ "get_intimate_friends_weibo,match_nick_tips_weibo", mTencentListener);
	}

	/**
	 * Builds a Qzone share with req_type "1", the shared title and message, and a one-item image
	 * list. ShareUiListener then decides whether to relaunch the sign-up screen.
	 */
	private void qqShare() {
		Bundle params = new Bundle();
		params.putString("req_type", "1");
		params.putString("title", apiShareTitle);
		params.putString("summary", apiShareMsg);
		params.putString("targetUrl", "http://www.app.example/image/tui_android.png");
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add("http://www.app.example/image/tui_android.png");
		params.putStringArrayList("imageUrl", arrayList);
		mTencent.shareToQzone(this, params, new ShareUiListener());
	}

	private void getQQUserInfo() {
		// Uses the token of the current QQ session; UserInfoUiListener receives the profile.
		UserInfo info = new UserInfo(context, mTencent.getQQToken());
		info.getUserInfo(new UserInfoUiListener());
	}

	// * 分享
	private String apiShareTitle = "推圈，用社交的方式发现商业", apiShareMsg = "人们使用推圈来寻找乐趣，或进行品牌营销。你也快来试试看吧！扫描二维码下载";

	/**
	 * True while a Weibo user lookup may still be accepted; mListener resets it after the first
	 * hit.
	 */
	private boolean respValid = true;

	/**
	 * Receives the Weibo SSO result.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// The API clients are built before the validity check, so they exist even when the
			// session is invalid.
			mUsersAPI = new UsersAPI(context, AppConst.KVS.get(AppConst.WEIBO_AK), mAccessToken);
			mStatusesAPI = new StatusesAPI(context, AppConst.KVS.get(AppConst.WEIBO_AK), mAccessToken);

			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(SignUpActivity.this, mAccessToken);
				Toast.makeText(SignUpActivity.this, R.string.weibosdk_toast_auth_success, Toast.LENGTH_SHORT).show();

				long uid = Long.parseLong(mAccessToken.getUid());
				// Set before issuing show so that exactly one lookup response is acted on.
				respValid = true;
				mUsersAPI.show(uid, mListener);

				try {
					Resources res = getResources();
					// Posts the bundled image with the share message. Any failure, including a
					// drawable that is not a BitmapDrawable, is swallowed so the user lookup
					// already issued is unaffected.
					Drawable localDrawable = res.getDrawable(R.drawable.tui_android);
					Bitmap localBitmap = ((BitmapDrawable) localDrawable).getBitmap();
					// Both callbacks are empty, so the upload outcome is never reported.
					mStatusesAPI.upload(apiShareMsg, localBitmap, null, null, new RequestListener() {
						@Override
						public void onComplete(String response) {
						}

						@Override
						public void onWeiboException(WeiboException e) {
						}
					});
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(SignUpActivity.this, R.string.weibosdk_toast_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(SignUpActivity.this, "微博认证失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Every outcome here ends in qqShare, so the share dialog follows cancel, error and success
	 * alike; only success updates realName.
	 */
	private class UserInfoUiListener implements IUiListener {

		@Override
		public void onCancel() {
			Toast.makeText(SignUpActivity.this, "操作已取消", Toast.LENGTH_LONG).show();
			qqShare();
		}

		protected void doComplete(JSONObject values) {
			try {
				// Without a nickname key the old realName is kept, and the share still runs.
				realName = values.getString("nickname");
			} catch (JSONException e) {
				Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
			}
			qqShare();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
			qqShare();
		}

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}
	}

	/**
	 * Cancelling or finishing the share relaunches sign-up; a share error only shows a toast and
	 * does not relaunch.
	 */
	private class ShareUiListener implements IUiListener {
		@Override
		public void onCancel() {
			redirectToSignup();
		}

		protected void doComplete(JSONObject values) {
			redirectToSignup();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}
	}

	/**
	 * Handles the QQ login result; a successful login continues with getQQUserInfo.
	 */
	private class BaseUIListener implements IUiListener {

		@Override
		public void onCancel() {
			Toast.makeText(SignUpActivity.this, "操作已取消", Toast.LENGTH_LONG).show();
		}

		protected void doComplete(JSONObject values) {
			try {
				getQQUserInfo();
			} catch (Exception e) {
				Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(SignUpActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}
	}

	// ** 三方 end

	// *** 界面处理

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are routed by view id, including the interest option rows built in
			// popupInterestPickerDialog.
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.submitBtn == v.getId()) {
				signUp();
			} else if (R.id.termsLink == v.getId()) {
				Uri uri = Uri.parse(getResources().getString(R.string.terms_privacy_link));
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} else if (R.id.loginBtn == v.getId()) {
				Intent logInIntent = new Intent(SignUpActivity.this, LoginActivity.class);
				startActivity(logInIntent);
			} else if (R.id.weixinBtn == v.getId()) {
				Intent forgetPassIntent = new Intent(SignUpActivity.this, FindPassActivity.class);
				startActivity(forgetPassIntent);
			} else if (R.id.qqBtn == v.getId()) {// *QQ UI listener
				// Skips login when the QQ session is still valid and goes straight to fetching the
				// profile.
				if (!mTencent.isSessionValid()) {
					qqLogin();
				} else {
					getQQUserInfo();
				}
			} else if (R.id.weiboBtn == v.getId()) {
				// SSO 授权
				mSsoHandler.authorizeClientSso(new AuthListener());
				// Runs right after authorization starts, so this reads the previously stored token
				// until AuthListener replaces it.
				mAccessToken = AccessTokenKeeper.readAccessToken(context);
			} else if (R.id.interestPicker == v.getId()) {
				popupInterestPickerDialog();
			} else if (R.id.optItem == v.getId()) { // INTERESTS ITEM
				interestPickerDialogView.hide();

				// Each option row's tag holds its interest text, set when the row was built.
				String interestPicked = v.getTag().toString();

				StringBuffer newOpts = new StringBuffer();
				String oldOpts = interestsInpView.getText().toString();
				// Rebuilds the list without empty entries or an earlier copy of the pick, then
				// appends the pick last. With separator S, text "aSb" and pick "a" become "bSa".
				// split treats the separator as a regular expression.
				String[] oldOptArr = oldOpts.split(LesConst.PAIR_SP);
				for (String oldOpt : oldOptArr) {
					if (!oldOpt.isEmpty() && !oldOpt.equals(interestPicked)) {
						newOpts.append(oldOpt).append(LesConst.PAIR_SP);
					}
				}

				newOpts.append(interestPicked);

				interestsInpView.setText(newOpts.toString());
				interestsInpView.requestFocus();
			}
		}
	};

	/**
	 * Builds the option rows only on the first call. Later calls inflate a layout that goes unused
	 * and show the dialog that was first created.
	 */
	private void popupInterestPickerDialog() {
		LayoutInflater factory = LayoutInflater.from(context);

		View interestPickerBoxView = factory.inflate(R.layout.rows_box, null);
		LinearLayout interestPickerView = (LinearLayout) interestPickerBoxView.findViewById(R.id.rowsBox);

		if (interestPickerDialogView == null) {
			interestPickerDialogView = new CommonDialog(context, interestPickerBoxView);

			String[] commonTags = getResources().getStringArray(R.array.common_tags);
			// Adds one clickable row per common tag, in array order. The R.id.optItem branch of
			// activityListener handles clicks on these rows.
			for (int i = 0; i < commonTags.length; i++) {
				String commonTag = commonTags[i];
				LinearLayout optsItemView = (LinearLayout) factory.inflate(R.layout.opts_item, null);

				optsItemView.setOnClickListener(activityListener);
				optsItemView.setTag(commonTag);

				TextView optTxtView = (TextView) optsItemView.findViewById(R.id.optTxt);
				optTxtView.setText(commonTag);

				interestPickerView.addView(optsItemView, i);
			}
		}

		interestPickerDialogView.show();
	}

	// to server
	private void signUp() {
		// Checks run in order: name, interests, email present, email format, password. The first
		// failure shows a toast, focuses that field and stops.
		final String email = userNameInp.getText().toString();
		final String name = realNameInp.getText().toString();
		final String password = passInp.getText().toString();

		if (LesDealer.isNullOrEmpty(name)) {
			Toast.makeText(SignUpActivity.this, "请填写真实名字", Toast.LENGTH_LONG).show();
			realNameInp.requestFocus();
			return;
		}

		final String interestsText = interestsInpView.getText().toString().trim();
		if (LesDealer.isNullOrEmpty(interestsText)) {
			Toast.makeText(SignUpActivity.this, "请填写兴趣", Toast.LENGTH_SHORT).show();
			interestsInpView.requestFocus();
			return;
		}
		// Measured on the trimmed text, so 200 characters pass and 201 are rejected.
		if (interestsText.length() > 200) {
			Toast.makeText(SignUpActivity.this, "兴趣太多，请精简至 200 字符", Toast.LENGTH_SHORT).show();
			interestsInpView.requestFocus();
			return;
		}
		if (LesDealer.isNullOrEmpty(email)) {
			Toast.makeText(SignUpActivity.this, "请填写邮箱", Toast.LENGTH_LONG).show();
			userNameInp.requestFocus();
			return;
		}
		if (!Validator.validateEmail(email)) {
			Toast.makeText(SignUpActivity.this, "邮箱格式错误", Toast.LENGTH_LONG).show();
			userNameInp.requestFocus();
			return;
		}
		if (!Validator.validatePassword(password)) {
			Toast.makeText(SignUpActivity.this, "密码必须为5-15位的数字、字母或'_'组合", Toast.LENGTH_LONG).show();
			passInp.requestFocus();
			return;
		}

		// Purposes always start with NO1; a checked purpose2 adds OBJECT_SP and NO2.
		final StringBuffer purposes = new StringBuffer();
		purposes.append(LesConst.NO1); // 默认选项
		if (purpose2View.isChecked()) {
			purposes.append(LesConst.OBJECT_SP).append(LesConst.NO2);
		}

		// The encoded email and password are joined by OBJECT_SP and saved before the request, so
		// the file is written even if the sign-up later fails.
		String userCookie = new StringBuilder().append(LesDealer.encodeUTF8(email)).append(LesConst.OBJECT_SP).append(LesDealer.encodeUTF8(password)).toString();
		LesDealer.saveFile("log_ui.ini", userCookie);
		try {
			// *Post
			new Thread() {
				// The network call runs off the UI thread. MsgWrapper turns the raw reply into the
				// code and data bundle that postHandler reads.
				public void run() {

					SignUpWS signUp = new SignUpWS();

					String res = signUp.request(context, email, name, password, interestsText, purposes.toString());

					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
