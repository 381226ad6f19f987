package com.lanvavio.tui;

public final class R {

    public static final class styleable {

        public static final int[] AsyncImageView = {
                2130771975, 2130771976
        };
        public static final int AsyncImageView_shape = 0;
        public static final int AsyncImageView_defDrawable = 1;

        public static final int[] CirclePageIndicator = {
                android.R.attr.orientation,
                android.R.attr.background,
                2130771989,
                2130771991,
                2130771993,
                2130771994,
                2130771995,
                2130771996,
                2130771997
        };

        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_centered_ = 2;
        public static final int CirclePageIndicator_strokeWidth_ = 3;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_radius_ = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;

        public static final int[] LinePageIndicator = {
                android.R.attr.background,
                2130771989,
                2130771990,
                2130771991,
                2130771992,
                2130771998,
                2130771999
        };

        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_centered_ = 1;
        public static final int LinePageIndicator_selectedColor_ = 2;
        public static final int LinePageIndicator_strokeWidth_ = 3;
        public static final int LinePageIndicator_unselectedColor_ = 4;
        public static final int LinePageIndicator_lineWidth = 5;
        public static final int LinePageIndicator_gapWidth = 6;

        public static final int[] TitlePageIndicator = {
                /*
                 * Inherit android:textSize and android:textColor attributes from View class.
                 */
                android.R.attr.textSize,
                android.R.attr.textColor,
                android.R.attr.background,
                2130771990,
                2130772000,
                2130772001,
                2130772002,
                2130772003,
                2130772004,
                2130772005,
                2130772006,
                2130772007,
                2130772008,
                2130772009,
                2130772010
        };

        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_selectedColor_ = 3;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;

        public static final int[] UnderlinePageIndicator = {
                android.R.attr.background,
                2130771990,
                2130772011,
                2130772012,
                2130772013
        };

        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_selectedColor_ = 1;
        public static final int UnderlinePageIndicator_fades = 2;
        public static final int UnderlinePageIndicator_fadeDelay = 3;
        public static final int UnderlinePageIndicator_fadeLength = 4;

        /** Controls the styles and appearance of {@code ViewPagerIndicator}. */
        public static final int[] ViewPagerIndicator = {
                2130771983,
                2130771984,
                2130771985,
                2130771986,
                2130771987,
                2130771988
        };

        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

        public static final int[] CoverFrameLayout = {
                2130771980,
                2130771981,
                2130771982
        };

        public static final int CoverFrameLayout_coverView = 0;
        public static final int CoverFrameLayout_triggerView = 1;
        public static final int CoverFrameLayout_triggerLimit = 2;

        public static final int[] SwitchGroup = {
                2130771968,
                2130771969,
                2130771970,
                2130771971
        };

        public static final int SwitchGroup_orientation = 0;
        public static final int SwitchGroup_pinned_view = 1;
        public static final int SwitchGroup_pinned_item = 2;
        public static final int SwitchGroup_pinned_item_array = 3;

        public static final int[] PullLayout = {
            2130771972,
            2130771973,
            2130771974
        };

        public static final int PullLayout_pull_limit = 0;
        public static final int PullLayout_support_over = 1;
        public static final int PullLayout_hold_adjust_type = 2;

        public static final int[] SlipButton = {
            2130771977,
            2130771978,
            2130771979
        };

        public static final int SlipButton_slipButtonBG = 0;
        public static final int SlipButton_slipButtonOff = 1;
        public static final int SlipButton_slipButtonOn = 2;

    }

    public static final class style {
        public static final int RcTheme = 2131623936;
        public static final int RcDialog = 2131623937;

        public static final int RcTheme_ActionBar = 2131623938;
        public static final int RcTheme_ActionBar_Button = 2131623939;
        public static final int RcTheme_ActionBar_Title = 2131623940;
        public static final int RcTheme_ActionBar_Logo = 2131623941;
        public static final int RcTheme_ActionBar_Back = 2131623942;

        public static final int RcTheme_Setting = 2131623943;
        public static final int RcTheme_Setting_Submit = 2131623944;
        public static final int RcTheme_Setting_HighLight = 2131623945;
        public static final int RcTheme_Toolbar = 2131623946;

        public static final int AppBaseTheme = 2131623947;
        public static final int AppTheme = 2131623948;

        public static final int checkbox_style = 2131623949;

        public static final int com_sina_weibo_sdk_loginview_default_style = 2131623950;
        public static final int com_sina_weibo_sdk_loginview_silver_style = 2131623951;

    }

    public static final class string {
        public static final int user_verify_title = 2131559075;
        public static final int v_code = 2131559124;
        public static final int v_sp = 2131559186;
        public static final int verified = 2131559049;
        public static final int verified_bizs = 2131559050;
        public static final int verified_user = 2131559112;
        public static final int verified_user_list = 2131559076;
        public static final int verifyNow = 2131559109;
        public static final int verifyPlanDesc = 2131558989;
        public static final int verifyPlanHeader = 2131558552;
        public static final int verifySteps = 2131559100;
        public static final int verify_4_free = 2131559046;
        public static final int verify_available = 2131559115;
        public static final int verify_biz = 2131559004;
        public static final int verify_biz_4_free = 2131559047;
        public static final int verify_code_tip = 2131559098;
        public static final int verify_guide = 2131559108;
        public static final int verify_now = 2131559059;
        public static final int verify_pic = 2131559097;
        public static final int verify_plan_details1 = 2131559257;
        public static final int verify_plan_details2 = 2131559258;
        public static final int verify_plan_details3 = 2131559259;
        public static final int verify_plan_title = 2131559074;
        public static final int verify_rule = 2131559062;
        public static final int verify_step_1 = 2131559087;
        public static final int verify_step_2 = 2131559088;
        public static final int verify_step_3 = 2131559089;
        public static final int verify_steps_tip = 2131559086;
        public static final int verify_tip = 2131559060;
        public static final int verify_title = 2131559111;
        public static final int verify_unavailable = 2131559116;
        public static final int verifying = 2131559048;
        public static final int video = 2131559334;
        public static final int video_count = 2131559333;
        public static final int video_hint = 2131559143;
        public static final int video_local = 2131559336;
        public static final int video_max = 2131558660;
        public static final int video_net = 2131559335;
        public static final int video_up = 2131558512;
        public static final int videos = 2131558865;
        public static final int view = 2131559293;
        public static final int view_business = 2131558710;
        public static final int view_message_bar_send = 2131558402;
        public static final int view_message_bar_voice_speak = 2131558403;
        public static final int view_message_bar_voice_speak_end = 2131558404;
        public static final int view_on_site = 2131558880;
        public static final int view_product = 2131558711;
        public static final int view_user = 2131558515;
        public static final int views = 2131558737;
        public static final int visible_0 = 2131558570;
        public static final int visible_0_tip = 2131558571;
        public static final int visible_1 = 2131558572;
        public static final int visible_1_tip = 2131558573;
        public static final int visible_2 = 2131558574;
        public static final int visible_2_tip = 2131558575;
        public static final int visible_3 = 2131558576;
        public static final int visible_3_tip = 2131558577;
        public static final int visible_4 = 2131558578;
        public static final int visible_4_tip = 2131558579;
        public static final int visible_set = 2131558569;
        public static final int voice_dialog_cancel_send = 2131558471;
        public static final int voice_dialog_collect = 2131558470;
        public static final int voice_dialog_time_short = 2131558472;
        public static final int voice_length = 2131558452;
        public static final int want_to_add_tui = 2131558677;
        public static final int wants = 2131559223;
        public static final int was_review = 2131558882;
        public static final int website = 2131558876;
        public static final int website_head = 2131558878;
        public static final int website_lbl = 2131558877;
        public static final int website_sample = 2131558879;
        public static final int weibo_login = 2131559269;
        public static final int weibosdk_demo_access_token_is_empty = 2131559550;
        public static final int weibosdk_demo_app_url = 2131559516;
        public static final int weibosdk_demo_cancel_download_weibo = 2131559499;
        public static final int weibosdk_demo_code_text_hint = 2131559476;
        public static final int weibosdk_demo_feature_login_logout = 2131559458;
        public static final int weibosdk_demo_feature_nick_name_login = 2131559459;
        public static final int weibosdk_demo_feature_oauth = 2131559454;
        public static final int weibosdk_demo_feature_open_api = 2131559460;
        public static final int weibosdk_demo_feature_open_device_id = 2131559461;
        public static final int weibosdk_demo_feature_pay = 2131559456;
        public static final int weibosdk_demo_feature_share = 2131559455;
        public static final int weibosdk_demo_has_installed_weibo = 2131559497;
        public static final int weibosdk_demo_has_not_installed_weibo = 2131559498;
        public static final int weibosdk_demo_is_installed_weibo = 2131559493;
        public static final int weibosdk_demo_is_support_sdk = 2131559487;
        public static final int weibosdk_demo_launch_mblog_detail = 2131559567;
        public static final int weibosdk_demo_launch_near_photo_list = 2131559564;
        public static final int weibosdk_demo_launch_nearby_people = 2131559552;
        public static final int weibosdk_demo_launch_nearby_weibo = 2131559553;
        public static final int weibosdk_demo_launch_page_detail_info = 2131559560;
        public static final int weibosdk_demo_launch_page_info = 2131559555;
        public static final int weibosdk_demo_launch_page_photo_list = 2131559559;
        public static final int weibosdk_demo_launch_page_product_list = 2131559556;
        public static final int weibosdk_demo_launch_page_user_list = 2131559557;
        public static final int weibosdk_demo_launch_page_weibo_list = 2131559558;
        public static final int weibosdk_demo_launch_poi_page = 2131559566;
        public static final int weibosdk_demo_launch_poi_photo_list = 2131559565;
        public static final int weibosdk_demo_launch_post_weibo = 2131559551;
        public static final int weibosdk_demo_launch_qrcode = 2131559568;
        public static final int weibosdk_demo_launch_user_info = 2131559554;
        public static final int weibosdk_demo_launch_user_trends = 2131559561;
        public static final int weibosdk_demo_launch_weibo_browser = 2131559562;
        public static final int weibosdk_demo_launch_weibo_map = 2131559563;
        public static final int weibosdk_demo_login_hint = 2131559537;
        public static final int weibosdk_demo_login_with_text_hint = 2131559538;
        public static final int weibosdk_demo_logout = 2131559540;
        public static final int weibosdk_demo_logout_failed = 2131559542;
        public static final int weibosdk_demo_logout_failed_1 = 2131559543;
        public static final int weibosdk_demo_logout_hint = 2131559539;
        public static final int weibosdk_demo_logout_success = 2131559541;
        public static final int weibosdk_demo_not_support_api_hint = 2131559496;
        public static final int weibosdk_demo_obtain_client_abstract_info_hint = 2131559492;
        public static final int weibosdk_demo_obtain_token_hint = 2131559471;
        public static final int weibosdk_demo_obtain_token_logout = 2131559468;
        public static final int weibosdk_demo_obtain_token_via_code = 2131559467;
        public static final int weibosdk_demo_obtain_token_via_code_hint = 2131559473;
        public static final int weibosdk_demo_obtain_token_via_quick_sso = 2131559466;
        public static final int weibosdk_demo_obtain_token_via_signature = 2131559465;
        public static final int weibosdk_demo_obtain_token_via_sso = 2131559464;
        public static final int weibosdk_demo_obtain_token_via_sso_all_in_one = 2131559462;
        public static final int weibosdk_demo_obtain_token_via_sso_hint = 2131559472;
        public static final int weibosdk_demo_obtain_token_via_web = 2131559463;
        public static final int weibosdk_demo_openapi_invite = 2131559547;
        public static final int weibosdk_demo_openapi_invite_failed = 2131559549;
        public static final int weibosdk_demo_openapi_invite_success = 2131559548;
        public static final int weibosdk_demo_openapi_invite_uid_hint = 2131559546;
        public static final int weibosdk_demo_openapi_revoke_auth_failed = 2131559545;
        public static final int weibosdk_demo_openapi_revoke_auth_success = 2131559544;
        public static final int weibosdk_demo_register_app_to_weibo = 2131559488;
        public static final int weibosdk_demo_register_app_to_weibo_hint = 2131559491;
        public static final int weibosdk_demo_share_default_text = 2131559504;
        public static final int weibosdk_demo_share_from_weibo_title = 2131559503;
        public static final int weibosdk_demo_share_image_title = 2131559507;
        public static final int weibosdk_demo_share_music_demo = 2131559527;
        public static final int weibosdk_demo_share_music_desc = 2131559513;
        public static final int weibosdk_demo_share_music_template = 2131559523;
        public static final int weibosdk_demo_share_music_title = 2131559509;
        public static final int weibosdk_demo_share_text_template = 2131559521;
        public static final int weibosdk_demo_share_text_title = 2131559506;
        public static final int weibosdk_demo_share_to = 2131559505;
        public static final int weibosdk_demo_share_to_weibo = 2131559489;
        public static final int weibosdk_demo_share_to_weibo_all_in_one = 2131559490;
        public static final int weibosdk_demo_share_to_weibo_title = 2131559501;
        public static final int weibosdk_demo_share_to_weibo_title_all_in_one = 2131559502;
        public static final int weibosdk_demo_share_video_demo = 2131559528;
        public static final int weibosdk_demo_share_video_desc = 2131559514;
        public static final int weibosdk_demo_share_video_template = 2131559524;
        public static final int weibosdk_demo_share_video_title = 2131559510;
        public static final int weibosdk_demo_share_voice_demo = 2131559529;
        public static final int weibosdk_demo_share_voice_desc = 2131559515;
        public static final int weibosdk_demo_share_voice_template = 2131559525;
        public static final int weibosdk_demo_share_voice_title = 2131559511;
        public static final int weibosdk_demo_share_webpage_demo = 2131559526;
        public static final int weibosdk_demo_share_webpage_desc = 2131559512;
        public static final int weibosdk_demo_share_webpage_template = 2131559522;
        public static final int weibosdk_demo_share_webpage_title = 2131559508;
        public static final int weibosdk_demo_social_component = 2131559457;
        public static final int weibosdk_demo_step_to_obtain_code = 2131559474;
        public static final int weibosdk_demo_step_to_obtain_token = 2131559475;
        public static final int weibosdk_demo_support_api_level = 2131559494;
        public static final int weibosdk_demo_support_api_level_hint = 2131559495;
        public static final int weibosdk_demo_support_weibo_pay = 2131559536;
        public static final int weibosdk_demo_test_music_url = 2131559518;
        public static final int weibosdk_demo_test_video_url = 2131559519;
        public static final int weibosdk_demo_test_voice_url = 2131559520;
        public static final int weibosdk_demo_test_webpage_url = 2131559517;
        public static final int weibosdk_demo_toast_obtain_code_failed = 2131559484;
        public static final int weibosdk_demo_toast_obtain_code_success = 2131559483;
        public static final int weibosdk_demo_toast_obtain_token_failed = 2131559486;
        public static final int weibosdk_demo_toast_obtain_token_success = 2131559485;
        public static final int weibosdk_demo_toast_register_app_to_weibo = 2131559500;
        public static final int weibosdk_demo_toast_share_canceled = 2131559532;
        public static final int weibosdk_demo_toast_share_failed = 2131559531;
        public static final int weibosdk_demo_toast_share_response_args_failed = 2131559534;
        public static final int weibosdk_demo_toast_share_response_args_success = 2131559533;
        public static final int weibosdk_demo_toast_share_success = 2131559530;
        public static final int weibosdk_demo_token_has_existed = 2131559470;
        public static final int weibosdk_demo_token_info = 2131559469;
        public static final int weibosdk_demo_token_text_hint = 2131559477;
        public static final int weibosdk_demo_token_to_string_format = 2131559478;
        public static final int weibosdk_demo_token_to_string_format_1 = 2131559479;
        public static final int weibosdk_demo_weibo_pay = 2131559535;
        public static final int weibosdk_toast_auth_canceled = 2131559482;
        public static final int weibosdk_toast_auth_failed = 2131559481;
        public static final int weibosdk_toast_auth_success = 2131559480;
        public static final int weixin = 2131558585;
        public static final int weixinHeader = 2131559401;
        public static final int weixin_header = 2131558586;
        public static final int weixin_login = 2131559267;
        public static final int weixin_signup = 2131559270;
        public static final int what_do_u_want_2_say = 2131558503;
        public static final int whatisdiff = 2131558534;
        public static final int whatisdiff_desc1 = 2131558535;
        public static final int whatisdiff_desc2 = 2131558536;
        public static final int whatisdiff_desc3 = 2131558537;
        public static final int whatistui = 2131558532;
        public static final int whatistui_desc = 2131558533;
        public static final int why_verify_tip = 2131559113;
        public static final int words1 = 2131559101;
        public static final int words2 = 2131559102;
        public static final int words3 = 2131559103;
        public static final int words4 = 2131559104;
        public static final int wordsHeader = 2131559099;
        public static final int write_a_email = 2131559346;
        public static final int write_a_review = 2131559343;
        public static final int write_a_tui = 2131559344;
        public static final int your_browsing_history = 2131558949;
        public static final int your_email = 2131559139;
        public static final int your_email_addr = 2131559138;
    }

    public static final class xml {
        public static final int config = 2131034112;
    }

}
