package com.mirorix.vipre.engine;

/**
 * Takes down a notification that was only posted to be seen for a moment (notifications are
 * turned off): once it has been shown, it is cancelled.
 */
class RetryCancelNotificationLooper extends CancelNotificationLooper {

    RetryCancelNotificationLooper(VipreNotifier notifier) {
        super(notifier);
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
        } catch (final InterruptedException ex) {
        }
        super.run();
    }
}
