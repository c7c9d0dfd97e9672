/*
 * Click handler that disables the tapped view and opens the new user registration screen for a
 * result, writing enter and exit log lines around it.
 */
package com.mirorix.vipre.ui.registration;

import android.content.Intent;
import android.view.View;

class CurrentUserSignupClickListener implements View.OnClickListener {
    CurrentUserSignupClickListener(CurrentUserLoginActivity activity) {
        this.activity = activity;
    }

    final CurrentUserLoginActivity activity;

    @Override
    public void onClick(View v) {
        activity.logMessage("com.mirorix.vipre.ui.registration.CurrentUserLoginActivity", "signup onClick() - enter");
        v.setEnabled(false);
        Intent intent = new Intent(activity, NewUserRegistrationActivity.class);
        // The result returns to the login activity with request code 42. This handler never
        // re-enables the view.
        activity.startActivityForResult(intent, 42);
        activity.logMessage("com.mirorix.vipre.ui.registration.CurrentUserLoginActivity", "signup onClick() - exit");
    }
}
