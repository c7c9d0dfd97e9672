/*
 * Runs on the thread started by PackageRemovedReceiver and passes the intent to the receiver's
 * notifier for its package-removed notification refresh.
 */
package com.mirorix.vipre.engine;

import android.content.Intent;

class PackageRemovedTask implements Runnable {
    final PackageRemovedReceiver receiver;
    final Intent intent;

    PackageRemovedTask(PackageRemovedReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        intent.getAction();
        this.receiver.notifier.processPackageRemovedAction2(intent);
    }
}
