/*
 * Holds named int identifiers in one list sorted mostly by name, with values rising alongside.
 * Three fields, the two notification_template icons and results_box_effect, are appended at the
 * end out of that order. Four icon fields are blank finals assigned in the static block, so they
 * are runtime values, while the rest are compile-time constants copied into callers; changing one
 * of those means recompiling every class that reads it.
 */
package com.mirorix.vipre.resources;

public final class DrawableResources {

    /**
     * The four action_menu_item fields are consecutive, 2130837504 to 2130837507, and the two
     * actionbar_compat fields follow directly at 2130837508 and 2130837509.
     */
    public static final int action_menu_item_focused = 2130837504;
    public static final int action_menu_item_normal = 2130837505;
    public static final int action_menu_item_pressed = 2130837506;
    public static final int action_menu_item_selected = 2130837507;
    public static final int actionbar_compat_button = 2130837508;
    public static final int actionbar_compat_separator = 2130837509;
    /**
     * The unsuffixed field is one below its four state variants, which run disabled, focused,
     * normal, pressed at 2130837511 to 2130837514.
     */
    public static final int alternate_button_square_edges = 2130837510;
    public static final int alternate_button_square_edges_disabled = 2130837511;
    public static final int alternate_button_square_edges_focused = 2130837512;
    public static final int alternate_button_square_edges_normal = 2130837513;
    public static final int alternate_button_square_edges_pressed = 2130837514;
    /**
     * btn_check_holo_dark at 2130837520 is followed by five off variants at 2130837521 to
     * 2130837525 and five on variants at 2130837526 to 2130837530.
     */
    public static final int btn_check_holo_dark = 2130837520;
    public static final int btn_check_off_disabled_focused_holo_dark = 2130837521;
    public static final int btn_check_off_disabled_holo_dark = 2130837522;
    public static final int btn_check_off_focused_holo_dark = 2130837523;
    public static final int btn_check_off_holo_dark = 2130837524;
    public static final int btn_check_off_pressed_holo_dark = 2130837525;
    public static final int btn_check_on_disabled_focused_holo_dark = 2130837526;
    public static final int btn_check_on_disabled_holo_dark = 2130837527;
    public static final int btn_check_on_focused_holo_dark = 2130837528;
    public static final int btn_check_on_holo_dark = 2130837529;
    public static final int btn_check_on_pressed_holo_dark = 2130837530;
    /**
     * The rounded and square edge groups run back to back, 2130837531 to 2130837534 and 2130837535
     * to 2130837538, each in disabled, focused, normal, pressed order.
     */
    public static final int button_rounded_edges_disabled = 2130837531;
    public static final int button_rounded_edges_focused = 2130837532;
    public static final int button_rounded_edges_normal = 2130837533;
    public static final int button_rounded_edges_pressed = 2130837534;
    public static final int button_square_edges_disabled = 2130837535;
    public static final int button_square_edges_focused = 2130837536;
    public static final int button_square_edges_normal = 2130837537;
    public static final int button_square_edges_pressed = 2130837538;
    public static final int colorstrip = 2130837540;
    public static final int common_full_open_on_phone = 2130837542;
    /**
     * The common_google_signin_btn fields run 2130837543 to 2130837560 with no gaps: four icon
     * dark, icon disabled, four icon light, four text dark, text disabled, four text light.
     */
    public static final int common_google_signin_btn_icon_dark = 2130837543;
    public static final int common_google_signin_btn_icon_dark_focused = 2130837544;
    public static final int common_google_signin_btn_icon_dark_normal = 2130837545;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2130837546;
    public static final int common_google_signin_btn_icon_disabled = 2130837547;
    public static final int common_google_signin_btn_icon_light = 2130837548;
    public static final int common_google_signin_btn_icon_light_focused = 2130837549;
    public static final int common_google_signin_btn_icon_light_normal = 2130837550;
    public static final int common_google_signin_btn_icon_light_normal_background = 2130837551;
    /**
     * Shares its name with a field in ColorResources whose value, 2131558530, differs. A static
     * import or unqualified use from the wrong class therefore yields the other identifier.
     */
    public static final int common_google_signin_btn_text_dark = 2130837552;
    public static final int common_google_signin_btn_text_dark_focused = 2130837553;
    public static final int common_google_signin_btn_text_dark_normal = 2130837554;
    public static final int common_google_signin_btn_text_dark_normal_background = 2130837555;
    public static final int common_google_signin_btn_text_disabled = 2130837556;
    public static final int common_google_signin_btn_text_light = 2130837557;
    public static final int common_google_signin_btn_text_light_focused = 2130837558;
    public static final int common_google_signin_btn_text_light_normal = 2130837559;
    public static final int common_google_signin_btn_text_light_normal_background = 2130837560;
    public static final int default_button_rounded_edges = 2130837564;
    public static final int default_button_square_edges = 2130837565;
    public static final int default_list_divider = 2130837566;
    public static final int googleg_disabled_color_18 = 2130837571;
    public static final int googleg_standard_color_18 = 2130837572;
    public static final int home_streambox = 2130837579;
    public static final int ic_action_logo = 2130837586;
    /**
     * One of four blank finals here, along with ic_action_menu, ic_dialog_vipre and ic_title_home.
     * Each must be assigned exactly once in the static block, or compilation fails.
     */
    public static final int ic_action_logo_premium;
    public static final int ic_action_menu;
    public static final int ic_action_menu_overflow = 2130837589;
    public static final int ic_dialog_vipre;
    /**
     * The list and plain security icons are apart: list alert 2130837631 and list safe 2130837632
     * are adjacent, while ic_security_alert 2130837672 and ic_security_safe 2130837676 differ by
     * four.
     */
    public static final int ic_list_security_alert = 2130837631;
    public static final int ic_list_security_safe = 2130837632;
    public static final int ic_menu_info_details = 2130837648;
    public static final int ic_security_alert = 2130837672;
    public static final int ic_security_safe = 2130837676;
    public static final int ic_title_home;
    public static final int ic_title_refresh = 2130837685;
    /**
     * notification_action_background through notify_panel_notification_icon_bg take 2130837690 to
     * 2130837700, with only 2130837697 unused.
     */
    public static final int notification_action_background = 2130837690;
    public static final int notification_bg = 2130837691;
    public static final int notification_bg_low = 2130837692;
    public static final int notification_bg_low_normal = 2130837693;
    public static final int notification_bg_low_pressed = 2130837694;
    public static final int notification_bg_normal = 2130837695;
    public static final int notification_bg_normal_pressed = 2130837696;
    public static final int notification_icon_background = 2130837698;
    public static final int notification_tile_bg = 2130837699;
    public static final int notify_panel_notification_icon_bg = 2130837700;
    public static final int progress_horizontal_secure = 2130837702;
    public static final int progress_horizontal_threats = 2130837703;
    /**
     * The nineteen quickcontact fields fill 2130837704 to 2130837722 in name order, and
     * red_button_square_edges continues at 2130837723.
     */
    public static final int quickcontact_arrow_down = 2130837704;
    public static final int quickcontact_arrow_up = 2130837705;
    public static final int quickcontact_bottom_frame = 2130837706;
    public static final int quickcontact_disambig_bottom_bg = 2130837707;
    public static final int quickcontact_disambig_divider = 2130837708;
    public static final int quickcontact_drop_shadow = 2130837709;
    public static final int quickcontact_key = 2130837710;
    public static final int quickcontact_photo_frame = 2130837711;
    public static final int quickcontact_slider_background = 2130837712;
    public static final int quickcontact_slider_btn = 2130837713;
    public static final int quickcontact_slider_btn_normal = 2130837714;
    public static final int quickcontact_slider_btn_on = 2130837715;
    public static final int quickcontact_slider_btn_pressed = 2130837716;
    public static final int quickcontact_slider_btn_selected = 2130837717;
    public static final int quickcontact_slider_grip_bottom = 2130837718;
    public static final int quickcontact_slider_grip_left = 2130837719;
    public static final int quickcontact_slider_grip_right = 2130837720;
    public static final int quickcontact_slider_grip_top = 2130837721;
    public static final int quickcontact_top_frame = 2130837722;
    public static final int red_button_square_edges = 2130837723;
    public static final int red_button_square_edges_disabled = 2130837724;
    public static final int red_button_square_edges_focused = 2130837725;
    public static final int red_button_square_edges_normal = 2130837726;
    public static final int red_button_square_edges_pressed = 2130837727;
    /**
     * selector_slim_spinner at 2130837729 is separated from slim_spinner at 2130837735 and
     * slim_spinner_pressed at 2130837736 by shadow and the four sliding_list_item fields.
     */
    public static final int selector_slim_spinner = 2130837729;
    public static final int shadow = 2130837730;
    public static final int sliding_list_item_background = 2130837731;
    public static final int sliding_list_item_background_focused = 2130837732;
    public static final int sliding_list_item_background_normal = 2130837733;
    public static final int sliding_list_item_background_pressed = 2130837734;
    public static final int slim_spinner = 2130837735;
    public static final int slim_spinner_pressed = 2130837736;

    /**
     * These three appended fields are not in value order: results_box_effect at 2130837758 is
     * declared last but is the lowest, and the two notification_template icons follow at
     * 2130837759 and 2130837760.
     */
    public static final int notification_template_icon_bg = 2130837759;

    public static final int notification_template_icon_low_bg = 2130837760;

    public static final int results_box_effect = 2130837758;

    static {
        // The static block assigns 2130837587 and 2130837588, between ic_action_logo at 2130837586
        // and ic_action_menu_overflow at 2130837589, so inline and static fields interleave in
        // value.
        ic_action_logo_premium = 2130837587;
        ic_action_menu = 2130837588;
        ic_dialog_vipre = 2130837606;
        ic_title_home = 2130837684;
    }
}
