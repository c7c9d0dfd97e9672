/*
 * Shows a scan in progress in one pane and, when the layout has a second fragment container, the
 * scan result in another. The extras of the starting intent choose which variant of each fragment
 * is built. If they carry SCAN_ID, the activity asks ScanService through a ResultReceiver whether
 * a scan is running, and on result code 3 with stored packages it opens ScanMalwareActivity and
 * finishes. The result fragment is removed before state is saved and rebuilt in onResume, with
 * scanResultFragment tracking whether one is attached. The package listener callbacks navigate to
 * the result or malware screens.
 */
package com.mirorix.vipre.ui.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.ui.SlidingBaseFragmentActivity;

public class ScanActivity extends SlidingBaseFragmentActivity implements PackageActionListener, PackageSelectionListener {
    public static final String IN_PROGRESS_NOTIFICATION = "com.mirorix.vipre.ui.av.ScanActivity.InProgressNotification";
    public static final String SCAN_ID = "com.mirorix.vipre.ui.av.ScanActivity.ScanId";
    /**
     * Points to the result fragment in the second container; null means none is attached, which
     * onResume takes as the cue to add one.
     */
    private ScanResultFragment scanResultFragment = null;
    private static final String TAG = "com.mirorix.vipre.ui.av.ScanActivity";

    public static void setInProgressNotification(Intent intent) {
        intent.putExtra(ScanActivity.IN_PROGRESS_NOTIFICATION, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logMessage(TAG, "onCreate() - enter (after super.onCreate)");
        setContentView(R.layout.activity_scan);

        getMenuHelper().setTitle(null, 0);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Fragments are added only on a fresh start; on recreation the fragment manager restores
        // the in-progress fragment itself.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // log bundle contents
                for (String key : bundle.keySet()) {
                    logMessage(TAG, "onCreate() - extra: key=" + key + ", value=" + bundle.get(key).toString());
                }
                // ask the scan service whether a scan is in progress. If not and packages were
                // found, open the malware list and finish this activity.
                if (bundle.containsKey(SCAN_ID)) {
                    // The ResultReceiver's Handler is created on the main thread, so
                    // onReceiveResult runs there and may start activities and call finish.
                    Intent intent = new Intent(getApplicationContext(), ScanService.class).setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS");
                    intent.putExtra("com.caldabex.vipre.extra.resultReceiver", new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle bundleParameter) {
                            logMessage(TAG, "onCreate() onReceiveResult() - resultCode=" + resultCode);
                            // Only result code 3 leads anywhere, and only when at least one latest
                            // package is stored.
                            if (resultCode == 3) {
                                if (Package.countLatestPackages(getApplicationContext()) > 0) {
                                    // The id from the extras is a fallback that the latest stored
                                    // scan overrides: an extra of 12 with a latest scan of 15
                                    // opens scan 15.
                                    long scanId = bundle.getLong(SCAN_ID);
                                    ScanDetails scanDetails = ScanDetails.getLatest(ScanActivity.this);
                                    if (scanDetails != null) {
                                        scanId = scanDetails.getScanId();
                                    }
                                    logMessage(TAG, "onCreate(): Starting ScanMalwareActivity...");
                                    // go directly to scan results
                                    openScanMalwareActivity(scanId);
                                    finish();
                                }
                            }
                        }
                    });
                    startService(intent);
                }
            }
            // The fragments are added right away without waiting for the service's reply; if that
            // reply later leads to finish, they close with the activity.
            ScanInProgressFragment inProgressFragment = createScanInProgressFragment(bundle);
            fragmentTransaction.add(R.id.first_fragment_container, inProgressFragment);

            View container = findViewById(R.id.second_fragment_container);
            if (container != null) {
                ScanResultFragment scanResultFragment = createScanResultFragment2(bundle);
                fragmentTransaction.add(R.id.second_fragment_container, scanResultFragment);
            }

           fragmentTransaction.commit();

        }

        logMessage(TAG, "onCreate() - exit");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The result fragment is removed and its transaction committed before super saves state,
        // since committing after state is saved throws. onResume then builds a fresh one.
        View container = findViewById(R.id.second_fragment_container);
        if ((container != null) && (scanResultFragment != null)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(scanResultFragment);
            fragmentTransaction.commit();
            scanResultFragment = null;
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        View container = findViewById(R.id.second_fragment_container);
        // Also covers recreation: after a rotation onCreate skips the fragment setup, the new
        // instance's field is null, and a result fragment is built from an in-progress bundle.
        if ((container != null) && (scanResultFragment == null)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean(IN_PROGRESS_NOTIFICATION, true);
            // This local shadows the field, but createScanResultFragment2 itself stores the new
            // fragment in the field.
            ScanResultFragment scanResultFragment = createScanResultFragment2(bundle);
            fragmentTransaction.add(R.id.second_fragment_container, scanResultFragment);
            fragmentTransaction.commit();
        }
        super.onResume();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getMenuHelper().onStart();
    }

    /**
     * Uses the full-scan flag when the extras carry it; a null bundle or a missing key gives the
     * default instance.
     */
    private ScanInProgressFragment createScanInProgressFragment(Bundle bundle) {
        ScanInProgressFragment fragment = null;
        if (bundle != null) {
            String key = getString(R.string.fullscan_extra_keyword);
            if (bundle.containsKey(key)) {
                fragment = com.mirorix.vipre.ui.antivirus.ScanInProgressFragment.newInstanceForScan(bundle.getBoolean(key));
            }
        }
        if (fragment == null) {
            fragment = ScanInProgressFragment.newInstance();
        }
        return fragment;
    }

    /**
     * Checks the keys in a fixed order, and the first match wins: full-scan flag, then
     * IN_PROGRESS_NOTIFICATION, then SCAN_ID, then the default. Each branch records the fragment
     * in scanResultFragment. A bundle with both IN_PROGRESS_NOTIFICATION and SCAN_ID gets
     * newInstanceForScan(true).
     */
    private ScanResultFragment createScanResultFragment2(Bundle bundle) {
        ScanResultFragment fragment = null;
        if (bundle != null) {
            String key = getString(R.string.fullscan_extra_keyword);
            if (bundle.containsKey(key)) {
                logMessage(TAG, "createScanResultFragment(): fullscan=" + bundle.getBoolean(key));
                fragment = ScanResultFragment.newInstanceForScan(bundle.getBoolean(key));
                scanResultFragment = fragment;
                return fragment;
            }
            // Only the key's presence is tested, so a stored value of false still selects this
            // branch.
            if (bundle.containsKey(IN_PROGRESS_NOTIFICATION)) {
                logMessage(TAG, "createScanResultFragment() - in-progress notification");
                fragment = ScanResultFragment.newInstanceForScan(true);
                scanResultFragment = fragment;
                return fragment;
            }
            // As in onCreate, the latest stored scan overrides the id given in the extras.
            if (bundle.containsKey(SCAN_ID)) {
                long scanId = bundle.getLong(SCAN_ID);
                ScanDetails scanDetails = ScanDetails.getLatest(this);
                if (scanDetails != null) {
                    scanId = scanDetails.getScanId();
                }
                fragment = ScanResultFragment.newInstanceForScanId(scanId);
                scanResultFragment = fragment;
                return fragment;
            }
        }
        logMessage(TAG, "createScanResultFragment() - default new instance");
        fragment = ScanResultFragment.newInstance();
        scanResultFragment = fragment;
        return fragment;
    }

    private void openScanResultActivity(long scanId) {
        // in the two-pane layout the result fragment is already in place
        if (findViewById(R.id.second_fragment_container) == null) {
            Intent newIntent = new Intent(this, ScanResultActivity.class);
            ScanResultActivity.putScanId(newIntent, scanId);
            startActivity(newIntent);
        }
    }

    /**
     * Unlike openScanResultActivity, this always starts a new activity, whatever the layout.
     */
    final void openScanMalwareActivity(long scanId) {
        Intent newIntent = new Intent(this, ScanMalwareActivity.class);
        ScanMalwareActivity.putScanId(newIntent, scanId);
        startActivity(newIntent);
    }


    @Override
    public void onPackageSelected(long scanId) {
        logMessage(TAG, "onScanCompleted(): scanId=" + scanId);
        openScanResultActivity(scanId);
    }

    @Override
    public void onPackageDeleted(long scanId) {
        logMessage(TAG, "onScanCancelled(): scanId=" + scanId);
        openScanResultActivity(scanId);
    }

    @Override
    public void removePackage(long scanId) {
        logMessage(TAG, "onMalwareFound(): scanId=" + scanId);
        // go directly to scan results
        openScanMalwareActivity(scanId);
        finish();
    }

}
