/*
 * Dialog button handler that clears both contentUri and errorDialog for any button. With
 * contentUri null, later query results are logged rather than dispatched.
 */
package com.mirorix.vipre.ui.registration;

import android.content.DialogInterface;

class RegistrationDismissListener implements DialogInterface.OnClickListener {
    RegistrationDismissListener(RegistrationBaseActivity activity) {
        this.activity = activity;
    }

    final RegistrationBaseActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.contentUri = null;
        activity.errorDialog = null;
    }
}
