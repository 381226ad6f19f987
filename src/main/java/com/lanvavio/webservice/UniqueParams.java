/*
 * Holds the relative request paths of a web service as string constants, so callers name an
 * endpoint by constant rather than by literal text. Nothing here builds, joins or sends a request.
 * The class has no state beyond these fixed values and no methods, so there is no call order to
 * keep. Each value begins with a slash, and each one except the synchronous business photo upload
 * sits under the /ws/ prefix, with a large group under /ws/tui/.
 */
package com.lanvavio.webservice;

/**
 * Every field is a static final String initialised from a literal, which makes each one a
 * compile-time constant. javac copies that text into any class that reads it, so after changing a
 * value every caller must be recompiled or it keeps the old path. The same property lets these
 * names serve as case labels in a switch on a String.
 */
public class UniqueParams {
    /**
     * Paths are matched as exact strings, so spelling, underscores and case must stay as written.
     * For example, this one is tpro_del, while the related property and business deletions use
     * tdel_ppro and tdel_biz.
     */
    public static final String DEL_PRODUCT                       = "/ws/tpro_del";
    /**
     * The udp spelling here also appears in udp_tui and udp_tui_photos. It is part of the path
     * text and must not be normalised to match the constant's name.
     */
    public static final String SHOW_BIZOWNER_UDPORDER            = "/ws/bo_udporder";
    public static final String SHOW_BIZOWNER_ORDERS              = "/ws/bo_lstorder";
    public static final String SHOW_BIZOWNER_ORDER_ITEMS         = "/ws/bo_lstoi";
    public static final String SHOW_BIZOWNER_ORDER               = "/ws/bo_order";
    public static final String SHOW_BIZOWNER_PRODUCTS            = "/ws/bo_lstpro";
    public static final String SHOW_BIZOWNER_PRODUCT             = "/ws/bo_pro";
    public static final String LOGIN                             = "/ws/login";
    public static final String LOGOUT                            = "/ws/logout";
    public static final String SIGNUP                            = "/ws/signup";
    public static final String USER                              = "/ws/user";
    public static final String UPD_USER_PHOTO                    = "/ws/upd_user_photo"   ;
    public static final String REMOVE_USER_PHOTO                 = "/ws/del_user_photo"   ;
    public static final String PROFILE                           = "/ws/profile";
    public static final String MORE_PROFILE_INFO                 = "/ws/mp_info";
    /**
     * USER_PHOTO maps to mp_photo, the same mp_ prefix as MORE_PROFILE_INFO above, not to a path
     * containing user. When tracing a request, look up the value rather than the name.
     */
    public static final String USER_PHOTO                        = "/ws/mp_photo";
    public static final String USER_PHOTOS                       = "/ws/uphotos";
    public static final String UPLOAD_USER_PHOTOS                = "/ws/upl_user_photos";
    public static final String USER_FRIENDS                      = "/ws/ufriends";
    /**
     * Liking and unliking a user use the shortened lik_ form, while following a user below spells
     * out follow_user.
     */
    public static final String LIKE_USER                         = "/ws/lik_user";
    public static final String UNLIKE_USER                       = "/ws/unlik_user";
    public static final String FOLLOW_USER                       = "/ws/follow_user";
    public static final String SEARCH_BIZ_PROS                   = "/ws/bpros";
    /**
     * The province, city and county lookups use a g_ prefix, but the neighbour lookup uses cc_, so
     * searching for g_ alone will miss it.
     */
    public static final String GLOBAL_PROVINCES                  = "/ws/g_provinces";
    public static final String GLOBAL_CITIES                     = "/ws/g_cities";
    public static final String GLOBAL_COUNTIES                   = "/ws/g_counties";
    public static final String GLOBAL_NEIGHBORS                  = "/ws/cc_neighbors";
    public static final String SHOW_BIZS_NEARBY                  = "/ws/bizs_nearby";
    public static final String SHOW_BIZ_PHOTOS                   = "/ws/bphotos";
    public static final String SHOW_BIZ_FILTERS                  = "/ws/bfilters";
    public static final String NEW_MSG_COUNT                     = "/ws/new_msg_count";
    public static final String TOP_CATEGORIES                    = "/ws/top_cats";
    public static final String SHOW_TOP_SUB_CATS                 = "/ws/t_subcats";
    public static final String CATEGORY_NAV                      = "/ws/l_cats_nav";
    public static final String SHOW_SUBCATS                      = "/ws/l_subcats";
    public static final String BASE_BIZ                          = "/ws/base_biz";
    public static final String SHOW_BIZ                          = "/ws/biz";
    public static final String SHOW_BIZOWNER_BIZS                = "/ws/bo_lstbiz";
    public static final String SHOW_BIZOWNER_PRODUCT_REVIEW      = "/ws/bo_proreview";
    public static final String SHOW_BIZOWNER_PRODUCT_REVIEWS     = "/ws/bo_lstproreviews";
    public static final String SHOW_BIZOWNER_BIZ_REVIEW          = "/ws/bo_bizreview";
    public static final String SHOW_BIZOWNER_BIZ_REVIEWS         = "/ws/bo_lstbizreviews";
    public static final String SHOW_BIZOWNER_BIZ                 = "/ws/bo_biz";
    public static final String SHOW_BIZ_FOLLOWERS                = "/ws/bfollowers";
    public static final String USER_FANS_OF                      = "/ws/user_fans_of";
    public static final String SHOW_USER_FOLLOWING_BIZS          = "/ws/u_fbizs";
    public static final String SHOW_USER_PROMOTING_BIZS          = "/ws/u_pbizs";
    public static final String USER_FANS                         = "/ws/user_fans";
    /**
     * The three product submission steps are separate paths that differ only in their last digit.
     * The business steps below follow the same pattern but use b_ instead of bo_, so the two
     * groups cannot be told apart by the step suffix alone.
     */
    public static final String SUBMIT_PRODUCT_STEP1              = "/ws/bo_pro_step1";
    public static final String SUBMIT_PRODUCT_STEP2              = "/ws/bo_pro_step2";
    public static final String SUBMIT_PRODUCT_STEP3              = "/ws/bo_pro_step3";
    public static final String SUBMIT_BIZ_STEP1                  = "/ws/b_biz_step1";
    public static final String SUBMIT_BIZ_STEP2                  = "/ws/b_biz_step2";
    public static final String SUBMIT_BIZ_STEP3                  = "/ws/b_biz_step3";
    public static final String VERIFY_BIZ                        = "/ws/app_v_biz";
    public static final String LIKE_BIZ                          = "/ws/lik_biz";
    public static final String MY_FANS_OF                        = "/ws/my_fans_of";
    public static final String REMOVE_FAN                        = "/ws/remove_fan";
    public static final String REMOVE_FRIEND                     = "/ws/remove_friend";
    public static final String PROMOTE_BIZ                       = "/ws/promo_biz";
    public static final String UNPROMOTE_BIZ                     = "/ws/unpromo_biz";
    public static final String VOTE_BIZ_REVIEW                   = "/ws/vote_review";
    /**
     * FOLLOW_BIZ uses the short fol_biz, while FOLLOW_USER uses follow_user and UNFOLLOW_BIZ
     * further down uses unfol_biz. Copying one form onto another path would change which endpoint
     * is reached.
     */
    public static final String FOLLOW_BIZ                        = "/ws/fol_biz";
    public static final String BOOKMARK_BIZ                      = "/ws/bm_biz";
    public static final String SHOW_BIZ_REVIEW                   = "/ws/breview";
    public static final String SHOW_BIZ_REVIEWS                  = "/ws/breviews";
    public static final String SUBMIT_BIZ_REVIEW                 = "/ws/submit_review";
    public static final String SHOW_BIZ_PROMOTIONS               = "/ws/bproms";
    public static final String SHOW_BIZ_PROMOTERS                = "/ws/bpromoters";
    public static final String SHOW_PRODUCT                      = "/ws/product";
    public static final String SHOW_PRODUCT_INFO                 = "/ws/pro_info";
    public static final String SHOW_PRODUCT_PHOTOS               = "/ws/pro_photos";
    public static final String SHOW_PRODUCT_REVIEW               = "/ws/pro_review";
    public static final String SHOW_PRODUCT_REVIEWS              = "/ws/pro_reviews";
    public static final String UNFOLLOW_BIZ                      = "/ws/unfol_biz";
    /**
     * Unsubscribing sits under /ws/tui/ like SUBSCRIBE_EXPRESS further down, although it is
     * declared among plain /ws/ paths. Position in this file says nothing about a path's prefix.
     */
    public static final String UNSUBSCRIBE_EXPRESS               = "/ws/tui/unsubs_exp";
    /**
     * The three checkout steps are distinct paths that differ only in the trailing digit, so each
     * caller must use the constant for its own step.
     */
    public static final String CHECKOUT_STEP1                    = "/ws/chk_step1";
    public static final String CHECKOUT_STEP2                    = "/ws/chk_step2";
    public static final String CHECKOUT_STEP3                    = "/ws/chk_step3";
    public static final String PROFILE_REVIEWS                   = "/ws/profile_reviews";
    public static final String CONTACT                           = "/ws/add_contact";
    public static final String SILENT_LOGIN                      = "/ws/slogin";
    /**
     * Four password-related paths are distinct: f_pass_code, f_pass_reset, reset_pass here and
     * f_pass further down. Each constant must be paired with the request its caller actually
     * sends.
     */
    public static final String FIND_PASS_CODE                    = "/ws/f_pass_code";
    public static final String FIND_PASS_RESET                   = "/ws/f_pass_reset";
    public static final String RESET_PASS                        = "/ws/reset_pass";
    public static final String MY_FRIENDS                        = "/ws/my_friends";
    public static final String MY_FAVS                           = "/ws/my_favs";
    public static final String MY_BIZS                           = "/ws/prof_bizs";
    public static final String MY_MSGS                           = "/ws/my_msgs";
    public static final String MY_FANS                           = "/ws/my_fans";
    public static final String MY_ORDERS                         = "/ws/my_orders";
    public static final String MY_ORDER_ITEMS                    = "/ws/my_order_items";
    public static final String DEL_PRODUCT_PROPERTY              = "/ws/tdel_ppro";
    public static final String DEL_BIZ                           = "/ws/tdel_biz";
    public static final String SHELF_PRODUCT                     = "/ws/tshelf_pro";
    public static final String ADD_PRODUCT_PROPERTIES            = "/ws/tadd_ppro";
    public static final String EDIT_PRODUCT_PROPERTIES           = "/ws/tedit_ppro";
    public static final String ADD_PRODUCT_TO_FAV                = "/ws/fav_pro";
    public static final String CLEAR_CART                        = "/ws/clear_cart";
    public static final String ADD_TO_CART                       = "/ws/add_to_cart";
    public static final String REMOVE_MY_ORDER_ITEM              = "/ws/remove_my_order_item";
    /**
     * MY_ORDER resolves to order_item, not to a path containing my_order, while MY_ORDER_ITEMS
     * above uses my_order_items. The two are easy to swap by name.
     */
    public static final String MY_ORDER                          = "/ws/order_item";
    public static final String CANCEL_ORDER                      = "/ws/cancel_order";
    public static final String REMOVE_ORDER_ITEM                 = "/ws/remove_order_item";
    public static final String BROWSING_HISTORY                  = "/ws/browsing_history";                                 //显示已经购买或已经考虑的商品
    /**
     * MY_CIRCLES and SEARCH_CIRCLES differ only by the my_ and s_ prefix before a_circles. The
     * single-circle forms shorten further to my_c and s_c.
     */
    public static final String MY_CIRCLES                        = "/ws/my_a_circles";
    public static final String MY_CIRCLE                         = "/ws/my_c";
    public static final String SEARCH_CIRCLES                    = "/ws/s_a_circles";
    public static final String SEARCH_CIRCLE                     = "/ws/s_c";
    public static final String RECOMMENDS                        = "/ws/recommends";
    public static final String ANSWER_MSG                        = "/ws/answer_msg";
    public static final String SKIP_MSG                          = "/ws/skip_msg";
    public static final String SUBMIT_TUI                        = "/ws/tui/submit_tui";
    public static final String TUI_HOME                          = "/ws/tui/home";
    public static final String SHOW_CIRCLE_FOLLOWERS             = "/ws/cir_followers";
    /**
     * The leading underscore in _upd_uinfo is part of the path. The same pattern appears in
     * TUI_CATEGORY_NAV as _cats_nav.
     */
    public static final String UPDATE_USER_INFO                  = "/ws/_upd_uinfo";
    public static final String UPDATE_USER_PHOTO_INFO = "/ws/upho_info_upd";
    public static final String UPDATE_CURRENT_CRUSH   = "/ws/update_current_crush";
    public static final String REMOVE_REVIEW          = "/ws/remove_review";
    public static final String REMOVE_FAV             = "/ws/remove_fav";
    public static final String USER_INFO              = "/ws/user_info";
    public static final String USER_REVIEWS           = "/ws/user_reviews";
    public static final String SEARCH_BIZS            = "/ws/tui/blst_biz";
    public static final String FIND_PASS              = "/ws/f_pass";
    public static final String UPLOAD_BIZ_PHOTOS      = "/ws/bo_upl_bphotos";            // 上传商家图片
    /**
     * This is the only value without the /ws/ prefix. Any code that prepends or strips /ws/ across
     * these constants would treat it differently from the rest.
     */
    public static final String UPLOAD_BIZ_PHOTO       = "/bp_upload";                    // 同步上传商家图片
    public static final String UPLOAD_PRODUCT_PHOTOS  = "/ws/bo_upl_pphotos";            // 上传产品图片
    public static final String FINISH_SIGNUP          = "/ws/tui/finish_signup";
    public static final String SHOW_TUI_COMMENTS      = "/ws/tui/tui_comments";
    public static final String SUBMIT_TUI_COMMENT     = "/ws/tui/po_tui_comment";        // 发布空间评论
    public static final String UPDATE_TUI             = "/ws/tui/udp_tui";               // 更新tui
    public static final String SHOW_TUI               = "/ws/tui/tui";                   // 获得tui详情
    public static final String LIKE_TUI               = "/ws/tui/like_tui";              // 喜欢/取消喜欢tui
    public static final String FAV_TUI                = "/ws/tui/fav_tui";               // 收藏/取消收藏tui
    public static final String FAV_PHOTO              = "/ws/tui/fphoto";                // 收藏照片
    public static final String REMOVE_PHOTO_FAV       = "/ws/tui/dfphoto";               // 取消收藏照片
    public static final String LIKE_PHOTO             = "/ws/like_photo";
    public static final String UPDATE_CIRCLE          = "/ws/tui/update_circle";         // 修改做个这个圈子的owner
    public static final String DEL_CIRCLE             = "/ws/tui/del_circle";            // 删除自己的圈子
    /**
     * UPLOAD_TUI_PHOTOS resolves to udp_tui_photos, while the video upload uses a_tui_videos. The
     * constant names follow an upload pattern that the path text does not.
     */
    public static final String UPLOAD_TUI_PHOTOS      = "/ws/tui/udp_tui_photos";        // 更新TUI照片
    public static final String USER_TUIS              = "/ws/tui/user_tuis";             // 加载TUI
    /**
     * PROFILE_TUIS and USER_TUIS are separate paths, profile_tuis and user_tuis, despite sharing
     * the same trailing note.
     */
    public static final String PROFILE_TUIS           = "/ws/tui/profile_tuis";             // 加载TUI
    public static final String UPLOAD_TUI_VIDEOS      = "/ws/tui/a_tui_videos";          // tui添加视频
    public static final String USER_CONNECTIONS       = "/ws/tui/uconns";
    /**
     * USER_CONNECTIONS and CREATE_USER_CONNECTIONS differ by a single leading c in the path, so a
     * one-letter slip reaches the other endpoint.
     */
    public static final String CREATE_USER_CONNECTIONS      = "/ws/tui/cuconns";
    public static final String SAY_HI                       = "/ws/tui/say_hi";
    public static final String ADD_FRIEND                   = "/ws/add_friend";
    public static final String USER_THUMB                   = "/ws/thumb_user";
    public static final String SHOW_EXPRESS_POSTS           = "/ws/tui/exp_posts";
    public static final String SHOW_EXPRESS_USERS           = "/ws/tui/m_exp_users";
    public static final String LIST_TUIS                    = "/ws/tui/lst_tuis";
    public static final String SEARCH_TUI                   = "/ws/tui/tui_list";
    /**
     * SHOW_TUI_FAVS and MY_TUI_FAVS below hold the identical string /ws/tui/tui_favs, so both
     * names reach the same path. Changing one value without the other would split them.
     */
    public static final String SHOW_TUI_FAVS                = "/ws/tui/tui_favs";
    public static final String SEARCH_EXPRESS               = "/ws/tui/det_exp";    // 获得用户订阅的快报最新消息
    public static final String MY_EXPRESS                   = "/ws/tui/my_exp";
    public static final String MY_INTERESTS                 = "/ws/tui/my_interests";
    public static final String DISCOVER_BY_INTEREST         = "/ws/tui/dis_by_interest";
    /**
     * The express list paths differ: SEARCH_EXPRESS_LIST uses s_list_exp here, LOAD_EXPRESS_LIST
     * further down uses load_exps, and SEARCH_EXPRESS above uses det_exp.
     */
    public static final String SEARCH_EXPRESS_LIST          = "/ws/tui/s_list_exp";
    public static final String SUBSCRIBE_EXPRESS            = "/ws/tui/subs_exp";
    public static final String REMOVE_TUI                   = "/ws/tui/del_tui";
    public static final String REMOVE_TUI_FAV               = "/ws/tui/remove_tui_fav";
    public static final String MY_TUI_FAVS                  = "/ws/tui/tui_favs";
    public static final String MY_PHOTO_FAVS                = "/ws/tui/my_photo_favs";
    public static final String FLAG                         = "/ws/tui/flag";
    public static final String REMOVE_TUI_COMMENT   = "/ws/tui/remove_tui_comment";
    public static final String SHOW_TUI_ACTIVITIES  = "/ws/tui/alst_act";
    public static final String REMOVE_MY_CIRCLE_ITEM = "/ws/tui/rem_my_circle_item";
    public static final String TUI_CATEGORY_NAV     = "/ws/tui/_cats_nav";                                          // 获得圈子分类名字和图片
    public static final String SHOW_TUI_TOPICS      = "/ws/tui/tlst_topic";
    public static final String FOLLOW_CIRCLE        = "/ws/tui/fol_circle";
    public static final String ADD_ITEM_TO_MY_CIRCLE= "/ws/tui/ai_to_my_circle";                                    // 添加item到自己circle
    public static final String USER_DELIVERY_ADDRS  = "/ws/deliv_addrs";
    /**
     * Interest, skill and profession edits come in add and remove pairs built from the plus_ and
     * minus_ prefixes. Profession shortens to prof, so its pair is plus_prof and minus_prof.
     */
    public static final String REMOVE_INTEREST      = "/ws/tui/minus_interest";
    public static final String ADD_INTEREST         = "/ws/tui/plus_interest";
    public static final String ADD_SKILL            = "/ws/tui/plus_skill";
    public static final String REMOVE_SKILL         = "/ws/tui/minus_skill";
    public static final String REMOVE_PROFESSION    = "/ws/tui/minus_prof";
    public static final String ADD_PROFESSION       = "/ws/tui/plus_prof";
    public static final String PUSH_TUI_TO_BIZ      = "/ws/tui/ptt_biz";                                    // 推送tui到biz中
    public static final String REMOVE_TUI_FROM_BIZ  = "/ws/tui/rtf_biz";
    public static final String ADD_BIZ_ANNO         = "/ws/bo_addbizanno";
    public static final String PROFILE_CORE_TAGS    = "/ws/tui/profile_core_tags";  //获取个人资料tags
    public static final String ADD_USER_VERIFY      = "/ws/tui/add_user_verify";    // 添加人才认证
    public static final String ADD_USER_VERIFY_CHECK  = "/ws/tui/chk_user_verify";    // 审核人才认证
    public static final String VERIFY_LIST            = "/ws/tui/verify_list";
    public static final String LIST_BIZS              = "/ws/tui/lst_bizs";
    /**
     * The five activity-response paths each end in act_resp with a different prefix: col_, none,
     * pre_, post_ and c_. EXP_ACT_RESP maps to col_act_resp, so its name and value share no
     * prefix.
     */
    public static final String EXP_ACT_RESP           = "/ws/tui/col_act_resp";
    public static final String SHOW_ACT_RESP          = "/ws/tui/act_resp";
    public static final String PREPARE_ACT_RESP       = "/ws/tui/pre_act_resp";
    public static final String POST_ACT_RESP          = "/ws/tui/post_act_resp";
    public static final String PULL_ACT_RESP_LIST     = "/ws/tui/c_act_resp";
    public static final String LIST_PRICE_UNITS       = "/ws/tui/lst_pus";
    public static final String LIST_PROMOTES          = "/ws/tui/lst_proms";
    public static final String LOAD_EXPRESS_LIST      = "/ws/tui/load_exps";          //拉取快报列表
    public static final String SEARCH                 = "/ws/tui/search";             //快报下方搜索框的搜索
    /**
     * SHOW_BASE_PRODUCT resolves to thumb_product, matching the thumb_ form of USER_THUMB above
     * rather than the base_ form of BASE_BIZ.
     */
    public static final String SHOW_BASE_PRODUCT      = "/ws/thumb_product";
    public static final String LIST_SAY_HIS           = "/ws/tui/lst_sayhis";
    /**
     * Declaration order has no effect on any value, since each field is initialised from its own
     * literal, so new paths can be added anywhere in the class.
     */
    public static final String SEARCH_FRIEND          = "/ws/tui/sch_friends";             //获取朋友列表用于首次填写
}
