/*
 * Checks and saves an edited device name. The value is trimmed, and a blank or unchanged name is
 * rejected by returning false, which keeps the preference's old value. A new name is set on the
 * held device object, written to that device's detail row, and accepted by returning true.
 */
package com.mirorix.vipre.ui.myaccount;

import android.net.Uri;
import android.preference.Preference;
import android.text.TextUtils;

import com.mirorix.vipre.provider.DeviceProvider;

class DeviceNameChangeListener implements Preference.OnPreferenceChangeListener {
    
    final MyAccountHelper owner;
    final DeviceProvider provider;
    
    /** Constructor */
    DeviceNameChangeListener(MyAccountHelper owner, DeviceProvider provider) {
        this.owner = owner;
        this.provider =  provider;
    }
    
    
    /** Called when a preference has been changed by the user. */
    @Override
    public boolean onPreferenceChange(Preference pref, Object value) {
        
        String deviceName = value.toString().trim();
        String currentDeviceName = provider.getName();
        
        boolean updateProvider = false;
        // The match is case-sensitive: " Phone " trims to "Phone" and is rejected, while "phone"
        // counts as new.
        if (!TextUtils.isEmpty(deviceName) && (deviceName.compareTo(currentDeviceName) != 0)) {
            provider.setName(deviceName);
            updateProvider = true;
            
            Uri updateUri = DeviceProvider.DETAIL_URI.buildUpon().appendPath(Long.toString(provider.getId())).build();
            owner.refreshFooter().update(updateUri, provider.getValues(), null, null);
        }
        
        return updateProvider;
    }
}
