/*
 * Dialog click handler that keeps a HomeFragmentActivity reference; its onClick takes no action of
 * its own for any button.
 */
package com.mirorix.vipre.ui.home;

import android.content.DialogInterface;

class HomeDialogClickListener implements DialogInterface.OnClickListener {

    final HomeFragmentActivity activity;

    HomeDialogClickListener(HomeFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
