package com.mirorix.vipre.ui.home;

import android.content.DialogInterface;

/**
 * Cancel of the populate-table dialog: closes it without filling anything.
 */
class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final HomeFragmentActivity activity;

    CancelDialogClickListener(HomeFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
