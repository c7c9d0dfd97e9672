/*
 * Dispatches an alarm broadcast off the main thread. VipreAlarmReceiver.onReceive starts it on a
 * new thread, and run reads the intent's action and calls the matching receiver method to scan,
 * locate, update definitions, send a heartbeat, check for app updates or purge the database.
 */
package com.mirorix.vipre.receiver;

import android.content.Context;
import android.content.Intent;

class AlarmActionTask implements Runnable {

    final VipreAlarmReceiver receiver;
    final Intent intent;
    final Context context;

    AlarmActionTask(VipreAlarmReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        receiver.log("run() - enter");

        // A null intent skips all work, including the exit log.
        if (intent != null) {
            String action = intent.getAction();
            receiver.log("onReceive() - action=" + action);

            if ("com.caldabex.vipre.scan_action".equals(action)) {
                receiver.startScan(context);
            } else if ("com.caldabex.vipre.location_update_action".equals(action) || "com.caldabex.vipre.location_update_motion".equals(action)) {
                receiver.startLocate(context);
            } else if ("com.caldabex.vipre.reset_alarm".equals(action)) {
                receiver.handleResetAlarm(context);
            } else if ("com.caldabex.vipre.update_defs".equals(action)) {
                receiver.startUpdateDefs(context);
            } else if ("com.caldabex.vipre.heartbeat".equals(action)) {
                receiver.sendHeartbeat(context);
            } else if ("com.caldabex.vipre.check_update".equals(action)) {
                // Only the extra's presence counts. A retry alarm carries it, and the check then
                // re-arms the repeating update alarm.
                boolean fromRetry = intent.hasExtra("EXTRA_RESET_ALARM");
                receiver.checkForUpdates(context, fromRetry);
            } else if ("com.caldabex.vipre.purge.db".equals(action)) {
                receiver.purgeDatabase();
            } else {
                // Unknown actions are only logged.
                receiver.log("onReceive() - unhandled action: " + action);
            }

            receiver.log("run() - exit");
        }
    }
}
