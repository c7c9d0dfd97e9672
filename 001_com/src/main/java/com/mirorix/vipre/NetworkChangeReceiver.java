/*
 * Rereads the debug flag on each broadcast, then hands the intent, the context and this receiver
 * to a NetworkChangeTask on a new thread, so onReceive returns at once. The task can log through
 * logDebug, which uses the flag set here.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
  protected boolean debugEnabled = false;

  @Override
  public final void onReceive(Context context, Intent intent) {
    debugEnabled = context.getResources().getBoolean(R.bool.debug);
    logDebug("onReceive() - enter");
    new Thread(new NetworkChangeTask(this, intent, context)).start();
    logDebug("onReceive() - exit");

  }

  protected final void logDebug(String msg) {
    if (debugEnabled) {
      Log.d(TAG, msg);
    }
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("NetworkChangeReceiver").append("{");
    sb.append("_dbg=").append(debugEnabled);
    sb.append("}");
    return sb.toString();
  }

  private static final String TAG = "com.mirorix.vipre.NetworkChangeReceiver";
}
