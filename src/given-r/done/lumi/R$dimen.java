/*
 * Holds a flat table of named int constants, one per dimension entry, each an identifier rather
 * than a measurement, so the number itself gives no size. Every field is public static final and
 * set from a literal, which makes it a compile-time constant that the Java compiler copies into
 * any class that reads it; a changed value only reaches callers after they are recompiled. The
 * constructor and fields share no state and need no call order. The values span 2131296256 to
 * 2131296554 with none repeated, and field order follows the names, not the values.
 */
package done.lumi;

/** Application-specific resources. */
public final class R$dimen {

    /**
     * Names sort alphabetically but values do not: this first field holds 2131296275, while the
     * lowest value, 2131296256, sits further down on abc_alert_dialog_button_bar_height. Code that
     * needs the smallest or largest identifier, or that walks these constants, must compare values
     * rather than trust declaration order. Each constant may serve as a case label in a switch,
     * and two fields sharing a value would make such a switch fail to compile, so any new entry
     * needs a value not already used here.
     */
    public static final int abc_action_bar_content_inset_material = 2131296275;
    public static final int abc_action_bar_content_inset_with_nav = 2131296276;
    /**
     * 2131296262 breaks the surrounding sequence: it belongs to the low block 2131296256 to
     * 2131296289, whose entries are scattered through the list among names that otherwise count
     * upward by one.
     */
    public static final int abc_action_bar_default_height_material = 2131296262;
    public static final int abc_action_bar_default_padding_end_material = 2131296277;
    public static final int abc_action_bar_default_padding_start_material = 2131296278;
    /**
     * From here the higher identifiers climb by exactly one per field in name order, skipping any
     * name that holds a low-block value: 2131296290 here, 2131296291 and 2131296292 next, then
     * 2131296293 after the low-block entry for abc_action_bar_progress_bar_size. The step-by-one
     * pattern describes the present table only; nothing in the code enforces it, so each value
     * should be treated as independent.
     */
    public static final int abc_action_bar_icon_vertical_padding_material = 2131296290;
    public static final int abc_action_bar_overflow_padding_end_material = 2131296291;
    public static final int abc_action_bar_overflow_padding_start_material = 2131296292;
    public static final int abc_action_bar_progress_bar_size = 2131296263;
    public static final int abc_action_bar_stacked_max_height = 2131296293;
    public static final int abc_action_bar_stacked_tab_max_width = 2131296294;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131296295;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131296296;
    public static final int abc_action_button_min_height_material = 2131296297;
    public static final int abc_action_button_min_width_material = 2131296298;
    public static final int abc_action_button_min_width_overflow_material = 2131296299;
    /**
     * 2131296256 is the smallest value in this class, so a range check over these identifiers must
     * start here, not at the first declared field.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131296256;
    public static final int abc_button_inset_horizontal_material = 2131296300;
    public static final int abc_button_inset_vertical_material = 2131296301;
    public static final int abc_button_padding_horizontal_material = 2131296302;
    public static final int abc_button_padding_vertical_material = 2131296303;
    public static final int abc_cascading_menus_min_smallest_width = 2131296304;
    /**
     * abc_config_prefDialogWidth and the four abc_dialog_fixed_ entries below take the consecutive
     * low-block values 2131296266 through 2131296270, and abc_dialog_min_width_major and _minor
     * continue them with 2131296271 and 2131296272.
     */
    public static final int abc_config_prefDialogWidth = 2131296266;
    public static final int abc_control_corner_material = 2131296305;
    public static final int abc_control_inset_material = 2131296306;
    public static final int abc_control_padding_material = 2131296307;
    public static final int abc_dialog_fixed_height_major = 2131296267;
    public static final int abc_dialog_fixed_height_minor = 2131296268;
    public static final int abc_dialog_fixed_width_major = 2131296269;
    public static final int abc_dialog_fixed_width_minor = 2131296270;
    public static final int abc_dialog_list_padding_vertical_material = 2131296308;
    public static final int abc_dialog_min_width_major = 2131296271;
    public static final int abc_dialog_min_width_minor = 2131296272;
    public static final int abc_dialog_padding_material = 2131296309;
    public static final int abc_dialog_padding_top_material = 2131296310;
    /**
     * Despite the alpha in the name, the stored number is an identifier like every other field
     * here, so it cannot be used directly as an opacity or size; 2131296311 and 2131296312 also
     * differ from the similarly named unprefixed pair further down, which hold 2131296407 and
     * 2131296408.
     */
    public static final int abc_disabled_alpha_material_dark = 2131296311;
    public static final int abc_disabled_alpha_material_light = 2131296312;
    public static final int abc_dropdownitem_icon_width = 2131296313;
    public static final int abc_dropdownitem_text_padding_left = 2131296314;
    public static final int abc_dropdownitem_text_padding_right = 2131296315;
    public static final int abc_edit_text_inset_bottom_material = 2131296316;
    public static final int abc_edit_text_inset_horizontal_material = 2131296317;
    public static final int abc_edit_text_inset_top_material = 2131296318;
    public static final int abc_floating_window_z = 2131296319;
    public static final int abc_list_item_padding_horizontal_material = 2131296320;
    public static final int abc_panel_menu_list_width = 2131296321;
    public static final int abc_progress_bar_height_material = 2131296322;
    public static final int abc_search_view_preferred_height = 2131296323;
    public static final int abc_search_view_preferred_width = 2131296324;
    public static final int abc_seekbar_track_background_height_material = 2131296325;
    public static final int abc_seekbar_track_progress_height_material = 2131296326;
    public static final int abc_select_dialog_padding_start_material = 2131296327;
    /**
     * abc_switch_padding takes the low-block value 2131296288 between 2131296327 and 2131296328,
     * showing again that neighbouring names can hold far-apart values.
     */
    public static final int abc_switch_padding = 2131296288;
    public static final int abc_text_size_body_1_material = 2131296328;
    public static final int abc_text_size_body_2_material = 2131296329;
    public static final int abc_text_size_button_material = 2131296330;
    public static final int abc_text_size_caption_material = 2131296331;
    public static final int abc_text_size_display_1_material = 2131296332;
    public static final int abc_text_size_display_2_material = 2131296333;
    public static final int abc_text_size_display_3_material = 2131296334;
    public static final int abc_text_size_display_4_material = 2131296335;
    public static final int abc_text_size_headline_material = 2131296336;
    public static final int abc_text_size_large_material = 2131296337;
    public static final int abc_text_size_medium_material = 2131296338;
    public static final int abc_text_size_menu_header_material = 2131296339;
    public static final int abc_text_size_menu_material = 2131296340;
    public static final int abc_text_size_small_material = 2131296341;
    public static final int abc_text_size_subhead_material = 2131296342;
    public static final int abc_text_size_subtitle_material_toolbar = 2131296264;
    public static final int abc_text_size_title_material = 2131296343;
    public static final int abc_text_size_title_material_toolbar = 2131296265;
    /**
     * Of the box_ fields, box_column_width and box_width hold the low-block values 2131296273 and
     * 2131296274, while box_height, box_image_height, box_label_height, box_spacing and
     * box_toggle_bottom_margin run consecutively from 2131296344 to 2131296348.
     */
    public static final int box_column_width = 2131296273;
    public static final int box_height = 2131296344;
    public static final int box_image_height = 2131296345;
    public static final int box_label_height = 2131296346;
    public static final int box_spacing = 2131296347;
    public static final int box_toggle_bottom_margin = 2131296348;
    public static final int box_width = 2131296274;
    /**
     * The cardview_ trio continues the ascending run at 2131296349 to 2131296351, and
     * circular_progress_border follows at 2131296352.
     */
    public static final int cardview_compat_inset_shadow = 2131296349;
    public static final int cardview_default_elevation = 2131296350;
    public static final int cardview_default_radius = 2131296351;
    public static final int circular_progress_border = 2131296352;
    /**
     * Every com_facebook_ entry lies in the ascending run, from 2131296353 here to 2131296374 for
     * the tooltip padding, one apart in name order, so the group forms an unbroken block of 22
     * values.
     */
    public static final int com_facebook_auth_dialog_corner_radius = 2131296353;
    public static final int com_facebook_auth_dialog_corner_radius_oversized = 2131296354;
    public static final int com_facebook_button_corner_radius = 2131296355;
    public static final int com_facebook_likeboxcountview_border_radius = 2131296356;
    public static final int com_facebook_likeboxcountview_border_width = 2131296357;
    public static final int com_facebook_likeboxcountview_caret_height = 2131296358;
    public static final int com_facebook_likeboxcountview_caret_width = 2131296359;
    public static final int com_facebook_likeboxcountview_text_padding = 2131296360;
    public static final int com_facebook_likeboxcountview_text_size = 2131296361;
    public static final int com_facebook_likeview_edge_padding = 2131296362;
    public static final int com_facebook_likeview_internal_padding = 2131296363;
    public static final int com_facebook_likeview_text_size = 2131296364;
    public static final int com_facebook_profilepictureview_preset_size_large = 2131296365;
    public static final int com_facebook_profilepictureview_preset_size_normal = 2131296366;
    public static final int com_facebook_profilepictureview_preset_size_small = 2131296367;
    public static final int com_facebook_share_button_compound_drawable_padding = 2131296368;
    public static final int com_facebook_share_button_padding_bottom = 2131296369;
    public static final int com_facebook_share_button_padding_left = 2131296370;
    public static final int com_facebook_share_button_padding_right = 2131296371;
    public static final int com_facebook_share_button_padding_top = 2131296372;
    public static final int com_facebook_share_button_text_size = 2131296373;
    public static final int com_facebook_tooltip_horizontal_padding = 2131296374;
    /**
     * The design_ entries mix both ranges: design_navigation_max_width and seven snackbar and tab
     * fields hold the low-block values 2131296279 through 2131296286, while the remaining design_
     * fields continue the run from 2131296375 to 2131296395.
     */
    public static final int design_appbar_elevation = 2131296375;
    public static final int design_bottom_sheet_modal_elevation = 2131296376;
    public static final int design_bottom_sheet_modal_peek_height = 2131296377;
    public static final int design_fab_border_width = 2131296378;
    public static final int design_fab_elevation = 2131296379;
    public static final int design_fab_image_size = 2131296380;
    public static final int design_fab_size_mini = 2131296381;
    public static final int design_fab_size_normal = 2131296382;
    public static final int design_fab_translation_z_pressed = 2131296383;
    public static final int design_navigation_elevation = 2131296384;
    public static final int design_navigation_icon_padding = 2131296385;
    public static final int design_navigation_icon_size = 2131296386;
    public static final int design_navigation_max_width = 2131296279;
    public static final int design_navigation_padding_bottom = 2131296387;
    public static final int design_navigation_separator_vertical_padding = 2131296388;
    public static final int design_snackbar_action_inline_max_width = 2131296280;
    public static final int design_snackbar_background_corner_radius = 2131296281;
    public static final int design_snackbar_elevation = 2131296389;
    public static final int design_snackbar_extra_spacing_horizontal = 2131296282;
    public static final int design_snackbar_max_width = 2131296283;
    public static final int design_snackbar_min_width = 2131296284;
    public static final int design_snackbar_padding_horizontal = 2131296390;
    public static final int design_snackbar_padding_vertical = 2131296391;
    public static final int design_snackbar_padding_vertical_2lines = 2131296285;
    public static final int design_snackbar_text_size = 2131296392;
    public static final int design_tab_max_width = 2131296393;
    public static final int design_tab_scrollable_min_width = 2131296286;
    public static final int design_tab_text_size = 2131296394;
    public static final int design_tab_text_size_2line = 2131296395;
    /**
     * All dgts__ fields sit in the ascending run, 2131296396 to 2131296406.
     */
    public static final int dgts__countdown_margin = 2131296396;
    public static final int dgts__country_code_margin_bottom = 2131296397;
    public static final int dgts__margin_bottom = 2131296398;
    public static final int dgts__margin_left = 2131296399;
    public static final int dgts__margin_right = 2131296400;
    public static final int dgts__padding_container = 2131296401;
    public static final int dgts__padding_title = 2131296402;
    public static final int dgts__permissions_margin_bottom = 2131296403;
    public static final int dgts__progress_bar_side_length = 2131296404;
    public static final int dgts__terms_text_size = 2131296405;
    public static final int dgts__title_text_size = 2131296406;
    public static final int disabled_alpha_material_dark = 2131296407;
    public static final int disabled_alpha_material_light = 2131296408;
    public static final int highlight_alpha_material_colored = 2131296409;
    public static final int highlight_alpha_material_dark = 2131296410;
    public static final int highlight_alpha_material_light = 2131296411;
    /**
     * The three item_touch_helper_ entries use 2131296412 to 2131296414; though the names mention
     * velocity and per-frame scrolling, the values here are identifiers, not speeds.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296412;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131296413;
    public static final int item_touch_helper_swipe_escape_velocity = 2131296414;
    /**
     * The md_ group is one contiguous block, 2131296415 through 2131296446, with each of its 32
     * names one above the previous.
     */
    public static final int md_action_corner_radius = 2131296415;
    public static final int md_bg_corner_radius = 2131296416;
    public static final int md_button_frame_vertical_padding = 2131296417;
    public static final int md_button_height = 2131296418;
    public static final int md_button_inset_horizontal = 2131296419;
    public static final int md_button_inset_vertical = 2131296420;
    public static final int md_button_min_width = 2131296421;
    public static final int md_button_padding_frame_side = 2131296422;
    public static final int md_button_padding_horizontal = 2131296423;
    public static final int md_button_padding_horizontal_internalexternal = 2131296424;
    public static final int md_button_padding_vertical = 2131296425;
    public static final int md_button_textpadding_horizontal = 2131296426;
    public static final int md_button_textsize = 2131296427;
    public static final int md_content_padding_bottom = 2131296428;
    public static final int md_content_padding_top = 2131296429;
    public static final int md_content_textsize = 2131296430;
    public static final int md_dialog_frame_margin = 2131296431;
    public static final int md_divider_height = 2131296432;
    public static final int md_icon_margin = 2131296433;
    public static final int md_icon_max_size = 2131296434;
    public static final int md_listitem_control_margin = 2131296435;
    public static final int md_listitem_height = 2131296436;
    public static final int md_listitem_margin_left = 2131296437;
    public static final int md_listitem_textsize = 2131296438;
    public static final int md_listitem_vertical_margin = 2131296439;
    public static final int md_listitem_vertical_margin_choice = 2131296440;
    public static final int md_neutral_button_margin = 2131296441;
    public static final int md_notitle_vertical_padding = 2131296442;
    public static final int md_simplelistitem_padding_top = 2131296443;
    public static final int md_title_frame_margin_bottom = 2131296444;
    public static final int md_title_frame_margin_bottom_less = 2131296445;
    public static final int md_title_textsize = 2131296446;
    /**
     * The notification_, preference_fragment_, progressbar_, reader_header_ and slide_up_panel_
     * entries continue the run in name order from 2131296447 to 2131296456.
     */
    public static final int notification_large_icon_height = 2131296447;
    public static final int notification_large_icon_width = 2131296448;
    public static final int notification_subtext_size = 2131296449;
    public static final int preference_fragment_padding_bottom = 2131296450;
    public static final int preference_fragment_padding_side = 2131296451;
    public static final int progressbar_horiz_height = 2131296452;
    public static final int reader_header_image_height = 2131296453;
    public static final int reader_header_publisher_info_height = 2131296454;
    public static final int slide_up_panel_height = 2131296455;
    public static final int slide_up_panel_shadow = 2131296456;
    public static final int story_horizontal_margin = 2131296457;
    /**
     * story_linespace_title holds 2131296289, the top of the low block, while its neighbours
     * story_horizontal_margin and text_margin hold 2131296457 and 2131296458.
     */
    public static final int story_linespace_title = 2131296289;
    public static final int text_margin = 2131296458;
    public static final int tutorial_body = 2131296459;
    public static final int tutorial_subtitle = 2131296460;
    public static final int tutorial_title = 2131296461;
    /**
     * The tw__ prefix covers the rest of the list except the three ui_ fields, and most of its
     * entries continue the run from 2131296462; the exceptions are the login-button paddings,
     * height and text size and the horizontal permission padding, which use the low block.
     */
    public static final int tw__btn_bar_margin_left = 2131296462;
    public static final int tw__btn_bar_margin_right = 2131296463;
    public static final int tw__card_font_size_medium = 2131296464;
    public static final int tw__card_font_size_small = 2131296465;
    public static final int tw__card_maximum_width = 2131296466;
    public static final int tw__card_radius_medium = 2131296467;
    public static final int tw__card_radius_small = 2131296468;
    public static final int tw__card_spacing_large = 2131296469;
    public static final int tw__card_spacing_medium = 2131296470;
    public static final int tw__card_spacing_small = 2131296471;
    public static final int tw__compact_tweet_action_bar_offset_left = 2131296472;
    public static final int tw__compact_tweet_attribution_line_margin_right = 2131296473;
    public static final int tw__compact_tweet_avatar_margin_left = 2131296474;
    public static final int tw__compact_tweet_avatar_margin_right = 2131296475;
    public static final int tw__compact_tweet_avatar_margin_top = 2131296476;
    public static final int tw__compact_tweet_container_bottom_separator = 2131296477;
    public static final int tw__compact_tweet_container_padding_top = 2131296478;
    public static final int tw__compact_tweet_full_name_margin_top = 2131296479;
    public static final int tw__compact_tweet_logo_margin_right = 2131296480;
    public static final int tw__compact_tweet_logo_margin_top = 2131296481;
    public static final int tw__compact_tweet_media_margin_bottom = 2131296482;
    public static final int tw__compact_tweet_media_margin_right = 2131296483;
    public static final int tw__compact_tweet_media_margin_top = 2131296484;
    public static final int tw__compact_tweet_retweeted_by_drawable_padding = 2131296485;
    public static final int tw__compact_tweet_retweeted_by_margin_bottom = 2131296486;
    public static final int tw__compact_tweet_retweeted_by_margin_left = 2131296487;
    public static final int tw__compact_tweet_retweeted_by_margin_top = 2131296488;
    public static final int tw__compact_tweet_screen_name_layout_width = 2131296489;
    public static final int tw__compact_tweet_screen_name_margin_bottom = 2131296490;
    public static final int tw__compact_tweet_screen_name_margin_top = 2131296491;
    public static final int tw__compact_tweet_screen_name_padding_left = 2131296492;
    public static final int tw__compact_tweet_text_margin_left = 2131296493;
    public static final int tw__compact_tweet_text_margin_right = 2131296494;
    public static final int tw__compact_tweet_text_margin_top = 2131296495;
    public static final int tw__compact_tweet_timestamp_margin_top = 2131296496;
    public static final int tw__composer_avatar_size = 2131296497;
    public static final int tw__composer_char_count_height = 2131296498;
    public static final int tw__composer_close_size = 2131296499;
    public static final int tw__composer_divider_height = 2131296500;
    public static final int tw__composer_font_size_small = 2131296501;
    public static final int tw__composer_logo_height = 2131296502;
    public static final int tw__composer_logo_width = 2131296503;
    public static final int tw__composer_spacing_large = 2131296504;
    public static final int tw__composer_spacing_medium = 2131296505;
    public static final int tw__composer_spacing_small = 2131296506;
    public static final int tw__composer_tweet_btn_height = 2131296507;
    public static final int tw__composer_tweet_btn_radius = 2131296508;
    public static final int tw__gif_badge_padding = 2131296509;
    /**
     * tw__login_btn_drawable_padding, _height, _left_padding, _right_padding and _text_size hold
     * the consecutive low values 2131296257 to 2131296261, but tw__login_btn_radius among them
     * takes 2131296510 from the ascending run, so the group cannot be treated as one numeric span.
     */
    public static final int tw__login_btn_drawable_padding = 2131296257;
    public static final int tw__login_btn_height = 2131296258;
    public static final int tw__login_btn_left_padding = 2131296259;
    public static final int tw__login_btn_radius = 2131296510;
    public static final int tw__login_btn_right_padding = 2131296260;
    public static final int tw__login_btn_text_size = 2131296261;
    /**
     * The horizontal permission padding takes the low-block value 2131296287 while its vertical
     * counterpart on the next line takes 2131296511.
     */
    public static final int tw__padding_permission_horizontal_container = 2131296287;
    public static final int tw__padding_permission_vertical_container = 2131296511;
    public static final int tw__permission_description_text_size = 2131296512;
    public static final int tw__permission_title_text_size = 2131296513;
    public static final int tw__seekbar_thumb_inner_padding = 2131296514;
    public static final int tw__seekbar_thumb_outer_padding = 2131296515;
    public static final int tw__seekbar_thumb_size = 2131296516;
    public static final int tw__text_size_large = 2131296517;
    public static final int tw__text_size_medium = 2131296518;
    public static final int tw__text_size_small = 2131296519;
    public static final int tw__tweet_action_bar_offset_bottom = 2131296520;
    public static final int tw__tweet_action_bar_offset_left = 2131296521;
    public static final int tw__tweet_action_button_margin_top = 2131296522;
    public static final int tw__tweet_action_button_spacing = 2131296523;
    public static final int tw__tweet_action_heart_size = 2131296524;
    public static final int tw__tweet_action_share_padding = 2131296525;
    public static final int tw__tweet_avatar_margin_left = 2131296526;
    public static final int tw__tweet_avatar_margin_right = 2131296527;
    public static final int tw__tweet_avatar_margin_top = 2131296528;
    public static final int tw__tweet_avatar_size = 2131296529;
    public static final int tw__tweet_container_bottom_separator = 2131296530;
    public static final int tw__tweet_container_padding_top = 2131296531;
    public static final int tw__tweet_full_name_margin_top = 2131296532;
    public static final int tw__tweet_logo_margin_right = 2131296533;
    public static final int tw__tweet_logo_margin_top = 2131296534;
    /**
     * tw__tweet_media_aspect_ratio is stored as an identifier, 2131296535, like the rest; the
     * ratio itself is not in this class.
     */
    public static final int tw__tweet_media_aspect_ratio = 2131296535;
    public static final int tw__tweet_media_badge_margin = 2131296536;
    public static final int tw__tweet_retweeted_by_drawable_padding = 2131296537;
    public static final int tw__tweet_retweeted_by_margin_bottom = 2131296538;
    public static final int tw__tweet_retweeted_by_margin_left = 2131296539;
    public static final int tw__tweet_retweeted_by_margin_top = 2131296540;
    public static final int tw__tweet_screen_name_margin_bottom = 2131296541;
    public static final int tw__tweet_screen_name_margin_top = 2131296542;
    public static final int tw__tweet_text_margin_left = 2131296543;
    public static final int tw__tweet_text_margin_right = 2131296544;
    public static final int tw__tweet_text_margin_top = 2131296545;
    public static final int tw__tweet_timestamp_margin_top = 2131296546;
    public static final int tw__tweet_timestamp_padding_left = 2131296547;
    public static final int tw__tweet_verified_check_padding_left = 2131296548;
    public static final int tw__tweet_verified_margin_bottom = 2131296549;
    public static final int tw__video_control_height = 2131296550;
    public static final int tw__video_control_text_size = 2131296551;
    /**
     * The ui_ fields close the run with 2131296552 to 2131296554.
     */
    public static final int ui_horizontal_margin = 2131296552;
    public static final int ui_left_inset = 2131296553;
    /**
     * 2131296554 is the largest value; the count from 2131296256 to here equals the number of
     * fields declared, so with no repeats the table fills its range without gaps.
     */
    public static final int ui_vertical_margin = 2131296554;

    /**
     * The public no-argument constructor creates an instance that carries no data, since all
     * fields are static; readers use the constants through the class name, for example
     * R$dimen.box_height, and need no object.
     */
    public R$dimen() {
    }
}
