/*
 * Reacts to each change of the device configuration by reloading and reporting it, queueing a
 * backup of the chosen categories, resetting the location update interval and rescheduling the
 * periodic scan. Before Android O the scan goes through an alarm receiver. From O on it becomes a
 * job whose first run is delayed until the next midnight, or until a Sunday midnight for a weekly
 * interval.
 */
package com.mirorix.vipre;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.mirorix.vipre.backup.service.BackupAndRestoreService;
import com.mirorix.vipre.job.FullScanJob;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.receiver.VipreAlarmReceiver;
import com.mirorix.vipre.receiver.VipreJobReceiver;
import com.mirorix.vipre.utils.ErrorReports;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Monitors device configuration changes and starts services required by user
 * settings.
 */
public class DeviceConfigurationObserver extends BaseProviderObserver {

    /**
     * Instantiates a new Device configuration observer.
     *
     * @param context the context
     * @param handler the handler
     */
    public DeviceConfigurationObserver(Context context, Handler handler) {
        super(context, handler, "com.mirorix.vipre.DeviceConfigurationObserver");
    }

    @Override
    public final void onChange(boolean selfChance) {
        log("onChange() - enter: selfChange: " + selfChance);
        DeviceConfigurationProvider device = getDeviceConfigurationProvider();
        log("config: " + device.toJsonString());
        ErrorReports.reportConfigDetail(device);
        updateBackupState2(device);
        updateLocationManager2(device);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            VipreAlarmReceiver.scheduleScan(getContext().getApplicationContext());
        } else {
            // The value is a delay in milliseconds from now and is used here only as the scan
            // job's start delay.
            long startingTime = computeBackupDelay();
            VipreJobReceiver.scheduleScanJob(getContext().getApplicationContext(), startingTime);
        }
        log("onChange() - exit");
    }

    private long computeBackupDelay() {
        long startingTime;
        // The configuration is loaded again here rather than taken from the caller; an interval of
        // 7 selects the weekly schedule, and any other value selects the daily one.
        if (DeviceConfigurationProvider.load(getContext().getContentResolver()).getScanInterval() == 7) {
            // Shared static state: only this branch sets the job's repeat interval, here to
            // 604,800,000 ms.
            FullScanJob.intervalMillis = TimeUnit.DAYS.toMillis(7);
            Calendar now = Calendar.getInstance();

            // Setting DAY_OF_WEEK moves to the Sunday of the current calendar week, which may lie
            // before today depending on the locale's first weekday; adding 7 days then gives a
            // Sunday midnight in the future.
            now.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.add(Calendar.DAY_OF_MONTH, 7);

            startingTime = now.getTimeInMillis() - new Date().getTime();
        } else {
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            // Resets the clock fields to 00:00:00 of today, leaving milliseconds as they were; one
            // day later is the next midnight, so at 22:30 the delay is about 5,400,000 ms.
            now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            now.add(Calendar.DAY_OF_MONTH, 1); //daily at midnight
            startingTime = now.getTimeInMillis() - new Date().getTime();
        }
        return startingTime;
    }

    private void updateBackupState2(DeviceConfigurationProvider deviceConfig) {
        log("updateBackupState() - enter");

        startNewBackups2(deviceConfig);

        log("updateBackupState() - exit");
    }

    /**
     * Start new backups.
     *
     * @param deviceConfig the device configuration
     */
    private void startNewBackups2(DeviceConfigurationProvider deviceConfig) {
        log("startNewBackups() - enter");

        // When backup is on, a backup is queued even if no category is enabled, in which case the
        // mask is 0.
        if (deviceConfig.isBackupEnabled()) {
            // each enabled category sets its bit in the backup mask
            int backupMask = 0;
            // For example, settings plus apps gives a mask of 4 | 2 = 6. Contacts take bit 1, as the
            // contacts observer and BackupAndRestoreService read it, so settings take the free bit 4.
            if (deviceConfig.isSettingsBackupEnabled()) {
                backupMask |= 4;
            }
            if (deviceConfig.isBookmarksBackupEnabled()) {
                backupMask |= 16;
            }
            if (deviceConfig.isEmailBackupEnabled()) {
                backupMask |= 64;
            }
            if (deviceConfig.isMmsBackupEnabled()) {
                backupMask |= 32;
            }
            if (deviceConfig.isAppsBackupEnabled()) {
                backupMask |= 2;
            }
            // For example, bookmarks, email and contacts give 16 | 64 | 1 = 81.
            if (deviceConfig.isBackupContacts()) {
                backupMask |= 1;
            }

            Intent backupIntent = new Intent(getContext(), BackupAndRestoreService.class)
                    .setAction("com.caldabex.vipre.action.BACKUP");
            backupIntent.putExtra("com.caldabex.extra.BACKUP_MASK", backupMask);
            BackupAndRestoreService.enqueue(getContext(), backupIntent);
        }
        log("startNewBackups() - exit");
    }

    private void updateLocationManager2(DeviceConfigurationProvider deviceConfig) {
        log("updateLocationManager() - enter");
        // A new LocationAlarmManager is built on every change and given the configured interval.
        LocationAlarmManager locAlarmMgr = new LocationAlarmManager(getContext(), deviceConfig);
        locAlarmMgr.setUpdateInterval(deviceConfig.getLocationUpdateInterval());
        log("updateLocationManager() - exit");
    }
}
