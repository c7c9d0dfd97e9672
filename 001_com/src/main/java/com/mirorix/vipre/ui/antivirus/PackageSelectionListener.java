package com.mirorix.vipre.ui.antivirus;

/**
 * Host told by the scan progress screen that a scan completed or was cancelled.
 */
public interface PackageSelectionListener {
    void onPackageSelected(long scanId);

    void onPackageDeleted(long scanId);
}
