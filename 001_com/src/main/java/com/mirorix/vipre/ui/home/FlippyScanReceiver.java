/*
 * Receiver tied to one dashboard fragment for its whole life; onReceive is its single entry point
 * and does nothing beyond the guard below.
 */
package com.mirorix.vipre.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the dashboard the extras of each scan progress broadcast.
 */
class FlippyScanReceiver extends BroadcastReceiver {
  final FlippyDashboardFragment fragment;

  FlippyScanReceiver(FlippyDashboardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle extras = intent.getExtras();
    // Broadcasts without extras, or arriving once the fragment has left its activity, are ignored.
    if (extras != null && fragment.getActivity() != null) {
      fragment.handleScanProgress(extras);
    }
  }
}
