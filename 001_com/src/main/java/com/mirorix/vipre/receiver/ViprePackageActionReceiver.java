/*
 * Reacts to package broadcasts. onReceive hands each intent to a PackageActionTask on a new
 * thread, and the helpers here serve that task. They parse the package name from the intent's data
 * URI, find the package's installed APK path, start a single-package scan when auto scan is
 * enabled, post an app_event activity record, and mark the package's stored rows as removed. The
 * debug flag, fixed at construction, gates all logging.
 */
package com.mirorix.vipre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.resources.BoolResources;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.task.PostActivityTask;
import com.mirorix.vipre.utils.ActivityRecord;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ViprePackageActionReceiver extends BroadcastReceiver {

    private static final String TAG =
            ViprePackageActionReceiver.class.getName();

    protected final boolean debugEnabled;

    /**
     * Because the constructor takes a Context, the system can't build this receiver from the
     * manifest, so it is registered in code.
     */
    public ViprePackageActionReceiver(Context context) {
        Resources resources = context.getResources();
        debugEnabled = resources.getBoolean(BoolResources.debug);
    }

    String getPackageNameFromIntent(Intent intent) {
        // For "package:com.example.app" the colon is at 7, so index 8 yields "com.example.app".
        // With no colon, index is 0 and the whole string is returned.
        int index = intent.getDataString().indexOf(':') + 1;
        String packageName = intent.getDataString();
        if (index > 0) {
            packageName = intent.getDataString().substring(index);
        }
        return packageName;
    }

    String getPackageSourceDir(Context context, Intent intent) {
        String packageName = getPackageNameFromIntent(intent);

        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // A package that is no longer installed throws NameNotFoundException, which is
                // logged and leads to a null path.
                ApplicationInfo app = packageManager.getPackageInfo(packageName, 0)
                        .applicationInfo;

                return app.sourceDir;

            } catch (PackageManager.NameNotFoundException ex) {
                logError("getFullPackageName()", ex);
            }
        }

        return null;
    }

    void scanSinglePackage2(Context context, String packageSourceDir) {
        DeviceConfigurationProvider configurationProvider =
                DeviceConfigurationProvider.load(context.getContentResolver());
        // Nothing happens while auto scan is off; an empty path is only logged.
        if (configurationProvider.isAutoScanEnabled()) {
            if (!TextUtils.isEmpty(packageSourceDir)) {
                log("Scan File: " + packageSourceDir);

                // Scan type 6 with originator 2, carrying the APK path in the single-package
                // extra.
                Intent intent = new Intent(context, ScanService.class)
                        .setAction("com.caldabex.vipre.action.SCAN")
                        .putExtra("com.caldabex.vipre.extra.scanType", 6)
                        .putExtra("com.caldabex.vipre.extra.scanOriginatorId", 2)
                        .putExtra("com.caldabex.vipre.extra.singlePackageFullFilename",
                                packageSourceDir);

                // From API 26 on, a background app must use startForegroundService, and the
                // service then has to call startForeground soon after it starts.
                if (Build.VERSION.SDK_INT < 26) {
                    context.startService(intent);
                } else {
                    context.startForegroundService(intent);
                }
            } else {
                log("scanSinglePackage(): unable to determine pkg name");
            }
        }
    }

    final void logPackageEvent(String action, Context context, Intent intent) {

        String packageName = getPackageNameFromIntent(intent);
        PackageManager packageManager = context.getPackageManager();

        // For a package that is gone, both lookups fail and return "", so app_name is sent empty.
        // app_version is left out when it is empty or a null versionName.
        String appName = getAppLabel(packageManager, packageName);
        String appVersion = getAppVersion(packageManager, packageName);

        Context applicationContext = context.getApplicationContext();

        ActivityRecord activityRecord = new ActivityRecord(applicationContext,
                "app_event");
        activityRecord.addDetail("action", action);
        activityRecord.addDetail("package_name", packageName);
        activityRecord.addDetail("app_name", appName);
        if (!TextUtils.isEmpty(appVersion)) {
            activityRecord.addDetail("app_version", appVersion);
        }

        JSONObject json = activityRecord.toJson();
        log("WebServiceActivity: " + json.toString());

        // The record is posted with the application context, which outlives this receiver.
        PostActivityTask.post(applicationContext, json);
    }

    private String getAppLabel(PackageManager packageManager,
            String packageName) {
        String appName = "";
        try {
            ApplicationInfo app = packageManager.getPackageInfo(packageName, 0).applicationInfo;
            appName = (String) packageManager.getApplicationLabel(app);
        } catch (PackageManager.NameNotFoundException ex) {
            logError("getFriendlyNameFromPackage()", ex);
        }
        return appName;

    }

    private String getAppVersion(PackageManager packageManager,
            String packageName) {
        String packageVersion = "";
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(packageName, 0);
            packageVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            logError("getPackageVersionFromPackage()", ex);
        }

        return packageVersion;
    }

    /**
     * Every row matching the name gets removed set and a short, locale-formatted date-time of now,
     * and each row is then saved one at a time.
     */
    void updatePackageScanDate(Context context, String packageName) {

        DatabaseHelper helper = DatabaseHelper.getInstance(
                context.getApplicationContext());
        Cursor cursor = helper.queryPackageByName(packageName);
        // A null cursor means nothing is changed.
        if (cursor != null) {
            try {
                String now = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                        DateFormat.SHORT).format(new Date());

                while (cursor.moveToNext()) {
                    Package pkg = Package.loadFromCursor(cursor);
                    pkg.setRemoved(true)
                            .setRemovedDate(now);

                    helper.save(pkg);
                }
            } finally {
                // The cursor is closed even if a load or a save throws.
                cursor.close();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log("onReceive() - enter");

        // onReceive returns at once; the task does the package work on its own thread.
        new Thread(new PackageActionTask(this, intent, context)).start();

        log("onReceive() - exit");
    }

    protected ViprePackageActionReceiver log(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }

        return this;
    }

    /**
     * Passes the exception so that its stack trace is logged, and logs only when debugging is on.
     */
    protected ViprePackageActionReceiver logError(String message,
            Exception ex) {
        if (debugEnabled) {
            Log.d(TAG, message, ex);
        }

        return this;
    }

    @Override
    public String toString() {
        return "ViprePackageActionReceiver{" + "_dbg=" + debugEnabled + '}';
    }
}
