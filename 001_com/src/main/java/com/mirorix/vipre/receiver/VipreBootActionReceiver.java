/*
 * Starts VipreService with an explicit intent on every broadcast it receives, whatever the action.
 * The debug flag, read first, only decides whether the enter and exit lines are logged.
 */
package com.mirorix.vipre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirorix.vipre.resources.BoolResources;
import com.mirorix.vipre.service.VipreService;

/**
 * After a boot, starts VipreService, which sets the alarms up again (the system drops them at
 * shutdown).
 */
public final class VipreBootActionReceiver extends BroadcastReceiver {
    private boolean debugEnabled;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so that toString reports the value from the latest broadcast.
        this.debugEnabled = context.getApplicationContext().getResources().getBoolean(BoolResources.debug);

        if (this.debugEnabled) {
            Log.d("com.mirorix.vipre.receiver.VipreBootActionReceiver", "onReceive() - enter");
            Log.d("com.mirorix.vipre.receiver.VipreBootActionReceiver", "onReceive() - exit");
        }

        // None of the incoming intent's extras are passed on.
        context.startService(new Intent(context, VipreService.class));
    }

    @Override
    public String toString() {
        return new StringBuilder().append("VipreBootActionReceiver{").append("_dbg=").append(this.debugEnabled).append('}').toString();
    }
}
