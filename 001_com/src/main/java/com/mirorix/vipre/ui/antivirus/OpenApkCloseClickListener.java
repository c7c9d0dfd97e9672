package com.mirorix.vipre.ui.antivirus;

import android.content.DialogInterface;

/**
 * Ignoring the threat, or cancelling the scan's dialogs, closes the opened-APK screen without
 * installing.
 */
class OpenApkCloseClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final OpenApkActivity activity;

    OpenApkCloseClickListener(OpenApkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
