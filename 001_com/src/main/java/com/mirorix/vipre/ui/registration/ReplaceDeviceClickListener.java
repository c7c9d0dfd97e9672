/*
 * Handles the buttons of the replace-device warning dialog in UpdateDeviceRegistrationActivity.
 * The positive button resets the saved registration progress, then either reuses an existing
 * device name or suggests a unique one. Any other button closes the activity.
 */
package com.mirorix.vipre.ui.registration;

import android.content.DialogInterface;

class ReplaceDeviceClickListener implements DialogInterface.OnClickListener {
    final UpdateDeviceRegistrationActivity activity;
    final boolean restoreMode;
    final String[] deviceNames;

    ReplaceDeviceClickListener(UpdateDeviceRegistrationActivity inActivity, boolean inRestoreMode, String[] inDeviceNames) {
        activity = inActivity;
        restoreMode = inRestoreMode;
        deviceNames = inDeviceNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            activity.clearRegistrationStates();
            // The activity sets restoreMode when replaceDeviceName is empty, meaning no existing
            // device is being replaced.
            if (restoreMode) {
                activity.useExistingDeviceName(deviceNames);
            } else {
                activity.suggestUniqueName(deviceNames);
            }
        } else {
            activity.finish();
        }
    }
}
