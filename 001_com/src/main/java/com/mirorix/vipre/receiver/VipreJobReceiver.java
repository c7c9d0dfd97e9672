/*
 * Maps action broadcasts onto JobScheduler jobs. onReceive picks a job service for each action and
 * schedules it 1 ms out, and every schedule helper goes through scheduleJobWithDefaults, then
 * scheduleJob, then enqueueJob. Each job's minimum latency equals its override deadline, so the
 * job is due at that delay. The default path always debounces, cancelling any pending job with the
 * same id first.
 */
package com.mirorix.vipre.receiver;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.mirorix.vipre.job.CheckApplicationUpdateJob;
import com.mirorix.vipre.job.DBPurgeJob;
import com.mirorix.vipre.job.FullScanJob;
import com.mirorix.vipre.job.HeartbeatJob;
import com.mirorix.vipre.job.ResetLocationJob;
import com.mirorix.vipre.job.UpdateDefinitionJob;
import com.mirorix.vipre.job.UpdateLocationJob;

import java.util.Calendar;

/**
 * JobScheduler and JobInfo exist from Lollipop (API 21) on.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VipreJobReceiver extends BroadcastReceiver {

    private static final String TAG = VipreJobReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive() - enter");

        String action = intent.getAction();
        Log.i(TAG, "intent.getAction() - " + action);

        // Each job class has a fixed jobId, so repeated broadcasts replace one another instead of
        // piling up.
        switch (action) {
            case "com.caldabex.vipre.scan_action":
                // A 1 ms delay runs the job as soon as the scheduler allows.
                scheduleScanJob(context, 1);
                break;
            case "com.caldabex.vipre.location_update_action":
            // Both location actions schedule the same update job.
            case "com.caldabex.vipre.location_update_motion":
                scheduleUpdateLocationJob(context, 1);
                break;
            case "com.caldabex.vipre.reset_alarm":
                scheduleResetLocationJob(context, 1);
                break;
            case "com.caldabex.vipre.update_defs":
                scheduleUpdateDefinitionJob(context, 1);
                break;
            case "com.caldabex.vipre.check_update":
                // The literal is a boxed Long because this helper's delay parameter is a Long.
                scheduleCheckApplicationUpdateJobWithDelay(context, 1L);
                break;
            case "com.caldabex.vipre.heartbeat":
                scheduleHeartbeatJob(context, 1);
                break;
            case "com.caldabex.vipre.purge.db":
                scheduleDbPurgeJob(context, 1);
                break;
            default:
                // Unknown actions are only logged; nothing is scheduled.
                Log.w(TAG, "Unhandled action.");
        }

        Log.d(TAG, "onReceive() - exit");
    }

    /**
     * In these helpers, "interval" is the delay in milliseconds before a single run, not a repeat
     * period.
     */
    public static void scheduleUpdateDefinitionJob(Context context, long interval) {
        Log.d(TAG, "scheduleUpdateDefinitionJob - start");

        ComponentName serviceName = new ComponentName(context, UpdateDefinitionJob.class);
        scheduleJobWithDefaults(context, serviceName, UpdateDefinitionJob.jobId, interval);

        Log.d(TAG, "scheduleUpdateDefinitionJob - exit");
    }

    public static void scheduleScanJob(Context context, long interval) {
        Log.d(TAG, "scheduleScanJob - start");

        ComponentName serviceName = new ComponentName(context, FullScanJob.class);
        scheduleJobWithDefaults(context, serviceName, FullScanJob.jobId, interval);

        Log.d(TAG, "scheduleScanJob - exit");
    }

    /**
     * onReceive calls this with 1, and scheduleCheckApplicationUpdateJob calls it with
     * CheckApplicationUpdateJob.intervalMillis.
     */
    public static void scheduleCheckApplicationUpdateJobWithDelay(Context context, Long delay) {
        Log.d(TAG, "scheduleCheckApplicationUpdateJob - start");

        ComponentName serviceName = new ComponentName(context, CheckApplicationUpdateJob.class);
        scheduleJobWithDefaults(context, serviceName, CheckApplicationUpdateJob.jobId, delay);

        Log.d(TAG, "scheduleCheckApplicationUpdateJob - exit");
    }

    public static void scheduleCheckApplicationUpdateJob(Context context) {
        Log.d(TAG, "scheduleCheckApplicationUpdateJob - start");
        // Uses the job's interval as the delay, so the next check comes one interval from now.
        scheduleCheckApplicationUpdateJobWithDelay(context, CheckApplicationUpdateJob.intervalMillis);
        Log.d(TAG, "scheduleCheckApplicationUpdateJob - exit");
    }

    /**
     * VipreAlarmReceiver.scheduleAlarms calls this on O and later with
     * HeartbeatJob.intervalMillis, so the first heartbeat comes one interval out.
     */
    public static void scheduleHeartbeatJob(Context context, long interval) {
        Log.d(TAG, "scheduleHeartbeat - enter");

        ComponentName serviceName = new ComponentName(context, HeartbeatJob.class);
        scheduleJobWithDefaults(context, serviceName, HeartbeatJob.jobId, interval);

        Log.d(TAG, "scheduleHeartbeat - exit");
    }

    public static void scheduleResetLocationJob(Context context, long interval) {
        Log.d(TAG, "scheduleResetLocation - enter");

        ComponentName serviceName = new ComponentName(context, ResetLocationJob.class);
        scheduleJobWithDefaults(context, serviceName, ResetLocationJob.jobId, interval);

        Log.d(TAG, "scheduleResetLocation - exit");
    }

    public static void scheduleUpdateLocationJob(Context context, long interval) {
        Log.d(TAG, "scheduleResetLocation - enter");

        ComponentName serviceName = new ComponentName(context, UpdateLocationJob.class);
        scheduleJobWithDefaults(context, serviceName, UpdateLocationJob.jobId, interval);

        Log.d(TAG, "scheduleResetLocation - exit");
    }

    public static void scheduleDbPurgeJob(Context context, long interval) {
        Log.d(TAG, "scheduleDBPurgeJob - start");

        ComponentName serviceName = new ComponentName(context, DBPurgeJob.class);
        scheduleJobWithDefaults(context, serviceName, DBPurgeJob.jobId, interval);

        Log.d(TAG, "scheduleDBPurgeJob - exit");
    }

    public static void enqueueJob(Context context,
                                  JobInfo info,
                                  boolean debouncing) {
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Calendar now = Calendar.getInstance();
        // The computed time only feeds the log line. It is the earliest possible run, not a
        // guaranteed one.
        now.setTimeInMillis(now.getTimeInMillis() + info.getMinLatencyMillis());

        if(debouncing){
            // Debouncing drops the pending job with this id before the new one is added.
            scheduler.cancel(info.getId());
        }

        // A failed schedule logs nothing; only success is logged.
        if( scheduler.schedule(info) == JobScheduler.RESULT_SUCCESS ) {
            Log.i(TAG, info.getService().getClassName() + " job scheduled successfully. Next run on " + now.getTime() + ".");
        }
    }

    public static void scheduleJob(Context context,
                                   ComponentName serviceName,
                                   int jobId,
                                   long delay,
                                   boolean debounce,
                                   PersistableBundle data) {
        // Equal latency and deadline pin the run time: with a delay of 5,000, the job may not
        // start before 5 s and must start by then.
        JobInfo info = new JobInfo.Builder(jobId, serviceName)
                .setMinimumLatency(clampDelay(delay))
                .setOverrideDeadline(clampDelay(delay))
                .setExtras(data)
                .build();
        enqueueJob(context, info, debounce);
    }

    public static void scheduleJobWithDefaults(Context context,
                                               ComponentName serviceName,
                                               int jobId,
                                               long delay) {
        scheduleJob(context, serviceName, jobId, delay, true, new PersistableBundle());
    }

    private static long clampDelay(long delay) {
        // Non-positive delays become 1 ms: -5 and 0 both give 1, while 3,000 stays 3,000.
        return delay <= 0 ? 1 : delay;
    }
}
