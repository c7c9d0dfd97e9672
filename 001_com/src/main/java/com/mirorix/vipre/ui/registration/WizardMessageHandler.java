/*
 * Main thread handler for replies from the registration service. A message with what 3 dismisses
 * dialog 0, then branches on arg1. A success status calls onRegistrationSucceeded. Failures set
 * errorMessage and, where available, errorDetails, then show dialog 1 or 2. Every other what value
 * goes to the default Handler behaviour.
 */
package com.mirorix.vipre.ui.registration;

import android.os.Handler;
import android.os.Message;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.DbBase;

import java.net.HttpURLConnection;

class WizardMessageHandler extends Handler {
    WizardMessageHandler(RegistrationWizardActivity activity) {
        this.activity = activity;
    }

    final RegistrationWizardActivity activity;

    @Override
    public void handleMessage(Message msg) {
        activity.logMessage(RegistrationWizardActivity.TAG, "_clientMessenger handleMessage(): msg.what=" + msg.what);
        switch (msg.what) {
            case 3:
                // The dialog is closed before any branch, so every outcome starts with it gone.
                activity.dismissDialog(0);

                switch (msg.arg1) {
                    case 1:
                        // arg2 carries the HTTP status, and only 201 or 200 counts as success.
                        if (msg.arg2 == HttpURLConnection.HTTP_CREATED ||
                                msg.arg2 == HttpURLConnection.HTTP_OK) {
                            activity.logMessage(RegistrationWizardActivity.TAG, "registration response: successful");
                            activity.onRegistrationSucceeded();
                        } else {
                            // On other statuses, obj must be a DbBase holding the error message
                            // and detail values.
                            DbBase errInfo = (DbBase) msg.obj;
                            activity.errorMessage = errInfo.getErrorMessage();
                            activity.logMessage(RegistrationWizardActivity.TAG, "registration response: error=" + activity.errorMessage);
                            activity.errorDetails = errInfo.getFirstDetailValue();
                            activity.showDialog(1);
                        }
                        break;
                    case 2:
                        // In this branch obj must be a String, and no details are shown.
                        activity.errorMessage = (String) msg.obj;
                        activity.errorDetails = null;
                        activity.logMessage(RegistrationWizardActivity.TAG, "registration response: unknown http error=" + activity.errorMessage);
                        activity.showDialog(1);
                        break;
                    case 3:
                        activity.logMessage(RegistrationWizardActivity.TAG, "registration response: Invalid Arguments");
                        activity.errorMessage = activity.getString(R.string.registration_invalid_args);
                        activity.showDialog(2);
                        break;
                    default:
                        activity.logMessage(RegistrationWizardActivity.TAG, "registration response: other error: num=" + msg.arg1);
                        // Example: arg1 7 formats the unknown response string with "7".
                        activity.errorMessage = String.format(activity.getString(R.string.unknown_registration_response), Integer.toString(msg.arg1));
                        activity.showDialog(2);
                        break;
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
