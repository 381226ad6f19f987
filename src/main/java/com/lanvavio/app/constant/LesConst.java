/*
 * Holds the application's shared constants: fixed strings and integer codes written in the code,
 * plus values read from configuration by key when the class is first loaded. Configuration-backed
 * text fields are used as Configuration.getString returns them. Numeric ones pass through
 * LesDealer.toIntValue or Integer.valueOf, and the last two fields pass through
 * LesDealer.toStringValue. Every field is public, static and not final, so all code shares one
 * copy of each value, and an assignment anywhere changes it for every reader. Because
 * configuration is read during class initialization, Configuration must be able to answer these
 * keys before anything first touches this class.
 */
package com.lanvavio.app.constant;

import com.lanvavio.assistant.LesDealer;
import com.lanvavio.util.Configuration;

/**
 * Static fields are initialized once, top to bottom in the order written, the first time the class
 * is used. If any initializer throws, the JVM raises ExceptionInInitializerError, and later uses
 * of the class fail with NoClassDefFoundError.
 */
public class LesConst {
    /**
     * Both image roots end with a slash, so a name can be appended directly: "promotion_image/" +
     * "a.png" gives "promotion_image/a.png".
     */
    public static String PROMOTION_IMAGE_ROOT = "promotion_image/";
    public static String DYN_IMAGE_ROOT = "com/lanvavio/drawable/resource/";
    public static String WEBSITE_ROOT = Configuration.getString("website_root");
    public static String WEB_SERVICE_ROOT = Configuration.getString("ws_root");
    public static String VIDEO_WEB_SERVICE_ROOT = Configuration.getString("video_ws_root");
    /**
     * Numeric settings arrive from configuration as strings and are converted by
     * LesDealer.toIntValue; what a missing or non-numeric value turns into depends on that helper.
     */
    public static int DEFAULT_LIST_SIZE = LesDealer.toIntValue(Configuration.getString("default_list_size"));
    public static int DEFAULT_CAT_SET_SIZE = LesDealer.toIntValue(Configuration.getString("default_cat_set_size"));
    public static int LIST_PAGE_SIZE = LesDealer.toIntValue(Configuration.getString("list_page_size"));
    public static int MAX_REPLY_LEN = LesDealer.toIntValue((Configuration.getString("max_reply_len")));
    public static int COMMON_APP_COLUMN_SIZE = LesDealer.toIntValue((Configuration.getString("common_app_column_size")));
    public static int PAGER_BAR_SIZE = LesDealer.toIntValue((Configuration.getString("pager_bar_size")));
    /**
     * These list and range settings are kept as raw strings, so any splitting or parsing of them
     * happens where they are used.
     */
    public static String NEARBY_CAT_LIST = Configuration.getString("nearby_cat_list");
    public static String POPULAR_RATING_RANGE = Configuration.getString("popular_rating_range");
    public static int DEFAULT_PHOTO_LIST_SIZE = LesDealer.toIntValue((Configuration.getString("default_photo_list_size")));
    //online game
    public static String GAME1_URL = Configuration.getString("g_url");
    public static int UPLOADING_VIDEO_MAX_SIZE = LesDealer.toIntValue(Configuration.getString("upload_file_size_max"));
    //biz base_url
    public static String BIZ_PHOTO_20_BASE = Configuration.getString("biz_photo_20_base");
    public static String BIZ_PHOTO_30_BASE = Configuration.getString("biz_photo_30_base");
    public static String BIZ_PHOTO_40_BASE = Configuration.getString("biz_photo_40_base");
    public static String BIZ_PHOTO_60_BASE = Configuration.getString("biz_photo_60_base");
    public static String BIZ_PHOTO_100_BASE = Configuration.getString("biz_photo_100_base");
    public static String BIZ_PHOTO_120_BASE = Configuration.getString("biz_photo_120_base");
    public static String BIZ_PHOTO_250_BASE = Configuration.getString("biz_photo_250_base");
    public static String BIZ_PHOTO_NORMAL_BASE = Configuration.getString("biz_photo_normal_base");
    public static String BIZ_PHOTO_ORIGINAL_BASE = Configuration.getString("biz_photo_original_base");
    public static String BIZ_PHOTO_NORMAL_THUMB_BASE = Configuration.getString("biz_photo_normal_thumb_base");
    public static String BLANK_BIZ_PHOTO = Configuration.getString("blank_biz_photo");
    //user base_url
    public static String USER_PHOTO_20_BASE = Configuration.getString("user_photo_20_base");
    public static String USER_PHOTO_30_BASE = Configuration.getString("user_photo_30_base");
    public static String USER_PHOTO_40_BASE = Configuration.getString("user_photo_40_base");
    public static String USER_PHOTO_60_BASE = Configuration.getString("user_photo_60_base");
    public static String USER_PHOTO_100_BASE = Configuration.getString("user_photo_100_base");
    public static String USER_PHOTO_120_BASE = Configuration.getString("user_photo_120_base");
    public static String USER_PHOTO_250_BASE = Configuration.getString("user_photo_250_base");
    public static String USER_PHOTO_NORMAL_BASE = Configuration.getString("user_photo_normal_base");
    public static String USER_PHOTO_NORMAL_THUMB_BASE = Configuration.getString("user_photo_normal_thumb_base");
    public static String BLANK_USER_EXTRA_SMALL = Configuration.getString("blank_user_extra_small");
    public static String BLANK_USER_SMALL = Configuration.getString("blank_user_small");
    public static String BLANK_USER_MEDIUM = Configuration.getString("blank_user_medium");
    public static String BLANK_USER_NORMAL = Configuration.getString("blank_user_normal");
    //settings
    public static String FRIEND_CONFIRM_MESSAGE = "很高兴认识你.";
    /**
     * Visibility codes run 1 to 3 in the order owner, friends, everyone.
     */
    public static int VISIBLE_OWNER = 1;
    public static int VISIBLE_FRIENDS = 2;
    public static int VISIBLE_EVERYONE = 3;
    /**
     * The default birthday is written year-month-day with dashes, so it matches a "yyyy-MM-dd"
     * pattern.
     */
    public static String DEFAULT_BIRTHDAY = "1980-12-31";

    public static String LOG_ATG_DEFAULT = "lad";
    public static String BODY = "body";

    public static String ERROR_MSG = "err";
    public static String SUCCEED_MSG = "success";
    public static String LOGGED_IN = "logged_in";
    public static String NOT_LOGGED_IN = "请先登录你的账户.";
    public static String TRUE = "true";
    public static String FALSE = "false";
    public static String THREAD_TAG = "tt";
    /**
     * The separators are plain literals. Text that already contains "<@>", a comma, a colon or a
     * space cannot be told apart from a separator once values are joined with them.
     */
    public static String VALUE_SP = "<@>";
    public static String OBJECT_SP = ",";
    public static String PAIR_VALUE_SP = ":";
    public static String PAIR_SP = " ";
    public static String EMPTY_VALUE = "";
    /**
     * ALL and NONE share the value -1, so a comparison cannot distinguish them. Likewise NO and
     * NO0 are both 0, and YES and NO1 are both 1.
     */
    public static int ALL = -1;
    public static int NONE = -1;
    public static int NO = 0;
    public static int YES = 1;
    public static int NO0 = 0;
    public static int NO1 = 1;
    public static int NO2 = 2;
    /**
     * ERROR and CONN_UNAVAILABLE sit far above the small codes used elsewhere in this class, such
     * as the order states 0 to 5, so they do not collide with them.
     */
    public static int ERROR = 9999;
    public static int CONN_UNAVAILABLE = 10001;
    public static String BR_TAG = "<br/>";
    public static String HTTP_TAG = "http://";
    /**
     * Java accepts both "utf-8" and "utf8" as names of the UTF-8 charset, so either field works
     * where a charset name is expected.
     */
    public static String UTF_8 = "utf-8";
    /**
     * CODE_200 is a String, so it must be compared with equals against textual status codes, not
     * against an int.
     */
    public static String CODE_200 = "200";
    public static String UTF8 = "utf8";
    public static String TEXT_HTML = "text/html";

    /**
     * Unlike the LesDealer.toIntValue fields, these use Integer.valueOf. It throws
     * NumberFormatException for a null or non-numeric setting, which aborts class initialization.
     */
    public static int COMMON_PAGE_SIZE = Integer.valueOf(Configuration.getString("common_page_size"));
    public static int COMMON_LIST_COUNT = Integer.valueOf(Configuration.getString("common_list_count"));
    public static int COMMON_TOP_COUNT = Integer.valueOf(Configuration.getString("common_top_count"));
    public static int DATA_SET_IN_OWN_PAGE_COUNT = Integer.valueOf(Configuration.getString("data_set_in_own_page_count"));
    public static int COMMON_GALLERY_SIZE = Integer.valueOf(Configuration.getString("common_gallery_size"));

    public static String SORT_BY_RELEVANCE = "relevance";
    public static String ADD_TIME_DESC = "addtime_desc";
    public static String RATNG_DESC = "rating_desc";

    public static String PAGE_HREF = "ph";
    public static String PAGE_SIZE = "ps";
    public static String ERROR_404 = "404";
    public static String ERROR_500 = "500";
    public static String REPLY_COUNT = "reply_count";

    /**
     * Several user-facing messages repeat the same text under different names. UPLOADING_FAILED
     * matches PIC_UPLOADING_FAILED, POST_SUCCEED matches DATA_POSTED, and FOLLOW_FAILED matches
     * FAN_OF_REMOVED, so editing one leaves its twin unchanged.
     */
    public static String PASS_RESETED = "密码重置成功";
    public static String ACTION_SUCCEED = "已提交";
    public static String UPDATE_SUCCEED = "已更新";
    public static String UPDATE_FAILED = "更新失败";
    public static String FOLLOW_SUCCEED = "关注成功";
    public static String FOLLOW_FAILED = "已取消关注";
    public static String ACTION_FAILED = "操作失败";
    public static String FAV_SUCCEED = "已收藏";
    public static String DOWNLOAD_FAILED = "下载失败";
    public static String ADDED = "已添加";
    public static String SUBSCRIBED = "已订阅";
    public static String JOINED = "已加入";
    public static String REMOVED = "已删除";
    public static String FAV_CANCELED = "已取消收藏";
    public static String FAV_FAILED = "收藏失败";
    public static String VOTE_SUCCEED = "投票已成功";
    public static String POST_FAILED = "发送失败";
    public static String POST_SUCCEED = "已发送";
    public static String SESSION_INVALID = "会话已过期，请重新登录.";
    public static String DATA_EMPTY = "找不到或没有更多符合搜索条件的数据.";
    public static String DATA_UNLOADED = "数据加载失败，请稍候重试！";
    public static String PHOTO_UNLOADED = "图片加载失败，请稍候重试！";

    public static String NO_MORE = "抱歉，找不到更多结果";
    public static String DATA_POSTING = "提交中，请稍候...";
    public static String DATA_SAVING = "保存中，请稍候...";
    public static String DATA_SAVED = "保存成功";
    public static String SENDING = "发送中，请稍候...";
    public static String UPLOADING = "上传中...";
    public static String PIC_UPLOADING = "图片上传中，请稍候...";
    public static String PIC_UPLOADING_FAILED = "图片上传失败，请稍候重试！";
    public static String UPLOADING_FAILED = "图片上传失败，请稍候重试！";
    public static String DATA_POSTING_FAILED = "提交失败，请稍候重试...";
    public static String DATA_INVALID = "数据无效，请重新检查";
    public static String DATA_LOADING = "加载中，请稍候...";
    public static String DATA_POSTED = "已发送";
    public static String FRIEND_ADDED = "好友添加成功";
    public static String FRIEND_REMOVED = "好友删除成功";
    public static String FAN_REMOVED = "粉丝删除成功";
    public static String FAN_OF_REMOVED = "已取消关注";
    public static String MSG_POSTED = "消息已发送";
    public static String DATA_DELETING = "删除中...";
    public static String PHOTO_FINISHED = "照片浏览结束";
    public static String EMAIL_NOT_VALID = "邮箱格式错误";
    public static String SERVER_NOT_AVAILABLE = "服务器连接不可用，请稍候重试";
    public static String CONN_NOT_AVAILABLE = "连接不可用，请稍候重试";

    public static String TO_BE_DONE = "这个功能我们正在开发中，尽情期待";

    /**
     * These are short key strings rather than display text; they are compared as exact text, so
     * renaming one changes every key built from it.
     */
    public static String CATEGORIES = "categories";
    public static String HOT_BIZ_LIST = "hb_lst";
    public static String BIZS_NEARBY = "bizs_nearby";
    public static String POP_CATEGORIES = "pop_categories";
    public static String ALL_CATEGORIES = "all_categories";

    public static String NEIGHBORS = "neighbors";
    public static String PROPERTIES = "properties";
    public static String CITIES = "cities";
    public static String COUNTIES = "counties";
    public static String FILTER_BY_CATEGORY = "fc";
    public static String LAST_ITEM = "li";

    public static String EVERYTHING = "everything";

    /**
     * Facet names are lower-case identifiers, and FACET_CFLT and FACET_CATEGORY are distinct
     * strings even though both concern category filtering.
     */
    public static String FACET_CITY = "cityid";
    public static String FACET_COUNTY = "countyid";
    public static String FACET_CFLT = "cflt";
    public static String FACET_CATEGORY = "category";

    public static String SIGNIN = "signin";
    public static String REAL_NAME = "real_name";
    public static String INTEREST = "interest";
    public static String USER_NAME = "user_name";
    public static String PASS = "pass";
    public static String SUBMIT = "submit";

    public static String CAT = "cat";
    public static String BEST_OF = "最好的";

    public static String PRO_BROWING_HISTORY = "pro_bh";

    public static String LOGIN_EMAIL = "login_email";
    public static String LOGIN_PASS = "login_pass";

    /**
     * Review type strings are upper case, unlike most keys here, so case-sensitive comparisons
     * must keep them exactly as written.
     */
    public static String REVIEW_TYPE_BIZ = "BIZ";
    public static String REVIEW_TYPE_BIZ_PRODUCT = "BIZ_PRODUCT";
    public static String REVIEW_TYPE_BIZ_PHOTO = "BIZ_PHOTO";

    public static String PHOTO_100 = "100";
    public static String PHOTO_NORMAL = "normal";
    public static String PHOTO_ORIGINAL = "original";

    /**
     * DEFAULT_LOCATION is display text and DEFAULT_LOCATION_CODE is its lower-case code; they are
     * separate literals, so they have to be changed together.
     */
    public static String DEFAULT_LOCATION = "北京";
    public static String DEFAULT_LOCATION_CODE = "beijing";
    public static String LOC = "loc";
    public static String LOC_CODE = "loc_code";

    /**
     * Delivery choice uses -1 for no selection, then 1 and 2, while the payment and timing codes
     * below start at 0.
     */
    public static int PICK_ONE = -1;
    public static int DELIVERY = 1;
    public static int PICK_UP = 2;

    public static int PAY_BY_CASH = 0;
    public static int PAY_ONLINE = 1;
    public static int AS_SOON_AS_POSSIBLE = 0;
    public static int WORK_DAY = 1;
    public static int WEEKEND = 2;
    public static int OTHER = 3;

    /**
     * Most TOP_ values come from configuration, so TOP_n equals n only if its key is set to n.
     * TOP_9, TOP_16, TOP_24, TOP_30, TOP_36 and TOP_90 are fixed literals in code.
     */
    public static int TOP_1 = LesDealer.toIntValue(Configuration.getString("top_1"));
    public static int TOP_2 = LesDealer.toIntValue(Configuration.getString("top_2"));
    public static int TOP_3 = LesDealer.toIntValue(Configuration.getString("top_3"));
    public static int TOP_4 = LesDealer.toIntValue(Configuration.getString("top_4"));
    public static int TOP_5 = LesDealer.toIntValue(Configuration.getString("top_5"));
    public static int TOP_6 = LesDealer.toIntValue(Configuration.getString("top_6"));
    public static int TOP_7 = LesDealer.toIntValue(Configuration.getString("top_7"));
    public static int TOP_8 = LesDealer.toIntValue(Configuration.getString("top_8"));
    public static int TOP_9 = 9;
    public static int TOP_10 = LesDealer.toIntValue(Configuration.getString("top_10"));
    public static int TOP_14 = LesDealer.toIntValue(Configuration.getString("top_14"));
    public static int TOP_15 = LesDealer.toIntValue(Configuration.getString("top_15"));
    public static int TOP_20 = LesDealer.toIntValue(Configuration.getString("top_20"));
    public static int TOP_16 = 16;
    public static int TOP_24 = 24;
    public static int TOP_30 = 30;
    public static int TOP_36 = 36;
    public static int TOP_25 = LesDealer.toIntValue(Configuration.getString("top_25"));
    public static int TOP_90 = 90;
    public static int TOP_100 = LesDealer.toIntValue(Configuration.getString("top_100"));
    public static int TOP_500 = LesDealer.toIntValue(Configuration.getString("top_500"));

    /**
     * Order states are numbered 0 to 5 in sequence, from unaccepted through canceled.
     */
    public static int ORDER_UNACCEPTED = 0;
    public static int ORDER_ACCEPTED = 1;
    public static int ORDER_PREPARING = 2;
    public static int ORDER_DELIVERING = 3;
    public static int ORDER_FINISHED = 4;
    public static int ORDER_CANCELED = 5;

    //comment
    public static int USER_TO_BIZ = 1;
    public static int BIZ_TO_USER = 2;
    public static int BIZ_TO_BIZ = 3;
    public static int USER_TO_USER = 4;
    public static int USER_TO_USER_FRIEND = 5;

    //memo
    public static int SYS_TO_BIZ = 1;
    public static int BIZ_TO_SYS = 2;
    public static int SYS_TO_USER = 3;
    public static int USER_TO_SYS = 4;
    /**
     * windowWidth starts at 0. Being static and non-final, it is one value shared by every reader,
     * so any assignment to it changes it everywhere.
     */
    public static int windowWidth = 0;
    /**
     * The read-state codes are 1 and 2, so an uninitialized int of 0 matches neither.
     */
    public static int UN_READ = 1;
    public static int READ = 2;

    //resource name

    public static String LOGO_IMG = "favicon_m";

    /**
     * Message origin and source strings are lower-case literals that are compared as exact text.
     */
    public static String USER_TO_USER_MSG = "user_to_user";
    public static String BIZ_TO_USER_MSG = "biz_to_user";
    public static String SYS_TO_USER_MSG = "sys_to_user";
    public static String SOURCE_FROM_APP = "app";
    public static String SOURCE_FROM_ANDROID = "android";
    public static String SOURCE_FROM_IOS = "ios";

    /**
     * DATA_INSERTED and DATA_DELETED are short status codes, not display messages.
     */
    public static String DATA_INSERTED = "d_i";
    public static String DATA_DELETED = "d_d";

    public static String MEMBER = "user";
    public static String BIZ = "biz";
    public static String BIZ_OWNER = "biz_owner";
    public static String TAG = "tag";
    public static String TUI = "tui";
    public static String TUI_EMBED = "tui_embed";
    /**
     * These two settings pass through LesDealer.toStringValue rather than being used exactly as
     * Configuration.getString returns them.
     */
    public static String RC_IM_AK = LesDealer.toStringValue(Configuration.getString("rc_im_ak"));
    public static String RC_IM_AS = LesDealer.toStringValue(Configuration.getString("rc_im_as"));

}
