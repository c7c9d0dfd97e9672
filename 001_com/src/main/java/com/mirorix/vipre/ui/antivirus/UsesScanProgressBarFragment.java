/*
 * Base for fragments that follow the scan progress broadcasts. Between onResume and onPause it
 * keeps a receiver registered on the activity and turns each broadcast into a handleScanProgress
 * call with the progress type, scan type and id, each -1 when missing. Built with a nonzero
 * container id, it also owns a ScanInProgressFragment in that child container, shown or hidden as
 * full and quick scans start and end. Subclasses override handleScanProgress and call super to
 * keep that behaviour.
 */
package com.mirorix.vipre.ui.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mirorix.vipre.ui.BaseFragment;

/**
 * A fragment that follows the scan progress broadcasts. Given a container id, it shows a
 * ScanInProgressFragment there while a full or quick scan runs.
 */
public class UsesScanProgressBarFragment extends BaseFragment {
    /**
     * 0 means there is no progress container, so no child progress fragment is made.
     */
    private final int progressContainerId;
    protected ScanInProgressFragment progressFragment;
    private BroadcastReceiver scanProgressReceiver;

    public UsesScanProgressBarFragment() {
        this(0);
    }

    public UsesScanProgressBarFragment(int progressContainerId) {
        this.progressContainerId = progressContainerId;
        if (progressContainerId != 0) {
            progressFragment = ScanInProgressFragment.newInstance();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (progressFragment != null) {
            // After a recreation the child manager already holds the restored progress fragment,
            // so that one is adopted instead of a second instance being added.
            Fragment shown = getChildFragmentManager().findFragmentById(progressContainerId);
            if (shown != null) {
                progressFragment = (ScanInProgressFragment) shown;
            } else {
                getChildFragmentManager().beginTransaction().add(progressContainerId, progressFragment).commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is made on each resume and dropped in onPause, so a paused fragment hears
        // no progress.
        scanProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // getActivity is checked because a broadcast can arrive while the fragment is
                // detached from its activity.
                if (extras != null && getActivity() != null) {
                    handleScanProgress(extras.getInt("com.caldabex.vipre.extra.progressType", -1),
                            extras.getInt("com.caldabex.vipre.extra.scanType", -1),
                            extras.getLong("com.caldabex.vipre.extra.scanId", -1), extras);
                }
            }
        };
        getActivity().registerReceiver(scanProgressReceiver,
                new IntentFilter("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume on the same activity, so each pause unregisters
        // the receiver that the last resume created.
        getActivity().unregisterReceiver(scanProgressReceiver);
        scanProgressReceiver = null;
    }

    /**
     * The progress shows while a full (1) or quick (3) scan starts, loads definitions or scans a
     * file, and hides when it completes (2) or is cancelled (3).
     */
    protected void handleScanProgress(int progress, int scanType, long scanId, Bundle extras) {
        if (scanType == 1 || scanType == 3) {
            if (progress == 2 || progress == 3) {
                setScanProgressVisible(false);
            } else if (progress == 1 || progress == 4 || progress == 7) {
                setScanProgressVisible(true);
            }
        }
    }

    protected void setScanProgressVisible(boolean visible) {
        // Before the view is created, or after it is gone, getView is null and the call does
        // nothing.
        View container = getView() == null ? null : getView().findViewById(progressContainerId);
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Colours the child progress bar; does nothing without a progress container.
     */
    protected void setProgress(int color) {
        if (progressFragment != null) {
            progressFragment.setBarColor(color);
        }
    }

    /**
     * True when the scan service answers that a full or quick scan is running.
     */
    boolean isScanRunning(int resultCode, Bundle data) {
        // A missing scan type defaults to 7, which is neither 1 nor 3, so the answer is false
        // unless the type is present. For example, result 2 with type 3 is true, and result 2 with
        // no type is false.
        int scanType = data.getInt("com.caldabex.vipre.extra.scanType", 7);
        return resultCode == 2 && (scanType == 1 || scanType == 3);
    }
}
