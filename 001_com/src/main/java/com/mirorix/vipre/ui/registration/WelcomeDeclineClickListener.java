/*
 * Click handler for the decline button that disables the view and finishes the welcome activity.
 */
package com.mirorix.vipre.ui.registration;

import android.view.View;

class WelcomeDeclineClickListener implements View.OnClickListener {
    WelcomeDeclineClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    final WelcomeActivity activity;

    @Override
    public void onClick(View v) {
        activity.logMessage("com.mirorix.vipre.ui.registration.WelcomeActivity", "decline_button onClick() - enter");
        v.setEnabled(false);
        activity.finish();
        // finish does not end this method, so the exit log line still runs.
        activity.logMessage("com.mirorix.vipre.ui.registration.WelcomeActivity", "decline_button onClick() - exit");
    }
}
