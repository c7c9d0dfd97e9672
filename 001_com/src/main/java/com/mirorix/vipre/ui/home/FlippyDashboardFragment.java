/*
 * Runs the home dashboard by showing one child fragment at a time in frag_container: an antivirus
 * panel (side A) or a threats-and-attention scan list (side B). It swaps between them as scans
 * start, finish or find malware. Between onResume and onPause it holds two broadcast receivers
 * built around this fragment, and it asks ScanService through a ResultReceiver whether a scan is
 * running. The resumed flag, the two recorded side class names and lastScanTime are shared by
 * these paths. Transactions are built only while resumed, and the names and time survive
 * recreation through the saved-instance Bundle. On early visits it also starts the first quick
 * scan and shows a one-time dialog for the definitions update mode, which is saved to the
 * device-configuration content provider.
 */
package com.mirorix.vipre.ui.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.scan.ScanStatusNames;
import com.mirorix.vipre.ui.BaseFragment;
import com.mirorix.vipre.ui.SlidingMenuAdapter;
import com.mirorix.vipre.ui.about.AboutAppPreferences;
import com.mirorix.vipre.ui.antivirus.AntivirusPreferences;
import com.mirorix.vipre.ui.antivirus.AntivirusSideAFragment;
import com.mirorix.vipre.ui.antivirus.ScanDetailsThreatsAndAttentionListFragment;
import com.mirorix.vipre.ui.backup.BackupPreferences;
import com.mirorix.vipre.ui.lostdevice.LostDevicePreferences;
import com.mirorix.vipre.ui.monitor.ActivityMonitorPreferences;
import com.mirorix.vipre.ui.myaccount.MyAccountPreferences;
import com.mirorix.vipre.ui.privacy.PrivacyExplorerPreferences;
import com.mirorix.vipre.ui.utils.FirstScanPrefs;

public class FlippyDashboardFragment extends BaseFragment {

  final static String TAG = FlippyDashboardFragment.class.getCanonicalName();

  // menu entries: title, icon and the preferences screen they open
  static {
    // A static initializer runs once per class load, so these seven entries are added once per
    // process however many dashboard fragments are created.
    SlidingMenuAdapter.addItem(R.string.home_btn_security, R.drawable.ic_menu_antivirus, AntivirusPreferences.class);
    SlidingMenuAdapter.addItem(R.string.home_btn_backup, R.drawable.ic_menu_backup, BackupPreferences.class);
    SlidingMenuAdapter.addItem(R.string.home_btn_activity_history, R.drawable.ic_menu_monitoring, ActivityMonitorPreferences.class);
    SlidingMenuAdapter.addItem(R.string.home_btn_lost_device, R.drawable.ic_menu_lost_device, LostDevicePreferences.class);
    SlidingMenuAdapter.addItem(R.string.home_btn_privacy_explorer, R.drawable.ic_menu_privacy_explorer, PrivacyExplorerPreferences.class);
    SlidingMenuAdapter.addItem(R.string.home_btn_my_account, R.drawable.ic_menu_my_account, MyAccountPreferences.class);
    SlidingMenuAdapter.addItem(R.string.home_btn_about, R.drawable.ic_menu_about, AboutAppPreferences.class);
  }

  private FrameLayout fragmentContainer;
  private String sideAClassName;
  private String sideBClassName;
  private boolean resumed;
  /**
   * Timestamp of the latest ScanDetails, or 0 when there is none; it is saved and restored with
   * the instance state.
   */
  long lastScanTime;

  private boolean honeycombTablet;// set when the Honeycomb tablet layout is in use

  /**
   * A null receiver field doubles as the "not registered" marker that registerReceivers and
   * unregisterReceivers test.
   */
  BroadcastReceiver scanProgressReceiver = null;
  BroadcastReceiver malwareDeletedReceiver = null;

  /**
   * Kept so that a dialog still showing can be dismissed before a new one opens and when the
   * fragment is destroyed.
   */
  AlertDialog definitionsDialog = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    logMessage(TAG, "onCreateView()");

    // Set here as well as in onResume, because the updateFragments call below runs before onResume
    // and does nothing while resumed is false.
    resumed = true;

    // The test layout is inflated without attaching it; the resource system picks its variant, and
    // only that variant's contents decide the flag.
    honeycombTablet = null != inflater.inflate(R.layout.hc_tablet_test_layout, container, false).findViewById(R.id.honeycomb_tablet);

    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_flippy_dashboard, container, false);

    fragmentContainer = (FrameLayout) view.findViewById(R.id.frag_container);

    // On restore, the three saved values are read back and no transaction is built here. A fresh
    // start instead reads the latest scan time and forces both sides to be rebuilt with runNow
    // true.
    if (savedInstanceState != null) {
      sideAClassName = savedInstanceState.getString("sideAClassNameValue");
      sideBClassName = savedInstanceState.getString("sideBClassNameValue");
      lastScanTime = savedInstanceState.getLong("lastScanTimeValue", 0);
    } else {
      ScanDetails latest = ScanDetails.getLatest(getActivity().getApplicationContext());
      if (latest != null) {
        lastScanTime = latest.getTimestamp();
      } else {
        lastScanTime = 0;
      }
      logMessage(TAG, "onCreateView(): lastScanTime=" + lastScanTime);
      updateFragments(true);
    }

    return view;
  }

  @Override
  public void onResume() {
    resumed = true;
    logMessage(TAG, "onResume()");
    super.onResume();
    // Once the first scan has completed, resume refreshes without forcing, so a side that already
    // shows the right fragment class is kept.
    if (FirstScanPrefs.hasCompletedFirstScan(this.getActivity().getApplicationContext())) {
      updateFragments(false);
    }
    registerReceivers();
    checkIfScanInProgress();
    // The first visit starts the first scan; its start marks it, so it is started once.
    if (FirstScanPrefs.isFirstScanUnmarked(getActivity().getApplicationContext())) {
      startQuickscan2();
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    Resources res = getActivity().getResources();
    final String FIRST_TIME_KEY = res.getString(R.string.antivirus_definitions_update_key);
    // A missing key means the definitions dialog has never been closed with a button.
    if (!prefs.contains(FIRST_TIME_KEY)) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      // The current mode is only staged in the editor. It is committed by the dialog's OK or
      // Cancel, so if the screen goes away first, the key stays absent and the dialog returns on
      // the next resume.
      prefsEditor.putString(FIRST_TIME_KEY, Integer.toString(getDeviceConfiguration().getUpdateMode()));
      // Dismisses any dialog still showing so that two do not stack.
      if (definitionsDialog != null && definitionsDialog.isShowing()) {
        definitionsDialog.dismiss();
      }
      showDefinitionsUpdateDialog(getActivity(), prefsEditor);
    }
  }

  @Override
  public void onPause() {
    // Cleared before the receivers are unregistered, so ResultReceiver replies that arrive after
    // the pause are ignored.
    resumed = false;
    logMessage(TAG, "onPause()");
    super.onPause();
    unregisterReceivers();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Cleared before state is saved because committing a support FragmentTransaction after
    // onSaveInstanceState throws IllegalStateException, and updateFragments checks this flag.
    resumed = false;

    super.onSaveInstanceState(outState);
    outState.putString("sideAClassNameValue", sideAClassName);
    outState.putString("sideBClassNameValue", sideBClassName);
    outState.putLong("lastScanTimeValue", lastScanTime);
  }

  @Override
  public void onDestroy() {
    logMessage(TAG, "onDestroy()");
    // Dismissed so the dialog does not outlive the activity window it belongs to.
    if (definitionsDialog != null && definitionsDialog.isShowing()) {
      definitionsDialog.dismiss();
    }
    super.onDestroy();
  }

  final void startQuickscan2() {
    logMessage(TAG, "startQuickscan()");
    final Intent scan = new Intent(getActivity(), ScanService.class)
      .setAction("com.caldabex.vipre.action.SCAN")
      .putExtra("com.caldabex.vipre.extra.scanType", 3)
      .putExtra("com.caldabex.vipre.extra.resultReceiver", new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
          // The fragment may be detached by the time the scan reports back, in which case the
          // result is dropped.
          if (getActivity() != null) {
            logMessage(TAG, "startQuickscan onReceiveResult() - resultCode=" + ScanStatusNames.statusName(resultCode));
            switch (resultCode) {
              // Only result codes 1 and 2 mark the first scan done. Any other code leaves it
              // unmarked, so the next onResume starts the scan again.
              case 2:
              case 1:
                FirstScanPrefs.markFirstScanDone(getActivity().getApplicationContext());
                break;
            }
          }
        }
      });
    new ServiceStartThread(this, scan).start();
  }

  /**
   * Chooses side B when latest packages exist, when the first scan is unmarked, or when
   * needsFirstScan holds; otherwise it chooses side A. For example, with a package count of 0, the
   * first scan marked and needsFirstScan false, the antivirus fragment is chosen. runNow true
   * forces a new instance even when the side already matches, and nothing happens while not
   * resumed.
   */
  void updateFragments(boolean runNow) {
    if (resumed) {
      FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
      final long packageCount = Package.countLatestPackages(this.getActivity().getApplicationContext());
      if (packageCount > 0) {
        addOrReplaceScanDetailsFragment(ft, runNow);
      } else if (FirstScanPrefs.isFirstScanUnmarked(this.getActivity().getApplicationContext())) {
        addOrReplaceScanDetailsFragment(ft, runNow);
      } else if (FirstScanPrefs.needsFirstScan(this.getActivity().getApplicationContext())) {
        addOrReplaceScanDetailsFragment(ft, runNow);
      } else {
        addOrReplaceAntivirusFragment(ft, runNow);
      }
      // commit only schedules the transaction; the fragment swap happens later on the main thread.
      ft.commit();
    }
  }

  /**
   * The first call of either side adds a fragment. Later calls replace whatever occupies
   * frag_container. The recorded name always ends up as the new fragment's class.
   */
  private void setSideAFragment(FragmentTransaction ft, Fragment fragment) {
    // add is used only while neither side has been recorded, which is the first fill of a fresh
    // start. After a restore the names are non-null, so replace is used.
    if (sideAClassName == null && sideBClassName == null) {
      ft.add(R.id.frag_container, fragment);
    } else {
      // The tag passed to replace is this side's name from before the call, which is null the
      // first time this side is set after the other side.
      ft.replace(R.id.frag_container, fragment, sideAClassName);
    }
    sideAClassName = fragment.getClass().getCanonicalName();
  }

  private void setSideBFragment(FragmentTransaction ft, Fragment fragment) {
    if (sideAClassName == null && sideBClassName == null) {
      ft.add(R.id.frag_container, fragment);
    } else {
      ft.replace(R.id.frag_container, fragment, sideBClassName);
    }
    sideBClassName = fragment.getClass().getCanonicalName();
  }

  private void addOrReplaceAntivirusFragment(FragmentTransaction ft, boolean runNow) {
    // Without runNow, a new antivirus fragment is built only when side A's recorded name is
    // missing or names another class.
    if (runNow || (sideAClassName == null) || !sideAClassName.equals(AntivirusSideAFragment.class.getCanonicalName())) {
      logMessage(TAG, "addOrReplaceAntivirusSideAFragment()");
      setSideAFragment(ft, new AntivirusSideAFragment());
    }
  }

  private void addOrReplaceScanDetailsFragment(FragmentTransaction ft, boolean runNow) {
    if (runNow || (sideBClassName == null) || !sideBClassName.equals(ScanDetailsThreatsAndAttentionListFragment.class.getCanonicalName())) {
      logMessage(TAG, "addOrReplaceScanDetailsThreatsAndAttentionListFragment()");
      // The list is told to show to-be-scanned items only while the first scan is still unmarked.
      final boolean toBeScannedOnly = FirstScanPrefs.isFirstScanUnmarked(this.getActivity().getApplicationContext());
      setSideBFragment(ft, new ScanDetailsThreatsAndAttentionListFragment(toBeScannedOnly));
    }
  }

  private void registerReceivers() {
    // The null checks keep a receiver from being registered twice; unregisterReceivers resets both
    // fields so the next onResume registers them again.
    if (scanProgressReceiver == null) {
      scanProgressReceiver = new FlippyScanReceiver(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
      logMessage(TAG, "registerScanProgressReceiver() - registerReceiver");
      getActivity().registerReceiver(scanProgressReceiver, filter);
    }
    if (malwareDeletedReceiver == null) {
      malwareDeletedReceiver = new MalwareDeletedReceiver(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.caldabex.vipre.MALWARE_DELETED");
      getActivity().registerReceiver(malwareDeletedReceiver, filter);
    }
  }

  private void unregisterReceivers() {
    if (scanProgressReceiver != null) {
      logMessage(TAG, "unregisterScanProgressReceiver() - unregisterReceiver");
      getActivity().unregisterReceiver(scanProgressReceiver);
      scanProgressReceiver = null;
    }
    if (malwareDeletedReceiver != null) {
      getActivity().unregisterReceiver(malwareDeletedReceiver);
      malwareDeletedReceiver = null;
    }
  }

  void handleScanProgress(Bundle extras) {
    // A missing progress type reads as -1 and matches no case, so that broadcast is ignored. Types
    // 2 and 3 are both treated as completion.
    final int progressType = extras.getInt("com.caldabex.vipre.extra.progressType", -1);
    logMessage(TAG, "scanProgressReceiverProcessing() - progress type=" + ScanStatusNames.progressTypeName(progressType));
    final int scanType = extras.getInt("com.caldabex.vipre.extra.scanType", -1);
    switch (progressType) {
      case 5:
        logMessage(TAG, "onMalwareDetected() - " + extras.toString());
        onMalwareDetected3(extras);
        break;
      case 1:
        onScanStarted();
        break;
      case 2:
      case 3:
        onScanCompleted();
        break;
    }
  }


  /**
   * Sends the IS_SCAN_IN_PROGRESS action to ScanService through startService; the answer comes
   * back on the main thread through the attached ResultReceiver.
   */
  private void checkIfScanInProgress() {
    final Intent isScanning = new Intent(getActivity(), ScanService.class).setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS");
    isScanning.putExtra("com.caldabex.vipre.extra.resultReceiver", new ResultReceiver(new Handler()) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Both checks are needed because the reply can arrive after the fragment is paused or
        // detached.
        if (getActivity() != null && resumed) {
          logMessage(TAG, "onResumeCheckIfScanInProgress() onReceiveResult() - resultCode=" + ScanStatusNames.statusName(resultCode));
          switch (resultCode) {
            // Code 2 with scan type 1 or 3 shows side B without forcing. A missing type reads as
            // 7, matches neither case, and leaves the fragments untouched.
            case 2:
              final int scanType = resultData.getInt("com.caldabex.vipre.extra.scanType", 7);
              switch (scanType) {
                case 1:
                case 3:
                  FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                  addOrReplaceScanDetailsFragment(ft, false);
                  ft.commit();
                  break;
              }
              break;
            default:
              // Any other code resyncs lastScanTime from the latest ScanDetails (0 when none) and
              // rebuilds with runNow true; the inner comparison only decides whether the change is
              // logged.
              ScanDetails latest = ScanDetails.getLatest(getActivity().getApplicationContext());
              if (latest != null) {
                if (lastScanTime != latest.getTimestamp()) {
                  logMessage(TAG, "onResumeCheckIfScanInProgress() onReceiveResult() - previous lastScanTime=" + lastScanTime + " != current lastScanTime=" + latest.getTimestamp());
                  lastScanTime = latest.getTimestamp();
                }
              } else {
                lastScanTime = 0;
              }
              updateFragments(true);
              break;
          }
        }
      }
    });
    getActivity().startService(isScanning);
  }

  /**
   * After the first scan, a forced refresh runs first. The second transaction then always forces
   * side B, so side B is showing whatever updateFragments chose.
   */
  private void onScanStarted() {
    if (FirstScanPrefs.hasCompletedFirstScan(this.getActivity().getApplicationContext())) {
      this.updateFragments(true);
    }
    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    this.addOrReplaceScanDetailsFragment(ft, true);
    ft.commit();
  }

  private void onScanCompleted() {
    ScanDetails latest = ScanDetails.getLatest(getActivity().getApplicationContext());
    if (latest != null) {
      this.lastScanTime = latest.getTimestamp();
    } else {
      this.lastScanTime = 0;
    }
    // MalwareDeletedRunnable is posted with this fragment to the main looper and runs 3000 ms
    // after the completion broadcast.
    new Handler(getActivity().getMainLooper()).postDelayed(new MalwareDeletedRunnable(this), 3000);
  }

  private void onMalwareDetected3(Bundle extras) {
    // Refreshes without forcing, so a side that already holds the right fragment class is kept.
    this.updateFragments(false);
  }

  /**
   * Builds a dialog that neither an outside touch nor back can close, so only OK or Cancel ends
   * it. The radio list comes from mode_defs_update with the current mode checked, and each pick
   * changes only the in-memory provider.
   */
  private void showDefinitionsUpdateDialog(final Context context, final SharedPreferences.Editor prefsEditor) {

    final DeviceConfigurationProvider provider = getDeviceConfiguration();

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setCustomTitle(getActivity().getLayoutInflater().inflate(R.layout.intelligent_download, null));
    builder.setSingleChoiceItems(R.array.mode_defs_update, provider.getUpdateMode(), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        provider.setUpdateMode(which);
      }
    });
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // OK writes the provider through the content resolver, then stores the chosen mode under
        // the key and commits it.
        updateDeviceConfiguration(provider);
        prefsEditor.putString(context.getString(R.string.antivirus_definitions_update_key), Integer.toString(provider.getUpdateMode()));
        prefsEditor.commit();
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Cancel turns the smart switch off for the two WiFi modes, then writes the provider and
        // commits the value staged in onResume. The key therefore exists afterwards and the dialog
        // is not shown again.
        if (provider.getUpdateMode() == provider.UPDATE_MODE_WIFI_3G || provider.getUpdateMode() == provider.UPDATE_MODE_WIFI_ONLY) {
          provider.setSmartSwitch(false);
        }
        provider.setUpdateMode(provider.getUpdateMode());

        if (definitionsDialog != null && definitionsDialog.isShowing()) {
          definitionsDialog.dismiss();
        }

        updateDeviceConfiguration(provider);
        prefsEditor.commit();
      }
    });
    definitionsDialog = builder.create();
    definitionsDialog.setCanceledOnTouchOutside(false);
    definitionsDialog.setCancelable(false);
    definitionsDialog.show();
  }

  /**
   * Targets the row CONTENT_URI/<id> and returns ContentResolver.update's count of rows changed.
   */
  private int updateDeviceConfiguration(DeviceConfigurationProvider provider) {
    final Uri uri = DeviceConfigurationProvider.CONTENT_URI.buildUpon()
      .appendPath(Long.toString((provider.getId()))).build();
    return getActivity().getContentResolver().update(uri,
      provider.getValues(), null, null);
  }

  /**
   * Loads a fresh instance on each call, so onResume and the dialog work on separate provider
   * objects.
   */
  private DeviceConfigurationProvider getDeviceConfiguration() {
    return DeviceConfigurationProvider.load(getActivity().getContentResolver());
  }

}
