/*
 * Click handler that disables the tapped view and opens the current user login screen for a
 * result, logging entry and exit.
 */
package com.mirorix.vipre.ui.registration;

import android.content.Intent;
import android.view.View;

class NewUserLoginClickListener implements View.OnClickListener {
    NewUserLoginClickListener(NewUserRegistrationActivity activity) {
        this.activity = activity;
    }

    final NewUserRegistrationActivity activity;

    @Override
    public void onClick(View v) {
        activity.logMessage("com.mirorix.vipre.ui.registration.NewUserRegistrationActivity", "login onClick() - enter");
        v.setEnabled(false);
        Intent intent = new Intent(activity, CurrentUserLoginActivity.class);
        // Request code 42 identifies this launch when the result comes back to the registration
        // activity.
        activity.startActivityForResult(intent, 42);
        activity.logMessage("com.mirorix.vipre.ui.registration.NewUserRegistrationActivity", "login onClick() - exit");
    }
}
