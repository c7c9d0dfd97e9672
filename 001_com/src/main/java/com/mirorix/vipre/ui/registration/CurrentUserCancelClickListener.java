/*
 * Click handler that closes the login activity by calling finish on it and does nothing to the
 * view.
 */
package com.mirorix.vipre.ui.registration;

import android.view.View;

class CurrentUserCancelClickListener implements View.OnClickListener {
    CurrentUserCancelClickListener(CurrentUserLoginActivity activity) {
        this.activity = activity;
    }

    final CurrentUserLoginActivity activity;

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
