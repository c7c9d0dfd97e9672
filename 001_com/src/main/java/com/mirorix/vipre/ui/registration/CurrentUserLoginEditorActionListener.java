/*
 * Keyboard action handler for the login form. Only the send action starts a login, using the same
 * disable, store in pendingView and roll back on false steps as the login button.
 */
package com.mirorix.vipre.ui.registration;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CurrentUserLoginEditorActionListener implements TextView.OnEditorActionListener {
    CurrentUserLoginEditorActionListener(CurrentUserLoginActivity activity) {
        this.activity = activity;
    }

    final CurrentUserLoginActivity activity;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            v.setEnabled(false);
            activity.pendingView = v;
            if (!activity.attemptLogin()) {
                activity.pendingView.setEnabled(true);
                activity.pendingView = null;
            }
            handled = true;
        }
        // Returning true only for send tells the framework the action was consumed. Every other
        // action id falls through to default handling.
        return handled;
    }
}
