/*
 * Click handler that moves the registration wizard to its previous page through showPreviousPage.
 */
package com.mirorix.vipre.ui.registration;

import android.view.View;

class WizardBackClickListener implements View.OnClickListener {
    WizardBackClickListener(RegistrationWizardActivity activity) {
        this.activity = activity;
    }

    final RegistrationWizardActivity activity;

    @Override
    public void onClick(View view) {
        activity.showPreviousPage();
    }
}
