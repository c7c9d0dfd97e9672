/*
 * Maps each of seven privacy categories to the Android permission names that belong to it.
 * categoryKeys gives each category a string key by array position, and the static initializer
 * fills permissionsByCategory with one list per position. Index i in categoryKeys and map key i
 * therefore name the same category. PrivacyPreferencesLoader walks categoryKeys by index to build
 * one preference per category.
 */
package com.mirorix.vipre.ui.privacy;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Defines privacy categories and their constituent permissions.
 */
public final class PrivacyCategories {

    /** 
     * Preference keys used to look up category summary data. <br />
     * Index values must correspond with permissionsByCategory keys.
     */
    public static final String categoryKeys[] = new String[] {
    	"track_location",
		"personal_info",
		"access_messages",
		"access_accounts",
		"access_phone",
		"cost_money",
		"access_hardware"
	};
    
    /**
     * A mapping of Permission sets and their index in the categoryKeys array.
     */
    public static final HashMap permissionsByCategory;

    static {
        // Keys are boxed Integer values 0 to 6, so a lookup must pass an int or Integer; a Long or
        // the String "0" finds nothing.
        permissionsByCategory = new HashMap();

        // Raw-typed lists of permission name strings; each is created once here and the map stores
        // that list object itself, so a change made through the map changes the category for every
        // reader.
        final List TRACK_LOCATION_PERMISSIONS = new LinkedList();
        TRACK_LOCATION_PERMISSIONS.add("android.permission.ACCESS_COARSE_LOCATION");
        TRACK_LOCATION_PERMISSIONS.add("android.permission.ACCESS_FINE_LOCATION");
        TRACK_LOCATION_PERMISSIONS.add("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
        TRACK_LOCATION_PERMISSIONS.add("android.permission.ACCESS_MOCK_LOCATION");

        // Key 0 matches categoryKeys[0], "track_location".
        permissionsByCategory.put(0, TRACK_LOCATION_PERMISSIONS);

        final List PERSONAL_PERMISSIONS = new LinkedList();
        PERSONAL_PERMISSIONS.add("com.android.voicemail.permission.ADD_VOICEMAIL");
        PERSONAL_PERMISSIONS.add("android.permission.BIND_APPWIDGET");
        PERSONAL_PERMISSIONS.add("android.permission.DUMP");
        PERSONAL_PERMISSIONS.add("android.permission.READ_CALENDAR");
        PERSONAL_PERMISSIONS.add("android.permission.READ_CONTACTS");
        PERSONAL_PERMISSIONS.add("android.permission.READ_LOGS");
        PERSONAL_PERMISSIONS.add("android.permission.READ_PROFILE");
        PERSONAL_PERMISSIONS.add("android.permission.READ_SOCIAL_STREAM");
        PERSONAL_PERMISSIONS.add("android.permission.READ_USER_DICTIONARY");
        PERSONAL_PERMISSIONS.add("android.permission.RETRIEVE_WINDOW_CONTENT");
        PERSONAL_PERMISSIONS.add("com.android.alarm.permission.SET_ALARM");
        PERSONAL_PERMISSIONS.add("android.permission.WRITE_CALENDAR");
        PERSONAL_PERMISSIONS.add("android.permission.WRITE_CONTACTS");
        PERSONAL_PERMISSIONS.add("com.android.browser.permission.WRITE_HISTORY_BOOKMARKS");
        PERSONAL_PERMISSIONS.add("android.permission.WRITE_PROFILE");
        PERSONAL_PERMISSIONS.add("android.permission.WRITE_SOCIAL_STREAM");
        PERSONAL_PERMISSIONS.add("android.permission.WRITE_USER_DICTIONARY");

        // Key 1 matches "personal_info"; it covers contacts, calendar, profile, social stream,
        // logs, bookmarks, alarms and the user dictionary, with read and write forms where both
        // exist.
        permissionsByCategory.put(1, PERSONAL_PERMISSIONS);

        final List MESSAGE_PERMISSIONS = new LinkedList();
        MESSAGE_PERMISSIONS.add("android.permission.BROADCAST_SMS");
        MESSAGE_PERMISSIONS.add("android.permission.BROADCAST_WAP_PUSH");
        MESSAGE_PERMISSIONS.add("android.permission.READ_SMS");
        MESSAGE_PERMISSIONS.add("android.permission.RECEIVE_EMERGENCY_BROADCAST");
        MESSAGE_PERMISSIONS.add("android.permission.RECEIVE_MMS");
        MESSAGE_PERMISSIONS.add("android.permission.RECEIVE_SMS");
        MESSAGE_PERMISSIONS.add("android.permission.RECEIVE_WAP_PUSH");
        MESSAGE_PERMISSIONS.add("android.permission.WRITE_SMS");

        // Key 2 matches "access_messages": SMS, MMS, WAP push and emergency broadcast permissions.
        permissionsByCategory.put(2, MESSAGE_PERMISSIONS);

        final List ACCOUNT_PERMISSIONS = new LinkedList();
        ACCOUNT_PERMISSIONS.add("android.permission.ACCOUNT_MANAGER");
        ACCOUNT_PERMISSIONS.add("android.permission.AUTHENTICATE_ACCOUNTS");
        ACCOUNT_PERMISSIONS.add("android.permission.GET_ACCOUNTS");
        ACCOUNT_PERMISSIONS.add("android.permission.MANAGE_ACCOUNTS");
        ACCOUNT_PERMISSIONS.add("android.permission.USE_CREDENTIALS");

        // Key 3 matches "access_accounts".
        permissionsByCategory.put(3, ACCOUNT_PERMISSIONS);

        final List PHONE_PERMISSIONS = new LinkedList();
        PHONE_PERMISSIONS.add("android.permission.MODIFY_PHONE_STATE");
        PHONE_PERMISSIONS.add("android.permission.PROCESS_OUTGOING_CALLS");
        PHONE_PERMISSIONS.add("android.permission.READ_PHONE_STATE");
        PHONE_PERMISSIONS.add("android.permission.READ_PRIVILEGED_PHONE_STATE");
        PHONE_PERMISSIONS.add("android.permission.CALL_PRIVILEGED");
        PHONE_PERMISSIONS.add("android.permission.READ_CALL_LOG");
        PHONE_PERMISSIONS.add("android.permission.WRITE_CALL_LOG");

        // Key 4 matches "access_phone"; it covers phone state and call logs, while placing calls
        // is grouped under key 5.
        permissionsByCategory.put(4, PHONE_PERMISSIONS);

        final List MONEY_PERMISSIONS = new LinkedList();
        MONEY_PERMISSIONS.add("android.permission.CALL_PHONE");
        MONEY_PERMISSIONS.add("android.permission.SEND_SMS");
        MONEY_PERMISSIONS.add("android.permission.SEND_SMS_NO_CONFIRMATION");

        // Key 5 matches "cost_money": placing calls and sending SMS messages.
        permissionsByCategory.put(5, MONEY_PERMISSIONS);

        final List HARDWARE_PERMISSIONS = new LinkedList();
        HARDWARE_PERMISSIONS.add("android.permission.CAMERA");
        HARDWARE_PERMISSIONS.add("android.permission.RECORD_AUDIO");

        // Key 6 matches "access_hardware", the last index; a new category needs an entry appended
        // to categoryKeys, its list put under the next integer key, and a matching branch in
        // PrivacyPreferencesLoader.
        permissionsByCategory.put(6, HARDWARE_PERMISSIONS);
    }
}
