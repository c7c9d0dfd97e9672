package com.mirorix.vipre.ui.antivirus;

/**
 * Shows the threat that the scan of the opened APK found.
 */
class OpenApkDelayedRunnable implements Runnable {
    final OpenApkActivity activity;
    final long scanId;

    OpenApkDelayedRunnable(OpenApkActivity activity, long scanId) {
        this.activity = activity;
        this.scanId = scanId;
    }

    @Override
    public void run() {
        activity.showMalwareDialog(scanId);
    }
}
