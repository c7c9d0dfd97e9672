package com.mirorix.vipre.ui.home;

import android.app.AlertDialog;

/**
 * Shows the built dialog on the UI thread, unless the home screen is finishing.
 */
class ShowDialogRunnable implements Runnable {
    final HomeFragmentActivity activity;
    final AlertDialog.Builder builder;

    ShowDialogRunnable(HomeFragmentActivity activity, AlertDialog.Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            builder.show();
        }
    }
}
