/*
 * Handles media broadcasts. onReceive hands the intent to a MediaActionTask on a new thread.
 * handleMediaMounted starts a type-2 scan through ScanService when auto scan is enabled in the
 * stored configuration, and holds it on the main looper while uptime is still under 300,000 ms.
 */
package com.mirorix.vipre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.resources.BoolResources;
import com.mirorix.vipre.scan.ScanService;

public final class VipreMediaActionReciever extends BroadcastReceiver {
    private final boolean debugEnabled;

    /**
     * Because the constructor needs a Context, the system can't create this receiver from the
     * manifest, so it is registered in code. The debug flag is fixed here.
     */
    public VipreMediaActionReciever(Context context) {
        this.debugEnabled = context.getApplicationContext().getResources().getBoolean(BoolResources.debug);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log("onReceive() - enter");

        new Thread(new MediaActionTask(this, intent, context)).start();

        log("onReceive() - exit");
    }

    final void handleMediaMounted(Context context, Intent intent) {
        log("handleActionMediaMounted() - enter");

        final DeviceConfigurationProvider provider =
                DeviceConfigurationProvider.load(context.getContentResolver());

        if (provider.isAutoScanEnabled()) {

            Intent scanService = (new Intent(context, ScanService.class))
                    .setAction("com.caldabex.vipre.action.SCAN")
                    .putExtra("com.caldabex.vipre.extra.scanType", 2);

            // The SD card scan waits until five minutes after boot
            long elapsedTime = SystemClock.elapsedRealtime();
            log("elapsed time since boot: " + (elapsedTime / 1000) + " secs");
            // For example, 120 s after boot gives a 180,000 ms delay; at 10 minutes the result is
            // negative and the scan is enqueued at once.
            long delay = 300000L - elapsedTime;

            if (delay > 0) {
                log("delaying SD card scan: " + delay + "ms");
                // This runs on a plain worker thread with no Looper, so the delayed launch is
                // posted to the main looper. It survives only as long as the process does.
                Handler mainHandler = new Handler(context.getMainLooper());
                mainHandler.postDelayed(new ScanServiceLauncher(this, context, scanService), delay);
            } else {
                ScanService.enqueueScan(context, scanService);
            }
        }

        log("handleActionMediaMounted() - exit");
    }

    protected VipreMediaActionReciever log(String message) {
        if (debugEnabled) {
            Log.d(VipreMediaActionReciever.class.getName(), message);
        }

        return this;
    }
}
