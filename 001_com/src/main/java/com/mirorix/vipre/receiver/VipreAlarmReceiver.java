/*
 * Receives the app's alarm broadcasts and owns their scheduling. Each static schedule method that
 * uses AlarmManager builds a PendingIntent aimed back at this receiver with one action, cancels
 * any alarm already set for it, then arms a new one. When an alarm fires, onReceive passes the
 * intent to an AlarmActionTask on a new thread, which calls the package-private start, check and
 * purge methods here. debugEnabled is refreshed from resources in each onReceive and gates log.
 */
package com.mirorix.vipre.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mirorix.vipre.LocationAlarmManager;
import com.mirorix.vipre.job.HeartbeatJob;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.resources.BoolResources;
import com.mirorix.vipre.resources.IntegerResources;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.task.GpsListenerTask;
import com.mirorix.vipre.task.HeartbeatTask;
import com.mirorix.vipre.utils.AppUpdateService;
import com.mirorix.vipre.utils.DebugLog;

import java.lang.reflect.Method;
import java.util.Calendar;

public final class VipreAlarmReceiver extends BroadcastReceiver {
    static final String TAG = VipreAlarmReceiver.class.getName();

    /**
     * Stays false until the first onReceive, so log calls made before then print nothing.
     */
    private boolean debugEnabled = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        debugEnabled = context.getResources().getBoolean(BoolResources.debug);

        log("onReceive() - intent: " + intent.getAction());

        // onReceive returns without waiting. The task, and the purge thread it may start, keep
        // using this instance for logging.
        new Thread(new AlarmActionTask(this, intent, context)).start();

        log("onReceive() - exit");
    }

    private static PendingIntent getUpdateCheckIntent(Context context) {
        Intent intent = new Intent(context, VipreAlarmReceiver.class);
        intent.setAction("com.caldabex.vipre.check_update");

        // PendingIntent matching ignores extras, so this method and getResetAlarmIntent yield the
        // same PendingIntent. FLAG_UPDATE_CURRENT makes the extras of the last caller the ones
        // that get delivered.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void scheduleUpdateCheck(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        // The 1000L keeps the product a long; for example, 86,400 seconds gives 86,400,000 ms.
        long time = resources.getInteger(IntegerResources.update_check_seconds) * 1000L;
        final long UPDATE_CHECK_INTERVAL = time;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getUpdateCheckIntent(context);
        alarmManager.cancel(pendingIntent);
        // The first check comes one minute from now, then repeats at that interval. The alarm is
        // inexact, so the system may batch the wake-ups.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + (60 * 1000), UPDATE_CHECK_INTERVAL,
                pendingIntent);
    }

    private static PendingIntent getResetAlarmIntent(Context context) {
        Intent intent = new Intent(context, VipreAlarmReceiver.class);
        intent.setAction("com.caldabex.vipre.check_update");
        intent.putExtra("EXTRA_RESET_ALARM", true);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void scheduleUpdateRetry(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        long time = 1000L * resources.getInteger(IntegerResources.update_retry_seconds);
        final long UPDATE_CHECK_INTERVAL = time;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getResetAlarmIntent(context);
        // Because the PendingIntent is shared, this cancel also stops the repeating update check
        // until the retry fires and checkForUpdates re-arms it.
        alarmManager.cancel(pendingIntent);
        // A one-shot alarm that fires once, update_retry_seconds from now.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                UPDATE_CHECK_INTERVAL + System.currentTimeMillis(), pendingIntent);
    }

    public static void cancelUpdateCheck(Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getUpdateCheckIntent(context);
        // Also drops a pending retry, since both use the same PendingIntent.
        alarmManager.cancel(pendingIntent);
    }

    void checkForUpdates(Context context, boolean intentFromRetry) {
        log("checking for updates...");
        // A check fired by a retry re-arms the repeating alarm that scheduleUpdateRetry cancelled.
        if (intentFromRetry) {
            scheduleUpdateCheck(context);
        }

        Intent intent = new Intent("com.caldabex.vipre.ACTION_CHECK_UPDATE_AVAILABLE");
        intent.setClass(context.getApplicationContext(), AppUpdateService.class);
        // The actual check runs in AppUpdateService; this method only starts it with the check
        // action.
        context.startService(intent);
    }

    final VipreAlarmReceiver startScan(Context context) {
        // This alarm path sends scan type 1; the media path sends 2 and single-package scans send
        // 6.
        Intent intent = new Intent(context, ScanService.class).setAction("com.caldabex.vipre.action.SCAN").putExtra(
                "com.caldabex.vipre.extra.scanType", 1);

        context.startService(intent);

        return this;
    }

    private static PendingIntent getScanIntent(Context context) {
        Intent intent = new Intent(context, VipreAlarmReceiver.class);
        intent.setAction("com.caldabex.vipre.scan_action");

        // With flags 0, an existing PendingIntent for this action is reused as it is.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public static void scheduleScan(Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getScanIntent(context);
        // The cancel comes before the enabled check, so a disabled scheduled scan leaves no alarm
        // behind.
        alarmManager.cancel(pendingIntent);

        DeviceConfigurationProvider deviceConfigurationProvider =
                DeviceConfigurationProvider.load(context.getContentResolver());
        if (deviceConfigurationProvider.isScheduledScanEnabled()) {
            int debugAlarm = getDebugScanMinutes();

            if (debugAlarm > 0) {
                Calendar calendar = Calendar.getInstance();
                // Calendar is lenient, so the minute overflows into the hour: at 10:58 with 5
                // minutes, minute 63 becomes 11:03.
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + debugAlarm);

                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(), debugAlarm * 60000, pendingIntent);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                // The configured seconds since midnight roll into hours and minutes; for example,
                // 7,230 gives 02:00:30 today.
                calendar.set(Calendar.SECOND, deviceConfigurationProvider.getScheduledScanTimeSeconds());
                calendar.set(Calendar.MILLISECOND, 0);

                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // The day offset rolls over month ends. With offset 0 and a time already past
                // today, AlarmManager fires at once and then daily.
                calendar.set(Calendar.DAY_OF_MONTH, deviceConfigurationProvider.getScheduledScanDayOffset() + day);

                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);
            }
        }
    }

    // Reads the "debug.scan.alarm" system property; a positive value replaces the daily scan with one every that many minutes.
    private static int getDebugScanMinutes() {
        int minutes = 0;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; any
            // failure lands in the catch and leaves 0.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", new Class[]{String.class});
            
            String value = (String)get.invoke(null, "debug.scan.alarm");
            if (!TextUtils.isEmpty(value)) {
                // A non-numeric value throws, is caught and leaves 0. Zero or negative values keep
                // the daily schedule.
                minutes = Integer.parseInt(value);
            }
        } catch (Exception e) {
            DebugLog.debug(TAG, "Exception occurs while getting debug.scan.alarm property.", e);
        }

        DebugLog.debug(TAG, "Debugging Scan Alarm: After <" + minutes + "> minutes");

        return minutes;
    }

    final VipreAlarmReceiver startUpdateDefs(Context context) {
        // The next run is armed first, so every definitions update schedules the one after it,
        // four hours out.
        scheduleDefaultUpdateDefs(context);

        Intent intent = new Intent(context, ScanService.class).setAction("com.caldabex.vipre.action.UPDATE_DEFS");

        context.startService(intent);

        return this;
    }

    private static PendingIntent getUpdateDefsIntent(Context context) {
        Intent intent = new Intent(context, VipreAlarmReceiver.class);
        intent.setAction("com.caldabex.vipre.update_defs");

        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public static void scheduleUpdateDefs(Context context, int seconds) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getUpdateDefsIntent(context);
        alarmManager.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();
        // A one-shot alarm the given number of seconds from now, replacing any pending one.
        calendar.add(Calendar.SECOND, seconds);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public static void scheduleDefaultUpdateDefs(Context context) {
        scheduleUpdateDefs(context, 14400);
    }

    public static void scheduleHeartbeat(Context context, int interval) {
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getHeartbeatIntent(context);

        alarm.cancel(pendingIntent);
        // The first heartbeat comes after interval seconds, then once a day.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (interval *
                1000), AlarmManager.INTERVAL_DAY * 1, pendingIntent);
    }

    private static PendingIntent getHeartbeatIntent(Context context) {
        Intent intent = new Intent(context, VipreAlarmReceiver.class);
        intent.setAction("com.caldabex.vipre.heartbeat");

        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Arms the heartbeat, which nothing else schedules: an alarm repeating daily below O, a
     * HeartbeatJob from O on.
     */
    public static void scheduleAlarms(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below O, the first heartbeat comes 60 seconds from now.
            scheduleHeartbeat(context, 60);
        } else {
            VipreJobReceiver.scheduleHeartbeatJob(context, HeartbeatJob.intervalMillis);
        }
    }

    /**
     * Arms the location updates from the stored configuration (or cancels them while tracking is
     * off).
     */
    public static void scheduleLocationAlarms(Context context) {
        DeviceConfigurationProvider configuration = DeviceConfigurationProvider.load(context.getContentResolver());
        new LocationAlarmManager(context, configuration).setUpdateInterval(configuration.getLocationUpdateInterval());
    }

    final void sendHeartbeat(Context context) {
        new HeartbeatTask(context).execute2();
    }

    final void startLocate(Context context) {
        GpsListenerTask gpsListenerTask = GpsListenerTask.create(context);
        log("locate:  starting GpsListenerTask.");
        gpsListenerTask.execute2();
    }

    private static PendingIntent getPurgeIntent(Context context) {
        Intent intent = new Intent(context, VipreAlarmReceiver.class);
        intent.setAction("com.caldabex.vipre.purge.db");

        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public static void schedulePurge(Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPurgeIntent(context);
        alarmManager.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();
        // Always tomorrow at 01:00: whether it is 23:30 or 00:30 on the 10th, the first purge is
        // at 01:00 on the 11th.
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1 + day);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                24 * 60 * 60 * 1000, pendingIntent);
    }

    public void purgeDatabase() {
        log("purgeDB() - enter");

        // The purge runs on its own thread, so the exit line is logged before the purge ends.
        new PurgeDatabaseThread(this).start();

        log("purgeDB() - exit");
    }

    protected VipreAlarmReceiver handleResetAlarm(Context context) {
        return this;
    }

    protected void log(String message) {
        // Uses the flag set by the latest onReceive on this instance.
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    @Override
    public String toString() {
        return "VipreAlarmReceiver{" + ", _dbg=" + debugEnabled + '}';
    }
}
