/*
 * Turns two broadcast actions into calls on the owning VipreApplication: register starts its media
 * observer and unregister stops it, each logged first. A null or unmatched action is ignored
 * because the constants are compared with equals.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaObserverReceiver extends BroadcastReceiver {
  final VipreApplication application;

  MediaObserverReceiver(VipreApplication application) {
    super();
    this.application = application;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.caldabex.vipre.action.media.register".equals(action)) {
      application.logMessage("onReceive() - register media observer");
      application.registerMediaObserver();
    } else if ("com.caldabex.vipre.action.media.unregister".equals(action)) {
      application.logMessage("onReceive() - unregister media observer");
      application.unregisterMediaObserver();
    }
  }
}
