/*
 * Action bar callback that routes up navigation on the welcome screen to closeWelcome.
 */
package com.mirorix.vipre.ui.registration;

import com.mirorix.vipre.ui.utils.ActionBarCallback;

class WelcomeActionCallback implements ActionBarCallback {
    WelcomeActionCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    final WelcomeActivity activity;

    @Override
    public void onNavigateUp() {
        activity.closeWelcome();
    }
}
