/*
 * Small static helpers for phone numbers, device names and the device's accounts.
 */
package com.mirorix.vipre.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.google.android.collect.Lists;
import com.mirorix.vipre.resources.StringResources;

import java.util.Arrays;
import java.util.List;

public class PhoneAccountUtils {

	public static String formatPhoneNumber(String number) {
		return PhoneNumberUtils.formatNumber(number);
	}

    /**
     * Only names containing '@' change: the text before the first '@' fills the
     * registration_device_name_append template, so "box@host" with a template of "%s phone"
     * becomes "box phone". Without '@', or with an empty template, the name comes back unchanged;
     * a null name throws.
     */
    public static String applyDeviceNameAppend(String deviceName, Context context) {
        int index = deviceName.indexOf('@');
        if (index > -1) {
            String deviceNamePrefix = deviceName.substring(0, index);

            String deviceNameAppend =
                    context.getString(StringResources.registration_device_name_append);

            if (deviceNameAppend != null && deviceNameAppend.length() > 0) {
                deviceName = String.format(deviceNameAppend, deviceNamePrefix);
            }
        }
        return deviceName;
    }
    
    /**
     * Returns the accounts of the given type registered with the AccountManager.
     */
    public static List getAccountsByType2(String type, Context context)
	{
	    if ( type == null )
	        throw new IllegalArgumentException( "Account type cannot be null" );
	    
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
		// The returned list is a new mutable copy of the account array, so callers may change it;
		// a type with no accounts gives an empty list.
		List<Account> list = Lists.newArrayList();
		AccountManager mgr = AccountManager.get(context);
		list.addAll(Arrays.asList(mgr.getAccountsByType(type)));
		return list;
	}
}
