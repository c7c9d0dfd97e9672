/*
 * Holds named int identifiers in loose groups. Most are initialized in place as compile-time
 * constants, and thirteen are assigned in the static block. Under the scanning section most label
 * fields are one below their matching details or id field, so pairs such as scandate_label
 * 2131689604 and scandate_details 2131689605 stay adjacent in value even when declared in another
 * order.
 */
package com.mirorix.vipre.resources;

public final class IdResources {

    public static final int action0 = 2131689709;
    public static final int action_container = 2131689706;
    public static final int action_divider = 2131689713;
    public static final int action_image = 2131689707;
    public static final int action_text = 2131689708;
    public static final int actions = 2131689722;
    /**
     * Blank finals assigned in the static block, actionbar_compat to 2131689473 and
     * actionbar_compat_logo to 2131689475. actionbar_compat_text beside them is an inline constant
     * at 2131689476.
     */
    public static final int actionbar_compat;
    public static final int actionbar_compat_logo;
    public static final int actionbar_compat_text = 2131689476;
    public static final int arrow_down;
    public static final int arrow_up;
    /**
     * async, blocking, forever, italic and normal take the consecutive values 2131689496 to
     * 2131689500 in name order.
     */
    public static final int async = 2131689496;
    public static final int blocking = 2131689497;
    public static final int cancel_action = 2131689710;
    public static final int chronometer = 2131689718;
    public static final int colorstrip;

    // BEGIN SCANNING IDs
    public static final int definitions_details = 2131689628;
    /**
     * definitions_details_label sits one below definitions_details, and the same
     * label-then-details step of one holds for scanned, scanned_type and scandate.
     */
    public static final int definitions_details_label = 2131689627;
    public static final int scanned_details = 2131689626;
    public static final int scanned_details_label = 2131689625;
    public static final int scanned_type_details = 2131689624;
    public static final int scanned_type_label = 2131689623;
    public static final int scandate_details = 2131689605;
    public static final int scandate_label = 2131689604;
    /**
     * The threat name, level and type pairs run 2131689646 to 2131689651, with each label directly
     * below its id.
     */
    public static final int threat_name_id = 2131689647;
    public static final int threat_name_label = 2131689646;
    public static final int threat_level_id = 2131689649;
    public static final int threat_level_label = 2131689648;
    public static final int threat_type_id = 2131689651;
    public static final int threat_type_label = 2131689650;
    /**
     * white_listed_label at 2131689657 has no matching value field; fileDetailsView takes
     * 2131689658, before file_location_label.
     */
    public static final int white_listed_label = 2131689657;
    public static final int file_location = 2131689660;
    public static final int file_location_label = 2131689659;
    public static final int file_size = 2131689662;
    public static final int file_size_label = 2131689661;
    /**
     * permissionsListView 2131689663, clean_action_spinner 2131689664, clean_button 2131689665 and
     * delete_button 2131689666 are consecutive even though they are declared in another order.
     */
    public static final int permissionsListView = 2131689663;
    public static final int clean_button = 2131689665;
    public static final int delete_button = 2131689666;
    public static final int clean_action_spinner = 2131689664;
    /**
     * cleanedDetailsView at 2131689652 comes just before the cleaned location and date label and
     * value pairs at 2131689653 to 2131689656.
     */
    public static final int cleanedDetailsView = 2131689652;
    public static final int cleaned_file_location = 2131689654;
    public static final int cleaned_file_location_label = 2131689653;
    public static final int cleaned_date = 2131689656;
    public static final int cleaned_date_label = 2131689655;
    public static final int fileDetailsView = 2131689658;

    public static final int package_icon_image = 2131689644;
    public static final int package_description_text = 2131689645;

    /**
     * Like title, root and the other static-block fields, icon is not a compile-time constant, so
     * it cannot be a switch case label, while neighbours such as icon_group can. AttrResources
     * also has an icon field, with the different value 2130772006.
     */
    public static final int icon;
    public static final int icon_group = 2131689723;
    public static final int info = 2131689719;
    public static final int italic = 2131689499;
    public static final int line1 = 2131689482;
    public static final int line3 = 2131689483;
    public static final int media_actions = 2131689712;
    public static final int none = 2131689521;
    public static final int normal = 2131689500;
    /**
     * notification_background at 2131689721 lies in a run from action_container 2131689706 to
     * end_padder 2131689724 that mixes action, notification and time fields.
     */
    public static final int notification_background = 2131689721;
    public static final int notification_main_column = 2131689715;
    public static final int notification_main_column_container = 2131689714;
    public static final int right_icon = 2131689720;
    public static final int right_side = 2131689716;
    public static final int standard = 2131689523;
    public static final int status_bar_latest_event_content = 2131689711;
    public static final int tag_transition_group = 2131689487;
    public static final int text = 2131689488;
    public static final int text2 = 2131689489;
    public static final int time = 2131689717;
    public static final int title;
    public static final int wide = 2131689524;

    public static final int first_fragment_container = 2131689555;
    public static final int second_fragment_container = 2131689556;

    public static final int light = 2131689527;
    public static final int dark = 2131689526;

    /**
     * adjust_height 2131689519 through light 2131689527 form one consecutive run: adjust_height,
     * adjust_width, none, icon_only, standard, wide, auto, dark, light.
     */
    public static final int auto = 2131689525;
    public static final int forever = 2131689498;
    public static final int adjust_height = 2131689519;
    public static final int adjust_width = 2131689520;
    public static final int icon_only = 2131689522;

    public static final int text_date = 2131689750;
    public static final int text_removed_label = 2131689751;
    public static final int text_removed_status = 2131689752;
    public static final int text_white_listed_label = 2131689753;
    /**
     * text_detected_status at 2131689748 is one below text_detected_label, the reverse of the
     * label-first order used by the scanning pairs.
     */
    public static final int text_detected_status = 2131689748;
    public static final int footer = 2131689743;
    public static final int menu_refresh;
    /**
     * menu_moreoverflow at 2131689803 is one below menu_refresh, which the static block sets to
     * 2131689804.
     */
    public static final int menu_moreoverflow = 2131689803;
    public static final int end_padder = 2131689724;
    public static final int header2 = 2131689740;
    public static final int text_permission_label = 2131689727;
    public static final int text_permission_detail = 2131689728;
    public static final int framelayout_padding = 2131689557;
    public static final int menu_refresh_progress;
    public static final int text_detected_label = 2131689749;
    public static final int scroll = 2131689742;
    public static final int scroller;
    public static final int scan_threats_found_button = 2131689671;
    public static final int tracks;
    public static final int root_container;
    public static final int root;
    /**
     * The scan progress fields run header_text 2131689636, then scan_file_progress_text,
     * scan_progress, continue_to_scan_text and cancel_scan_button at 2131689640 to 2131689643.
     */
    public static final int scan_file_progress_text = 2131689640;
    public static final int scan_progress = 2131689641;

    public static final int total_threats_found_details = 2131689670;
    public static final int header_text = 2131689636;
    public static final int results_details = 2131689669;

    /**
     * results_details_label at 2131689668 is one below results_details.
     * total_threats_found_details 2131689670 and scan_threats_found_button 2131689671 follow.
     */
    public static final int results_details_label = 2131689668;

    public static final int cancel_scan_button = 2131689643;

    public static final int continue_to_scan_text = 2131689642;

    public static final int detail_web_view = 2131689695;

    static {
        actionbar_compat = 2131689473;
        actionbar_compat_logo = 2131689475;
        // arrow_up 2131689741 and arrow_down 2131689744 bracket scroll and footer, and header2 at
        // 2131689740 sits just before arrow_up.
        arrow_down = 2131689744;
        arrow_up = 2131689741;
        colorstrip = 2131689564;
        icon = 2131689540;
        menu_refresh = 2131689804;
        menu_refresh_progress = 2131689484;
        root = 2131689541;
        root_container = 2131689558;
        scroller = 2131689735;
        title = 2131689490;
        tracks = 2131689736;
    }
}
