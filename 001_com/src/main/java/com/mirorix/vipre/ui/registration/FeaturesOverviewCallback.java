/*
 * Action bar callback that sends up navigation on the features overview screen to the activity's
 * closeScreen method.
 */
package com.mirorix.vipre.ui.registration;

import com.mirorix.vipre.ui.utils.ActionBarCallback;

class FeaturesOverviewCallback implements ActionBarCallback {
    FeaturesOverviewCallback(FeaturesOverviewActivity activity) {
        this.activity = activity;
    }

    final FeaturesOverviewActivity activity;

    @Override
    public void onNavigateUp() {
        activity.closeScreen();
    }
}
