/*
 * Shows a running full or quick scan and can start one. Built by newInstanceForScan, it sends the
 * scan action to ScanService once, then updates its text and bar from the progress broadcasts that
 * its base class passes to handleScanProgress. The cancel button sends the cancel action to the
 * same service. When a scan ends it tells the host which screen comes next, and the malwareFound
 * flag carries what the scan found across the broadcasts of that scan.
 */
package com.mirorix.vipre.ui.antivirus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.scan.ScanService;

/**
 * Shows the running full or quick scan: the file being scanned, a progress bar and a cancel
 * button. Created for a scan, it starts that scan. When the scan ends it tells the activity.
 */
public class ScanInProgressFragment extends UsesScanProgressBarFragment implements View.OnClickListener {
    /**
     * Argument key whose presence marks a fragment created to start a scan; its boolean value
     * picks full or quick.
     */
    private static final String FULL_SCAN = "com.mirorix.vipre.ui.av.ScanInProgressFragment.FullScan";

    private TextView fileText;
    private ProgressBar progressBar;
    /**
     * Set by a threat-found broadcast and cleared by reset, so at completion it tells whether this
     * scan found anything.
     */
    private boolean malwareFound;

    public static ScanInProgressFragment newInstance() {
        return new ScanInProgressFragment();
    }

    public static ScanInProgressFragment newInstanceForScan(boolean fullScan) {
        ScanInProgressFragment fragment = new ScanInProgressFragment();
        Bundle args = new Bundle();
        args.putBoolean(FULL_SCAN, fullScan);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Only a fresh creation starts the scan. After a recreation savedInstanceState is
        // non-null, so a rotated fragment does not launch the same scan again. Fragments from
        // newInstance have no arguments and only show progress.
        if (savedInstanceState == null && args != null && args.containsKey(FULL_SCAN)) {
            // Scan type 1 is sent for a full scan and 3 for a quick one, the same two types that
            // handleScanProgress accepts.
            Intent intent = new Intent(getActivity(), ScanService.class).setAction("com.caldabex.vipre.action.SCAN")
                    .putExtra("com.caldabex.vipre.extra.scanType", args.getBoolean(FULL_SCAN) ? 1 : 3);
            getActivity().startService(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_in_progress, container, false);
        fileText = (TextView) view.findViewById(R.id.scan_file_progress_text);
        progressBar = (ProgressBar) view.findViewById(R.id.scan_progress);
        view.findViewById(R.id.cancel_scan_button).setOnClickListener(this);
        // The new view starts in the initiating state until the first progress broadcast arrives.
        reset();
        return view;
    }

    @Override
    public void onClick(View v) {
        // This only asks the service to cancel; the view changes later, when the service
        // broadcasts the cancelling (8) and cancelled (3) progress.
        getActivity().startService(new Intent(getActivity(), ScanService.class).setAction("com.caldabex.vipre.action.CANCEL_SCAN"));
    }

    /**
     * Back to the state before the first progress of a scan.
     */
    void reset() {
        malwareFound = false;
        // reset can run before onCreateView, while the views are still null; fileText is checked
        // for both views because they are set together.
        if (fileText != null) {
            fileText.setText(R.string.initiating_scan);
            progressBar.setIndeterminate(true);
        }
    }

    void setBarColor(int color) {
        if (progressBar != null) {
            progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void handleScanProgress(int progress, int scanType, long scanId, Bundle extras) {
        // The base call shows or hides the progress container first; this override then updates
        // what the container holds.
        super.handleScanProgress(progress, scanType, scanId, extras);
        if ((scanType != 1) && (scanType != 3)) {
            return;
        }
        Activity host = getActivity();
        switch (progress) {
        case 1:
            reset();
            break;
        case 4:
            long max = extras.getLong("com.caldabex.vipre.extra.maxCount", 0);
            fileText.setText(extras.getString("com.caldabex.vipre.extra.scanFilename"));
            // A maximum of 0 or less means the count is unknown, so the bar stays indeterminate.
            // For example, max 200 with current 50 shows a quarter-filled bar.
            progressBar.setIndeterminate(max <= 0);
            progressBar.setMax((int) max);
            progressBar.setProgress((int) extras.getLong("com.caldabex.vipre.extra.currentCount", 0));
            break;
        case 5:
            malwareFound = true;
            break;
        case 7:
            fileText.setText(R.string.loading_definitions);
            break;
        case 8:
            fileText.setText(R.string.canceling_scan);
            break;
        // On completion, a scan that found a threat goes to the host's threat view if the host is
        // a PackageActionListener. Otherwise, including a threat with a host that cannot show one,
        // the host is told the scan was selected.
        case 2:
            if (malwareFound && host instanceof PackageActionListener) {
                ((PackageActionListener) host).removePackage(scanId);
            } else if (host instanceof PackageSelectionListener) {
                ((PackageSelectionListener) host).onPackageSelected(scanId);
            }
            break;
        // A cancelled scan is reported to the host through onPackageDeleted.
        case 3:
            if (host instanceof PackageSelectionListener) {
                ((PackageSelectionListener) host).onPackageDeleted(scanId);
            }
            break;
        default:
            break;
        }
    }
}
