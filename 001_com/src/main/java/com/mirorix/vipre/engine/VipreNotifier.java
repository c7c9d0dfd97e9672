/*
 * Keeps one status notification up to date under a fixed id, rebuilding it when scan progress,
 * package removal, update or preference events arrive. The constructor creates the notification
 * channel when needed, reads the show_notifications preference, registers itself as a preference
 * listener, registers six broadcast receivers built with this notifier, and then posts the first
 * notification. showDefaultNotification picks the notification from provider state, the threat
 * count and the update flag. The threatsDetected, scanRunning and showNotifications fields then
 * decide in postNotification whether a cancel thread starts after posting.
 */
package com.mirorix.vipre.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.scan.ScanStatusNames;
import com.mirorix.vipre.ui.StartupStubFragmentActivity;
import com.mirorix.vipre.ui.antivirus.ScanActivity;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;
import com.mirorix.vipre.ui.utils.MalwareAlertManager;

public class VipreNotifier implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String tag = VipreNotifier.class.getName();

    final NotificationManager notificationManager;
    private Notification notification;
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Set by showDefaultNotification when threats remain; while it is set, a canceled scan leaves
     * the notification alone and postNotification starts no cancel thread.
     */
    private boolean threatsDetected = false;
    private boolean showNotifications;
    /**
     * True from a scan-start broadcast until the completion or cancel broadcast; while true,
     * postNotification starts no cancel thread.
     */
    private boolean scanRunning = false;
    private final boolean debug;
    private final BroadcastReceiver packageRemovedReceiver = new PackageRemovedReceiver(
            this);
    private final BroadcastReceiver scanEngineReceiver = new ScanEngineReceiver(
            this);
    private final BroadcastReceiver scanProgressReceiver = new ScanEngineReceiver2(
            this);
    private final BroadcastReceiver adminReceiver = new DeviceAdminNotificationReceiver(
            this);
    private final BroadcastReceiver noNotifyRegReceiver = new NotifyRegistrationReceiver(
            this);

    private final BroadcastReceiver malwareDeletedReceiver = new MalwareDeleteReceiver(this);
    /**
     * Fixed channel id; every builder sets it, and the channel is created only when not already
     * registered.
     */
    private final String channelId;

    public VipreNotifier(Context context) {
        // The application context is kept, so the receivers, the preference listener and resource
        // lookups are bound to the application rather than to the caller's context.
        this.context = context.getApplicationContext();

        this.debug = this.context.getResources().getBoolean(
                R.bool.debug);
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.channelId = "VNOT_1";

        // On Android O and later the channel is created only if missing; importance low replaces
        // the default given to the constructor because it is set before createNotificationChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(channelId) == null) {

            NotificationChannel channel = new NotificationChannel(channelId,
                    "Vipre Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Vipre Notifications");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Notifications are ongoing by default when the preference is unset; the listener
        // registered next keeps this field current.
        this.showNotifications = this.prefs.getBoolean(
                "show_notifications", true);
        this.prefs.registerOnSharedPreferenceChangeListener(this);

        final IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
        iFilter.addAction("com.caldabex.vipre.action.broadcast.ENGINE_PROGRESS");
        // App-internal actions are registered as not exported, so other apps cannot deliver these
        // broadcasts.
        this.context.registerReceiver(this.scanProgressReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);

        final IntentFilter iFilter2 = new IntentFilter();
        iFilter2.addAction("com.caldabex.vipre.CLEAR_NOTIFICATION_LOCK");
        iFilter2.addAction("com.caldabex.vipre.NOTIFY_APP_UPDATE_AVAILABLE");
        this.context.registerReceiver(this.scanEngineReceiver, iFilter2, Context.RECEIVER_NOT_EXPORTED);

        final IntentFilter iFilter3 = new IntentFilter();
        iFilter3.addAction("com.caldabex.vipre.NOTIFY_NOT_DEVICE_ADMIN");
        iFilter3.addAction("com.caldabex.vipre.NOTIFY_DEVICE_ADMIN");
        this.context.registerReceiver(this.adminReceiver, iFilter3, Context.RECEIVER_NOT_EXPORTED);

        final IntentFilter iFilter4 = new IntentFilter();
        iFilter4.addAction("com.caldabex.vipre.NO_NOTIFY_REG_IN_PROGRESS");
        this.context.registerReceiver(this.noNotifyRegReceiver, iFilter4, Context.RECEIVER_NOT_EXPORTED);

        final IntentFilter iFilter5 = new IntentFilter(
                Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them; this system broadcast is registered without an export flag.
        iFilter5.addDataScheme("package");
        this.context.registerReceiver(this.packageRemovedReceiver, iFilter5);

        final IntentFilter iFilter6 = new IntentFilter();
        iFilter6.addAction("com.caldabex.vipre.MALWARE_DELETED");
        this.context.registerReceiver(this.malwareDeletedReceiver, iFilter6, Context.RECEIVER_NOT_EXPORTED);

        // Posts the first notification once all registrations are done; nothing is shown if
        // protection is not ready yet.
        this.showDefaultNotification(R.string.vipre_service_started);
    }

    void processScanBroadcast2(final Bundle extras) {
        Log.d(tag, "processScanBroadcast - enter");
        // A missing progress type falls back to -1 and reaches the default branch, doing nothing.
        // Example: type 2 with scanType 6 clears scanRunning but leaves the notification
        // unchanged.
        final int progressType = extras.getInt(
                "com.caldabex.vipre.extra.progressType", -1);

        logDebug("Progress Type: " + ScanStatusNames
                .progressTypeName(progressType));

        switch (progressType) {
            case 1:
                // In these branches a missing scan type defaults to 1 and a missing scan id to -1.
                this.onScanStarted(extras.getInt(
                        "com.caldabex.vipre.extra.scanType",
                        1));
                break;
            case 2:
                this.onScanCompleted(extras.getLong(
                        "com.caldabex.vipre.extra.scanId", -1L), extras.getInt(
                        "com.caldabex.vipre.extra.scanType",
                        1));
                break;
            case 3:
                this.onScanCanceled(extras.getLong(
                        "com.caldabex.vipre.extra.scanId", -1L), extras.getInt(
                        "com.caldabex.vipre.extra.scanType",
                        1));
                break;
            case 4:
                this.onMalwareDeleted(extras);
                break;
            case 5:
                this.onMalwareDetected(extras);
                break;
            case 10:
                this.onScanStopped();
                // fall through
            case 11:
                this.onScanResumed();
                break;
            case 12:
                this.onScanPaused();
                break;
            default:
                break;
        }
        Log.d(tag, "processScanBroadcast() - exit");
    }

    void processPackageRemovedAction2(final Intent intent) {
        logDebug("processPackageRemovedAction() - enter");
        try {
            // This runs on PackageRemovedTask's worker thread, so the 4.5 second wait does not
            // hold the broadcast callback; an interrupt only ends the wait early, and the refresh
            // still happens.
            Thread.sleep(4500L);
        } catch (final InterruptedException ex) {
        }
        this.showDefaultNotification(R.string.vipre_service_started);
        logDebug("processPackageRemovedAction() - exit");
    }

    /**
     * Both this method and onUpdateAction only refresh the default notification; the action string
     * is not examined.
     */
    void onAlertAction(final String action) {
        this.showDefaultNotification(R.string.vipre_service_started);
    }

    void onUpdateAction(final String action) {
        this.showDefaultNotification(R.string.vipre_service_started);
    }

    void processNoNotifyRegInProgress(final String action) {
        // Any other action is ignored. Threats are cleared before the CancelNotificationLooper
        // thread starts, so postNotification's check no longer sees threats.
        if ("com.caldabex.vipre.NO_NOTIFY_REG_IN_PROGRESS".equals(action)) {
            logDebug("processNoNotificationRegInProgressAction() - BROADCAST_ACTION_NO_NOTIFY_REG_IN_PROGRESS");
            this.clearThreatsDetected();
            final Thread thread = new Thread(new CancelNotificationLooper(
                    this));
            thread.start();
        }
    }

    private void onMalwareDetected(final Bundle extras) {
        // The notification is refreshed first; a dialog follows only for certain scan types and
        // originators.
        this.showDefaultNotification(R.string.malware_detected_msg);
        this.showMalwareAlertDialog2(extras);
    }

    final void showServiceStarted() {
        this.showDefaultNotification(R.string.vipre_service_started);
    }

    private void onMalwareDeleted(final Bundle extras) {
    }

    // scan types 6 and 7 don't touch the notification
    private void onScanCanceled(final long id, final int scanType) {
        this.scanRunning = false;
        // A cancel also keeps the current notification when the last default pass found remaining
        // threats, so the threats notification is not replaced.
        if (scanType != 6
                && scanType != 7 && !this
                .getThreatsDetected()) {
            this.showDefaultNotification(R.string.event_vipre_scan_canceled);
            // Sets the service-started ticker on the notification object that
            // showDefaultNotification just stored.
            this.notification.tickerText = this.context.getText(R.string.vipre_service_started);
        }
    }

    private void onScanCompleted(final long id, final int scanType) {
        // scanRunning is cleared before the refresh, so postNotification may start its cancel
        // thread again.
        this.scanRunning = false;
        if (scanType != 6
                && scanType != 7) {
            this.showDefaultNotification(R.string.event_vipre_scan_completed);
            this.notification.tickerText = context.getText(R.string.vipre_service_started);
        }
    }

    private void onScanStarted(final int scanType) {
        // scanRunning is set before posting, so postNotification sees a running scan and starts no
        // cancel thread for this in-progress notification.
        this.scanRunning = true;
        if (scanType != 6
                && scanType != 7) {
            // Starting a visible scan forgets earlier threats; content info shows the count from
            // Package.countLatestPackages, or stays empty when the count is zero.
            this.clearThreatsDetected();
            final int packageCount = Package.countLatestPackages(context);
            final Notification.Builder builder = new Notification.Builder(
                    this.context, (String) null);
            final Bitmap bm = BitmapFactory.decodeResource(this.context
                            .getResources(), R.drawable.ic_dialog_vipre
            );
            // Icon level 1 is used here, against 0 for the default and update notifications and 2
            // for threats; tapping opens the scan screen, and the notification is ongoing only
            // while show_notifications is on.
            builder.setLargeIcon(bm)
                    .setOnlyAlertOnce(true)
                    .setColor(0xFF29549F)
                    .setSmallIcon(
                            R.drawable.notification_icon,
                            1)
                    .setContentTitle(
                            this.context.getText(R.string.vipre_service_label))
                    .setContentText(
                            this.context
                                    .getText(R.string.event_vipre_scan_inprogress))
                    .setContentInfo(
                            packageCount > 0 ? Integer.toString(packageCount)
                                    : "").setContentIntent(this.createScanIntent())
                    .setWhen(System.currentTimeMillis()).setOngoing(showNotifications)
                    .setChannelId(this.channelId);

            this.notification = builder.build();
            this.postNotification(true);
        }
    }

    private void onScanPaused() {
    }

    private void onScanResumed() {
    }

    private void onScanStopped() {
    }

    private void showDefaultNotification(final int resIdTicker) {
        logDebug("defaultNotification() - enter");
        // threatsDetected is reset on every pass and set again only when threats remain, so it
        // reflects only the latest pass.
        if (this.getThreatsDetected()) {
            this.clearThreatsDetected();
        }
        // Without a user, a device and a configuration, nothing is built or posted and the
        // previous notification stays.
        if (this.isProtectionReady()) {
            final int threatCount = this.getThreatCount();
            // Priority: remaining threats first, then a pending update, then the plain service
            // notification.
            if (threatCount > 0) {
                logDebug("Detected Count > 0");
                this.showThreatsRemainNotification();
                // Posted with allowCancel false and marked afterwards, so this call never starts
                // the cancel thread for a threats notification.
                this.postNotification(false);
                this.markThreatsDetected();
            } else if (this.isUpdateAvailable()) {
                logDebug("Update Available == true");
                this.showUpdateNotification();
                this.postNotification(true);
            } else {
                logDebug("Show Notifications: " + showNotifications);
                final Notification.Builder builder = new Notification.Builder(
                        this.context, (String) null);
                final Bitmap bm = BitmapFactory.decodeResource(this.context
                                .getResources(), R.drawable.ic_dialog_vipre
                );
                // Plain service notification: tapping opens the home screen, the ticker comes from
                // the caller's resource id, it is ongoing only while show_notifications is on, and
                // it auto-cancels when tapped.
                this.notification = builder.setOnlyAlertOnce(true)
                        .setLargeIcon(bm)
                        .setSmallIcon(R.drawable.notification_icon, 0)
                        .setContentTitle(this.context.getText(
                                R.string.vipre_service_label))
                        .setContentText(this.context.getText(R.string.vipre_service_started))
                        .setContentIntent(this.createMainIntent())
                        .setContentInfo(threatCount > 0 ? Integer.toString(threatCount) : "")
                        .setTicker(this.context.getText(resIdTicker))
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(this.showNotifications)
                        .setChannelId(channelId)
                        .setAutoCancel(true)
                        .build();


                this.postNotification(true);
            }
            logDebug("defaultNotification() - exit");
        }
    }

    private void showUpdateNotification() {
        // Tapping the update notification opens the startup screen; content info shows the same
        // package count, or stays empty when it is zero.
        final int packageCount = Package.countLatestPackages(this.context);
        final Notification.Builder builder = new Notification.Builder(this.context, (String) null);
        final Bitmap bm = BitmapFactory.decodeResource(this.context
                .getResources(), R.drawable.ic_dialog_vipre
        );
        builder.setLargeIcon(bm)
                .setOnlyAlertOnce(true)
                .setSmallIcon(
                        R.drawable.notification_icon,
                        0)
                .setContentTitle(
                        context.getText(R.string.update_notification_title))
                .setContentText(
                        this.context
                                .getText(R.string.update_notification_text))
                .setTicker(this.context.getText(R.string.update_notification_ticker))
                .setContentInfo(
                        packageCount > 0 ? Integer.toString(packageCount)
                                : "").setContentIntent(this.createStartupIntent())
                .setWhen(System.currentTimeMillis()).setOngoing(showNotifications)
                .setChannelId(this.channelId);
        this.notification = builder.build();
    }

    private boolean isUpdateAvailable() {
        // Read from shared preferences; a change of this key triggers a refresh through
        // onSharedPreferenceChanged.
        boolean updateAvailable = this.prefs.getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE",
                false);
        return updateAvailable;
    }

    private int getThreatCount() {
        return Package.countLatestPackages(this.context);
    }

    private void showThreatsRemainNotification() {
        logDebug("buildThreatsRemainNotification() - enter");
        final int packageCount = Package.countLatestPackages(context);
        final Notification.Builder builder = new Notification.Builder(
                this.context, (String) null);
        final Bitmap bm = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_dialog_vipre
        );
        // The title and ticker templates receive s when more than one package is counted, so 3
        // gives s and 1 gives empty text; this notification is ongoing whatever the preference
        // says, and its intent carries the last-scan action.
        builder.setLargeIcon(bm)
                .setOnlyAlertOnce(true)
                .setColor(0xFFF30000)
                .setSmallIcon(R.drawable.notification_icon, 2)
                .setContentTitle(
                        String.format(
                                this.context.getText(
                                        R.string.notification_threats_detected_title)
                                        .toString(),
                                packageCount > 1 ? "s" : ""))
                .setContentText(
                        this.context.getText(R.string.notification_threats_detected_text))
                .setTicker(
                        String.format(
                                this.context.getText(R.string.malware_detected_msg).toString(),
                                packageCount > 1 ? "s" : ""))
                .setContentInfo(packageCount > 0 ? Integer.toString(packageCount) : "")
                .setContentIntent(this.createLastScanIntent())
                .setWhen(System.currentTimeMillis()).setOngoing(true)
                .setChannelId(this.channelId);
        this.notification = builder.build();
        logDebug("buildThreatsRemainNotification() - exit");
    }

    private PendingIntent createMainIntent() {
        // Every content intent uses request code 0; FLAG_CANCEL_CURRENT cancels any matching
        // earlier PendingIntent before a fresh one is created.
        final Intent intent = new Intent(context, HomeFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createStartupIntent() {
        final Intent intent = new Intent(context, StartupStubFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createScanIntent() {
        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent but replaces its extras with those
        // set by setInProgressNotification.
        final Intent intent = new Intent(context, ScanActivity.class).addFlags(131072);
        ScanActivity.setInProgressNotification(intent);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createLastScanIntent() {
        final Intent intent = new Intent(context, StartupStubFragmentActivity.class);
        final Bundle bundle = new Bundle();
        // The target screen travels as an extra, while the action keeps this PendingIntent
        // distinct from the startup one, which has no action; extras alone would not tell them
        // apart.
        bundle.putString("GO_TO_ACTIVITY", "ScanMalwareActivity");
        intent.setAction("com.mirorix.vipre.intent.action.LAST_SCAN");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void postNotification(final boolean allowCancel) {
        // A fixed id means every post replaces the previous notification instead of adding
        // another.
        notificationManager.notify(206173613, notification);
        // Example: with show_notifications off, posting the update notification with allowCancel
        // true starts the thread, but a threats notification or one posted during a scan never
        // does.
        if (!this.getShowNotifications() && !this.getThreatsDetected()
                && !this.scanRunning && allowCancel) {
            new Thread(new RetryCancelNotificationLooper(this)).start();
        }
    }

    private void clearThreatsDetected() {
        this.threatsDetected = false;
    }

    private void markThreatsDetected() {
        this.threatsDetected = true;
    }

    private boolean getThreatsDetected() {
        return this.threatsDetected;
    }

    private boolean getShowNotifications() {
        return this.showNotifications;
    }

    /**
     * Called by the receivers in this package too; prints only when the debug boolean resource is
     * true.
     */
    void logDebug(final String msg) {
        if (this.debug) {
            Log.d(tag, msg);
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sp,
                                          final String key) {
        // Both keys trigger an immediate rebuild; the new show_notifications value is stored
        // first, so the rebuild uses it for the ongoing flag.
        if ("show_notifications".equals(key)) {
            this.showNotifications = sp.getBoolean(key, true);
            this.showDefaultNotification(R.string.vipre_service_started);
            logDebug("show notifications: " + showNotifications);
        } else if ("com.caldabex.vipre.UPDATE_AVAILABLE".equals(key)) {
            this.showDefaultNotification(R.string.vipre_service_started);
        }

    }

    private void showMalwareAlertDialog2(final Bundle extras) {
        this.logDebug("showMalwareAlertDialog() - enter");
        // Missing extras default to scan type 1 and originator 4, so a broadcast without an
        // originator shows no dialog; only originators 1 and 2 with a threat scan type do.
        final int scanType = extras.getInt("com.caldabex.vipre.extra.scanType",
                1);
        final int scanOriginatorId = extras.getInt("com.caldabex.vipre.extra.scanOriginatorId", 4);
        if (MalwareAlertManager.getInstance().isThreatType(scanType) && (scanOriginatorId == 2 || scanOriginatorId == 1)) {
            final long packagePrimaryKey = extras.getLong(
                    "com.caldabex.vipre.extra.packagePrimaryKey", -1L);
            final long scanPrimaryKey = extras.getLong("com.caldabex.vipre.extra.scanId", -1L);
            MalwareAlertManager.getInstance()
                    .showMalwareAlertDialog3(packagePrimaryKey, scanPrimaryKey);
        }
    }

    private boolean isProtectionReady() {
        // The && short-circuits, so the configuration is checked only when a device exists.
        final ContentResolver cr = this.context.getContentResolver();
        final boolean hasUser = UserProvider.hasUser(cr);
        final boolean hasDeviceAndConfiguration = DeviceProvider.hasDevice(cr)
                && DeviceConfigurationProvider.hasConfiguration(cr);
        return hasUser && hasDeviceAndConfiguration;
    }
}
