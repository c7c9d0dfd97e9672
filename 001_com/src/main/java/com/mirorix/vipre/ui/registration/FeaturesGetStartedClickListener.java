/*
 * Click handler for the get started button. It disables the view, then calls startUserLogin on the
 * features overview activity, logging entry and exit.
 */
package com.mirorix.vipre.ui.registration;

import android.view.View;

class FeaturesGetStartedClickListener implements View.OnClickListener {
    FeaturesGetStartedClickListener(FeaturesOverviewActivity activity) {
        this.activity = activity;
    }

    final FeaturesOverviewActivity activity;

    @Override
    public void onClick(View v) {
        activity.logMessage("com.mirorix.vipre.ui.registration.FeaturesOverviewActivity", "get_started_button onClick() - enter");
        // The view stays disabled after this handler returns, because nothing here re-enables it.
        v.setEnabled(false);
        activity.startUserLogin();
        activity.logMessage("com.mirorix.vipre.ui.registration.FeaturesOverviewActivity", "get_started_button onClick() - exit");
    }
}
