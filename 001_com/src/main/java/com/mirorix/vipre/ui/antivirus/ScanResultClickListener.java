/*
 * Dialog button handler that opens ScanResultActivity for the stored scan id and then finishes the
 * current activity, so Back does not return to the screen that showed the threat.
 */
package com.mirorix.vipre.ui.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the result of the scan in place of the screen that showed the threat.
 */
class ScanResultClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final Context context;
    final long scanId;

    /**
     * The intent is built on context but started from activity, and activity is the one finished
     * afterwards.
     */
    ScanResultClickListener(Activity activity, Context context, long scanId) {
        this.activity = activity;
        this.context = context;
        this.scanId = scanId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        ScanResultActivity.putScanId(intent, scanId);
        activity.startActivity(intent);
        activity.finish();
    }
}
