/*
 * Turns two broadcast actions into calls on the owning VipreApplication: the register action
 * starts its user-dictionary observer and the unregister action stops it, each after a log
 * message. Because the constants are compared with equals, a null or unknown action is ignored.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DictionaryObserverReceiver extends BroadcastReceiver {
  final VipreApplication application;

  DictionaryObserverReceiver(VipreApplication application) {
    super();
    this.application = application;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.caldabex.vipre.action.dictionary.register".equals(action)) {
      application.logMessage("onReceive() - register dictionary observer");
      application.registerUserDictionaryObserver();
    } else if ("com.caldabex.vipre.action.dictionary.unregister".equals(action)) {
      application.logMessage("onReceive() - unregister dictionary observer");
      application.unregisterUserDictionaryObserver();
    }
  }
}
