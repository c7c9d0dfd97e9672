/*
 * Holds five named int identifiers; the two update seconds fields are assigned in the static block
 * rather than declared as compile-time constants.
 */
package com.mirorix.vipre.resources;

public final class IntegerResources {

    public static final int cancel_button_image_alpha = 2131296258;
    public static final int google_play_services_version = 2131296264;
    public static final int status_bar_notification_info_maxnum = 2131296265;
    public static final int update_check_seconds;
    public static final int update_retry_seconds;

    static {
        update_check_seconds = 2131296266;
        update_retry_seconds = 2131296267;
    }

}
