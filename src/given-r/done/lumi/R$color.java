/*
 * Gives each named color a fixed int value, as constants in one holder class with no methods and
 * no mutable state. The values form two runs with no gaps, 2131623936 to 2131624167 and 2131624168
 * to 2131624195. That covers 260 slots for 260 fields, so no two fields share a value and any
 * value maps back to exactly one name. Fields are listed by name, and within each run the values
 * rise in that listed order.
 */
package done.lumi;

/**
 * A top-level final class whose name itself contains a dollar sign, so source refers to it as
 * R$color, not as a nested member. It declares no constructor, so the language gives it a public
 * no-argument one, but an instance holds nothing because every member is static. Each field is
 * static, final, primitive and set from a literal, which makes it a constant variable. Its number
 * is copied into referring classes at compile time, so a changed value reaches only classes
 * compiled again against this one.
 */
public final class R$color {

	/**
	 * First field of the upper run, one past the top of the lower run: white is 2131624167 and
	 * this is 2131624168. Upper-run fields are scattered through the name-sorted listing, so a
	 * field's value cannot be read off its neighbours. Here the next line gives 2131624169, while
	 * abc_input_method_navigation_guard below drops to 2131623936.
	 */
	public final static int abc_background_cache_hint_selector_material_dark = 2131624168;
	public final static int abc_background_cache_hint_selector_material_light = 2131624169;
	public final static int abc_btn_colored_borderless_text_material = 2131624170;
	public final static int abc_color_highlight_material = 2131624171;
	/**
	 * The lowest value in the class and the start of the lower run. The next lower-run field in
	 * listing order, abc_search_url_text_normal, takes 2131623937, and each later lower-run field
	 * adds one.
	 */
	public final static int abc_input_method_navigation_guard = 2131623936;
	public final static int abc_primary_text_disable_only_material_dark = 2131624172;
	public final static int abc_primary_text_disable_only_material_light = 2131624173;
	public final static int abc_primary_text_material_dark = 2131624174;
	public final static int abc_primary_text_material_light = 2131624175;
	/**
	 * This field shares its stem with the three below, yet it holds the upper-run value 2131624176
	 * while they hold 2131623937 to 2131623939. Related names therefore say nothing about
	 * neighbouring values. It is listed first because a name sorts ahead of any longer name that
	 * begins with it.
	 */
	public final static int abc_search_url_text = 2131624176;
	public final static int abc_search_url_text_normal = 2131623937;
	public final static int abc_search_url_text_pressed = 2131623938;
	public final static int abc_search_url_text_selected = 2131623939;
	public final static int abc_secondary_text_material_dark = 2131624177;
	public final static int abc_secondary_text_material_light = 2131624178;
	public final static int abc_tint_btn_checkable = 2131624179;
	public final static int abc_tint_default = 2131624180;
	public final static int abc_tint_edittext = 2131624181;
	public final static int abc_tint_seek_thumb = 2131624182;
	public final static int abc_tint_spinner = 2131624183;
	public final static int abc_tint_switch_thumb = 2131624184;
	public final static int abc_tint_switch_track = 2131624185;
	public final static int accent_material_dark = 2131623940;
	public final static int accent_material_light = 2131623941;
	public final static int background_floating_material_dark = 2131623942;
	public final static int background_floating_material_light = 2131623943;
	public final static int background_material_dark = 2131623944;
	public final static int background_material_light = 2131623945;
	public final static int black = 2131623946;
	public final static int blue = 2131623947;
	public final static int bright_foreground_disabled_material_dark = 2131623948;
	public final static int bright_foreground_disabled_material_light = 2131623949;
	public final static int bright_foreground_inverse_material_dark = 2131623950;
	public final static int bright_foreground_inverse_material_light = 2131623951;
	public final static int bright_foreground_material_dark = 2131623952;
	public final static int bright_foreground_material_light = 2131623953;
	public final static int button_grey_border = 2131623954;
	public final static int button_material_dark = 2131623955;
	public final static int button_material_light = 2131623956;
	public final static int button_material_share_bg = 2131623957;
	public final static int button_pale_grey = 2131623958;
	public final static int button_primary = 2131623959;
	public final static int button_primary_active = 2131623960;
	public final static int button_primary_disabled = 2131623961;
	public final static int card_button_grey = 2131623962;
	public final static int card_button_liked = 2131623963;
	public final static int card_button_not_liked = 2131623964;
	public final static int card_edge_light_grey = 2131623965;
	public final static int cardview_dark_background = 2131623966;
	public final static int cardview_light_background = 2131623967;
	public final static int cardview_shadow_end_color = 2131623968;
	public final static int cardview_shadow_start_color = 2131623969;
	/**
	 * The com_facebook_ fields count up through the lower run from 2131623970 to 2131623987. The
	 * exceptions are com_facebook_button_text_color and com_facebook_send_button_text_color, which
	 * take upper-run values 2131624186 and 2131624187. The lower count simply resumes after each
	 * of them, as with 2131623981 before and 2131623982 after the first.
	 */
	public final static int com_facebook_blue = 2131623970;
	public final static int com_facebook_button_background_color = 2131623971;
	public final static int com_facebook_button_background_color_disabled = 2131623972;
	public final static int com_facebook_button_background_color_focused = 2131623973;
	public final static int com_facebook_button_background_color_focused_disabled = 2131623974;
	public final static int com_facebook_button_background_color_pressed = 2131623975;
	public final static int com_facebook_button_background_color_selected = 2131623976;
	public final static int com_facebook_button_border_color_focused = 2131623977;
	public final static int com_facebook_button_login_silver_background_color = 2131623978;
	public final static int com_facebook_button_login_silver_background_color_pressed = 2131623979;
	public final static int com_facebook_button_send_background_color = 2131623980;
	public final static int com_facebook_button_send_background_color_pressed = 2131623981;
	public final static int com_facebook_button_text_color = 2131624186;
	public final static int com_facebook_device_auth_text = 2131623982;
	public final static int com_facebook_likeboxcountview_border_color = 2131623983;
	public final static int com_facebook_likeboxcountview_text_color = 2131623984;
	public final static int com_facebook_likeview_text_color = 2131623985;
	public final static int com_facebook_messenger_blue = 2131623986;
	public final static int com_facebook_send_button_text_color = 2131624187;
	public final static int com_facebook_share_button_text_color = 2131623987;
	/**
	 * Each of the two signin prefixes here and below follows one pattern. The bare dark and light
	 * names take upper-run values, here 2131624188 and 2131624189. Their default, disabled,
	 * focused and pressed variants take four consecutive lower-run values each, 2131623988 to
	 * 2131623991 for dark and 2131623992 to 2131623995 for light.
	 */
	public final static int common_google_signin_btn_text_dark = 2131624188;
	public final static int common_google_signin_btn_text_dark_default = 2131623988;
	public final static int common_google_signin_btn_text_dark_disabled = 2131623989;
	public final static int common_google_signin_btn_text_dark_focused = 2131623990;
	public final static int common_google_signin_btn_text_dark_pressed = 2131623991;
	public final static int common_google_signin_btn_text_light = 2131624189;
	public final static int common_google_signin_btn_text_light_default = 2131623992;
	public final static int common_google_signin_btn_text_light_disabled = 2131623993;
	public final static int common_google_signin_btn_text_light_focused = 2131623994;
	public final static int common_google_signin_btn_text_light_pressed = 2131623995;
	/**
	 * The same split as the group above. The bare names are 2131624190 and 2131624191 in the upper
	 * run. The variants run 2131623996 to 2131624003, continuing the lower count straight on from
	 * 2131623995.
	 */
	public final static int common_plus_signin_btn_text_dark = 2131624190;
	public final static int common_plus_signin_btn_text_dark_default = 2131623996;
	public final static int common_plus_signin_btn_text_dark_disabled = 2131623997;
	public final static int common_plus_signin_btn_text_dark_focused = 2131623998;
	public final static int common_plus_signin_btn_text_dark_pressed = 2131623999;
	public final static int common_plus_signin_btn_text_light = 2131624191;
	public final static int common_plus_signin_btn_text_light_default = 2131624000;
	public final static int common_plus_signin_btn_text_light_disabled = 2131624001;
	public final static int common_plus_signin_btn_text_light_focused = 2131624002;
	public final static int common_plus_signin_btn_text_light_pressed = 2131624003;
	public final static int dark_grey = 2131624004;
	public final static int dark_pressed_color = 2131624005;
	public final static int darkish_grey = 2131624006;
	public final static int design_fab_shadow_end_color = 2131624007;
	public final static int design_fab_shadow_mid_color = 2131624008;
	public final static int design_fab_shadow_start_color = 2131624009;
	public final static int design_fab_stroke_end_inner_color = 2131624010;
	public final static int design_fab_stroke_end_outer_color = 2131624011;
	public final static int design_fab_stroke_top_inner_color = 2131624012;
	public final static int design_fab_stroke_top_outer_color = 2131624013;
	public final static int design_snackbar_background_color = 2131624014;
	public final static int design_textinput_error_color_dark = 2131624015;
	public final static int design_textinput_error_color_light = 2131624016;
	public final static int dgts__default_accent = 2131624017;
	public final static int dgts__default_logo_name = 2131624018;
	public final static int dgts__purple = 2131624019;
	public final static int dgts__purple_pressed = 2131624020;
	public final static int dgts__text_dark = 2131624021;
	public final static int dgts__text_light = 2131624022;
	public final static int dim_foreground_disabled_material_dark = 2131624023;
	public final static int dim_foreground_disabled_material_light = 2131624024;
	public final static int dim_foreground_material_dark = 2131624025;
	public final static int dim_foreground_material_light = 2131624026;
	public final static int facebook = 2131624027;
	public final static int facebook_dark = 2131624028;
	public final static int foreground_material_dark = 2131624029;
	public final static int foreground_material_light = 2131624030;
	public final static int highlighted_text_material_dark = 2131624031;
	public final static int highlighted_text_material_light = 2131624032;
	public final static int hint_foreground_material_dark = 2131624033;
	public final static int hint_foreground_material_light = 2131624034;
	public final static int interstitial_body_text = 2131624035;
	public final static int interstitial_other_text = 2131624036;
	public final static int interstitial_title = 2131624037;
	public final static int invite_button = 2131624038;
	/**
	 * The seventeen layer fields hold consecutive values, so layerN equals 2131624038 plus N in
	 * every shown case. For example, layer01 is 2131624039, layer05 is 2131624043 and layer17 is
	 * 2131624055. The two-digit suffix keeps name order equal to numeric order; written as layer2,
	 * it would sort after layer10.
	 */
	public final static int layer01 = 2131624039;
	public final static int layer02 = 2131624040;
	public final static int layer03 = 2131624041;
	public final static int layer04 = 2131624042;
	public final static int layer05 = 2131624043;
	public final static int layer06 = 2131624044;
	public final static int layer07 = 2131624045;
	public final static int layer08 = 2131624046;
	public final static int layer09 = 2131624047;
	public final static int layer10 = 2131624048;
	public final static int layer11 = 2131624049;
	public final static int layer12 = 2131624050;
	public final static int layer13 = 2131624051;
	public final static int layer14 = 2131624052;
	public final static int layer15 = 2131624053;
	public final static int layer16 = 2131624054;
	public final static int layer17 = 2131624055;
	public final static int light_grey = 2131624056;
	public final static int light_pressed_color = 2131624057;
	public final static int like = 2131624058;
	public final static int like_button = 2131624059;
	public final static int list_header_text_color = 2131624060;
	public final static int main_color = 2131624061;
	public final static int material_blue_grey_800 = 2131624062;
	public final static int material_blue_grey_900 = 2131624063;
	public final static int material_blue_grey_950 = 2131624064;
	public final static int material_deep_teal_200 = 2131624065;
	public final static int material_deep_teal_500 = 2131624066;
	/**
	 * Names sort character by character, not by number. material_grey_50 is listed after
	 * material_grey_300 because '5' is greater than '3'. Its value 2131624069 follows that listed
	 * position rather than the numeric shade.
	 */
	public final static int material_grey_100 = 2131624067;
	public final static int material_grey_300 = 2131624068;
	public final static int material_grey_50 = 2131624069;
	public final static int material_grey_600 = 2131624070;
	public final static int material_grey_800 = 2131624071;
	public final static int material_grey_850 = 2131624072;
	public final static int material_grey_900 = 2131624073;
	public final static int md_btn_selected = 2131624074;
	public final static int md_btn_selected_dark = 2131624075;
	public final static int md_divider_black = 2131624076;
	public final static int md_divider_white = 2131624077;
	public final static int md_edittext_error = 2131624078;
	public final static int md_material_blue_600 = 2131624079;
	public final static int md_material_blue_800 = 2131624080;
	public final static int mid_dark_grey = 2131624081;
	public final static int mid_grey = 2131624082;
	/**
	 * Two more upper-run values, 2131624192 and 2131624193, sit here among lower-run fields. The
	 * lower run skips over them, from mid_grey at 2131624082 to navbar_green at 2131624083.
	 */
	public final static int nav_drawer_icon_tint = 2131624192;
	public final static int nav_drawer_text = 2131624193;
	public final static int navbar_green = 2131624083;
	public final static int navbar_green_light = 2131624084;
	public final static int navbar_grey = 2131624085;
	public final static int note_grey = 2131624086;
	public final static int primary_dark_material_dark = 2131624087;
	public final static int primary_dark_material_light = 2131624088;
	public final static int primary_material_dark = 2131624089;
	public final static int primary_material_light = 2131624090;
	public final static int primary_text_default_material_dark = 2131624091;
	public final static int primary_text_default_material_light = 2131624092;
	public final static int primary_text_disabled_material_dark = 2131624093;
	public final static int primary_text_disabled_material_light = 2131624094;
	public final static int profile_empty_name = 2131624095;
	public final static int reaction_header = 2131624096;
	public final static int reader_background = 2131624097;
	public final static int reader_header_image_empty = 2131624098;
	public final static int reader_loader_header_image = 2131624099;
	public final static int rec_body_text = 2131624100;
	public final static int rec_image_background = 2131624101;
	public final static int rec_site_text = 2131624102;
	public final static int rec_topic_text = 2131624103;
	public final static int ripple_material_dark = 2131624104;
	public final static int ripple_material_light = 2131624105;
	public final static int secondary_text_default_material_dark = 2131624106;
	public final static int secondary_text_default_material_light = 2131624107;
	public final static int secondary_text_disabled_material_dark = 2131624108;
	public final static int secondary_text_disabled_material_light = 2131624109;
	public final static int share_with_list_grey = 2131624110;
	public final static int skip = 2131624111;
	public final static int swipe_transition_like = 2131624112;
	public final static int swipe_transition_skip = 2131624113;
	public final static int switch_thumb_disabled_material_dark = 2131624114;
	public final static int switch_thumb_disabled_material_light = 2131624115;
	/**
	 * The bare switch_thumb_material names close the upper run at 2131624194 and 2131624195, the
	 * highest value in the class. The disabled and normal variants around them stay in the lower
	 * run at 2131624114 to 2131624117.
	 */
	public final static int switch_thumb_material_dark = 2131624194;
	public final static int switch_thumb_material_light = 2131624195;
	public final static int switch_thumb_normal_material_dark = 2131624116;
	public final static int switch_thumb_normal_material_light = 2131624117;
	/**
	 * The fifteen theme_ fields take consecutive lower-run values in listed order, from 2131624118
	 * for theme_buttons to 2131624132 for theme_text.
	 */
	public final static int theme_buttons = 2131624118;
	public final static int theme_drop_shadow = 2131624119;
	public final static int theme_gradient_end = 2131624120;
	public final static int theme_gradient_start = 2131624121;
	public final static int theme_highlight = 2131624122;
	public final static int theme_list_mini_header = 2131624123;
	public final static int theme_primary = 2131624124;
	public final static int theme_primary_dark = 2131624125;
	public final static int theme_primary_light = 2131624126;
	public final static int theme_ripple_buttons = 2131624127;
	public final static int theme_ripple_dark = 2131624128;
	public final static int theme_ripple_light = 2131624129;
	public final static int theme_snackbar_action = 2131624130;
	public final static int theme_tab_text_color = 2131624131;
	public final static int theme_text = 2131624132;
	public final static int timeline_background = 2131624133;
	public final static int timeline_error_background = 2131624134;
	/**
	 * The four refresh fields are consecutive, with timeline_refresh_N equal to 2131624134 plus N.
	 * That gives 2131624135 for 1 through 2131624138 for 4.
	 */
	public final static int timeline_refresh_1 = 2131624135;
	public final static int timeline_refresh_2 = 2131624136;
	public final static int timeline_refresh_3 = 2131624137;
	public final static int timeline_refresh_4 = 2131624138;
	public final static int transparent = 2131624139;
	/**
	 * The tw__ fields take 23 consecutive values, 2131624140 to 2131624162. They are all listed
	 * before twitter_blue_default because the underscore after tw has character code 95, below the
	 * 105 of the following i.
	 */
	public final static int tw__blue_default = 2131624140;
	public final static int tw__blue_pressed = 2131624141;
	public final static int tw__blue_pressed_light = 2131624142;
	public final static int tw__composer_black = 2131624143;
	public final static int tw__composer_blue = 2131624144;
	public final static int tw__composer_blue_text = 2131624145;
	public final static int tw__composer_deep_gray = 2131624146;
	public final static int tw__composer_light_gray = 2131624147;
	public final static int tw__composer_red = 2131624148;
	public final static int tw__composer_white = 2131624149;
	public final static int tw__light_gray = 2131624150;
	public final static int tw__medium_gray = 2131624151;
	public final static int tw__seekbar_thumb_inner_color = 2131624152;
	public final static int tw__seekbar_thumb_outer_color = 2131624153;
	public final static int tw__solid_white = 2131624154;
	public final static int tw__transparent = 2131624155;
	public final static int tw__tweet_action_color = 2131624156;
	public final static int tw__tweet_action_dark_highlight_color = 2131624157;
	public final static int tw__tweet_action_light_highlight_color = 2131624158;
	public final static int tw__tweet_dark_container_bg_color = 2131624159;
	public final static int tw__tweet_dark_primary_text_color = 2131624160;
	public final static int tw__tweet_light_container_bg_color = 2131624161;
	public final static int tw__tweet_light_primary_text_color = 2131624162;
	public final static int twitter_blue_default = 2131624163;
	public final static int twitter_blue_pressed = 2131624164;
	public final static int web_progress_background = 2131624165;
	public final static int web_progress_foreground = 2131624166;
	/**
	 * The last listed field and the top of the lower run. Its value 2131624167 is one below the
	 * first upper-run value 2131624168, so the two runs meet with no gap and no overlap.
	 */
	public final static int white = 2131624167;

}
