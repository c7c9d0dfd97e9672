/*
 * Item handler for the list of existing device names. The chosen name fills the device name field
 * and replaceDeviceName, clears the saved dialog marker preference, and stores the field text
 * under the input name key.
 */
package com.mirorix.vipre.ui.registration;

import android.content.DialogInterface;

class ExistingDeviceClickListener implements DialogInterface.OnClickListener {
    ExistingDeviceClickListener(UpdateDeviceRegistrationActivity activity, String[] names) {
        this.activity = activity;
        this.names = names;
    }

    final UpdateDeviceRegistrationActivity activity;
    final String[] names;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // "which" is the user's selection
        activity.clearPreference("com.mirorix.vipre.ui.registration.UpdateDeviceRegistrationActivity.SelectExistingDeviceNameDlg");
        activity.dialog = null;
        // which is an index into names, so names must hold the same entries, in the same order, as
        // the list shown in the dialog.
        activity.deviceNameField.setText(names[which]);
        activity.replaceDeviceName = names[which];
        activity.putStringPreference("com.mirorix.vipre.ui.registration.UpdateDeviceRegistrationActivity.InputDeviceName",
                activity.deviceNameField.getText().toString());
    }
}
