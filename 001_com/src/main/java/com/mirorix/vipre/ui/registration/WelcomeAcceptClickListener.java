/*
 * Click handler for the license accept button. It disables the view, stores true under
 * eula.accepted in the given preferences, then calls proceedAfterEula.
 */
package com.mirorix.vipre.ui.registration;

import android.content.SharedPreferences;
import android.view.View;

class WelcomeAcceptClickListener implements View.OnClickListener {
    WelcomeAcceptClickListener(WelcomeActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    final WelcomeActivity activity;
    final SharedPreferences preferences;

    @Override
    public void onClick(View v) {
        activity.logMessage("com.mirorix.vipre.ui.registration.WelcomeActivity", "accept_button onClick() - enter");
        v.setEnabled(false);
        // persist EULA acceptance
        preferences.edit().putBoolean("eula.accepted", true).commit();
        // commit writes synchronously, so the flag is already stored when proceedAfterEula runs.
        activity.proceedAfterEula();
        activity.logMessage("com.mirorix.vipre.ui.registration.WelcomeActivity", "accept_button onClick() - exit");
    }
}
