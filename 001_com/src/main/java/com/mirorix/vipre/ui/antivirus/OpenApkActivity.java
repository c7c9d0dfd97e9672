/*
 * Scans the APK named by the starting intent's data path and then either passes that intent on to
 * the Android package installer or shows a malware alert. Each onResume registers a receiver for
 * scan progress broadcasts and then asks ScanService to scan the file. It also tags the request
 * with originator id 3, so scanProgressReceiverProcessing2 can ignore broadcasts from other scans.
 * A malware broadcast only sets malwareFound. The completion broadcast reads that flag to choose
 * between the installer and the malware path. onPause closes whatever dialog is open and
 * unregisters the receiver.
 */
package com.mirorix.vipre.ui.antivirus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.WindowManager.LayoutParams;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.scan.ScanStatusNames;
import com.mirorix.vipre.ui.BaseFragmentActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Scans the APK passed in the starting intent before handing it to the Android package installer.
 */
public class OpenApkActivity extends BaseFragmentActivity {

    /**
     * Holds whichever dialog is on screen, either the scan progress dialog or the malware alert,
     * and is null when neither is shown; dismissDialog closes it and clears it.
     */
    private volatile AlertDialog dialog;
    /**
     * Set to true by onMalwareDetected2 and read only when the scan completes; nothing in this
     * class sets it back to false.
     */
    private AtomicBoolean malwareFound = new AtomicBoolean(false);
    /**
     * Kept from onCreate; its data URI path is the file sent to the scanner.
     */
    private Intent intent;
   /**
    * Non-null exactly while the receiver is registered, so registering and unregistering each run
    * at most once per resume/pause pair.
    */
   BroadcastReceiver progressReceiver;
    static final String TAG = OpenApkActivity.class.getName();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        intent = getIntent();
    }

    @Override
    public void onResume() {

        Log.d(TAG, "onResume - start");
        super.onResume();
        // The receiver is registered before the scan starts so that early broadcasts, such as the
        // scan-started one that opens the progress dialog, are not missed.
        registerScanProgressReceiver2();

        // Runs on every resume, so returning to this activity requests a new scan of the same
        // file.
        startScan();
        Log.d(TAG, "onResume - end");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause - start");
        super.onPause();
        // The dialog is dismissed before the activity leaves the screen so its window is not left
        // attached; the receiver is then removed to balance the registration in onResume.
        dismissDialog();
        unregisterScanProgressReceiver2();
        Log.d(TAG, "onPause - end");
    }

    private void startScan() {
        Log.d(TAG, "startScan - start");
        // The single-package file name is the path of the intent's data URI. The originator id 3
        // set here is the value scanProgressReceiverProcessing2 later requires.
        Intent scanIntent = new Intent(getApplicationContext(), ScanService.class).setAction("com.caldabex.vipre.action.SCAN").
                putExtra("com.caldabex.vipre.extra.scanType", 7).
                putExtra("com.caldabex.vipre.extra.scanOriginatorId", 3).
                putExtra("com.caldabex.vipre.extra.singlePackageFullFilename", intent.getData().getPath());
        // From Android O an app in the background may not start a plain service, so
        // startForegroundService is used there instead.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.O) {
            startService (scanIntent);
        } else {
            startForegroundService (scanIntent);
        }
        Log.d(TAG, "startScan - end");
    }




    // ---------------------------------------------------------------------------------------------
    // Notification receiver
    // ---------------------------------------------------------------------------------------------

    private void registerScanProgressReceiver2() {
        // Guards against registering a second receiver if onResume runs again without a matching
        // onPause.
        if (progressReceiver == null) {
            progressReceiver = new OpenApkScanReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
            logMessage(TAG, "registerScanProgressReceiver() - registerReceiver");
            // From API 33 the registration takes an export flag, and RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(progressReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(progressReceiver, intentFilter);
            }
        }
    }

    final void unregisterScanProgressReceiver2() {
        if (progressReceiver != null) {
            logMessage(TAG, "unregisterScanProgressReceiver() - unregisterReceiver");
            unregisterReceiver(progressReceiver);
            // Clearing the reference lets the next onResume register again and prevents a second
            // unregisterReceiver call, which would throw.
            progressReceiver = null;
        }
    }

    /**
     * Handles the extras of one progress broadcast. When the originator extra is missing it
     * defaults to 4, so that broadcast is ignored just like one from another originator.
     */
    void scanProgressReceiverProcessing2(Bundle bundle) {
        logMessage(TAG, "scanProgressReceiverProcessing() - enter");
        int scanOriginatorId = bundle.getInt("com.caldabex.vipre.extra.scanOriginatorId", 4);
        if (scanOriginatorId == 3) {

            // get progress type code and check what action need to be taken
            int progressType = bundle.getInt("com.caldabex.vipre.extra.progressType", -1);
            logMessage(TAG, "scanProgressReceiverProcessing() - progress type=" + ScanStatusNames.progressTypeName(progressType));
            // Type 1 opens the progress dialog, 2 ends the scan, 3 cancels it, 4 only logs the
            // current file and 5 records malware; any other value, including the default -1, is
            // logged and dropped.
            switch (progressType) {

                case 1:
                    onScanStarted2();
                    break;

                case 3:
                    onScanCancelled2(bundle.getLong("com.caldabex.vipre.extra.scanId", -1));
                    break;

                case 2:
                    onScanCompleted2(bundle.getLong("com.caldabex.vipre.extra.scanId", -1));
                    break;

                case 4:
                    onScanProgress2(bundle);
                    break;

                case 5:
                    onMalwareDetected2(bundle);
                    break;

                default:
                    logMessage(TAG, "scanProgressReceiverProcessing() - progressType not handled");
                    break;
            }
        }
        logMessage(TAG, "scanProgressReceiverProcessing() - exit");
    }

    private void showScanProgressDialog() {
        // Only one progress dialog is created per scan; a repeated start broadcast leaves the
        // existing one in place.
        if (dialog == null) {
            dialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.ProgressDialog));
            dialog.setIcon(R.drawable.ic_dialog_vipre);
            dialog.setTitle("VIPRE is scanning");
            dialog.setMessage(getString(R.string.vipre_engine_starting_msg));
            dialog.setOwnerActivity(this);
            // Cancelling the dialog, for example with the back key, goes to
            // OpenApkCloseClickListener.
            dialog.setOnCancelListener(new OpenApkCloseClickListener(this));
            dialog.show();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Scan receiver event handler code
    // ---------------------------------------------------------------------------------------------

    private void onScanStarted2() {
        logMessage(TAG, "onScanStarted()");
        showScanProgressDialog();

    }

    private void onScanCancelled2(long scanId) {
        logMessage(TAG, "onScanCancelled() - scanId=" + scanId);
        dismissDialog();
    }

    private void onScanCompleted2(long scanId) {
        logMessage(TAG, "onScanCompleted() - scanId=" + scanId);

        // The progress dialog must go first so that the field is free for the malware alert on the
        // malware path.
        dismissDialog();

        // With no malware reported the original intent goes to the installer and this activity
        // finishes. Otherwise OpenApkDelayedRunnable is posted to the UI thread with the scan id.
        if (!malwareFound.get()) {
            launchAndroidInstaller();
            finish();
        } else {
            runOnUiThread(new OpenApkDelayedRunnable(this, scanId));
        }
    }

    /**
     * Copies the starting intent, so its data and extras carry over, and redirects it to the
     * system installer activity. The installer package name differs from API 23 on.
     */
    final void launchAndroidInstaller() {
        Log.d(TAG, "launchAndroidInstaller - start");
        // initial standard intent to android package install intent for activity
        ComponentName androidInstallComponent = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");

        // for android 6.x (API 23) need to change package name
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // API 23
            androidInstallComponent = new ComponentName("com.google.android.packageinstaller","com.android.packageinstaller.PackageInstallerActivity");

        }

        // create a new intent with the data assigned to this activity, force new task, and
        // change the context to the android package installer activity

        Intent androidInstallIntent = new Intent(getIntent());
        // setFlags replaces every flag copied from the starting intent, leaving only
        // FLAG_ACTIVITY_NEW_TASK.
        androidInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        androidInstallIntent.setComponent(androidInstallComponent);

        // fire the intent and allow android installer to take over.
        startActivity(androidInstallIntent);
        Log.d(TAG, "launchAndroidInstaller - end");
    }

    /**
     * Looks up the scanned package by the scan id and, if a row exists, shows an alert naming the
     * threat with delete, details and ignore actions. When the cursor is empty nothing is shown,
     * and the cursor is closed in every case.
     */
    void showMalwareDialog(long scanId) {

        Context context = getApplicationContext();

        // find the package for this scan id in the database
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        Cursor cursor = dbHelper.queryPackageByEventId(scanId);

        try {
        if (cursor.moveToFirst()) {
            Package pkg = Package.loadFromCursor(cursor);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setIcon(R.drawable.ic_dialog_vipre);
            // The threat name from the stored package is substituted into the localized message.
            builder.setMessage(getString(R.string.malware_found_app_text, pkg.getThreatName()));
            builder.setPositiveButton(R.string.alert_dialog_delete, new MalwareDeleteClickListener(this, pkg, context));
            builder.setNeutralButton(R.string.alert_dialog_details, new ScanResultClickListener(this, context, scanId));
            builder.setNegativeButton(R.string.alert_dialog_ignore, new OpenApkCloseClickListener(this));
            builder.setCancelable(true);
            builder.setOnCancelListener(new OpenApkCloseClickListener(this));
            // The alert is stored in the shared field so that onPause or dismissDialog can close
            // it.
            dialog = builder.create();
            // From Android O a system alert window is refused; the dialog stays on this screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Before Android O the alert gets the system alert window type.
                dialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        }
        } finally {
            cursor.close();
        }
    }


    /**
     * Logs the file currently being scanned.
     */
    private void onScanProgress2(Bundle bundle) {
        String scanFilename = bundle.getString("com.caldabex.vipre.extra.scanFilename");
        logMessage(TAG, "onScanProgress() - scanFilename=" + scanFilename);
    }



    private void onMalwareDetected2(Bundle bundle) {
        logMessage(TAG, "onMalwareDetected() - " + bundle.toString());
        // Only records the detection; the choice between installer and alert waits for the
        // completion broadcast.
        malwareFound.set(true);

    }


    /**
     * Synchronized so that the null check and the clearing of the field happen as one step.
     */
    private synchronized void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


}
