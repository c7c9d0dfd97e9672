/*
 * Dialog button handler for the device registration prompt. The positive button shows a progress
 * dialog and calls getDeviceConfiguration2. Any other button returns to the startup stub screen.
 */
package com.mirorix.vipre.ui.registration;

import android.content.DialogInterface;
import android.content.Intent;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.StartupStubFragmentActivity;

class DeviceRegistrationDialogListener implements DialogInterface.OnClickListener {
    DeviceRegistrationDialogListener(DeviceRegistrationBaseActivity activity) {
        this.activity = activity;
    }

    final DeviceRegistrationBaseActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            activity.showProgressDialog(R.string.registration_progress_title,
                    R.string.add_device_progress_message);
            activity.getDeviceConfiguration2();
        } else {
            Intent intent = new Intent(activity, StartupStubFragmentActivity.class);
            // CLEAR_TOP finishes any activities above an existing startup stub instance in the
            // task instead of stacking a new copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
}
