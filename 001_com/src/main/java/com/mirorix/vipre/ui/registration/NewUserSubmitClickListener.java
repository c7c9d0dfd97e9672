/*
 * Click handler that disables the submit view and keeps it in pendingView while
 * onCreateUserClicked runs. A false return re-enables the view and clears the reference.
 */
package com.mirorix.vipre.ui.registration;

import android.view.View;

class NewUserSubmitClickListener implements View.OnClickListener {
    NewUserSubmitClickListener(NewUserRegistrationActivity activity) {
        this.activity = activity;
    }

    final NewUserRegistrationActivity activity;

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        activity.pendingView = v;
        if (!activity.onCreateUserClicked()) {
            activity.pendingView.setEnabled(true);
            activity.pendingView = null;
        }
    }
}
