/*
 * Reacts to changes in this device's row by checking its rest status. The statuses "200", "201",
 * "getting" and "putting" count as normal and refill the account summaries. Any other status
 * clears the ticker, shows the invalid-device-name dialog and fetches the device again.
 */
package com.mirorix.vipre.ui.myaccount;

import android.view.ContextThemeWrapper;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.utils.ContentChangeListener;
import com.mirorix.vipre.ui.utils.DialogUtils;

class DeviceRegistrationListener implements ContentChangeListener {
    
    final MyAccountHelper owner;
    
    DeviceRegistrationListener(MyAccountHelper owner) {
        this.owner = owner;
    }


    @Override
    public void onContentChanged(boolean selfChange) {
        DeviceProvider provider = DeviceProvider.getDevice(this.owner.refreshFooter());
        final String restStatus = provider.getRestStatus();

        // The comparisons ignore case; a status of "409", or null, fails all four and takes the
        // error path.
        if (!Integer.toString(200).equalsIgnoreCase(restStatus)
                && !Integer.toString(201).equalsIgnoreCase(restStatus)
                && !"getting".equalsIgnoreCase(restStatus) 
                && !"putting".equalsIgnoreCase(restStatus)) {
            MyAccountHelper.logDebug("Foo", "rest status = " + restStatus);

            provider.getErrorMessage();
            provider.clearTicker();
            // invalid data received from server (i.e. bad device name).

            DialogUtils.showOkDialog(
                    new ContextThemeWrapper(owner.getActivity(), R.style.AlertDialog), 
                    R.drawable.ic_dialog_vipre, 
                    R.string.registration_device_name_invalid_title, 
                    R.string.device_name_invalid_input_existing_name, null
                    ).show();

            // A fresh fetch follows the dialog, using the same device object.
            DeviceProvider.fetchDevice(this.owner.refreshFooter(), provider);
            
        } else {
            owner.getDeviceConfigUri();
        }
    }
}
