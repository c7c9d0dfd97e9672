/*
 * Maps four broadcast actions onto the application's start and stop calls for application services
 * and for premium services. Each action string is compared with equals, so a null or unknown
 * action does nothing.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceControlReceiver extends BroadcastReceiver {
  final VipreApplication application;

  ServiceControlReceiver(VipreApplication application) {
    super();
    this.application = application;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.caldabex.vipre.action.START_APPLICATION_SERVICES".equals(action)) {
      application.startApplicationServices2();
    } else if ("com.caldabex.vipre.action.STOP_APPLICATION_SERVICES".equals(action)) {
      application.stopApplicationServices2();
    } else if ("com.caldabex.vipre.action.START_PREMIUM_SERVICES".equals(action)) {
      application.startPremiumServices2();
    } else if ("com.caldabex.vipre.action.STOP_STOP_SERVICES".equals(action)) {
      application.stopPremiumServices2();
    }
  }
}
