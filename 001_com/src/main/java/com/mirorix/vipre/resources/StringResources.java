/*
 * Gives each string resource that non-UI code refers to a named constant holding the generated
 * R.string id. Callers pass these ints to Context.getString or Resources.getString like any other
 * resource id. Because each field copies an R.string field, renaming or deleting a string in
 * res/values stops this class from compiling, which surfaces stale references.
 */
package com.mirorix.vipre.resources;

import com.mirorix.vipre.R;

/**
 * String resource IDs. Each is the generated R.string id of the same name, so the strings live in
 * res/values like every other resource and aapt gives them their numbers.
 */
public final class StringResources {
    /**
     * The constants are kept in name order, where webserviceURI sorts before
     * webservice_date_format because 'U' comes before '_'. Keeping that order when adding one
     * places a duplicate right beside its twin.
     */
    public static final int anti_virus_scan_label = R.string.anti_virus_scan_label;
    /**
     * Each value is only an id. The text is looked up at run time, so it follows the device's
     * language wherever res holds translated values.
     */
    public static final int application_id = R.string.application_id;
    public static final int application_scan_type = R.string.application_scan_type;
    public static final int bdcore_url_arm = R.string.bdcore_url_arm;
    public static final int bdcore_url_x86 = R.string.bdcore_url_x86;
    public static final int device_admin_explanation = R.string.device_admin_explanation;
    public static final int disable_vipre_mobile_device_admin = R.string.disable_vipre_mobile_device_admin;
    /**
     * The canceled and completed events each have a plain entry and an _intent entry, but "in
     * progress" appears here only in its _intent form. ScanService reads
     * R.string.event_vipre_scan_inprogress directly for its ongoing notification.
     */
    public static final int event_vipre_scan = R.string.event_vipre_scan;
    public static final int event_vipre_scan_canceled = R.string.event_vipre_scan_canceled;
    public static final int event_vipre_scan_canceled_intent = R.string.event_vipre_scan_canceled_intent;
    public static final int event_vipre_scan_completed = R.string.event_vipre_scan_completed;
    public static final int event_vipre_scan_completed_intent = R.string.event_vipre_scan_completed_intent;
    public static final int event_vipre_scan_inprogress_intent = R.string.event_vipre_scan_inprogress_intent;
    public static final int extended_media_scan = R.string.extended_media_scan;
    public static final int full_scan_type = R.string.full_scan_type;
    public static final int package_scan = R.string.package_scan;
    public static final int registration_device_name_append = R.string.registration_device_name_append;
    public static final int rest_request_connect_exception = R.string.rest_request_connect_exception;
    public static final int rest_response_processing_err = R.string.rest_response_processing_err;
    public static final int spurs_package = R.string.spurs_package;
    public static final int spurs_product = R.string.spurs_product;
    public static final int spurs_url = R.string.spurs_url;
    public static final int spurs_vendor = R.string.spurs_vendor;
    /**
     * webserviceURI and the webservice_ entries after it are all ordinary string ids, so their
     * values are edited in res/values and not here.
     */
    public static final int webserviceURI = R.string.webserviceURI;
    public static final int webservice_date_format = R.string.webservice_date_format;
    public static final int webservice_device = R.string.webservice_device;
    public static final int webservice_device_activities = R.string.webservice_device_activities;
    public static final int webservice_device_blockedphrases = R.string.webservice_device_blockedphrases;
    public static final int webservice_device_build_info = R.string.webservice_device_build_info;
    public static final int webservice_device_call_log = R.string.webservice_device_call_log;
    public static final int webservice_device_configuration = R.string.webservice_device_configuration;
    public static final int webservice_device_contacts = R.string.webservice_device_contacts;
    public static final int webservice_device_dictionary = R.string.webservice_device_dictionary;
    public static final int webservice_device_location = R.string.webservice_device_location;
    public static final int webservice_device_messages = R.string.webservice_device_messages;
    public static final int webservice_device_movies = R.string.webservice_device_movies;
    public static final int webservice_device_phonenumbers = R.string.webservice_device_phonenumbers;
    public static final int webservice_device_pictures = R.string.webservice_device_pictures;
    public static final int webservice_device_replace = R.string.webservice_device_replace;
    public static final int webservice_device_system_info = R.string.webservice_device_system_info;
    public static final int webservice_update = R.string.webservice_update;
    public static final int webservice_user = R.string.webservice_user;
}
