package com.mirorix.vipre.ui.registration;

import android.view.View;

/**
 * Click handler that advances the registration wizard through showNextPage.
 */
class WizardNextClickListener implements View.OnClickListener {
    WizardNextClickListener(RegistrationWizardActivity activity) {
        this.activity = activity;
    }

    final RegistrationWizardActivity activity;

    @Override
    public void onClick(View view) {
        activity.showNextPage();
    }
}
