package com.mirorix.vipre.ui.home;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the scan service off the UI thread, while the dashboard is still attached.
 */
class ServiceStartThread extends Thread {
  final FlippyDashboardFragment fragment;
  final Intent intent;

  ServiceStartThread(FlippyDashboardFragment fragment, Intent intent) {
    this.fragment = fragment;
    this.intent = intent;
  }

  @Override
  public void run() {
    Activity activity = fragment.getActivity();
    if (activity != null) {
      activity.startService(intent);
    }
  }
}
