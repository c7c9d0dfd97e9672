/*
 * Broadcast receiver that starts the application's file observer when media is mounted and stops
 * it on eject or unmount. Each received action is logged, and any other action only gets that log
 * line.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaMountReceiver extends BroadcastReceiver {

    final VipreApplication application;

    MediaMountReceiver(final VipreApplication application) {
        super();
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        application.logMessage(
                "FileObserver BroadcastReceiver onReceive() - thread id=" +
                        Thread.currentThread().getId());
        // A null intent is logged; a null action is ignored without acting.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                application.logMessage("intent action: " + action);
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    application.startFileObserver2();
                }
                else if (action.equals(Intent.ACTION_MEDIA_EJECT) ||
                        action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    application.stopFileObserver2();
                }
            }
        }
        else {
            application.logMessage(
                    "scan BroadcastReceiver onReceive() - intent is NULL");
        }
    }

}
