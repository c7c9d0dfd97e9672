/*
 * Receives asynchronous query results for registration screens and routes the first row to the
 * matching activity callback: user, device, device configuration, build information or system
 * information. A result is dispatched only when both the activity's stored contentUri and the
 * query's Uri cookie belong to the same provider. A null cursor, a non-Uri cookie or an empty
 * cursor dismisses the progress dialog and stops. Whenever a cursor arrives, it is closed after
 * handling.
 */
package com.mirorix.vipre.ui.registration;

import android.database.Cursor;
import android.net.Uri;

import com.mirorix.vipre.provider.BuildInformationProvider;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.ui.utils.QueryListener;

class RegistrationQueryListener implements QueryListener {
    RegistrationQueryListener(RegistrationBaseActivity activity) {
        this.activity = activity;
    }

    final RegistrationBaseActivity activity;


    @Override
    public void onQueryResult(int queryToken, Object startQueryUri, Cursor cursor) {
        activity.logMessage("com.mirorix.vipre.ui.registration.RegistrationBaseActivity",
                "onQueryComplete() - enter with startQueryUri cookie: " + startQueryUri.toString());
        // A null cursor returns before the try block, so there is nothing to close.
        if (null == cursor) {
            activity.logMessage("com.mirorix.vipre.ui.registration.RegistrationBaseActivity", "onQueryComplete() - exit null cursor");
            activity.dismissProgressDialog();
            return;
        }
        // The finally block closes the cursor on every path after this point, including the two
        // early returns inside.
        try {
            // The cookie passed when the query started must be a Uri. Anything else cannot be
            // matched to a provider.
            if (!(startQueryUri instanceof Uri)) {
                activity.logMessage("com.mirorix.vipre.ui.registration.RegistrationBaseActivity", "onQueryComplete() - exit invalid startQueryUri cookie");
                activity.dismissProgressDialog();
                return;
            }
            final Uri uri = (Uri) startQueryUri;
            // extract values from first row
            if (!cursor.moveToFirst()) {
                activity.logMessage("com.mirorix.vipre.ui.registration.RegistrationBaseActivity", "onQueryComplete() - exit empty cursor");
                // An empty result dismisses the progress dialog, and no callback is invoked.
                activity.dismissProgressDialog();
                return;
            } else {
                // dispatch only when the stored uri and the query uri belong to the same provider
                if (null != activity.contentUri) {
                    // Example: if contentUri is a user Uri but the cookie is a device Uri, no
                    // branch pairs match, and the mismatch is logged instead.
                    if (UserProvider.isUserUri(activity.contentUri) && UserProvider.isUserUri(uri)) {
                        // Each handler receives the cursor already on its first row. The cursor is
                        // closed as soon as the handler returns, so it must not be kept.
                        activity.onUserChanged(cursor);
                    } else if (DeviceProvider.isDeviceUri(activity.contentUri) && DeviceProvider.isDeviceUri(uri)) {
                        activity.onDeviceChanged(cursor);
                    } else if (DeviceConfigurationProvider.isDeviceConfigurationUri(activity.contentUri) && DeviceConfigurationProvider.isDeviceConfigurationUri(uri)) {
                        activity.onDeviceConfigurationChanged(cursor);
                    } else if (BuildInformationProvider.isBuildInformationUri(activity.contentUri) && BuildInformationProvider.isBuildInformationUri(uri)) {
                        activity.onBuildInformationChanged(cursor);
                    } else if (SystemInformationProvider.isSystemInformationUri(activity.contentUri) && SystemInformationProvider.isSystemInformationUri(uri)) {
                        activity.onSystemInformationChanged(cursor);
                    } else {
                        activity.logMessage("com.mirorix.vipre.ui.registration.RegistrationBaseActivity",
                                "onQueryComplete() - _contentProviderUri='" + activity.contentUri +
                                        "' unknown or not same provider as startQueryUri='" + uri + '\'');
                    }
                } else {
                    // contentUri is null after RegistrationDismissListener runs, so results that
                    // arrive afterwards are only logged.
                    activity.logMessage("com.mirorix.vipre.ui.registration.RegistrationBaseActivity", "onQueryComplete() - _contentProviderUri is null");
                }
            }
        } finally {
            cursor.close();
        }
        // This method leaves the progress dialog open on the dispatch and mismatch paths. It
        // dismisses it only on the three early exits.
        activity.logMessage("com.mirorix.vipre.ui.registration.RegistrationBaseActivity", "onQueryComplete() - exit");
    }
}
