/*
 * Action bar callback that routes up navigation on registration screens to the activity's
 * navigateBack method.
 */
package com.mirorix.vipre.ui.registration;

import com.mirorix.vipre.ui.utils.ActionBarCallback;

class RegistrationBaseCallback implements ActionBarCallback {
    RegistrationBaseCallback(RegistrationBaseActivity activity) {
        this.activity = activity;
    }

    final RegistrationBaseActivity activity;

    @Override
    public void onNavigateUp() {
        activity.navigateBack();
    }
}
