/*
 * Keyboard action handler for the new user form. Only the send action triggers
 * onCreateUserClicked, with the same disable, store in pendingView and roll back on false steps as
 * the submit button.
 */
package com.mirorix.vipre.ui.registration;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class NewUserEditorActionListener implements TextView.OnEditorActionListener {
    NewUserEditorActionListener(NewUserRegistrationActivity activity) {
        this.activity = activity;
    }

    final NewUserRegistrationActivity activity;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            v.setEnabled(false);
            activity.pendingView = v;
            if (!activity.onCreateUserClicked()) {
                activity.pendingView.setEnabled(true);
                activity.pendingView = null;
            }
            handled = true;
        }
        // True is returned only for send, marking it consumed. Other action ids go to the default
        // handling.
        return handled;
    }
}
