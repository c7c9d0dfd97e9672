package com.mirorix.vipre.ui.home;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * OK of the populate-table dialog: fills the tables off the UI thread with the chosen scan type,
 * number of scans and files per scan (an empty field counts as 0).
 */
class StartScanDialogClickListener implements DialogInterface.OnClickListener {
    final HomeFragmentActivity activity;
    final EditText scanDetailText;
    final EditText scanLogText;
    final int[] scanTypes;
    final Spinner spinner;

    StartScanDialogClickListener(HomeFragmentActivity activity, EditText scanDetailText, EditText scanLogText, int[] scanTypes, Spinner spinner) {
        this.activity = activity;
        this.scanDetailText = scanDetailText;
        this.scanLogText = scanLogText;
        this.scanTypes = scanTypes;
        this.spinner = spinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int scanType = scanTypes[spinner.getSelectedItemPosition()];
        new Thread(new IntArgsRunnable(this, scanType, count(scanDetailText), count(scanLogText))).start();
    }

    private static int count(EditText text) {
        String value = text.getText().toString().trim();
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }
}
