/*
 * Holds a flat table of named int constants, each set by a hex literal that begins 0x7f0f, with
 * only the low 16 bits varying from field to field. The class has no methods and no mutable state;
 * callers read a value by naming the field on R$id. Every field is public static final with a
 * literal initializer, so Java copies the value into each class that reads it when that class is
 * compiled. A changed literal therefore reaches another class only once that class is recompiled
 * as well. Nothing links a name to its value beyond the assignment written on its own line.
 */
package done.lumi;

/**
 * Being final, the class cannot be extended. It declares no constructor, so Java supplies a public
 * no-argument one, but an instance holds no state and reading a field through it gives the same
 * value as reading it through the class. The dollar sign is an ordinary identifier character here,
 * so references must spell R$id exactly as written.
 */
public final class R$id {
    /**
     * action0 opens a run of consecutive low halves from 0x0199 to 0x01a5. The run continues
     * through cancel_action, status_bar_latest_event_content, media_actions, action_divider,
     * line1, time, chronometer, text2, line3, text, info and end_padder, all declared far apart
     * below. Declaration order in this class says nothing about numeric order.
     */
    public static final int action0 = 0x7f0f0199;
    /**
     * Every literal shares the upper half 0x7f0f, so comparing or subtracting two fields comes
     * down to their low halves. For example, action0 minus action_bar is 0x0199 minus 0x007a,
     * which is 0x011f, or 287.
     */
    public static final int action_bar = 0x7f0f007a;
    /**
     * This field has a low half of zero, yet the full int is 2131689472, not 0. It is also
     * positive, because the top byte 0x7f is below 0x80, so the sign bit is clear.
     */
    public static final int action_bar_activity_content = 0x7f0f0000;
    public static final int action_bar_container = 0x7f0f0079;
    public static final int action_bar_root = 0x7f0f0075;
    /**
     * The eleven fields from action_bar_activity_content through view_offset_helper occupy the low
     * halves 0x0000 to 0x000a with no gaps. They are action_bar_activity_content,
     * action_bar_spinner, action_menu_divider, action_menu_presenter, home,
     * item_touch_helper_previous_elevation, progress_circular, progress_horizontal,
     * split_action_bar, up and view_offset_helper.
     */
    public static final int action_bar_spinner = 0x7f0f0001;
    public static final int action_bar_subtitle = 0x7f0f005a;
    public static final int action_bar_title = 0x7f0f0059;
    public static final int action_context_bar = 0x7f0f007b;
    public static final int action_divider = 0x7f0f019d;
    public static final int action_footer = 0x7f0f013d;
    public static final int action_menu_divider = 0x7f0f0002;
    public static final int action_menu_presenter = 0x7f0f0003;
    public static final int action_mode_bar = 0x7f0f0077;
    public static final int action_mode_bar_stub = 0x7f0f0076;
    public static final int action_mode_close_button = 0x7f0f005b;
    public static final int activity_chooser_view_content = 0x7f0f005c;
    /**
     * add, multiply, screen, src_atop, src_in and src_over hold the consecutive low halves 0x001d
     * through 0x0022. wrap_content follows directly at 0x0023, although it is declared on the last
     * line of the class.
     */
    public static final int add = 0x7f0f001d;
    /**
     * adjust_height (0x0035) and adjust_width (0x0036) are adjacent. This adjacency is a property
     * of the two literals only, and editing either one breaks it.
     */
    public static final int adjust_height = 0x7f0f0035;
    public static final int adjust_width = 0x7f0f0036;
    public static final int alertTitle = 0x7f0f0068;
    public static final int already_have_an_account = 0x7f0f0123;
    /**
     * always (0x0039) and display_always (0x0053) are separate constants 26 apart. In the same way
     * never (0x003c) differs from never_display (0x0054), so a shared word in two names implies no
     * shared value.
     */
    public static final int always = 0x7f0f0039;
    public static final int anchored = 0x7f0f0046;
    public static final int app_bar = 0x7f0f0089;
    public static final int app_icon = 0x7f0f00d4;
    public static final int app_name = 0x7f0f00d5;
    public static final int apps_list = 0x7f0f017e;
    public static final int article = 0x7f0f00d6;
    public static final int auto = 0x7f0f0031;
    public static final int automatic = 0x7f0f0052;
    public static final int avatar_label = 0x7f0f011e;
    public static final int avatar_section = 0x7f0f011d;
    public static final int back_button = 0x7f0f01ac;
    public static final int bar = 0x7f0f00c9;
    public static final int beginning = 0x7f0f0033;
    /**
     * bottom, center_horizontal, center_vertical, fill_vertical, left, right and top hold 0x0024
     * to 0x002a in that order. center is not part of this run; it sits at 0x000b.
     */
    public static final int bottom = 0x7f0f0024;
    public static final int bottom_separator = 0x7f0f01e9;
    public static final int box_count = 0x7f0f004f;
    /**
     * The brick_ fields do not form one unbroken run. brick_image, brick_text and brick_title hold
     * 0x00d8 to 0x00da, site takes 0x00db, and brick_extract comes after it at 0x00dc.
     */
    public static final int brick_extract = 0x7f0f00dc;
    public static final int brick_image = 0x7f0f00d8;
    public static final int brick_text = 0x7f0f00d9;
    public static final int brick_title = 0x7f0f00da;
    public static final int btn_action = 0x7f0f01b9;
    public static final int btn_confirm_profile = 0x7f0f0122;
    public static final int btn_continue = 0x7f0f014b;
    public static final int btn_edit_profile = 0x7f0f0151;
    public static final int btn_facebook_login = 0x7f0f0128;
    public static final int btn_launch_login = 0x7f0f0124;
    public static final int btn_like = 0x7f0f01ba;
    public static final int btn_ok = 0x7f0f0148;
    public static final int btn_share = 0x7f0f01bb;
    public static final int btn_start_error = 0x7f0f009f;
    public static final int btn_topic_add = 0x7f0f0145;
    public static final int btn_twitter_login = 0x7f0f0127;
    /**
     * button (0x0050), buttonPanel (0x0063), button_bar (0x01ab) and buttons (0x0144) are four
     * distinct values whose names differ only in suffix, case or plural.
     */
    public static final int button = 0x7f0f0050;
    /**
     * The three buttonDefault fields are contiguous, but their declaration order is not their
     * numeric order. Neutral is 0x018b, Negative is 0x018c and Positive is 0x018d.
     */
    public static final int buttonDefaultNegative = 0x7f0f018c;
    public static final int buttonDefaultNeutral = 0x7f0f018b;
    public static final int buttonDefaultPositive = 0x7f0f018d;
    public static final int buttonPanel = 0x7f0f0063;
    public static final int button_bar = 0x7f0f01ab;
    public static final int button_site_follow = 0x7f0f0227;
    public static final int button_topic_follow = 0x7f0f022e;
    public static final int buttons = 0x7f0f0144;
    public static final int buttons_bar = 0x7f0f00a3;
    public static final int buttons_container = 0x7f0f00b1;
    public static final int cancel_action = 0x7f0f019a;
    public static final int cancel_button = 0x7f0f00e6;
    public static final int center = 0x7f0f000b;
    public static final int center_horizontal = 0x7f0f0025;
    public static final int center_vertical = 0x7f0f0026;
    public static final int checkbox = 0x7f0f0071;
    public static final int chronometer = 0x7f0f01a0;
    public static final int circular = 0x7f0f0037;
    public static final int clamp = 0x7f0f003e;
    public static final int clip_horizontal = 0x7f0f002d;
    public static final int clip_vertical = 0x7f0f002e;
    public static final int collapseActionView = 0x7f0f003a;
    public static final int collapsed = 0x7f0f0047;
    public static final int collapsing_toolbar = 0x7f0f0094;
    public static final int color_layer = 0x7f0f01fd;
    /**
     * The nine fields starting with com_ hold 0x00e1 to 0x00e3 and 0x00e7 to 0x00ec. The gap from
     * 0x00e4 to 0x00e6 belongs to confirmation_code, progress_bar and cancel_button, so a common
     * prefix does not mark a closed numeric block.
     */
    public static final int com_facebook_body_frame = 0x7f0f00e8;
    public static final int com_facebook_button_xout = 0x7f0f00ea;
    public static final int com_facebook_device_auth_instructions = 0x7f0f00e3;
    public static final int com_facebook_device_dialog_title = 0x7f0f00e2;
    public static final int com_facebook_fragment_container = 0x7f0f00e1;
    public static final int com_facebook_login_activity_progress_bar = 0x7f0f00e7;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f0f00ec;
    public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f0f00eb;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f0f00e9;
    /**
     * The comment_ fields fall into two runs. comment_container through comment_forbidden_button
     * fill 0x016b to 0x0173, while comment_avatar, comment_time and comment_deleted_label fill
     * 0x01f4 to 0x01f6. comment_own_avatar stands apart at 0x00b7.
     */
    public static final int comment_avatar = 0x7f0f01f4;
    public static final int comment_container = 0x7f0f016b;
    public static final int comment_deleted_label = 0x7f0f01f6;
    public static final int comment_editor_container = 0x7f0f016c;
    public static final int comment_forbidden = 0x7f0f0171;
    public static final int comment_forbidden_button = 0x7f0f0173;
    public static final int comment_forbidden_text = 0x7f0f0172;
    public static final int comment_list = 0x7f0f0170;
    public static final int comment_own_avatar = 0x7f0f00b7;
    public static final int comment_send_button = 0x7f0f016d;
    public static final int comment_separator = 0x7f0f016f;
    public static final int comment_text = 0x7f0f016e;
    public static final int comment_time = 0x7f0f01f5;
    public static final int confirmation_code = 0x7f0f00e4;
    public static final int connect_account_button = 0x7f0f00ad;
    public static final int container = 0x7f0f014c;
    public static final int content = 0x7f0f0117;
    public static final int contentListView = 0x7f0f0189;
    public static final int contentListViewFrame = 0x7f0f0188;
    public static final int contentPanel = 0x7f0f0069;
    public static final int contentScrollView = 0x7f0f0184;
    public static final int content_container = 0x7f0f0168;
    public static final int content_frame = 0x7f0f00b5;
    public static final int content_reaction_bar = 0x7f0f0138;
    public static final int continue_button = 0x7f0f0156;
    public static final int control = 0x7f0f018a;
    public static final int coordinator = 0x7f0f008d;
    public static final int custom = 0x7f0f006f;
    public static final int customPanel = 0x7f0f006e;
    public static final int customViewFrame = 0x7f0f0186;
    public static final int dar_close = 0x7f0f00d3;
    public static final int dar_container = 0x7f0f00d1;
    public static final int dar_rate_element = 0x7f0f00d2;
    public static final int dark = 0x7f0f0044;
    public static final int decor_content_parent = 0x7f0f0078;
    public static final int default_activity_button = 0x7f0f005f;
    public static final int design_bottom_sheet = 0x7f0f00ee;
    public static final int design_menu_item_action_area = 0x7f0f00f5;
    public static final int design_menu_item_action_area_stub = 0x7f0f00f4;
    public static final int design_menu_item_text = 0x7f0f00f3;
    public static final int design_navigation_view = 0x7f0f00f2;
    /**
     * The 27 dgts__ fields fill the low halves 0x00f6 through 0x0111, except for 0x00f9, which
     * belongs to strut. The range spans 28 slots (0x0111 minus 0x00f6, plus one), and dropping
     * that single slot leaves the 27.
     */
    public static final int dgts__callMeButton = 0x7f0f00fc;
    public static final int dgts__confirmationEditText = 0x7f0f00f8;
    public static final int dgts__countdownTimer = 0x7f0f00fd;
    public static final int dgts__countryCode = 0x7f0f0109;
    public static final int dgts__createAccount = 0x7f0f00fa;
    public static final int dgts__dismiss_button = 0x7f0f0106;
    public static final int dgts__editPhoneNumber = 0x7f0f00f7;
    public static final int dgts__error_text = 0x7f0f0105;
    public static final int dgts__error_title = 0x7f0f0104;
    public static final int dgts__find_your_friends = 0x7f0f0100;
    public static final int dgts__header_image = 0x7f0f00ff;
    public static final int dgts__logo = 0x7f0f0108;
    public static final int dgts__logo_icon = 0x7f0f010d;
    public static final int dgts__logo_name = 0x7f0f010e;
    public static final int dgts__not_now = 0x7f0f0102;
    public static final int dgts__okay = 0x7f0f0103;
    public static final int dgts__phoneNumberEditText = 0x7f0f010a;
    public static final int dgts__resendConfirmationButton = 0x7f0f00fb;
    public static final int dgts__sendCodeButton = 0x7f0f010b;
    public static final int dgts__state_button = 0x7f0f010f;
    public static final int dgts__state_progress = 0x7f0f0110;
    public static final int dgts__state_success = 0x7f0f0111;
    public static final int dgts__termsText = 0x7f0f010c;
    public static final int dgts__termsTextCreateAccount = 0x7f0f00fe;
    public static final int dgts__titleText = 0x7f0f00f6;
    public static final int dgts__try_another_phone = 0x7f0f0107;
    public static final int dgts__upload_contacts = 0x7f0f0101;
    public static final int disableHome = 0x7f0f0011;
    public static final int dismiss = 0x7f0f00de;
    public static final int display_always = 0x7f0f0053;
    public static final int divider = 0x7f0f0152;
    public static final int done_button = 0x7f0f00cc;
    public static final int dont_show_again_checkbox = 0x7f0f0158;
    public static final int drawer_content = 0x7f0f0092;
    public static final int drawer_layout = 0x7f0f008c;
    /**
     * edit_username, edit_name and edit_email are consecutive at 0x011f to 0x0121, and
     * btn_confirm_profile follows at 0x0122. edit_email_address is a different constant at 0x00b4,
     * despite the similar name.
     */
    public static final int edit_email = 0x7f0f0121;
    public static final int edit_email_address = 0x7f0f00b4;
    public static final int edit_form = 0x7f0f011b;
    public static final int edit_name = 0x7f0f0120;
    public static final int edit_profile_fragment = 0x7f0f008b;
    public static final int edit_query = 0x7f0f007c;
    public static final int edit_username = 0x7f0f011f;
    public static final int empty = 0x7f0f012b;
    public static final int empty_message = 0x7f0f00c3;
    public static final int end = 0x7f0f000c;
    public static final int end_padder = 0x7f0f01a5;
    public static final int enterAlways = 0x7f0f0018;
    public static final int enterAlwaysCollapsed = 0x7f0f0019;
    public static final int error = 0x7f0f017c;
    public static final int error_group = 0x7f0f009d;
    public static final int error_message = 0x7f0f00a9;
    public static final int error_summary = 0x7f0f009e;
    public static final int error_text = 0x7f0f017d;
    public static final int error_text_body = 0x7f0f00c8;
    public static final int error_text_title = 0x7f0f01bc;
    public static final int exitUntilCollapsed = 0x7f0f001a;
    public static final int expand_activities_button = 0x7f0f005d;
    public static final int expanded = 0x7f0f0048;
    public static final int expanded_menu = 0x7f0f0070;
    public static final int fab_like = 0x7f0f00b2;
    public static final int fab_share = 0x7f0f00b3;
    public static final int facebook_login = 0x7f0f01aa;
    public static final int failure = 0x7f0f012d;
    /**
     * The five numbered section fields are unevenly spaced: first 0x0215, second 0x0217, third
     * 0x021a, fourth 0x021d, fifth 0x021f. The gaps of 2, 3, 3 and 2 are taken by nav_likes,
     * nav_news, nav_friends_activity, nav_topics, nav_publishers and nav_find_friends. No fixed
     * step leads from one section value to the next.
     */
    public static final int fifth_section = 0x7f0f021f;
    public static final int fill = 0x7f0f002f;
    public static final int fill_horizontal = 0x7f0f0030;
    public static final int fill_vertical = 0x7f0f0027;
    public static final int find_friends = 0x7f0f0126;
    public static final int first_section = 0x7f0f0215;
    public static final int fixed = 0x7f0f004a;
    public static final int follow_button = 0x7f0f009c;
    public static final int follow_check_box = 0x7f0f020a;
    public static final int follow_number_container = 0x7f0f014e;
    public static final int followed_list = 0x7f0f00c7;
    public static final int followers = 0x7f0f0150;
    public static final int following = 0x7f0f014f;
    public static final int footer = 0x7f0f0093;
    public static final int force_expand = 0x7f0f013e;
    public static final int fourth_section = 0x7f0f021d;
    public static final int fragment_container = 0x7f0f00ae;
    public static final int header = 0x7f0f0095;
    /**
     * The six header_expanded fields (0x0159 to 0x015e) and the eight header_collapsed fields
     * (0x015f to 0x0166) together fill 14 consecutive values. undo then takes the next slot,
     * 0x0167.
     */
    public static final int header_collapsed = 0x7f0f015f;
    public static final int header_collapsed_button_comment = 0x7f0f0165;
    public static final int header_collapsed_button_share = 0x7f0f0162;
    public static final int header_collapsed_comment = 0x7f0f0164;
    public static final int header_collapsed_comment_count = 0x7f0f0166;
    public static final int header_collapsed_like_count = 0x7f0f0160;
    public static final int header_collapsed_share = 0x7f0f0161;
    public static final int header_collapsed_share_count = 0x7f0f0163;
    public static final int header_expanded = 0x7f0f0159;
    public static final int header_expanded_back_button = 0x7f0f015a;
    public static final int header_expanded_generic_share = 0x7f0f015d;
    public static final int header_expanded_likes = 0x7f0f015e;
    public static final int header_expanded_title = 0x7f0f015b;
    public static final int header_expanded_to_likes_button = 0x7f0f015c;
    public static final int header_panel = 0x7f0f00a0;
    public static final int header_section = 0x7f0f00b6;
    /**
     * heart_off is declared before heart_on, but its value is one higher: 0x0214 against 0x0213.
     */
    public static final int heart_off = 0x7f0f0214;
    public static final int heart_on = 0x7f0f0213;
    public static final int height = 0x7f0f0057;
    public static final int hidden = 0x7f0f0049;
    public static final int home = 0x7f0f0004;
    public static final int homeAsUp = 0x7f0f0012;
    public static final int horizontal = 0x7f0f0038;
    public static final int icon = 0x7f0f0061;
    public static final int icon_only = 0x7f0f0041;
    public static final int ifRoom = 0x7f0f003b;
    public static final int image = 0x7f0f005e;
    public static final int imageView = 0x7f0f01c3;
    public static final int image_section = 0x7f0f00d7;
    public static final int image_view = 0x7f0f01d8;
    public static final int improve_more_button = 0x7f0f011a;
    public static final int info = 0x7f0f01a4;
    public static final int inline = 0x7f0f0051;
    public static final int invite = 0x7f0f0224;
    public static final int invite_button = 0x7f0f00a5;
    public static final int invite_facebook = 0x7f0f01f8;
    public static final int invite_twitter = 0x7f0f01f7;
    public static final int item_counter = 0x7f0f00cb;
    public static final int item_touch_helper_previous_elevation = 0x7f0f0005;
    public static final int label = 0x7f0f018e;
    public static final int large = 0x7f0f0055;
    public static final int launch_email_login = 0x7f0f00aa;
    public static final int left = 0x7f0f0028;
    public static final int light = 0x7f0f0045;
    public static final int like_container = 0x7f0f016a;
    public static final int liked_description = 0x7f0f01b6;
    public static final int liked_name = 0x7f0f01b5;
    public static final int liked_time = 0x7f0f01b7;
    public static final int likes_first_to_like = 0x7f0f017f;
    public static final int likes_head = 0x7f0f0180;
    public static final int likes_head_name = 0x7f0f0181;
    public static final int likes_text = 0x7f0f0182;
    /**
     * line1 (0x019e) and line3 (0x01a2) are four apart. The values between them belong to time,
     * chronometer and text2, and no field is named line2.
     */
    public static final int line1 = 0x7f0f019e;
    public static final int line3 = 0x7f0f01a2;
    public static final int list = 0x7f0f012a;
    public static final int listMode = 0x7f0f000e;
    public static final int list_container = 0x7f0f00bf;
    public static final int list_item = 0x7f0f0060;
    public static final int list_item_header = 0x7f0f0183;
    public static final int loader = 0x7f0f0130;
    public static final int loader_stub = 0x7f0f012f;
    public static final int loading_progress_bar = 0x7f0f0099;
    public static final int login_button = 0x7f0f0200;
    public static final int login_progress = 0x7f0f00ab;
    public static final int main_action = 0x7f0f0174;
    public static final int main_content = 0x7f0f0129;
    public static final int media_actions = 0x7f0f019c;
    /**
     * The menu_item_ values sit between 0x0229 and 0x0231 but are interleaved with other fields.
     * For example, menu_item_open_external is 0x0223, menu_share_profile is 0x0225, and the
     * group's highest entry, menu_item_open_in_browser, is 0x0231.
     */
    public static final int menu_item_contact_us = 0x7f0f022d;
    public static final int menu_item_digest = 0x7f0f022a;
    public static final int menu_item_open_external = 0x7f0f0223;
    public static final int menu_item_open_in_browser = 0x7f0f0231;
    public static final int menu_item_open_settings = 0x7f0f022b;
    public static final int menu_item_open_tune = 0x7f0f0229;
    public static final int menu_item_share = 0x7f0f022f;
    public static final int menu_item_share_app = 0x7f0f022c;
    public static final int menu_share_profile = 0x7f0f0225;
    public static final int message = 0x7f0f0125;
    public static final int messenger_send_button = 0x7f0f0190;
    public static final int middle = 0x7f0f0034;
    public static final int minMax = 0x7f0f0187;
    public static final int mini = 0x7f0f0032;
    public static final int mirror = 0x7f0f003f;
    public static final int multiply = 0x7f0f001e;
    public static final int name = 0x7f0f0208;
    public static final int nav_find_friends = 0x7f0f021e;
    public static final int nav_friends_activity = 0x7f0f0219;
    /**
     * nav_header_user_avatar, nav_header_user_name, nav_new_badge_counter and social_brick_header
     * hold 0x0191 to 0x0194. The four notification_ fields then continue the sequence at 0x0195.
     */
    public static final int nav_header_user_avatar = 0x7f0f0191;
    public static final int nav_header_user_name = 0x7f0f0192;
    public static final int nav_likes = 0x7f0f0216;
    public static final int nav_new_badge_counter = 0x7f0f0193;
    public static final int nav_news = 0x7f0f0218;
    public static final int nav_publishers = 0x7f0f021c;
    public static final int nav_send_feedback = 0x7f0f0222;
    public static final int nav_settings = 0x7f0f0221;
    public static final int nav_share = 0x7f0f0220;
    public static final int nav_topics = 0x7f0f021b;
    public static final int navigation_header_container = 0x7f0f00f1;
    public static final int network_error = 0x7f0f014a;
    public static final int never = 0x7f0f003c;
    public static final int never_display = 0x7f0f0054;
    public static final int next_button = 0x7f0f01ad;
    public static final int no_content = 0x7f0f0116;
    public static final int no_content_explanation = 0x7f0f01b8;
    public static final int no_content_message = 0x7f0f009a;
    public static final int no_thanks_button = 0x7f0f0157;
    /**
     * Where a field is declared in this list has no effect on its value. share_button's 0x0155
     * lies numerically between search_list_empty (0x0154) and continue_button (0x0156), and it is
     * distinct from share (0x00e0) and btn_share (0x01bb).
     */
    public static final int share_button = 0x7f0f0155;
    public static final int none = 0x7f0f0013;
    public static final int normal = 0x7f0f000f;
    public static final int not_now = 0x7f0f0147;
    public static final int notification = 0x7f0f0228;
    /**
     * notification_text, notification_title, notification_image and notification_body are
     * consecutive from 0x0195 to 0x0198. The next value, 0x0199, belongs to action0.
     */
    public static final int notification_body = 0x7f0f0198;
    public static final int notification_drawer = 0x7f0f00bd;
    public static final int notification_image = 0x7f0f0197;
    public static final int notification_text = 0x7f0f0195;
    public static final int notification_title = 0x7f0f0196;
    public static final int open_graph = 0x7f0f004c;
    public static final int or = 0x7f0f0146;
    public static final int page = 0x7f0f004d;
    public static final int parallax = 0x7f0f002b;
    public static final int parentPanel = 0x7f0f0065;
    public static final int password = 0x7f0f00a7;
    public static final int pin = 0x7f0f002c;
    /**
     * pin_edit_text (0x00ac) and pin (0x002c) are unrelated values that share a leading word.
     */
    public static final int pin_edit_text = 0x7f0f00ac;
    public static final int popup_body = 0x7f0f0119;
    public static final int popup_close = 0x7f0f00b8;
    public static final int popup_title = 0x7f0f0118;
    /**
     * Names that differ only by case or by an underscore still hold different values. progress_bar
     * (0x00e5) minus progressBar (0x00d0) is 21, and progress itself is a third value at 0x00b0.
     */
    public static final int progress = 0x7f0f00b0;
    public static final int progressBar = 0x7f0f00d0;
    public static final int progress_bar = 0x7f0f00e5;
    public static final int progress_circular = 0x7f0f0006;
    public static final int progress_horizontal = 0x7f0f0007;
    public static final int progress_load = 0x7f0f00c0;
    public static final int progress_pick = 0x7f0f00ca;
    public static final int publisher_follow_button = 0x7f0f01fc;
    public static final int publisher_info = 0x7f0f0134;
    public static final int publisher_label = 0x7f0f01fa;
    public static final int publisher_logo = 0x7f0f01f9;
    public static final int publisher_search = 0x7f0f00af;
    public static final int publisher_text = 0x7f0f0136;
    public static final int publisher_url = 0x7f0f01fb;
    public static final int publishers = 0x7f0f0153;
    public static final int radio = 0x7f0f0073;
    /**
     * reaction_bar_single through reactions_list hold 0x01af to 0x01b4. liked_name,
     * liked_description and liked_time continue at 0x01b5 to 0x01b7.
     */
    public static final int reaction_action = 0x7f0f01b3;
    public static final int reaction_avatar_image = 0x7f0f01b0;
    public static final int reaction_bar_single = 0x7f0f01af;
    public static final int reaction_user_extra = 0x7f0f01b2;
    public static final int reaction_user_name = 0x7f0f01b1;
    public static final int reactions_list = 0x7f0f01b4;
    public static final int recommendation_detail_container = 0x7f0f00cf;
    public static final int recycler = 0x7f0f0115;
    public static final int recycler_empty = 0x7f0f00a2;
    public static final int recycler_view = 0x7f0f00a1;
    public static final int refresh_menu_item = 0x7f0f0230;
    public static final int repeat = 0x7f0f0040;
    public static final int retry = 0x7f0f012e;
    public static final int retry_button = 0x7f0f00c4;
    public static final int right = 0x7f0f0029;
    public static final int right_pane_frame = 0x7f0f00bc;
    public static final int root = 0x7f0f0185;
    public static final int row = 0x7f0f01f1;
    public static final int save = 0x7f0f00df;
    public static final int screen = 0x7f0f001f;
    public static final int scroll = 0x7f0f001b;
    /**
     * scrollIndicatorUp, scrollView, textSpacerNoButtons and scrollIndicatorDown hold 0x006a to
     * 0x006d in that order. This does not match the order in which they are declared.
     */
    public static final int scrollIndicatorDown = 0x7f0f006d;
    public static final int scrollIndicatorUp = 0x7f0f006a;
    public static final int scrollView = 0x7f0f006b;
    public static final int scrollable = 0x7f0f004b;
    public static final int scroller = 0x7f0f0131;
    /**
     * The search_ view fields run from search_bar at 0x007d to search_voice_btn at 0x0087, with
     * submit_area inside the run at 0x0085. search itself (0x00be) and search_results (0x0175) lie
     * outside it.
     */
    public static final int search = 0x7f0f00be;
    public static final int search_badge = 0x7f0f007e;
    public static final int search_bar = 0x7f0f007d;
    public static final int search_button = 0x7f0f007f;
    public static final int search_close_btn = 0x7f0f0084;
    public static final int search_edit_frame = 0x7f0f0080;
    public static final int search_go_btn = 0x7f0f0086;
    public static final int search_list_empty = 0x7f0f0154;
    public static final int search_mag_icon = 0x7f0f0081;
    public static final int search_plate = 0x7f0f0082;
    public static final int search_results = 0x7f0f0175;
    public static final int search_src_text = 0x7f0f0083;
    public static final int search_voice_btn = 0x7f0f0087;
    public static final int second_section = 0x7f0f0217;
    public static final int select_all_button = 0x7f0f00a4;
    public static final int select_dialog_listview = 0x7f0f0088;
    public static final int send_login_email_button = 0x7f0f00a8;
    public static final int share = 0x7f0f00e0;
    public static final int share_list = 0x7f0f0169;
    public static final int share_list_empty = 0x7f0f0098;
    public static final int shortcut = 0x7f0f0072;
    public static final int showCustom = 0x7f0f0014;
    public static final int showHome = 0x7f0f0015;
    public static final int showTitle = 0x7f0f0016;
    public static final int site = 0x7f0f00db;
    public static final int site_logo = 0x7f0f0135;
    public static final int skip_button = 0x7f0f009b;
    public static final int slide_up_panel_fragment = 0x7f0f00bb;
    public static final int sliding_layout = 0x7f0f00b9;
    /**
     * slow_text, slow_refresh and slow_load_cached are consecutive at 0x0210 to 0x0212, but they
     * are declared in the opposite order.
     */
    public static final int slow_load_cached = 0x7f0f0212;
    public static final int slow_refresh = 0x7f0f0211;
    public static final int slow_text = 0x7f0f0210;
    public static final int small = 0x7f0f0056;
    public static final int snackbar_action = 0x7f0f00f0;
    public static final int snackbar_text = 0x7f0f00ef;
    public static final int snap = 0x7f0f001c;
    public static final int social_brick_header = 0x7f0f0194;
    public static final int source = 0x7f0f0137;
    public static final int spacer = 0x7f0f0064;
    public static final int spinner = 0x7f0f012c;
    public static final int split_action_bar = 0x7f0f0008;
    public static final int src_atop = 0x7f0f0020;
    public static final int src_in = 0x7f0f0021;
    public static final int src_over = 0x7f0f0022;
    public static final int stackview = 0x7f0f00ba;
    public static final int standard = 0x7f0f0042;
    public static final int start = 0x7f0f000d;
    public static final int status_bar_latest_event_content = 0x7f0f019b;
    public static final int story_image = 0x7f0f0132;
    public static final int story_image_gradient = 0x7f0f0133;
    public static final int strut = 0x7f0f00f9;
    public static final int sub_label = 0x7f0f01fe;
    public static final int submenuarrow = 0x7f0f0074;
    public static final int submit_area = 0x7f0f0085;
    public static final int summary = 0x7f0f0096;
    public static final int supplemental_section = 0x7f0f00dd;
    public static final int swipe_container = 0x7f0f0114;
    public static final int swipe_image = 0x7f0f01a6;
    /**
     * tabMode (0x0010) is far from tabs (0x008f) and tab_pager (0x0090). Only the last two are
     * adjacent.
     */
    public static final int tabMode = 0x7f0f0010;
    public static final int tab_pager = 0x7f0f0090;
    public static final int tabs = 0x7f0f008f;
    public static final int text = 0x7f0f01a3;
    public static final int text2 = 0x7f0f01a1;
    public static final int textSpacerNoButtons = 0x7f0f006c;
    public static final int third_section = 0x7f0f021a;
    public static final int time = 0x7f0f019f;
    public static final int timeline = 0x7f0f00c1;
    public static final int timeline_empty = 0x7f0f00c2;
    public static final int timeline_error = 0x7f0f0112;
    public static final int timeline_error_text = 0x7f0f0113;
    public static final int title = 0x7f0f0062;
    public static final int titleFrame = 0x7f0f018f;
    public static final int title_member_since = 0x7f0f0204;
    public static final int title_read_monthly = 0x7f0f0206;
    public static final int title_read_time = 0x7f0f0202;
    public static final int title_template = 0x7f0f0067;
    public static final int toolbar = 0x7f0f008a;
    public static final int toolbar_load_original = 0x7f0f0226;
    public static final int top = 0x7f0f002a;
    public static final int topPanel = 0x7f0f0066;
    public static final int top_section = 0x7f0f011c;
    public static final int topic_add_search = 0x7f0f00cd;
    /**
     * The three topic_box fields are consecutive, so topic_box_0 plus 1 or plus 2 gives
     * topic_box_1 or topic_box_2. That arithmetic holds only while these three literals stay
     * consecutive.
     */
    public static final int topic_box_0 = 0x7f0f013a;
    public static final int topic_box_1 = 0x7f0f013b;
    public static final int topic_box_2 = 0x7f0f013c;
    public static final int topic_container = 0x7f0f0139;
    public static final int topic_image = 0x7f0f01f2;
    public static final int topic_label = 0x7f0f01f3;
    public static final int topics = 0x7f0f00ce;
    public static final int touch_outside = 0x7f0f00ed;
    /**
     * The tutorial_ fields fill 0x0176 to 0x017b with no gaps: like_img, title, action, comment,
     * skip_img, well_done. error and error_text follow at 0x017c and 0x017d.
     */
    public static final int tutorial_action = 0x7f0f0178;
    public static final int tutorial_comment = 0x7f0f0179;
    public static final int tutorial_like_img = 0x7f0f0176;
    public static final int tutorial_skip_img = 0x7f0f017a;
    public static final int tutorial_title = 0x7f0f0177;
    public static final int tutorial_well_done = 0x7f0f017b;
    /**
     * The 44 tw__ fields occupy 0x01bd through 0x01ee except for six slots. Those slots belong to
     * imageView, image_view, video_view, video_progress_view, video_control_view and
     * bottom_separator. The range holds 50 values, and removing the six leaves the 44.
     */
    public static final int tw__allow_btn = 0x7f0f01c6;
    public static final int tw__app_image = 0x7f0f01c7;
    public static final int tw__app_info_layout = 0x7f0f01c8;
    public static final int tw__app_install_button = 0x7f0f01c9;
    public static final int tw__app_name = 0x7f0f01ca;
    public static final int tw__app_store_name = 0x7f0f01cb;
    public static final int tw__author_attribution = 0x7f0f01ea;
    public static final int tw__author_avatar = 0x7f0f01cf;
    public static final int tw__card_view = 0x7f0f01d3;
    public static final int tw__char_count = 0x7f0f01d6;
    public static final int tw__composer_close = 0x7f0f01cd;
    public static final int tw__composer_header = 0x7f0f01cc;
    public static final int tw__composer_profile_divider = 0x7f0f01d0;
    public static final int tw__composer_scroll_view = 0x7f0f01d1;
    public static final int tw__composer_toolbar = 0x7f0f01d5;
    public static final int tw__composer_toolbar_divider = 0x7f0f01d4;
    public static final int tw__composer_view = 0x7f0f01c0;
    public static final int tw__current_time = 0x7f0f01ec;
    public static final int tw__duration = 0x7f0f01ee;
    public static final int tw__edit_tweet = 0x7f0f01d2;
    public static final int tw__gif_badge = 0x7f0f01d9;
    public static final int tw__not_now_btn = 0x7f0f01c5;
    public static final int tw__post_tweet = 0x7f0f01d7;
    public static final int tw__progress = 0x7f0f01ed;
    public static final int tw__share_email_desc = 0x7f0f01c4;
    public static final int tw__spinner = 0x7f0f01c2;
    public static final int tw__state_control = 0x7f0f01eb;
    public static final int tw__tweet_action_bar = 0x7f0f01bd;
    public static final int tw__tweet_author_avatar = 0x7f0f01e3;
    public static final int tw__tweet_author_full_name = 0x7f0f01e4;
    /**
     * tw__tweet_author_screen_name (0x01e6) is declared before tw__tweet_author_verified (0x01e5),
     * the reverse of their numeric order.
     */
    public static final int tw__tweet_author_screen_name = 0x7f0f01e6;
    public static final int tw__tweet_author_verified = 0x7f0f01e5;
    public static final int tw__tweet_like_button = 0x7f0f01be;
    public static final int tw__tweet_media = 0x7f0f01e0;
    public static final int tw__tweet_media_badge = 0x7f0f01e1;
    public static final int tw__tweet_media_container = 0x7f0f01df;
    public static final int tw__tweet_retweeted_by = 0x7f0f01e2;
    public static final int tw__tweet_share_button = 0x7f0f01bf;
    public static final int tw__tweet_text = 0x7f0f01e8;
    public static final int tw__tweet_timestamp = 0x7f0f01e7;
    public static final int tw__tweet_view = 0x7f0f01de;
    public static final int tw__twitter_logo = 0x7f0f01ce;
    public static final int tw__video_duration = 0x7f0f01da;
    public static final int tw__web_view = 0x7f0f01c1;
    public static final int twitter_login = 0x7f0f01ae;
    public static final int twitter_login_button = 0x7f0f01a8;
    public static final int twitter_login_button_box = 0x7f0f01a7;
    public static final int twitter_success = 0x7f0f01a9;
    /**
     * undo (0x0167) is not adjacent to undo_text (0x01ef) or undo_action (0x01f0). Only the last
     * two form a pair.
     */
    public static final int undo = 0x7f0f0167;
    public static final int undo_action = 0x7f0f01f0;
    public static final int undo_text = 0x7f0f01ef;
    public static final int unknown = 0x7f0f004e;
    public static final int up = 0x7f0f0009;
    public static final int useLogo = 0x7f0f0017;
    public static final int user_name = 0x7f0f014d;
    public static final int user_note = 0x7f0f0209;
    public static final int user_recycler = 0x7f0f0097;
    public static final int user_search = 0x7f0f008e;
    public static final int user_search_results = 0x7f0f0091;
    public static final int username = 0x7f0f00a6;
    /**
     * value_label (0x01ff) follows sub_label (0x01fe). In the three title_/value_ pairs, each
     * value_ field is its title_ field plus one: read_time is 0x0202 and 0x0203, member_since is
     * 0x0204 and 0x0205, and read_monthly is 0x0206 and 0x0207.
     */
    public static final int value_label = 0x7f0f01ff;
    public static final int value_member_since = 0x7f0f0205;
    public static final int value_read_monthly = 0x7f0f0207;
    public static final int value_read_time = 0x7f0f0203;
    public static final int video_control_view = 0x7f0f01dd;
    public static final int video_progress_view = 0x7f0f01dc;
    public static final int video_view = 0x7f0f01db;
    public static final int view = 0x7f0f0201;
    public static final int view_offset_helper = 0x7f0f000a;
    public static final int viewpager = 0x7f0f00c6;
    public static final int viewpager_container = 0x7f0f00c5;
    public static final int wait_indicator = 0x7f0f0149;
    /**
     * The webview_ fields form two runs. webview_container through webview_progress fill 0x013f to
     * 0x0143, and webview_error_image through webview_slow_notice fill 0x020b to 0x020f.
     */
    public static final int webview = 0x7f0f0140;
    public static final int webview_container = 0x7f0f013f;
    public static final int webview_error = 0x7f0f0142;
    public static final int webview_error_image = 0x7f0f020b;
    public static final int webview_error_stub = 0x7f0f0141;
    public static final int webview_error_text = 0x7f0f020c;
    public static final int webview_progress = 0x7f0f0143;
    public static final int webview_read_cached = 0x7f0f020d;
    public static final int webview_retry_button = 0x7f0f020e;
    public static final int webview_slow_notice = 0x7f0f020f;
    public static final int wide = 0x7f0f0043;
    public static final int width = 0x7f0f0058;
    public static final int withText = 0x7f0f003d;
    /**
     * wrap_content (0x0023) sits numerically between src_over (0x0022) and bottom (0x0024), even
     * though it is declared last in the class.
     */
    public static final int wrap_content = 0x7f0f0023;
}
