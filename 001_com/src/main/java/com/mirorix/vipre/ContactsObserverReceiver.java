/*
 * Turns two broadcast actions into calls that register or unregister the application's contacts
 * observer.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ContactsObserverReceiver extends BroadcastReceiver {

  final VipreApplication application;

  ContactsObserverReceiver(VipreApplication application) {
    this.application = application;
  }

  @Override
  public void onReceive(final Context context, Intent intent) {
    // Because the literal is compared against the action, a null action matches neither branch and
    // is ignored, like any other unknown action.
    String action = intent.getAction();
    if ("com.caldabex.vipre.action.contacts.register".equals(action)) {
      application.logMessage("onReceive() - register contacts observer");
      application.registerContactsObserver();
    } else if ("com.caldabex.vipre.action.contacts.unregister".equals(action)) {
      application.logMessage("onReceive() - unregister contacts observer");
      application.unregisterContactsObserver();
    }
  }
}
