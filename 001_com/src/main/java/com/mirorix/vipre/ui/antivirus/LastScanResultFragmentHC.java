/*
 * Shows the latest scan result, binding the stored report to the inflated view through
 * ScanResultFragment on each resume. The action listener is fetched in onAttach, so it is ready
 * before onResume binds. The options menu adds a command that asks ScanService to dump its scan
 * log. On first creation, a latest report with no malware triggers a broadcast.
 */
package com.mirorix.vipre.ui.antivirus;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanService;

public class LastScanResultFragmentHC extends Fragment {

    private PackageActionListener scanResultHelper;

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        scanResultHelper = ScanResultFragment.getActionListener(activity);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_result, container, false);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.scan_result_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // After the dump is requested, the method still returns the superclass result.
        switch (item.getItemId()) {
        case R.id.menu_dump_scanlog: {
            dumpScanLog();
        }
        break;
    }

    return super.onOptionsItemSelected(item);
    }

    private void dumpScanLog() {
        Intent i = new Intent(getActivity(), ScanService.class).setAction("com.caldabex.vipre.action.DUMP_SCANLOG");
        getActivity().startService(i);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ScanDetails report = ScanDetails.getLatest(getActivity());
        // Sent only on a fresh start, not when the fragment is rebuilt from saved state, and only
        // when the latest report has no malware.
        if(null != report && savedInstanceState == null) {
            if (!report.hasMalware()) {
                Intent notificationIntent = new Intent("com.caldabex.vipre.CLEAR_NOTIFICATION_LOCK");
                getActivity().getApplicationContext().sendBroadcast(notificationIntent);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void onResume() {
        super.onResume();

        final ScanDetails report = ScanDetails.getLatest(getActivity());

        // With no scan stored yet, the layout is left unbound.
        if(null != report)
            ScanResultFragment.bindResult(getView(), report, scanResultHelper);
    }
}
