/*
 * Dialog button handler for the replace device prompt. It clears dialog, replaceDeviceName and the
 * saved dialog marker preference, then chooses how to pick a name from names.
 */
package com.mirorix.vipre.ui.registration;

import android.content.DialogInterface;

class ReplaceDeviceClickListener2 implements DialogInterface.OnClickListener {
    ReplaceDeviceClickListener2(UpdateDeviceRegistrationActivity activity, String[] names) {
        this.activity = activity;
        this.names = names;
    }

    final UpdateDeviceRegistrationActivity activity;
    final String[] names;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dialog = null;
        activity.replaceDeviceName = null;
        activity.clearPreference("com.mirorix.vipre.ui.registration.UpdateDeviceRegistrationActivity.NewReplaceDeviceDlg");
        // The positive button offers the existing names for reuse. Any other button asks for a
        // unique name that avoids them.
        if (DialogInterface.BUTTON_POSITIVE == which)
            activity.useExistingDeviceName(names);
        else
            activity.suggestUniqueName(names);
    }
}
