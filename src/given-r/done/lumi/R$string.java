/*
 * Maps string key names to fixed int constants, one `public static final int` per key, with no
 * methods and no instance state. The initializers are compile-time constants, so the Java compiler
 * copies each value into every class that names the field. Changing a number here therefore
 * reaches those classes only after they are recompiled as well. Values span 2131165184 to
 * 2131165753. Names from a lower part of that span (up to 2131165304) are interleaved
 * alphabetically with names from the upper part. A field's position in the file therefore says
 * little about its value.
 */
package done.lumi;

/**
 * The class is final and declares no constructor, so it cannot be subclassed but still gets the
 * implicit public no-argument constructor. No instance is ever needed, because each field is
 * static.
 */
public final class R$string {
	/**
	 * At 2131165184 this is the lowest value in the table. The nine abc_ fields after it step up
	 * by one each, ending at 2131165193 for abc_capital_on.
	 */
	public final static int abc_action_bar_home_description = 2131165184;
	public final static int abc_action_bar_home_description_format = 2131165185;
	public final static int abc_action_bar_home_subtitle_description_format = 2131165186;
	public final static int abc_action_bar_up_description = 2131165187;
	public final static int abc_action_menu_overflow_description = 2131165188;
	public final static int abc_action_mode_done = 2131165189;
	public final static int abc_activity_chooser_view_see_all = 2131165190;
	public final static int abc_activitychooserview_choose_application = 2131165191;
	public final static int abc_capital_off = 2131165192;
	public final static int abc_capital_on = 2131165193;
	/**
	 * The abc_font_family_ run does not continue the values just above. It takes 2131165305 to
	 * 2131165316, directly above tw__tweet_content_description at 2131165304. Adding one to the
	 * field above is no way to pick a new value: 2131165316 + 1 = 2131165317 already belongs to
	 * action_forgot_password.
	 */
	public final static int abc_font_family_body_1_material = 2131165305;
	public final static int abc_font_family_body_2_material = 2131165306;
	public final static int abc_font_family_button_material = 2131165307;
	public final static int abc_font_family_caption_material = 2131165308;
	public final static int abc_font_family_display_1_material = 2131165309;
	public final static int abc_font_family_display_2_material = 2131165310;
	public final static int abc_font_family_display_3_material = 2131165311;
	public final static int abc_font_family_display_4_material = 2131165312;
	public final static int abc_font_family_headline_material = 2131165313;
	public final static int abc_font_family_menu_material = 2131165314;
	public final static int abc_font_family_subhead_material = 2131165315;
	public final static int abc_font_family_title_material = 2131165316;
	/**
	 * The lower sequence resumes at 2131165194, one above abc_capital_on, after the twelve
	 * font-family values. It rises by one through abc_toolbar_collapse_description at 2131165202.
	 */
	public final static int abc_search_hint = 2131165194;
	public final static int abc_searchview_description_clear = 2131165195;
	public final static int abc_searchview_description_query = 2131165196;
	public final static int abc_searchview_description_search = 2131165197;
	public final static int abc_searchview_description_submit = 2131165198;
	public final static int abc_searchview_description_voice = 2131165199;
	public final static int abc_shareactionprovider_share_with = 2131165200;
	public final static int abc_shareactionprovider_share_with_application = 2131165201;
	public final static int abc_toolbar_collapse_description = 2131165202;
	/**
	 * The upper sequence for unprefixed names starts here at 2131165317, one above
	 * abc_font_family_title_material. It then rises by one in name order, for example
	 * action_sign_in 2131165318 and app_name 2131165319, and it skips over any lower-range group
	 * that falls between names alphabetically.
	 */
	public final static int action_forgot_password = 2131165317;
	public final static int action_sign_in = 2131165318;
	public final static int app_name = 2131165319;
	public final static int appbar_scrolling_view_behavior = 2131165320;
	/**
	 * The three ask_feedback_ keys are separate consecutive values, 2131165321 to 2131165323.
	 * Nothing in this class links them beyond the shared prefix.
	 */
	public final static int ask_feedback_message = 2131165321;
	public final static int ask_feedback_negative_text = 2131165322;
	public final static int ask_feedback_positive_text = 2131165323;
	public final static int auth_label = 2131165324;
	public final static int avatar_label = 2131165325;
	public final static int back_button_label = 2131165326;
	public final static int bad_experience_message = 2131165327;
	public final static int bad_experience_positive_text = 2131165328;
	/**
	 * The bootstrap_ names continue the upper sequence at 2131165329 after
	 * bad_experience_positive_text (2131165328).
	 */
	public final static int bootstrap_error_no_network_summary = 2131165329;
	public final static int bootstrap_facebook_signup_error = 2131165330;
	public final static int bootstrap_retry_button = 2131165331;
	public final static int bottom_sheet_behavior = 2131165332;
	public final static int button_invite = 2131165333;
	public final static int button_retry = 2131165334;
	/**
	 * 2131165335 here is followed by com_crashlytics_android_build_id at 2131165336 and then by
	 * comment_copy at 2131165337. The com_facebook_ fields in between alphabetically lie in the
	 * lower range, so the upper sequence passes straight over them.
	 */
	public final static int character_counter_pattern = 2131165335;
	/**
	 * This is an upper-range value, although the com_facebook_ names that follow it alphabetically
	 * are all in the lower range.
	 */
	public final static int com_crashlytics_android_build_id = 2131165336;
	/**
	 * The com_facebook_ run opens here. Its seventeen values, 2131165203 to 2131165219, continue
	 * the lower sequence from abc_toolbar_collapse_description (2131165202).
	 */
	public final static int com_facebook_device_auth_instructions = 2131165203;
	public final static int com_facebook_image_download_unknown_error = 2131165204;
	public final static int com_facebook_internet_permission_error_message = 2131165205;
	public final static int com_facebook_internet_permission_error_title = 2131165206;
	public final static int com_facebook_like_button_liked = 2131165207;
	public final static int com_facebook_like_button_not_liked = 2131165208;
	public final static int com_facebook_loading = 2131165209;
	public final static int com_facebook_loginview_cancel_action = 2131165210;
	public final static int com_facebook_loginview_log_in_button = 2131165211;
	public final static int com_facebook_loginview_log_in_button_long = 2131165212;
	public final static int com_facebook_loginview_log_out_action = 2131165213;
	public final static int com_facebook_loginview_log_out_button = 2131165214;
	public final static int com_facebook_loginview_logged_in_as = 2131165215;
	public final static int com_facebook_loginview_logged_in_using_facebook = 2131165216;
	public final static int com_facebook_send_button_text = 2131165217;
	public final static int com_facebook_share_button_text = 2131165218;
	public final static int com_facebook_tooltip_default = 2131165219;
	/**
	 * The upper sequence picks up again at 2131165337, one above com_crashlytics_android_build_id.
	 * The comment_ names and comments run on to 2131165351.
	 */
	public final static int comment_copy = 2131165337;
	public final static int comment_delete = 2131165338;
	public final static int comment_delete_error = 2131165339;
	public final static int comment_deleted = 2131165340;
	public final static int comment_fetch_error = 2131165341;
	public final static int comment_not_allowed_hint = 2131165342;
	public final static int comment_now = 2131165343;
	public final static int comment_post_error = 2131165344;
	public final static int comment_profile_not_public = 2131165345;
	public final static int comment_setup_your_profile = 2131165346;
	public final static int comment_too_short = 2131165347;
	public final static int comment_update_profile_button = 2131165348;
	public final static int comment_update_settings_button = 2131165349;
	public final static int commented_on = 2131165350;
	public final static int comments = 2131165351;
	/**
	 * Another lower-range run starts here, twenty values from 2131165220 to 2131165239
	 * (common_signin_button_text_long). It continues one above com_facebook_tooltip_default
	 * (2131165219).
	 */
	public final static int common_google_play_services_enable_button = 2131165220;
	public final static int common_google_play_services_enable_text = 2131165221;
	public final static int common_google_play_services_enable_title = 2131165222;
	public final static int common_google_play_services_install_button = 2131165223;
	public final static int common_google_play_services_install_text_phone = 2131165224;
	public final static int common_google_play_services_install_text_tablet = 2131165225;
	public final static int common_google_play_services_install_title = 2131165226;
	public final static int common_google_play_services_notification_ticker = 2131165227;
	public final static int common_google_play_services_unknown_issue = 2131165228;
	public final static int common_google_play_services_unsupported_text = 2131165229;
	public final static int common_google_play_services_unsupported_title = 2131165230;
	public final static int common_google_play_services_update_button = 2131165231;
	public final static int common_google_play_services_update_text = 2131165232;
	public final static int common_google_play_services_update_title = 2131165233;
	public final static int common_google_play_services_updating_text = 2131165234;
	public final static int common_google_play_services_updating_title = 2131165235;
	public final static int common_google_play_services_wear_update_text = 2131165236;
	public final static int common_open_on_phone = 2131165237;
	public final static int common_signin_button_text = 2131165238;
	public final static int common_signin_button_text_long = 2131165239;
	/**
	 * Back in the upper range at 2131165352, one above comments (2131165351), so the upper
	 * sequence skips the twenty common_ values entirely.
	 */
	public final static int congratulations_body = 2131165352;
	public final static int congratulations_title = 2131165353;
	public final static int connect = 2131165354;
	/**
	 * The _1st and _2nd suffixes mark distinct keys with their own values (2131165355 and
	 * 2131165356 here). Each reference must name the exact field it needs.
	 */
	public final static int connect_facebook_or_twitter_body_1st = 2131165355;
	public final static int connect_facebook_or_twitter_body_2nd = 2131165356;
	public final static int connect_facebook_or_twitter_title_1st = 2131165357;
	public final static int connect_facebook_or_twitter_title_2nd = 2131165358;
	public final static int connect_facebook_state_connect = 2131165359;
	public final static int connect_facebook_state_connected = 2131165360;
	public final static int connect_facebook_sublabel_connect = 2131165361;
	public final static int connect_facebook_sublabel_connected = 2131165362;
	public final static int connect_fb_tw_never_connect_button = 2131165363;
	public final static int connect_fb_tw_no_personalised = 2131165364;
	public final static int connect_select_topics_body = 2131165365;
	public final static int connect_twitter_state_connect = 2131165366;
	public final static int connect_twitter_state_connected = 2131165367;
	public final static int connect_twitter_sublabel_connect = 2131165368;
	public final static int connect_twitter_sublabel_connected = 2131165369;
	public final static int continue_button = 2131165370;
	public final static int continue_reading = 2131165371;
	public final static int continue_with_trending = 2131165372;
	/**
	 * This upper-range value, 2131165373, sits just before dgts__country_spinner_format at
	 * 2131165374. That is why the next upper value among the dgts__ names is 374.
	 */
	public final static int define_roundedimageview = 2131165373;
	/**
	 * The dgts__ names are split across both ranges. This lower run resumes at 2131165242, two
	 * above common_signin_button_text_long (2131165239). The two values in between, 2131165240 and
	 * 2131165241, belong to messenger_send_button_text and status_bar_notification_info_overflow
	 * further down.
	 */
	public final static int dgts__call_me = 2131165242;
	public final static int dgts__calling = 2131165243;
	public final static int dgts__confirmation_code = 2131165244;
	public final static int dgts__confirmation_edit_hint = 2131165245;
	public final static int dgts__confirmation_error = 2131165246;
	public final static int dgts__confirmation_error_alternative = 2131165247;
	public final static int dgts__confirmation_expired = 2131165248;
	public final static int dgts__continue = 2131165249;
	/**
	 * This upper-range value, 2131165374, sits between lower-range neighbours dgts__continue
	 * (2131165249) and dgts__create_account (2131165250). The lower dgts__ sequence steps from 249
	 * to 250 without it.
	 */
	public final static int dgts__country_spinner_format = 2131165374;
	public final static int dgts__create_account = 2131165250;
	/**
	 * These two url names take upper values 2131165375 and 2131165376, carrying on from
	 * dgts__country_spinner_format. Around them the lower dgts__ values step from 2131165250 to
	 * 2131165251.
	 */
	public final static int dgts__digits_com_settings_url = 2131165375;
	public final static int dgts__digits_com_url = 2131165376;
	public final static int dgts__digits_logo_desc = 2131165251;
	public final static int dgts__digits_logo_name_desc = 2131165252;
	public final static int dgts__dismiss = 2131165253;
	public final static int dgts__done = 2131165254;
	public final static int dgts__email_request_edit_hint = 2131165255;
	public final static int dgts__email_request_title = 2131165256;
	public final static int dgts__find_your_friends = 2131165257;
	public final static int dgts__image_header_description = 2131165258;
	public final static int dgts__invalid_email = 2131165259;
	public final static int dgts__login_digits_text = 2131165260;
	public final static int dgts__network_error = 2131165261;
	public final static int dgts__not_now = 2131165262;
	public final static int dgts__okay = 2131165263;
	public final static int dgts__phone_number_edit_hint = 2131165264;
	public final static int dgts__phone_number_text = 2131165265;
	public final static int dgts__pin_code_verification_title = 2131165266;
	public final static int dgts__resend_confirmation_button_code = 2131165267;
	public final static int dgts__resend_confirmation_text = 2131165268;
	public final static int dgts__send_confirmation_code = 2131165269;
	public final static int dgts__sending = 2131165270;
	public final static int dgts__success_desc = 2131165271;
	public final static int dgts__terms_email_request = 2131165272;
	public final static int dgts__terms_text = 2131165273;
	public final static int dgts__terms_text_call_me = 2131165274;
	public final static int dgts__terms_text_create = 2131165275;
	public final static int dgts__terms_text_sign_in = 2131165276;
	public final static int dgts__terms_text_updated = 2131165277;
	public final static int dgts__try_again = 2131165278;
	public final static int dgts__try_again_confirmation = 2131165279;
	public final static int dgts__try_again_email = 2131165280;
	public final static int dgts__try_again_phone_number = 2131165281;
	public final static int dgts__try_another_phone = 2131165282;
	/**
	 * Three upper-range values, 2131165377 to 2131165379, continue from dgts__digits_com_url
	 * (2131165376). The lower dgts__ run pauses at dgts__try_another_phone (2131165282) and
	 * resumes at 2131165283 just below.
	 */
	public final static int dgts__twitter_cookies_policy_url = 2131165377;
	public final static int dgts__twitter_privacy_url = 2131165378;
	public final static int dgts__twitter_tos_url = 2131165379;
	public final static int dgts__unsupported_operator_error = 2131165283;
	public final static int dgts__upload_contacts = 2131165284;
	public final static int dgts__verification_code = 2131165285;
	/**
	 * This field uses a single underscore after dgts, unlike the dgts__ fields. It still continues
	 * their lower sequence at 2131165286, after dgts__verification_code (2131165285). The two
	 * spellings are distinct fields, and a reference must use the exact one.
	 */
	public final static int dgts_pin_code_terms = 2131165286;
	/**
	 * The upper sequence resumes at 2131165380, one above dgts__twitter_tos_url (2131165379). This
	 * shows the upper values keep rising across all the interleaved dgts__ names.
	 */
	public final static int digest = 2131165380;
	public final static int digest_loading_stories = 2131165381;
	public final static int digest_no_content = 2131165382;
	public final static int digest_notification_and_more = 2131165383;
	public final static int digest_notification_inbox_line = 2131165384;
	public final static int digest_notification_lumi_news = 2131165385;
	public final static int digest_notification_n_stories_of_the_day = 2131165386;
	public final static int digest_notification_postpone = 2131165387;
	public final static int digest_notification_stories_of_the_day = 2131165388;
	public final static int digest_title = 2131165389;
	public final static int dismiss_button_text = 2131165390;
	/**
	 * The field done is an ordinary identifier holding 2131165391. Its spelling matching a package
	 * segment has no effect on how it is referenced.
	 */
	public final static int done = 2131165391;
	public final static int drawer_find_friends = 2131165392;
	public final static int drawer_friends_activity = 2131165393;
	public final static int drawer_likes = 2131165394;
	public final static int drawer_personalised_news = 2131165395;
	public final static int drawer_publishers = 2131165396;
	public final static int drawer_send_feedback = 2131165397;
	public final static int drawer_settings = 2131165398;
	public final static int drawer_share_lumi = 2131165399;
	public final static int drawer_topics = 2131165400;
	public final static int edit_email_hint = 2131165401;
	public final static int edit_name_hint = 2131165402;
	public final static int edit_username_hint = 2131165403;
	public final static int error_no_network = 2131165404;
	public final static int error_no_network_force_profile_update = 2131165405;
	public final static int error_no_network_profile = 2131165406;
	public final static int error_no_network_publishers = 2131165407;
	public final static int error_no_network_topic_dasboard = 2131165408;
	public final static int error_no_permission = 2131165409;
	public final static int error_show_cached_version = 2131165410;
	public final static int error_view_original = 2131165411;
	/**
	 * Like its neighbours, this is just an upper-range int, 2131165412, between
	 * error_view_original (2131165411) and facebook_button_connect (2131165413). The class holds
	 * only this number for the key.
	 */
	public final static int facebook_app_id = 2131165412;
	public final static int facebook_button_connect = 2131165413;
	public final static int facebook_button_settings_description = 2131165414;
	public final static int facebook_could_not_connect = 2131165415;
	public final static int facebook_learn_from_button = 2131165416;
	public final static int feedback_email_address = 2131165417;
	public final static int feedback_subject = 2131165418;
	public final static int find_friends = 2131165419;
	public final static int find_friends_api_call_failure = 2131165420;
	public final static int find_friends_friends_header = 2131165421;
	public final static int find_friends_from_twitter = 2131165422;
	public final static int find_friends_from_your_contacts = 2131165423;
	public final static int find_friends_no_suggestions = 2131165424;
	public final static int find_friends_no_suggestions_follow = 2131165425;
	public final static int find_friends_no_suggestions_invite = 2131165426;
	public final static int find_friends_search_hint = 2131165427;
	public final static int find_friends_strangers_header = 2131165428;
	/**
	 * The follow_ group runs consecutively from 2131165429 up to follow_topics at 2131165443.
	 */
	public final static int follow = 2131165429;
	public final static int follow_all = 2131165430;
	public final static int follow_friends_popup_body = 2131165431;
	public final static int follow_friends_popup_button = 2131165432;
	public final static int follow_friends_popup_title = 2131165433;
	public final static int follow_likes = 2131165434;
	public final static int follow_publishers = 2131165435;
	public final static int follow_suggestions_friends_header = 2131165436;
	public final static int follow_suggestions_header = 2131165437;
	public final static int follow_suggestions_next = 2131165438;
	public final static int follow_suggestions_skip = 2131165439;
	public final static int follow_suggestions_strangers_header = 2131165440;
	public final static int follow_suggestions_summary = 2131165441;
	public final static int follow_suggestions_title = 2131165442;
	public final static int follow_topics = 2131165443;
	/**
	 * gcm_defaultSenderId (2131165444) and gcm_default_sender_id (2131165445) are two separate
	 * fields with different values. Code naming one gets a different constant from code naming the
	 * other.
	 */
	public final static int gcm_defaultSenderId = 2131165444;
	public final static int gcm_default_sender_id = 2131165445;
	public final static int good_experience_message = 2131165446;
	public final static int good_experience_positive_text = 2131165447;
	public final static int improve_more_button = 2131165448;
	public final static int intent_share_profile_me_subject = 2131165449;
	public final static int intent_share_profile_me_text = 2131165450;
	public final static int intent_share_profile_others_subject = 2131165451;
	public final static int intent_share_profile_others_text = 2131165452;
	public final static int invalid_email_address = 2131165453;
	public final static int invite = 2131165454;
	public final static int invite_all = 2131165455;
	public final static int invite_all_dialog_email = 2131165456;
	public final static int invite_all_dialog_email_no = 2131165457;
	public final static int invite_all_dialog_email_title = 2131165458;
	public final static int invite_all_dialog_email_yes = 2131165459;
	public final static int invite_all_dialog_facebook = 2131165460;
	public final static int invite_all_dialog_facebook_no = 2131165461;
	public final static int invite_all_dialog_facebook_title = 2131165462;
	public final static int invite_all_dialog_facebook_yes = 2131165463;
	public final static int invite_all_dialog_twitter = 2131165464;
	public final static int invite_all_dialog_twitter_no = 2131165465;
	public final static int invite_all_dialog_twitter_title = 2131165466;
	public final static int invite_all_dialog_twitter_yes = 2131165467;
	public final static int invite_all_twitter_dm = 2131165468;
	public final static int invite_error_cannot_invite_all = 2131165469;
	public final static int invite_friends_popup_body = 2131165470;
	public final static int invite_friends_popup_button = 2131165471;
	public final static int invite_friends_popup_title = 2131165472;
	public final static int invite_link_email = 2131165473;
	public final static int invite_news_from_friends = 2131165474;
	public final static int invite_popup_summary = 2131165475;
	public final static int invite_select_all = 2131165476;
	public final static int invite_skip = 2131165477;
	public final static int invite_subject = 2131165478;
	public final static int invite_text = 2131165479;
	public final static int invite_text_email = 2131165480;
	public final static int invite_text_email_liked = 2131165481;
	public final static int invite_text_email_profile = 2131165482;
	public final static int invite_text_sms_private_profile = 2131165483;
	public final static int invite_text_sms_public_profile = 2131165484;
	public final static int invite_text_twitter_all_fallback = 2131165485;
	public final static int invite_text_twitter_private_profile = 2131165486;
	public final static int invite_text_twitter_public_profile = 2131165487;
	public final static int invite_unselect_all = 2131165488;
	public final static int invite_x = 2131165489;
	public final static int inviting_modal_title = 2131165490;
	public final static int kit_name = 2131165491;
	public final static int later = 2131165492;
	/**
	 * Nine consecutive upper-range values, 2131165493 to 2131165501, one per
	 * library_roundedimageview_ key. Names such as authorWebsite and isOpenSource keep their mixed
	 * case, and Java field names are case-sensitive, so references must match exactly.
	 */
	public final static int library_roundedimageview_author = 2131165493;
	public final static int library_roundedimageview_authorWebsite = 2131165494;
	public final static int library_roundedimageview_isOpenSource = 2131165495;
	public final static int library_roundedimageview_libraryDescription = 2131165496;
	public final static int library_roundedimageview_libraryName = 2131165497;
	public final static int library_roundedimageview_libraryVersion = 2131165498;
	public final static int library_roundedimageview_libraryWebsite = 2131165499;
	public final static int library_roundedimageview_licenseId = 2131165500;
	public final static int library_roundedimageview_repositoryLink = 2131165501;
	public final static int likes = 2131165502;
	public final static int likes_this = 2131165503;
	public final static int loading_stories = 2131165504;
	public final static int loading_suggestions = 2131165505;
	public final static int login_by_email_button_text = 2131165506;
	public final static int login_by_email_hint = 2131165507;
	public final static int login_by_pin_button_text = 2131165508;
	public final static int login_by_pin_hint = 2131165509;
	public final static int login_by_pin_summary = 2131165510;
	public final static int login_failed_bad_credentials = 2131165511;
	public final static int login_failed_bad_pin = 2131165512;
	public final static int login_failed_couldnt_connect = 2131165513;
	public final static int login_failed_other = 2131165514;
	public final static int login_failed_too_many_attempts = 2131165515;
	public final static int login_in_by_pin_header = 2131165516;
	public final static int login_password_field = 2131165517;
	public final static int login_title = 2131165518;
	public final static int login_username_field = 2131165519;
	public final static int lumi_sharing_subject = 2131165520;
	public final static int menu_find_people = 2131165521;
	public final static int menu_invite_friends = 2131165522;
	public final static int menu_share_profile = 2131165523;
	public final static int menuitem_refresh = 2131165524;
	/**
	 * This lower-range value, 2131165240, sits among upper-range names (menuitem_refresh
	 * 2131165524, neutral_text 2131165525). It fills the first of the two gaps between
	 * common_signin_button_text_long (2131165239) and dgts__call_me (2131165242).
	 */
	public final static int messenger_send_button_text = 2131165240;
	public final static int neutral_text = 2131165525;
	public final static int never = 2131165526;
	public final static int next_button_label = 2131165527;
	public final static int no_comments = 2131165528;
	public final static int no_content = 2131165529;
	public final static int no_content_likes_timeline = 2131165530;
	public final static int no_content_saved_timeline = 2131165531;
	public final static int no_likes = 2131165532;
	public final static int no_publishers_found = 2131165533;
	public final static int no_results_for_query = 2131165534;
	public final static int no_suggestions = 2131165535;
	public final static int no_suggestions_error = 2131165536;
	public final static int not_available = 2131165537;
	public final static int not_now = 2131165538;
	public final static int notification_followed_text = 2131165539;
	public final static int notification_joined_text = 2131165540;
	public final static int notification_offline_text = 2131165541;
	public final static int notification_offline_title = 2131165542;
	public final static int notifications = 2131165543;
	/**
	 * The notifications_ group continues the upper sequence one by one, from notifications at
	 * 2131165543 to notifications_x_comments at 2131165554.
	 */
	public final static int notifications_and_x_more = 2131165544;
	public final static int notifications_comment_on = 2131165545;
	public final static int notifications_commented = 2131165546;
	public final static int notifications_commented_no_style = 2131165547;
	public final static int notifications_commented_on = 2131165548;
	public final static int notifications_commented_on_no_style = 2131165549;
	public final static int notifications_from_user_no_style = 2131165550;
	public final static int notifications_new_comment_on = 2131165551;
	public final static int notifications_on = 2131165552;
	public final static int notifications_user_comment = 2131165553;
	public final static int notifications_x_comments = 2131165554;
	public final static int ok_button = 2131165555;
	public final static int onboarding_publishers_hint = 2131165556;
	public final static int onboarding_topics_hint = 2131165557;
	public final static int one_account_allowed = 2131165558;
	public final static int open_in_browser = 2131165559;
	public final static int open_in_external_viewer = 2131165560;
	/**
	 * A field can be named or because or is not a Java keyword. Its value, 2131165561, follows
	 * open_in_external_viewer (2131165560).
	 */
	public final static int or = 2131165561;
	public final static int password_required_for_login = 2131165562;
	public final static int pin_value_missing = 2131165563;
	public final static int popular_publishers_hint = 2131165564;
	public final static int popup_follow_friends_congratulations_body = 2131165565;
	public final static int popup_follow_friends_congratulations_title = 2131165566;
	public final static int popup_invite_friends_congratulations_body = 2131165567;
	public final static int popup_invite_friends_congratulations_title = 2131165568;
	public final static int popup_no_problem_body = 2131165569;
	public final static int popup_no_problem_title = 2131165570;
	public final static int preference_account_header = 2131165571;
	public final static int preference_account_summary = 2131165572;
	public final static int preference_account_title = 2131165573;
	public final static int preference_app_settings_header = 2131165574;
	public final static int preference_digest_notification_summary = 2131165575;
	public final static int preference_digest_notification_title = 2131165576;
	public final static int preference_followed_notification_summary = 2131165577;
	public final static int preference_followed_notification_title = 2131165578;
	public final static int preference_general = 2131165579;
	public final static int preference_joined_notification_summary = 2131165580;
	public final static int preference_joined_notification_title = 2131165581;
	public final static int preference_notifications_header = 2131165582;
	public final static int preference_preload_original_page_title = 2131165583;
	public final static int preference_profile_is_public_summary = 2131165584;
	public final static int preference_profile_is_public_title = 2131165585;
	public final static int preference_sign_in_summary = 2131165586;
	public final static int preference_sign_in_title = 2131165587;
	public final static int preference_user_location = 2131165588;
	public final static int preference_view_in_browser_summary = 2131165589;
	public final static int preference_view_in_browser_title = 2131165590;
	public final static int profile_add_your_name = 2131165591;
	public final static int profile_already_have_account = 2131165592;
	public final static int profile_anonymous = 2131165593;
	public final static int profile_avatar_chooser = 2131165594;
	public final static int profile_edit = 2131165595;
	public final static int profile_edit_confirm = 2131165596;
	public final static int profile_edit_email_already_taken = 2131165597;
	public final static int profile_edit_save = 2131165598;
	public final static int profile_edit_username_already_taken = 2131165599;
	public final static int profile_edit_username_invalid = 2131165600;
	public final static int profile_email_error_invalid = 2131165601;
	public final static int profile_email_error_required = 2131165602;
	public final static int profile_error = 2131165603;
	public final static int profile_followers = 2131165604;
	public final static int profile_following = 2131165605;
	public final static int profile_name_error_required = 2131165606;
	public final static int profile_saved = 2131165607;
	public final static int profile_setup_confirm = 2131165608;
	public final static int profile_setup_launch_login = 2131165609;
	public final static int profile_setup_popup_summary = 2131165610;
	public final static int profile_stats_loading = 2131165611;
	public final static int profile_stats_member_since = 2131165612;
	public final static int profile_stats_read_monthly = 2131165613;
	public final static int profile_stats_total_time_spent_reading = 2131165614;
	public final static int profile_username_error_invalid = 2131165615;
	public final static int profile_username_error_required = 2131165616;
	public final static int rate_app = 2131165617;
	public final static int reaction_liked = 2131165618;
	public final static int reaction_shared = 2131165619;
	public final static int reaction_skipped = 2131165620;
	public final static int reactions_share_apps = 2131165621;
	public final static int reactions_share_friends = 2131165622;
	public final static int reading_time = 2131165623;
	/**
	 * reading_time, reading_time_min and reading_time_sec are three distinct consecutive values,
	 * 2131165623 to 2131165625. This class does no choosing among them.
	 */
	public final static int reading_time_min = 2131165624;
	public final static int reading_time_sec = 2131165625;
	public final static int recs_reason_facebook = 2131165626;
	public final static int recs_reason_personal = 2131165627;
	public final static int recs_reason_personal_facebook = 2131165628;
	public final static int recs_reason_personal_posaction = 2131165629;
	public final static int recs_reason_personal_readtime = 2131165630;
	public final static int recs_reason_personal_site = 2131165631;
	public final static int recs_reason_personal_topic = 2131165632;
	public final static int recs_reason_personal_twitter = 2131165633;
	public final static int recs_reason_personal_visits = 2131165634;
	public final static int recs_reason_shared = 2131165635;
	public final static int recs_reason_social = 2131165636;
	public final static int recs_reason_trending = 2131165637;
	public final static int recs_reason_twitter = 2131165638;
	public final static int reply_text_twitter = 2131165639;
	public final static int retry_button = 2131165640;
	public final static int save_button_text = 2131165641;
	public final static int search = 2131165642;
	public final static int search_publishers_hint = 2131165643;
	public final static int settings = 2131165644;
	public final static int share = 2131165645;
	public final static int share_app_body = 2131165646;
	public final static int share_app_continue = 2131165647;
	public final static int share_app_share_button = 2131165648;
	public final static int share_app_title = 2131165649;
	public final static int share_profile_continue = 2131165650;
	public final static int share_profile_never_again = 2131165651;
	public final static int share_profile_share_button = 2131165652;
	public final static int share_profile_text = 2131165653;
	public final static int share_profile_title = 2131165654;
	public final static int share_story_by_sms_content = 2131165655;
	public final static int share_text_chooser_original_url = 2131165656;
	public final static int share_text_twitter = 2131165657;
	public final static int share_text_via_app_email_body_html = 2131165658;
	public final static int share_text_via_app_email_body_text = 2131165659;
	public final static int share_text_via_app_email_subject = 2131165660;
	public final static int share_text_via_app_whatsapp = 2131165661;
	public final static int sharing_modal_title = 2131165662;
	public final static int sign_in_success_toast = 2131165663;
	public final static int site_add = 2131165664;
	public final static int site_remove = 2131165665;
	public final static int skip_button_label = 2131165666;
	public final static int social_no_content_btn_you = 2131165667;
	public final static int social_no_content_header_following = 2131165668;
	public final static int social_no_content_header_you = 2131165669;
	public final static int social_no_content_message_following = 2131165670;
	public final static int social_no_content_message_you = 2131165671;
	public final static int soft_keyboard_sign_in = 2131165672;
	public final static int something_went_wrong = 2131165673;
	/**
	 * This lower-range value, 2131165241, is the second value in the gap beside
	 * messenger_send_button_text. Its upper-range neighbours, something_went_wrong (2131165673)
	 * and survey_promo_no (2131165674), stay consecutive because the upper sequence passes over
	 * it.
	 */
	public final static int status_bar_notification_info_overflow = 2131165241;
	public final static int survey_promo_no = 2131165674;
	public final static int survey_promo_text = 2131165675;
	public final static int survey_promo_yes = 2131165676;
	public final static int timeline_authorization_failed = 2131165677;
	public final static int timeline_authorization_failed_title = 2131165678;
	public final static int timeline_dashboard_personalise_news = 2131165679;
	public final static int timeline_dashboard_recommended = 2131165680;
	public final static int timeline_dashboard_search_results = 2131165681;
	public final static int timeline_dashboard_sources = 2131165682;
	public final static int timeline_dashboard_topics = 2131165683;
	public final static int timeline_dashboard_tune_recommendations = 2131165684;
	public final static int timeline_empty_message = 2131165685;
	public final static int timeline_empty_social_message = 2131165686;
	public final static int timeline_empty_social_title = 2131165687;
	public final static int timeline_empty_title = 2131165688;
	public final static int timeline_item_also_liked = 2131165689;
	public final static int timeline_item_liked = 2131165690;
	public final static int timeline_item_liked_someones = 2131165691;
	public final static int timeline_item_skipped = 2131165692;
	public final static int timeline_load_404 = 2131165693;
	public final static int timeline_load_404_title = 2131165694;
	public final static int timeline_load_failed_error = 2131165695;
	public final static int timeline_load_failed_no_connection = 2131165696;
	public final static int timeline_load_failed_title = 2131165697;
	public final static int timeline_load_unexpected_error = 2131165698;
	public final static int timeline_load_unexpected_error_title = 2131165699;
	public final static int timeline_onboarding_count_all = 2131165700;
	/**
	 * timeline_onboarding_count_all (2131165700) and timeline_onboarding_count_few (2131165701)
	 * are separate keys with adjacent values.
	 */
	public final static int timeline_onboarding_count_few = 2131165701;
	public final static int timeline_onboarding_social = 2131165702;
	public final static int timeline_search_no_content = 2131165703;
	public final static int today = 2131165704;
	public final static int toolbar_load_original = 2131165705;
	public final static int topic_add = 2131165706;
	public final static int topic_dashboard_add = 2131165707;
	public final static int topic_remove = 2131165708;
	public final static int topics_select_button = 2131165709;
	public final static int tune_recs = 2131165710;
	public final static int tutorial_like_action = 2131165711;
	public final static int tutorial_like_text = 2131165712;
	public final static int tutorial_like_title = 2131165713;
	public final static int tutorial_skip_action = 2131165714;
	public final static int tutorial_skip_text = 2131165715;
	public final static int tutorial_skip_title = 2131165716;
	public final static int tutorial_skip_well_done = 2131165717;
	/**
	 * The tw__ names are split like the dgts__ ones. A lower run starts here at 2131165287, one
	 * above dgts_pin_code_terms (2131165286). It ends at tw__tweet_content_description
	 * (2131165304), the top of the lower range.
	 */
	public final static int tw__allow_btn_txt = 2131165287;
	/**
	 * This upper-range value, 2131165718, sits one above tutorial_skip_well_done (2131165717), and
	 * tw__install (2131165719) continues it. The next field, tw__like_tweet, drops back to the
	 * lower range at 2131165288.
	 */
	public final static int tw__composer_hint = 2131165718;
	public final static int tw__install = 2131165719;
	public final static int tw__like_tweet = 2131165288;
	public final static int tw__liked_tweet = 2131165289;
	public final static int tw__loading_tweet = 2131165290;
	public final static int tw__login_btn_txt = 2131165291;
	/**
	 * Despite the name, this field holds only an upper-range identifier, 2131165720, not a
	 * character count.
	 */
	public final static int tw__max_tweet_chars = 2131165720;
	public final static int tw__not_now_btn_txt = 2131165292;
	public final static int tw__pause = 2131165293;
	public final static int tw__play = 2131165294;
	/**
	 * The upper-range values 2131165721 and 2131165722 sit inside the lower tw__ run. That run
	 * steps from tw__play (2131165294) to tw__relative_date_format_long (2131165295) without them.
	 */
	public final static int tw__play_store = 2131165721;
	public final static int tw__post_tweet = 2131165722;
	public final static int tw__relative_date_format_long = 2131165295;
	public final static int tw__relative_date_format_short = 2131165296;
	public final static int tw__replay = 2131165297;
	public final static int tw__retweeted_by_format = 2131165298;
	public final static int tw__share_content_format = 2131165299;
	public final static int tw__share_email_desc = 2131165300;
	public final static int tw__share_email_title = 2131165301;
	public final static int tw__share_subject_format = 2131165302;
	public final static int tw__share_tweet = 2131165303;
	public final static int tw__tweet_content_description = 2131165304;
	/**
	 * The upper sequence resumes at 2131165723, one above tw__post_tweet (2131165722), after the
	 * last lower-range field.
	 */
	public final static int twitter_button_connect = 2131165723;
	public final static int twitter_button_connected = 2131165724;
	public final static int twitter_button_settings_description = 2131165725;
	public final static int twitter_could_not_connect = 2131165726;
	public final static int twitter_learn_from_button = 2131165727;
	public final static int twitter_reauth_popup = 2131165728;
	public final static int twitter_reauth_popup_title = 2131165729;
	public final static int twitter_username = 2131165730;
	public final static int undo_like = 2131165731;
	public final static int undo_like_action = 2131165732;
	public final static int undo_skip = 2131165733;
	public final static int undo_skip_action = 2131165734;
	public final static int updating = 2131165735;
	public final static int upload_contacts_dialog_body_find_friends = 2131165736;
	public final static int upload_contacts_dialog_body_invite_friends = 2131165737;
	public final static int upload_contacts_dialog_negative = 2131165738;
	public final static int upload_contacts_dialog_positive = 2131165739;
	public final static int upload_contacts_dialog_title_find_friends = 2131165740;
	public final static int upload_contacts_dialog_title_invite_friends = 2131165741;
	public final static int url_share_adding = 2131165742;
	public final static int url_share_failed_notif_title = 2131165743;
	public final static int url_share_invalid_url = 2131165744;
	public final static int url_share_label = 2131165745;
	public final static int url_share_network_error = 2131165746;
	public final static int url_share_no_url_detected = 2131165747;
	public final static int url_user_share = 2131165748;
	public final static int username_required_for_login = 2131165749;
	public final static int webview_notice_slow = 2131165750;
	public final static int write_comment = 2131165751;
	public final static int x_new = 2131165752;
	/**
	 * At 2131165753 this is the highest value in the table, one above x_new (2131165752). No field
	 * shown here holds a larger value.
	 */
	public final static int yesterday = 2131165753;
}
