package com.mirorix.vipre.ui.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * In the populate-table dialog, an AP scan (type 7) scans a single file, so its file count is fixed
 * at 1; the other scan types take any count.
 */
class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final HomeFragmentActivity activity;
    final Spinner spinner;
    final int[] scanTypes;
    final EditText scanLogText;

    SpinnerItemSelectedListener(HomeFragmentActivity activity, Spinner spinner, int[] scanTypes, EditText scanLogText) {
        this.activity = activity;
        this.spinner = spinner;
        this.scanTypes = scanTypes;
        this.scanLogText = scanLogText;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        boolean singleFile = scanTypes[position] == 7;
        if (singleFile) {
            scanLogText.setText("1");
        }
        scanLogText.setEnabled(!singleFile);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
