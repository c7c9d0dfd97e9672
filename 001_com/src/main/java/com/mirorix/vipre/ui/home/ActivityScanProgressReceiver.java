package com.mirorix.vipre.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirorix.vipre.ui.utils.DialogUtils;

/**
 * Follows the scan progress broadcasts on the home screen: a started full or quick scan shows the
 * progress in place of the quick scan control, a completed or cancelled scan brings the control back.
 */
class ActivityScanProgressReceiver extends BroadcastReceiver {
    final HomeFragmentActivity activity;

    ActivityScanProgressReceiver(HomeFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // progress type 1: scan started; 2: completed; 3: cancelled
        final int progressType = intent.getIntExtra("com.caldabex.vipre.extra.progressType", -1);
        final int scanType = intent.getIntExtra("com.caldabex.vipre.extra.scanType", -1);
        switch (progressType) {
            case 1:
                // full (1) or quick (3) scan
                if ((scanType == 1) || (scanType == 3)) {
                    activity.progressIndicatorShowing = true;
                    showScanControl(false);
                }
                break;
            case 2:
            case 3:
                activity.progressIndicatorShowing = false;
                showScanControl(true);
                break;
        }
    }

    private void showScanControl(boolean idle) {
        if (DialogUtils.isHoneycombOrLater()) {
            activity.updateQuickScanMenuItem(idle);
            activity.updateScanProgressVisibility(idle);
        } else {
            activity.updateQuickScanActionBar(idle);
            activity.setScanViewsVisible(idle);
        }
    }
}
