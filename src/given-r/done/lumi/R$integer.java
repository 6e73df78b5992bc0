/*
 * Holds named int identifiers for integer entries as compile-time constants, spanning 2131492864
 * to 2131492871 with no value repeated.
 */
package done.lumi;

/** Application-specific resources. */
public final class R$integer {

    public static final int abc_config_activityDefaultDur = 2131492865;
    public static final int abc_config_activityShortDur = 2131492866;
    public static final int bottom_sheet_slide_duration = 2131492867;
    /**
     * design_snackbar_text_max_lines has the lowest value, 2131492864, though declared fourth; the
     * others rise by one in declared order.
     */
    public static final int design_snackbar_text_max_lines = 2131492864;
    public static final int cancel_button_image_alpha = 2131492868;
    public static final int google_play_services_version = 2131492869;
    public static final int preference_fragment_scrollbarStyle = 2131492870;
    public static final int status_bar_notification_info_maxnum = 2131492871;

    public R$integer() {
    }
}
