/*
 * On each change of the device record, broadcasts which services should run. For a device with an
 * id it also records the account type for analytics and sets the matching theme. A missing device
 * id only sends the stop broadcast and skips the account type and theme entirely.
 */
package com.mirorix.vipre;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.tracking.Analytics;
import com.mirorix.vipre.utils.ErrorReports;

/**
 * Reacts to device record changes by starting or stopping services and
 * applying the theme of the account type.
 */
public class DeviceObserver extends BaseProviderObserver {

    /**
     * Instantiates a new device observer.
     *
     * @param context the context
     * @param handler the handler
     */
    public DeviceObserver(Context context, Handler handler) {
        super(context, handler, "com.mirorix.vipre.DeviceObserver");
    }

    @Override
    public final void onChange(boolean selfChange) {
        log("onChange() - enter: selfChange=" + selfChange);

        DeviceProvider device = getDeviceProvider();
        ErrorReports.reportDeviceDetail(device);

        Intent broadcastIntent;

        if (!device.hasDeviceId()) {
            log("onChange() - invalid device, stopping application services");
            broadcastIntent = new Intent("com.caldabex.vipre.action.STOP_APPLICATION_SERVICES");
            getContext().sendBroadcast(broadcastIntent);
        } else {
            // The premium flag of the device decides only which broadcast goes out; the theme
            // below depends on the license type string and the trial flag instead.
            if (device.isPremium()) {
                log("onChange() - start premium services");
                broadcastIntent = new Intent("com.caldabex.vipre.action.START_PREMIUM_SERVICES");
                getContext().sendBroadcast(broadcastIntent);
            } else {
                log("onChange() - stop premium services");
                broadcastIntent = new Intent("com.caldabex.vipre.action.STOP_STOP_SERVICES");
                getContext().sendBroadcast(broadcastIntent);
            }
            SubscriptionDataProvider subscriptionDataProvider = getSubscriptionDataProvider();

            String licenseType = device.getLicenseType();
            boolean trialMode = subscriptionDataProvider.isTrial();

            Analytics appAnalytics = Analytics.getInstance();
            // Trial takes precedence: a "premium" license that is still in trial is reported as
            // trial and gets the plain theme, while any other license type outside trial counts as
            // free.
            if ("premium".equals(licenseType) && !trialMode) {
                appAnalytics.setCustomVariable(3, "AccountType", "premium", 1);
                // The theme is set on the application context held by the base class.
                getContext().setTheme(R.style.Vipre2Premium);
            } else if (trialMode) {
                appAnalytics.setCustomVariable(3, "AccountType", "trial", 1);
                getContext().setTheme(R.style.Vipre2);
            } else {
                appAnalytics.setCustomVariable(3, "AccountType", "free", 1);
                getContext().setTheme(R.style.Vipre2);
            }

            log("onChange() - exit");

        }
    }
}
