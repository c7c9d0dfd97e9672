/*
 * Click handler that disables the tapped view and stores it in pendingView while clearResumeKeys
 * runs. A false return re-enables the view and clears the reference.
 */
package com.mirorix.vipre.ui.registration;

import android.view.View;

class UpdateDeviceClickListener implements View.OnClickListener {
    UpdateDeviceClickListener(UpdateDeviceRegistrationActivity activity) {
        this.activity = activity;
    }

    final UpdateDeviceRegistrationActivity activity;

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        activity.pendingView = v;
        if (!activity.clearResumeKeys()) {
            activity.pendingView.setEnabled(true);
            activity.pendingView = null;
        }
    }

}
