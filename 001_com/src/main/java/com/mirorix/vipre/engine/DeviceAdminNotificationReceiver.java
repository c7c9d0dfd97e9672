package com.mirorix.vipre.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Device administration turned on or off: the notification is drawn again.
 */
class DeviceAdminNotificationReceiver extends BroadcastReceiver {
    final VipreNotifier notifier;

    DeviceAdminNotificationReceiver(VipreNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.notifier.showServiceStarted();
    }
}
