/*
 * Click handler that disables the tapped view and parks it in pendingView before attemptLogin
 * runs. A false result means nothing is pending, so the view is re-enabled and released.
 */
package com.mirorix.vipre.ui.registration;

import android.view.View;

class CurrentUserLoginClickListener implements View.OnClickListener {
    CurrentUserLoginClickListener(CurrentUserLoginActivity activity) {
        this.activity = activity;
    }

    final CurrentUserLoginActivity activity;

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        activity.pendingView = v;
        if (!activity.attemptLogin()) {
            activity.pendingView.setEnabled(true);
            activity.pendingView = null;
        }
    }
}
