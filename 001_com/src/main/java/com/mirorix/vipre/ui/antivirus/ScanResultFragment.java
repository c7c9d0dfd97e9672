/*
 * Shows one stored scan summary. onResume reads the scan from ScanDetails, by the id in the
 * arguments or the latest one when there is no id, and bindResult fills the layout. bindResult is
 * public and static, so it needs only a view with these ids and a listener. Its threats button
 * hands the scan id to the host's PackageActionListener.
 */
package com.mirorix.vipre.ui.antivirus;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.ui.BaseFragment;

import java.text.DateFormat;
import java.util.Date;

/**
 * The result of a scan (the latest one unless a scan id is given): whether it completed, how
 * many items it scanned, the threats it found, its definitions and its date.
 */
public class ScanResultFragment extends BaseFragment {

    public static ScanResultFragment newInstance() {
        return new ScanResultFragment();
    }

    /**
     * While a scan runs, the result shown is the latest one stored.
     */
    public static ScanResultFragment newInstanceForScan(boolean fullScan) {
        return newInstance();
    }

    public static ScanResultFragment newInstanceForScanId(long scanId) {
        ScanResultFragment fragment = new ScanResultFragment();
        Bundle args = new Bundle();
        args.putLong(ScanActivity.SCAN_ID, scanId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when the host cannot show threats; bindResult then hides the threats button.
     */
    public static PackageActionListener getActionListener(Activity activity) {
        return activity instanceof PackageActionListener ? (PackageActionListener) activity : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_result, container, false);
    }

    @Override
    public void onResume() {
        // The scan is read again on every resume, so changes made while another screen was open
        // show up when this one returns.
        super.onResume();
        Bundle args = getArguments();
        // -1 means there is no id: missing arguments and arguments without the key both fall back
        // to the latest scan.
        long scanId = args == null ? -1 : args.getLong(ScanActivity.SCAN_ID, -1);
        ScanDetails result = scanId < 0 ? ScanDetails.getLatest(getActivity()) : ScanDetails.getByScanId(getActivity(), scanId);
        // With no stored scan, the layout keeps its inflated defaults.
        if (result != null) {
            bindResult(getView(), result, getActionListener(getActivity()));
        }
    }

    public static void bindResult(View view, final ScanDetails result, final PackageActionListener listener) {
        ((TextView) view.findViewById(R.id.header_text)).setText(result.isScanCanceled() ? R.string.scan_canceled : R.string.scan_complete);
        TextView scanned = (TextView) view.findViewById(R.id.scanned_details);
        // A cancelled scan shows a fixed text instead of a count. A completed one counts packages
        // and files together; for example, 120 packages and 3000 files show 3120.
        if (result.isScanCanceled()) {
            scanned.setText(R.string.scan_details_canceled);
        } else {
            scanned.setText(view.getContext().getString(R.string.scan_details_text, result.getPackagesScanned() + result.getFilesScanned()));
        }
        // Threats also add both kinds, so 2 bad packages and 1 bad file show 3.
        long threats = result.getPackagesMalware() + result.getFileMalware();
        ((TextView) view.findViewById(R.id.total_threats_found_details)).setText(Long.toString(threats));
        ((TextView) view.findViewById(R.id.definitions_details)).setText(result.getBdefsVersion());
        ((TextView) view.findViewById(R.id.scandate_details)).setText(
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(result.getTimestamp())));
        View threatsButton = view.findViewById(R.id.scan_threats_found_button);
        // The button shows only when there is at least one threat and a listener to take it, so
        // while it is visible its click handler has a non-null listener.
        threatsButton.setVisibility(threats > 0 && listener != null ? View.VISIBLE : View.GONE);
        threatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removePackage(result.getScanId());
            }
        });
    }
}
