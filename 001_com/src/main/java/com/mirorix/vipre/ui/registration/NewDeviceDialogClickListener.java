/*
 * Dialog button handler for the new device prompt. The positive button shows a progress dialog and
 * calls getDevices. Any other button clears registration state and returns to the startup stub
 * screen in a new task.
 */
package com.mirorix.vipre.ui.registration;

import android.content.DialogInterface;
import android.content.Intent;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.StartupStubFragmentActivity;

class NewDeviceDialogClickListener implements DialogInterface.OnClickListener {
    NewDeviceDialogClickListener(UpdateDeviceRegistrationActivity activity) {
        this.activity = activity;
    }

    final UpdateDeviceRegistrationActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dialog is cleared before branching, so it is null after either button.
        activity.dialog = null;
        if (DialogInterface.BUTTON_POSITIVE == which) {
            activity.showProgressDialog(R.string.registration_progress_title,
                    R.string.retrieve_device_info_progress_message);
            activity.getDevices();
        } else {
            activity.clearRegistrationStates();
            Intent intent = new Intent(activity, StartupStubFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // addFlags keeps the CLEAR_TOP flag set by setFlags. A second setFlags call would
            // replace it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
