/*
 * A Runnable that cancels the notifier's notification under the fixed id used here.
 * RetryCancelNotificationLooper runs the same cancel after a one-second pause.
 */
package com.mirorix.vipre.engine;

/**
 * Takes the notifier's notification down.
 */
class CancelNotificationLooper implements Runnable {
    final VipreNotifier notifier;

    CancelNotificationLooper(VipreNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        this.notifier.notificationManager.cancel(206173613);
    }
}
