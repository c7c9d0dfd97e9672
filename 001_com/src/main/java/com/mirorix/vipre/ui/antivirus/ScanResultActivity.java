package com.mirorix.vipre.ui.antivirus;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mirorix.vipre.ui.BaseFragmentActivity;

/**
 * Shows the result of the scan whose id the intent carries; from there the threats it found.
 */
public class ScanResultActivity extends BaseFragmentActivity implements PackageActionListener {

    public static void putScanId(Intent intent, long scanId) {
        intent.putExtra(ScanActivity.SCAN_ID, scanId);
    }

    /**
     * The intent's scan id reaches the fragment as one of its arguments.
     */
    @Override
    protected Fragment createSinglePaneFragment() {
        return ScanResultFragment.newInstance();
    }

    @Override
    public void removePackage(long scanId) {
        Intent intent = new Intent(this, ScanMalwareActivity.class);
        ScanMalwareActivity.putScanId(intent, scanId);
        startActivity(intent);
    }
}
