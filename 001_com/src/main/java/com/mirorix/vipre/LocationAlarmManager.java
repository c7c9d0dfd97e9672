/*
 * Schedules or cancels a repeating wake-up alarm that broadcasts a location update action to
 * VipreAlarmReceiver. setUpdateInterval compares the requested minutes with an interval shared by
 * all instances and reschedules only on a change. The configuration's location tracking flag
 * decides whether an alarm exists at all. Scheduling and cancelling build the same PendingIntent,
 * so cancel matches the alarm set earlier.
 */
package com.mirorix.vipre;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.receiver.VipreAlarmReceiver;

import java.util.concurrent.TimeUnit;

public class LocationAlarmManager {

    private final Context context;
    private final AlarmManager alarmManager;
    private final DeviceConfigurationProvider configuration;
    /**
     * Static so separate instances agree on the current interval; 0 means no alarm is scheduled.
     */
    private static int updateIntervalMinutes = 0;

    public LocationAlarmManager (final Context context, final DeviceConfigurationProvider deviceConfiguration) {
        this.context = context;
        // With no configuration given, it is loaded through the content resolver.
        if(deviceConfiguration == null) {
            this.configuration = DeviceConfigurationProvider.load(this.context.getContentResolver());
        }
        else {
            this.configuration = deviceConfiguration;
        }
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    public LocationAlarmManager setUpdateInterval(final int minutes) {
        // Tracking off or a non-positive interval cancels the alarm and resets the interval to 0.
        if ( configuration.isLocationTracking() && minutes > 0 ) {
            // The same interval leaves the running alarm alone: 15 then 15 schedules once, while
            // 15 then 30 cancels and reschedules.
            if (minutes != updateIntervalMinutes) {
                cancelAlarm();
                scheduleAlarm(minutes);
                updateIntervalMinutes = minutes;
            }
        }
        else {
            cancelAlarm();
            updateIntervalMinutes = 0;
        }
        return this;
    }

    private LocationAlarmManager scheduleAlarm(final int minutes) {
        final PendingIntent pendingIntent = createPendingIntent("com.caldabex.vipre.location_update_action");

        // Repeat period in milliseconds: 15 minutes gives 15*60 = 900 seconds, which is 900000 ms.
        long seconds = TimeUnit.SECONDS.toMillis(minutes * 60);
        // The first alarm fires 30 seconds from now, then once every period.
        long triggerTime = System.currentTimeMillis() + 30000;
        this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, seconds, pendingIntent);

        return this;
    }

    private LocationAlarmManager cancelAlarm() {
        final PendingIntent pendingIntent = createPendingIntent("com.caldabex.vipre.location_update_action");
        this.alarmManager.cancel(pendingIntent);
        return this;
    }

    private PendingIntent createPendingIntent(final String action) {
        final Intent intent = new Intent(context, VipreAlarmReceiver.class);
        intent.setAction(action);
        // Request code 0 and no flags, so scheduling and cancelling resolve to the same
        // PendingIntent for this action.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        return pendingIntent;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LocationAlarmManager");
        sb.append("{_context=").append(context);
        sb.append(", _configuration=").append(configuration);
        sb.append('}');
        return sb.toString();
    }
}
