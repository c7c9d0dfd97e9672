package com.mirorix.vipre.ui.registration;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Handles the send action of the input field of CreateDeviceRegistrationActivity
 */
class CreateDeviceEditorActionListener implements TextView.OnEditorActionListener {
    final CreateDeviceRegistrationActivity activity;

    CreateDeviceEditorActionListener(CreateDeviceRegistrationActivity inActivity) {
        activity = inActivity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME send action is handled; returning false for other actions lets default
        // handling run. The input is disabled and kept in pendingView so it cannot be resubmitted,
        // and it is re-enabled only if nothing started.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            v.setEnabled(false); // disable Input View
            activity.pendingView = v;

            if (!activity.onCreateDeviceClicked()) {
                // Because Registration Didn't Start we must enable back the input view
                activity.pendingView.setEnabled(true);
                activity.pendingView = null;
            }
        } else {
            return false;
        }

        return true;
    }
}
