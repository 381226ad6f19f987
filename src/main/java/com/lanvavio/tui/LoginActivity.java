/*
 * Signs users in with an email and password sent to a login web service, or through Weibo or QQ
 * authorization that leads into the signup screen. onCreate restores the last saved email and
 * password from a local file, routes every button to one click listener, and builds the handler
 * that brings the background login result back to the UI thread. The Weibo path authorizes,
 * fetches the user's profile and opens signup with the Weibo name. The QQ path logs in if needed,
 * reads the nickname, shares to Qzone and then opens signup with that nickname. onActivityResult
 * must forward results to both SDKs, or their callbacks never fire.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.webservice.endpoint.LoginWS;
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

public class LoginActivity extends ActivityBase {

    /**
     * The activity itself serves as the Context for the SDK constructors and for the inner
     * listeners.
     */
    private final Context context = this;
    private EditText userNameInpView, passInpView;
    private TextView findPassView;
    private Button submitBtnView, signupBtnView, weixinBtnView, qqBtnView, weiboBtnView;
    private ImageView backBtnView;
    /**
     * The share title and message are used by qqShare and by the Weibo status upload in
     * AuthListener.
     */
    private String apiShareTitle = "推圈，用社交的方式发现商业";
    private String apiShareMsg = "Hi，我正在使用商业社交应用推圈，你也快来试试看吧！扫描二维码下载";

    /**
     * Assigned in onCreate and fed by the thread that login() starts, so it always delivers the
     * login result on the UI thread.
     */
    private Handler postHandler;
    
    /**
     * Lets only the first profile response after each Weibo authorization open signup:
     * AuthListener sets it to true and mListener clears it.
     */
    private boolean respValid = true;

    // 第三方登录相关
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private UsersAPI mUsersAPI;
    private StatusesAPI mStatusesAPI;
    private Tencent mTencent;
    /**
     * Receives the QQ login result; on success it moves on to fetching QQ user info.
     */
    private IUiListener mTencentListener = new BaseUIListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        // 第三方登录
        mAuthInfo = new AuthInfo(context, AppConst.KVS.get(AppConst.WEIBO_AK), "http://www.tuiquan.example/login",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,"
                        + "statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The SSO handler must exist before any Weibo click and before onActivityResult, which
        // forwards SSO results to it.
        mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
        // One Tencent instance serves QQ login, the user-info request and the Qzone share.
        mTencent = Tencent.createInstance(AppConst.QQ_AP_ID, getApplicationContext());

        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);

        weixinBtnView = (Button) findViewById(R.id.weixinBtn);
        weixinBtnView.setOnClickListener(activityListener);

        qqBtnView = (Button) findViewById(R.id.qqBtn);
        qqBtnView.setOnClickListener(activityListener);

        weiboBtnView = (Button) findViewById(R.id.weiboBtn);
        weiboBtnView.setOnClickListener(activityListener);

        userNameInpView = (EditText) findViewById(R.id.userNameInp);
        passInpView = (EditText) findViewById(R.id.passInp);
        String cookieUN = "";
        String cookiePass = "";
        String dataString = LesDealer.readTxtFile("log_ui.ini");
        if (!LesDealer.isNullOrEmpty(dataString)) {
            String[] uArr = dataString.split(LesConst.OBJECT_SP);
            cookieUN = LesDealer.decodeUTF8(uArr[0], "");
            // Content with no separator gives a single part, so only the email is restored.
            if (uArr.length > 1) {
                cookiePass = LesDealer.decodeUTF8(uArr[1], "");
            }
        }
        userNameInpView.setText(cookieUN);
        passInpView.setText(cookiePass);
        // 如果有用户名，定位密码输入框
        if (!LesDealer.isNullOrEmpty(cookieUN)) {
            // With a remembered email the user only has to confirm or type the password.
            passInpView.requestFocus();
        }

        findPassView = (TextView) findViewById(R.id.findPass);
        findPassView.setOnClickListener(activityListener);

        submitBtnView = (Button) findViewById(R.id.submitBtn);
        submitBtnView.setOnClickListener(activityListener);

        signupBtnView = (Button) findViewById(R.id.signupBtn);
        signupBtnView.setOnClickListener(activityListener);
        
        // handle post result
        postHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // The message was filled by MsgWrapper.wrap from the raw login response. what
                // equal to LesConst.YES means success, and any exception while reading the bundle
                // shows the generic failure toast.
                try {
                    int res = msg.what;
                    if (res == LesConst.YES) {
                        Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
                        // uid arrives as a string; if it is missing or not a number it becomes 0
                        // through the default.
                        long userId = LesDealer.toLongValue(msg.getData().getString("uid"), 0L);
                        String userName = msg.getData().getString("uname");
                        // The global user state is set before silentLogin and before MainActivity
                        // starts, so both see the signed-in user.
                        AppConst.userState.setLoggedIn(true, userId, userName, "");
                        // 后台静默登录
                        silentLogin();
                        Intent homeIntent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(homeIntent);
                    } else {
                        // The server's error text is read under the LesConst.SIGNIN key; if it is
                        // missing or empty, the connection-unavailable message is shown instead.
                        String errMsg = msg.getData().getString(LesConst.SIGNIN);
                        if (!LesDealer.isNullOrEmpty(errMsg)) {
                            Toast.makeText(LoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "抱歉, 登录失败.", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Tencent result is forwarded first so the QQ login and share listeners get their
        // callbacks. The Weibo SSO callback comes after super and ends in AuthListener.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    // 注册新用户, 传入参数
    private void redirectToSignup() {
        // nickname is filled by UserInfoUiListener and stays empty if reading the QQ info failed;
        // email is left blank for the user to fill in.
        Bundle bd = new Bundle();
        bd.putString("real_name", nickname);
        bd.putString("email", "");
        Intent signupIntent = new Intent(LoginActivity.this, SignUpActivity.class);
        signupIntent.putExtras(bd);
        startActivity(signupIntent);
    }
    
    /**
     * The permissions go to the SDK as one comma-separated string, and the outcome goes to
     * mTencentListener.
     */
    private void qqLogin() {
        /** QQ登录，第二个参数为所需的权限，以逗号分隔 */
        mTencent.login(LoginActivity.this, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo," +
                "add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info," +
                "get_intimate_friends_weibo,match_nick_tips_weibo", mTencentListener);
    }
    
    private void qqShare() {      
        final Bundle params = new Bundle();
        params.putString("title", apiShareTitle); // 标题
        params.putString("summary", apiShareMsg); // 摘要
        params.putString("targetUrl", "http://www.tuiquan.example/image/tui_android.png"); // 内容地址
        params.putString("req_type", "1"); // 分享类型
        
        // The preview image is passed as a list even though it holds one entry. ShareUiListener
        // continues to signup both on success and on cancel.
        ArrayList<String> picList = new ArrayList<String>();
        picList.add("http://www.tuiquan.example/image/tui_android.png"); // 预览图
        params.putStringArrayList("imageUrl", picList);
        
        // 分享
        mTencent.shareToQzone(LoginActivity.this, params, new ShareUiListener());
    }
    
    private void getQQUserInfo() {
        // The UserInfo is built from the current QQ token, so it only works after a login or while
        // the session is still valid; the result goes to UserInfoUiListener.
        UserInfo info = new UserInfo(context, mTencent.getQQToken());
        info.getUserInfo(new UserInfoUiListener());
    }

    /**登录事件，检查用户名&密码是有效的 */
    private void login() {
        final String email = userNameInpView.getText().toString();
        final String password = passInpView.getText().toString();
        // Both the email and the password validators must pass; otherwise a toast is shown and
        // focus returns to the email field.
        boolean canLogin = (Validator.validateEmail(email) && Validator.validatePassword(password));

        if (canLogin) {
            // save cookie
            String userCookie = LesDealer.encodeUTF8(email) + LesConst.OBJECT_SP + LesDealer.encodeUTF8(password);
            LesDealer.saveFile("log_ui.ini", userCookie);
            
            // request data
            try {
                // The network call runs off the UI thread and its result reaches postHandler. The
                // surrounding try only covers starting the thread; exceptions thrown inside run()
                // are not caught here.
                new Thread() {
                    @Override
                    public void run() {
                        LoginWS login = new LoginWS();
                        String res = login.request(email, password);
                        Message msg = new Message();
                        MsgWrapper.wrap(res, msg);
                        postHandler.sendMessage(msg);
                    }
                }.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(LoginActivity.this, "邮箱或密码错误！", Toast.LENGTH_SHORT).show();
            userNameInpView.requestFocus();
        }
    }
    
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (R.id.backBtn == v.getId()) {
                back();
            } else if (R.id.submitBtn == v.getId()) {
                login();
            } else if (R.id.signupBtn == v.getId()) {
                Intent signupIntent = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(signupIntent);
            } else if (R.id.findPass == v.getId()) {
                Intent passIntent = new Intent(LoginActivity.this, FindPassActivity.class);
                startActivity(passIntent);
            } else if (R.id.weixinBtn == v.getId()) {
                // 微信
                Intent weixinIntent = new Intent(LoginActivity.this, FindPassActivity.class);
                startActivity(weixinIntent);
            } else if (R.id.qqBtn == v.getId()) {
                // QQ登录
                if (!mTencent.isSessionValid()) {
                    qqLogin();
                } else {
                    getQQUserInfo();
                }
            } else if (R.id.weiboBtn == v.getId()) {
                // 微博登录
                mSsoHandler.authorizeClientSso(new AuthListener());
                // This reads the stored token right away, before authorization completes;
                // AuthListener.onComplete replaces it with the new token.
                mAccessToken = AccessTokenKeeper.readAccessToken(context);
            }
        }
    };
    
    /**微博 认证授权回调类。SSO授权 */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // The API clients are built from the parsed token before its validity is checked; they
            // are only used inside the valid branch.
            mUsersAPI = new UsersAPI(context, AppConst.KVS.get(AppConst.WEIBO_AK), mAccessToken);
            mStatusesAPI = new StatusesAPI(context, AppConst.KVS.get(AppConst.WEIBO_AK), mAccessToken);
            // Only a valid session saves the token, requests the profile and posts the share.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
                Toast.makeText(LoginActivity.this, R.string.weibosdk_toast_auth_success, Toast.LENGTH_SHORT).show();
                // Weibo gives the uid as a numeric string, and the profile request needs it as a
                // long.
                long uid = Long.parseLong(mAccessToken.getUid());
                // Re-arms mListener so this authorization may open signup once.
                respValid = true;
                mUsersAPI.show(uid, mListener);
                
                // 微博分享
                try {
                    // The share image comes from an app resource and is cast to BitmapDrawable.
                    // Any exception while preparing or starting the upload is swallowed, so the
                    // profile request started above is not affected.
                    Drawable drawable = getResources().getDrawable(R.drawable.tui_android);
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // The upload callbacks are empty, so the share's outcome has no effect on the
                    // login flow.
                    mStatusesAPI.upload(apiShareMsg, bitmap, null, null, new RequestListener() {
                        @Override
                        public void onComplete(String response) {
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                        }
                    });
                } catch (Exception e) {
                    // 分享失败时忽略
                }            
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, R.string.weibosdk_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this, "微博认证失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Parses the Weibo profile JSON into a User and opens signup with the user's name; an empty
     * response or an unparsable user does nothing.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                User user = User.parse(response);
                if (user != null && respValid) {
                    // 注册新用户, 传入参数
                    respValid = false;
                    Bundle bd = new Bundle();
                    bd.putString("real_name", user.name);
                    bd.putString("email", "");
                    Intent signupIntent = new Intent(LoginActivity.this, SignUpActivity.class);
                    signupIntent.putExtras(bd);
                    startActivity(signupIntent);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
        }
    };
    
    /** QQ登录回调 */
    private class BaseUIListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // The QQ SDK delivers a JSON object. doComplete ignores its content and only requests
            // user info.
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
            try {
                getQQUserInfo();
            } catch (Exception e) {
                Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "操作已取消", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Handles the Qzone share result: success and cancel both go on to signup with the stored
     * nickname, and only an error stops with a toast.
     */
    private class ShareUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
            redirectToSignup();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            redirectToSignup();
        }

    }
    
    /**
     * Shared by UserInfoUiListener, which writes it, and redirectToSignup, which reads it; it
     * starts empty.
     */
    private String nickname = "";
    private class UserInfoUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
            try {
                // If the response has no nickname, the previous value is kept and the flow still
                // goes on to the share.
                nickname = values.getString("nickname");
            } catch (JSONException e) {
                Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
            }
            qqShare();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(LoginActivity.this, "信息提取失败", Toast.LENGTH_LONG).show();
            // Every outcome, including error and cancel, goes on to qqShare, so signup is always
            // reached through the share callback.
            qqShare();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "操作已取消", Toast.LENGTH_LONG).show();
            qqShare();
        }

    }
}
