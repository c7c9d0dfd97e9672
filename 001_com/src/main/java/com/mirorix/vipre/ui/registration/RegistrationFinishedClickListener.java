/*
 * Click handler that disables the tapped view and calls finishWithResult on the registration
 * finished activity. The view is not re-enabled here.
 */
package com.mirorix.vipre.ui.registration;

import android.view.View;

class RegistrationFinishedClickListener implements View.OnClickListener {
    RegistrationFinishedClickListener(RegistrationFinishedActivity activity) {
        this.activity = activity;
    }

    final RegistrationFinishedActivity activity;

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        activity.finishWithResult();
    }
}
