/*
 * Click handler that disables the tapped view and stores it as the activity's pendingView while
 * onCreateDeviceClicked runs. If that call returns false, the view is re-enabled and the reference
 * is cleared.
 */
package com.mirorix.vipre.ui.registration;

import android.view.View;

class CreateDeviceClickListener implements View.OnClickListener {
    CreateDeviceClickListener(CreateDeviceRegistrationActivity activity) {
        this.activity = activity;
    }

    final CreateDeviceRegistrationActivity activity;

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        activity.pendingView = v;
        if (!activity.onCreateDeviceClicked()) {
            activity.pendingView.setEnabled(true);
            activity.pendingView = null;
        }
    }
}
