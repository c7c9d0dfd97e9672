package com.mirorix.vipre.engine;

import android.content.Intent;

/**
 * Off the main thread: a cleared notification lock or an available app update redraws the
 * notification.
 */
class ScanActionRunnable implements Runnable {
    final ScanEngineReceiver receiver;
    final Intent intent;

    ScanActionRunnable(ScanEngineReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        final String action = intent.getAction();
        if ("com.caldabex.vipre.CLEAR_NOTIFICATION_LOCK".equals(action)) {
            this.receiver.notifier.onAlertAction(action);
        } else if ("com.caldabex.vipre.NOTIFY_APP_UPDATE_AVAILABLE".equals(action)) {
            this.receiver.notifier.onUpdateAction(action);
        }
    }
}
