package com.mirorix.vipre.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Runs on the thread started in VipreMediaActionReciever.onReceive. Only a mount starts a scan,
 * and not the one a picture restore sends with the IGNORE extra.
 */
class MediaActionTask implements Runnable {

    final VipreMediaActionReciever receiver;
    final Intent intent;
    final Context context;

    MediaActionTask(VipreMediaActionReciever receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        receiver.log("run() - action=" + intent.getAction());

        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())
                && !intent.getBooleanExtra("com.caldabex.vipre.IGNORE", false)) {
            receiver.handleMediaMounted(context, intent);
        }
    }
}
