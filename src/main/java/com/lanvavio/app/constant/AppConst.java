package com.lanvavio.app.constant;

import java.util.HashMap;
import java.util.Map;

import com.lanvavio.state.BizEditState;
import com.lanvavio.state.ProductEditState;
import com.lanvavio.state.TuiEditState;
import com.lanvavio.state.UserState;

/**
 * Process-wide state holders and the shared keys and ids. KVS holds values the server hands out
 * at run time (the Weibo api info).
 */
public class AppConst {

	public static UserState userState = UserState.getInstance();
	public static TuiEditState tuiEditState = TuiEditState.getInstance();
	public static BizEditState bizEditState = BizEditState.getInstance();
	public static ProductEditState proEditState = ProductEditState.getInstance();

	public static Map<String, String> KVS = new HashMap<String, String>();

	// reply Bundle keys
	public static String RESULT_LIST = "result_list";
	public static String RESULT_COUNT = "result_count";
	public static String LATEST_VERSION = "latest_version";
	public static String WEIBO_API = "weibo_api";

	// KVS keys
	public static String WEIBO_AK = "weibo_ak";
	public static String WEIBO_AS = "weibo_as";
	public static String WEIBO_TOKEN_URL = "weibo_token_url";

	// platform tag sent with requests
	public static String T_ANDROID = "android";

	// QQ ids (placeholders)
	public static String QQ_APP_ID = "qq_app_id";
	public static String QQ_AP_ID = "qq_ap_id";
	public static String QQ_AD1_POST_ID = "qq_ad1_post_id";
}
