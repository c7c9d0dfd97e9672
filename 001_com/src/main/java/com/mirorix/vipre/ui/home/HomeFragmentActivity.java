/*
 * Runs the home screen. On creation it records diagnostic details, asks for missing permissions,
 * broadcasts a request to start the app services, and may hand off straight to the malware scan
 * screen. While resumed it keeps three things registered: a scan-progress broadcast receiver, a
 * content observer on the device row, and a shared-preference listener, all dropped again in
 * onPause. Their callbacks redraw the banner/ticker, or send the user to a startup stub when the
 * device has no id. Scan state is asked of ScanService through a ResultReceiver, and the answer
 * switches the quick-scan action between scan and cancel and toggles the progress spinner. Debug
 * menu entries and a populate-table dialog write synthetic billing and scan records.
 */
package com.mirorix.vipre.ui.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mirorix.vipre.R;
import com.mirorix.vipre.VipreApplication;
import com.mirorix.vipre.billing.PostTransactionsTask;
import com.mirorix.vipre.db.ActivityLogStore;
import com.mirorix.vipre.defs.ScanResultBuilder;
import com.mirorix.vipre.defs.ScanStatus;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.scan.ActivityLogScanEvents;
import com.mirorix.vipre.scan.ScanDetailsRecorder;
import com.mirorix.vipre.scan.ScanLogManager;
import com.mirorix.vipre.scan.ScanResultLogger;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.scan.ScanStatusNames;
import com.mirorix.vipre.tracking.TrackedPreferenceActivity;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.ui.SlidingBaseFragmentActivity;
import com.mirorix.vipre.ui.SlidingMenuAdapter;
import com.mirorix.vipre.ui.StartupStubFragmentActivity;
import com.mirorix.vipre.ui.antivirus.PackageSelectionListener;
import com.mirorix.vipre.ui.antivirus.ScanMalwareActivity;
import com.mirorix.vipre.ui.intruderAlert.IntruderAlertActivity;
import com.mirorix.vipre.ui.managedAccounts.ManagedAccountsActivity;
import com.mirorix.vipre.ui.myaccount.MyAccountPreferences;
import com.mirorix.vipre.ui.registration.RegistrationWizardActivity;
import com.mirorix.vipre.ui.registration.wizard.customwizard.PageViewActivity;
import com.mirorix.vipre.ui.utils.ActionBarCompat;
import com.mirorix.vipre.ui.utils.ContentChangeListener;
import com.mirorix.vipre.ui.utils.DialogUtils;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;
import com.mirorix.vipre.utils.AppContext;
import com.mirorix.vipre.utils.DebugLog;
import com.mirorix.vipre.utils.ErrorReports;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

public class HomeFragmentActivity
    extends SlidingBaseFragmentActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener,
        PackageSelectionListener, ResultCallback, BannerActionListener, ContentChangeListener
{
    /**
     * Non-null only between registerScanProgressReceiver and toggleMenu. Both check it, so the
     * receiver is never registered twice, and Android's IllegalArgumentException for unregistering
     * an unknown receiver is never hit.
     */
    BroadcastReceiver scanProgressReceiver;
    /**
     * Re-read from the content resolver on every resume. It feeds the premium-expiry warning.
     */
    SubscriptionDataProvider subscriptionDataProvider;
    DeviceProvider deviceProvider;
    /**
     * Set in onCreateOptionsMenu and cleared in onDestroy. The menu update methods do nothing
     * while it is null, so a scan-status answer that arrives before the menu exists leaves the
     * menu untouched.
     */
    private Menu optionsMenu;
    /**
     * Handle for the device-row observer. It is registered in onResume only when the device has an
     * id, and unregistered and nulled in onPause.
     */
    FragmentOrActivityContentObserver deviceUriObserver;
    /**
     * Non-null only while this activity is registered as its change listener.
     */
    private SharedPreferences sharedPreferences;
    private VipreApplication vipreApplication;
    /**
     * Survives recreation through the saved-instance bundle. It is cleared when ScanService
     * reports that no scan is running.
     */
    boolean progressIndicatorShowing;
    /**
     * Days threshold for the expiry warning, compared with strict less-than: 14 days left shows
     * the warning, 15 does not.
     */
    final int expiryWarningDays = 15;

    /**
     * Last ticker flag read from the device row. It is reused when only the update-available
     * preference changes, so that redraw needs no provider query.
     */
    private boolean tickerEnabled = true;

    static {
        // Runs once when the class loads. It sets this class as the parent activity class for both
        // base activity types and adds the Home entry at position 0 of the sliding menu.
        BaseFragmentActivity.setParentActivityClass(HomeFragmentActivity.class);
        TrackedPreferenceActivity.setParentActivityClass(HomeFragmentActivity.class);
        SlidingMenuAdapter.addItem(0, R.string.home, R.drawable.ic_menu_home, HomeFragmentActivity.class);
    }

    /**
     * Sets up the home screen, or forwards to the scan screen when the launching intent asks for
     * it.
     */
    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        logMessage(HomeFragmentActivity.class.getName(), "onCreate() - enter (after super.onCreate)");

        // Extras are read up front; only the redirect check further down uses them.
        Bundle extras = getIntent().getExtras();

        // The window feature must be requested before setContentView; Android throws if it is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_home);

        // Diagnostic details are reported only on a fresh start. A recreated activity instead
        // restores whether the scan spinner was showing.
        if(savedInstanceState == null)
        {
            updatePremiumState();
        }
        else
        {
            progressIndicatorShowing = savedInstanceState.getBoolean("actionBarDisplayingProgressValue", false);
        }

        vipreApplication = (VipreApplication) getApplication();
        // The raw List is what the unchecked warning suppression covers. The permission answers
        // come back in onRequestPermissionsResult, which closes the screen on any denial.
        List missingPermissions = vipreApplication.getMissingPermissions();
        vipreApplication.requestPermissions(this, missingPermissions);
        vipreApplication.initializeApp();

        // Both inherited indexes get the same value: 3 when checkMainProcess is true, otherwise 2.
        if (vipreApplication.checkMainProcess()) {
            portraitIndex = 3;
            landscapeIndex = 3;
        } else {
            portraitIndex = 2;
            landscapeIndex = 2;
        }

        getMenuHelper().setTitle(null, 0);
        // Sent on every creation, before the redirect check, so the services are asked to start
        // even when this screen forwards elsewhere.
        Intent intent = new Intent("com.caldabex.vipre.action.START_APPLICATION_SERVICES");
        sendBroadcast(intent);

        if (extras != null) {
            String goToActivity = extras.getString("GO_TO_ACTIVITY");
            if (goToActivity != null) {
                // matches with a plain word as the pattern is true only for that exact string. The
                // scan screen is then opened with CLEAR_TOP, this activity finishes, and the
                // return skips the rest of setup.
                if(goToActivity.matches("ScanMalwareActivity")) {
                    Intent goToScanMalwareActivityIntent = new Intent(getApplicationContext(), ScanMalwareActivity.class);
                    goToScanMalwareActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(goToScanMalwareActivityIntent);
                    finish();
                    return;
                }
            }
        }

        // The spinner starts hidden; the scan-status query in onResume decides the real state.
        setProgressBarIndeterminateVisibility(false);

        // Display metrics are logged only when checkMainProcess is true.
        if (vipreApplication.checkMainProcess()) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            logMessage(HomeFragmentActivity.class.getName(), "displayMetrics=" + outMetrics.toString());
            logMessage(HomeFragmentActivity.class.getName(), "densityDpi=" + outMetrics.densityDpi);
        }

        logMessage(HomeFragmentActivity.class.getName(), "onCreate() - exit");
    }

    /**
     * Copies user, device and configuration details from the content resolver into ErrorReports.
     * Each is copied only when its has-check says it is missing, so repeated calls add nothing
     * new.
     */
    private void updatePremiumState() {
        ContentResolver contentResolver = getApplicationContext().getContentResolver();

        if (!ErrorReports.hasUserDetail()) {
            ErrorReports.reportUserFromResolver(contentResolver);
        }

        if (!ErrorReports.hasDeviceDetail()) {
            ErrorReports.reportDeviceFromResolver(contentResolver);
        }

        if (!ErrorReports.hasDeviceConfiguration()) {
            ErrorReports.reportConfigFromResolver(contentResolver);
        }
    }

    /**
     * Re-registers listeners, re-queries scan state, shows the expiry warning if due, and
     * redirects when the device has no id.
     */
    @Override
    protected void onResume()
    {
        logMessage(HomeFragmentActivity.class.getName(), "onResume() - enter");
        super.onResume();

        Context appContext = getApplicationContext();

        // A restored flag first puts the screen in the scanning look (quick-scan action hidden,
        // progress shown). The query a few lines down then corrects this once the service answers.
        if (progressIndicatorShowing) {
            if (DialogUtils.isHoneycombOrLater()) {
                updateScanProgressVisibility(false);
            } else {
                setScanViewsVisible(false);
            }
        }

        // The receiver is registered before the query, so progress broadcasts sent while the
        // answer is pending still arrive.
        registerScanProgressReceiver();
        queryScanInProgress();

        subscriptionDataProvider = SubscriptionDataProvider.getSubscriptionData(getContentResolver());
        deviceProvider = DeviceProvider.getDevice(appContext.getContentResolver());

        // The warning is only considered when getDurationMonths is 0. Non-premium devices get 16
        // from daysUntilExpiry, which is above 15, so they never see it. Example: a premium device
        // expiring in 10 days gets "Premium will expire in 10 days", shown for 10000 ms.
        if (subscriptionDataProvider.getDurationMonths() == 0) {
            if (daysUntilExpiry(deviceProvider, subscriptionDataProvider) < expiryWarningDays) {
                String warningMessage = "Premium will expire in " + daysUntilExpiry(deviceProvider, subscriptionDataProvider) + " days";
                Crouton currentCrouton = makeCrouton(warningMessage, Style.INFO, findViewById(R.id.root));
                showCrouton(currentCrouton, 10000);
            }
        }

        // With no device id the screen hands off to the startup stub and finishes without
        // registering the observer or the preference listener. onPause's null checks cover that
        // case.
        if (!deviceProvider.hasDeviceId()) {
            openStartupStub();
        } else {
            // The observed URI is DETAIL_URI with the device's row id appended as a path segment,
            // e.g. id 42 gives DETAIL_URI/42. Changes to that row arrive in onContentChanged.
            this.deviceUriObserver = FragmentOrActivityContentObserver.registerObserver3(this, this, DeviceProvider.DETAIL_URI.buildUpon()
                    .appendPath(Long.toString(deviceProvider.getId()))
                    .build());

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);

            // The ticker state is cached, then the banner is redrawn on the UI thread.
            tickerEnabled = deviceProvider.isShowTicker();
            postTickerState(tickerEnabled);

            logMessage(HomeFragmentActivity.class.getName(), "onResume() - exit");
        }
    }

    /**
     * Switches the window to a 32-bit pixel format with dithering each time it attaches.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }

    /**
     * Used whenever the device row has no id. Finishing removes home from the back stack, so back
     * does not return to an unregistered home screen.
     */
    private void openStartupStub() {
        Intent intent = new Intent(getApplicationContext(), StartupStubFragmentActivity.class);
        startActivity(intent);
        finish();
    }



    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key. A mismatch between the two keys would lose the
        // flag silently.
        outState.putBoolean("actionBarDisplayingProgressValue", progressIndicatorShowing);
    }

    /**
     * Undoes every registration made in onResume. Nulling each field makes a later pause, or a
     * pause after an early startup-stub redirect, skip the unregister calls.
     */
    @Override
    protected void onPause() {
        logMessage(HomeFragmentActivity.class.getName(), "onPause() - enter");
        super.onPause();
        if (deviceUriObserver != null) {
            FragmentOrActivityContentObserver.unregisterObserver(deviceUriObserver);
            deviceUriObserver = null;
        }
        if (sharedPreferences != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            sharedPreferences = null;
        }

        stopMenuUpdates();
        // toggleMenu unregisters the scan-progress receiver; it is re-registered in the next
        // onResume.
        this.toggleMenu();
        logMessage(HomeFragmentActivity.class.getName(), "onPause() - exit");
    }

    /**
     * The action bar's scan progress stops while the screen is paused; onResume shows it again
     * from progressIndicatorShowing.
     */
    private void stopMenuUpdates() {
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onDestroy()
    {
        logMessage(HomeFragmentActivity.class.getName(), "onDestroy() - enter");
        super.onDestroy();
        // Dropping the menu reference makes any late scan-status callback skip its menu updates.
        optionsMenu = null;
        logMessage(HomeFragmentActivity.class.getName(), "onDestroy() - exit");
    }

    @Override
    public void finalize()
    {
        Log.d(HomeFragmentActivity.class.getName(), "finalize()");
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        getMenuHelper().clearIntent();

        // Before Honeycomb the refresh view lives in the compat action bar and starts hidden here.
        if (!DialogUtils.isHoneycombOrLater())
        {
            View progressIndicator = findViewById(R.id.menu_refresh);

            if (progressIndicator != null)
            {
                progressIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The refresh items are added only before Honeycomb. The main menu is always added, and the
     * debug menu only when checkMainProcess is true. The menu is kept for later icon and
     * visibility changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        logMessage(HomeFragmentActivity.class.getName(), "onCreateOptionsMenu() - enter");

        MenuInflater inflater = getMenuInflater();

        if (!DialogUtils.isHoneycombOrLater())
        {
            inflater.inflate(R.menu.refresh_menu_items, menu);
        }

        inflater.inflate(R.menu.main_menu, menu);

        if (vipreApplication.checkMainProcess()){
            inflater.inflate(R.menu.debug_test_menu, menu);
        }

        optionsMenu = menu;

        logMessage(HomeFragmentActivity.class.getName(), "onCreateOptionsMenu() - exit");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        logMessage(HomeFragmentActivity.class.getName(), "onPrepareOptionsMenu() - enter");
        // The service answers asynchronously on this thread's handler, so the menu changes land
        // after this method has returned.
        queryScanInProgress();
        logMessage(HomeFragmentActivity.class.getName(), "onPrepareOptionsMenu() - exit");
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every case breaks out to the superclass call, whose result is returned whether or not the
     * item was handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        VipreApplication vipreApplication = (VipreApplication)getApplication();

        logMessage(HomeFragmentActivity.class.getName(), "onOptionsItemSelected() - enter");

        switch (item.getItemId())
        {
            case R.id.menu_debug_toggle_ticker:
                DeviceProvider device1 = DeviceProvider.getDevice(getApplicationContext().getContentResolver());
                // Flips the ticker flag on the device row and writes it to LOCAL_URI.
                // onContentChanged is then called directly, so the banner redraws without waiting
                // for the observer.
                device1.setShowTicker(!device1.isShowTicker());

                getContentResolver().update(DeviceProvider.LOCAL_URI, device1.getValues(), null, null);
                onContentChanged(true);
                break;

            case R.id.menu_debug_toggle_update: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean updateAvailable = prefs.getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                // commit writes synchronously and reports success. While the listener is
                // registered, onSharedPreferenceChanged redraws the banner for this key.
                boolean success = prefsEdit.putBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", !updateAvailable).commit();
                if (success) {
                    logMessage(HomeFragmentActivity.class.getName(), "successful, update of preference key: " +
                            "com.caldabex.vipre.UPDATE_AVAILABLE" + "=" + !updateAvailable);
                } else {
                    logMessage(HomeFragmentActivity.class.getName(), "failed update of preference key: " +
                            "com.caldabex.vipre.UPDATE_AVAILABLE");
                }
                break;
            }
            case R.id.menu_debug_post_transactions:
                // Nothing is posted unless billing is ready. When the second readiness check
                // passes, stored purchases are restored instead and the transaction posting below
                // is skipped.
                if (!vipreApplication.isBillingReady()) {
                    break;
                }

                if (vipreApplication.isAmazonBillingReady()){
                    vipreApplication.restoreAmazonPurchases();
                    break;
                }

                List<Transaction> transactions = BillingController.getTransactions(getApplicationContext());

                // With no stored transactions, one purchased monthly transaction is built. Its
                // order id and receipt come from the current time, and its payload carries the
                // device id, e.g. device id 77 gives {"device_id":77}.
                if (transactions.isEmpty()) {
                    //just for testing
                    DeviceProvider deviceProvider = DeviceProvider.getDevice(getApplicationContext().getContentResolver());
                    String deviceId = "" + System.currentTimeMillis();
                    Transaction.PurchaseState purchaseState = Transaction.PurchaseState.PURCHASED;
                    long purchaseTime = System.currentTimeMillis();
                    String developerPayload = "{\"device_id\":" + deviceProvider.getDeviceId() + "}";
                    String packageName = "com.mirorix.vipre";
                    String receipt = "" + System.currentTimeMillis();
                    transactions.add(new Transaction(deviceId, "subscription.test_monthly_item.001",
                            packageName, purchaseState, "0", purchaseTime, developerPayload, receipt));
                }
                Context applicationContext = getApplicationContext();
                // Posts either the stored transactions or the single synthetic one.
                PostTransactionsTask postTransactionsTask = new PostTransactionsTask(applicationContext, transactions);
                postTransactionsTask.execute2();
                break;

            case R.id.menu_debug_create_dup_contacts:
                // The contacts work runs on its own thread, off the UI thread.
                Runnable duplicateImportRunnable = new ContactsBackupRunnable(this);
                new Thread(duplicateImportRunnable).start();
                break;

            case R.id.menu_main_update_check:
                vipreApplication.checkForUpdates2();
                break;

            case R.id.menu_main_updatedefs:
                logMessage(HomeFragmentActivity.class.getName(), "onOptionsItemSelected() - menu_main_updatedefs");
                break;

            case R.id.menu_debug_copydb:
                logMessage(HomeFragmentActivity.class.getName(), "onOptionsItemSelected() - menu_main_copydb");

                vipreApplication.copyVipreDbToSdCard();
                break;

            case R.id.menu_debug_importdb:
                logMessage(HomeFragmentActivity.class.getName(), "onOptionsItemSelected() - menu_debug_importdb");

                vipreApplication.copyVipreDbFromSdCard();
                break;

            case R.id.menu_debug_delete_sdcard_cache:
                logMessage(HomeFragmentActivity.class.getName(), "onOptionsItemSelected() - menu_main_delete_sdcard_cache");
                vipreApplication.deleteVipreDirectory();
                break;

            case R.id.menu_debug_dump_to_hprof:
                try
                {
                    // The heap dump is written to a fixed file path; an IOException is only
                    // logged.
                    Debug.dumpHprofData("/sdcard/vipreDump.hprof");
                }
                catch (IOException e)
                {
                    logMessageAndException(HomeFragmentActivity.class.getName(), "Debug.dumpHprofData() - IOException", e );
                }

                break;

            // Acts as a scan/cancel toggle. The service is first asked whether a scan is running,
            // and the answer decides whether to start a quick scan or cancel the running one.
            case R.id.actionbar_action_quickscan:
                logMessage(HomeFragmentActivity.class.getName(), "onOptionsItemSelected() - menu_quickscan");

                Context appContext = getApplicationContext();
                final Intent serviceIntentx = new Intent(appContext, ScanService.class).setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS");
                // The Handler is built on the UI thread, so onReceiveResult runs on the main
                // thread.
                ResultReceiver receiver = new ResultReceiver(new Handler())
                {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData)
                    {
                        logMessage(HomeFragmentActivity.class.getName(), "onOptionsItemSelected() onReceiveResult() - resultCode=" + ScanStatusNames.statusName(resultCode));

                        // result code 2: a scan is running
                        if (resultCode != 2) {
                            // Scan type 3 is sent as the type of the new scan.
                            Intent serviceIntent = new Intent(getApplicationContext(), ScanService.class).setAction("com.caldabex.vipre.action.SCAN");
                            serviceIntent.putExtra("com.caldabex.vipre.extra.scanType", 3);
                            startService(serviceIntent);
                        } else {
                            // The type defaults to 7 when the answer carries none, and 7 falls
                            // outside the cancel check below.
                            int scanType = resultData.getInt("com.caldabex.vipre.extra.scanType", 7);

                            // only full (1) and quick (3) scans get cancelled
                            if ((scanType == 1) || (scanType == 3)) {
                                final Intent serviceIntent2 = new Intent(getApplicationContext(), ScanService.class).setAction("com.caldabex.vipre.action.CANCEL_SCAN");
                                serviceIntent2.putExtra("com.caldabex.vipre.extra.scanType", "com.caldabex.vipre.action.CANCEL_SCAN");
                                startService(serviceIntent2);
                            }
                        }
                    }
                };
                serviceIntentx.putExtra("com.caldabex.vipre.extra.resultReceiver", receiver);
                startService(serviceIntentx);
                break;

            // The five debug entries from here on open test screens or the populate-table dialog.
            case R.id.menu_debug_managed_accounts:{
                startActivity(new Intent(this, ManagedAccountsActivity.class));
                break;
            }
            case R.id.menu_debug_intruder_alert_test:{
                startActivity(new Intent(this, IntruderAlertActivity.class));
                break;
            }
            case R.id.menu_debug_pager_test:{
                startActivity(new Intent(this, PageViewActivity.class));
                break;
            }
            case R.id.menu_debug_wizard_test:{
                startActivity(new Intent(this, RegistrationWizardActivity.class));
                break;
            }
            case R.id.menu_debug_populate_table:{
                populateTableDialog();
                break;
            }

            default:
            {
                logMessage(HomeFragmentActivity.class.getName(), "onOptionsItemSelected() - not handled");
                break;
            }
        }

        logMessage(HomeFragmentActivity.class.getName(), "onOptionsItemSelected() - exit");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a BannerVisibilityRunnable to the UI thread, so it can be called from observer or
     * preference callbacks on other threads.
     */
    private void postTickerState(boolean enabled)
    {
        this.runOnUiThread(new BannerVisibilityRunnable(this, enabled));
    }

    @Override
    public void onContentChanged(boolean selfChange)
    {
        logMessage(HomeFragmentActivity.class.getName(), "onChange() - enter");

        Context appContext = getApplicationContext();
        DeviceProvider device = DeviceProvider.getDevice(appContext.getContentResolver());

        if (!device.hasDeviceId()) {
            openStartupStub();
        } else {
            tickerEnabled = device.isShowTicker();
            postTickerState(tickerEnabled);

            logMessage(HomeFragmentActivity.class.getName(), "onChange() - exit");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the update-available key redraws the banner, and it uses the cached tickerEnabled
        // rather than re-reading the device row.
        if ("com.caldabex.vipre.UPDATE_AVAILABLE".equals(key)) {
            postTickerState(tickerEnabled);
        }
    }

    @Override
    public void onBannerActionClicked3(String actionUrl) {
        logMessage(HomeFragmentActivity.class.getName(), "onBannerActionClicked() - url=" + actionUrl);
        ContentResolver contentResolver = getApplicationContext().getContentResolver();

        UserProvider user2 = UserProvider.loadLocalUser(contentResolver);
        DeviceProvider deviceProvider = DeviceProvider.getDevice(contentResolver);

        String clientDefinedUrl = actionUrl + "?access_token=" + user2.getAccessToken() + "&device_id=" + deviceProvider.getDeviceId();

        Intent intent = new Intent(this, UpsaleToPremiumActivity.class);
        intent.putExtra("URL", clientDefinedUrl);
        startActivity(intent);
    }

    /**
     * Package selection and deletion events need no action on this screen.
     */
    @Override
    public void onPackageSelected(long identifier) {

    }

    @Override
    public void onPackageDeleted(long identifier) {

    }

    @Override
    public void onResult(String androidUniqueId) {
        logMessage(HomeFragmentActivity.class.getName(), "onStartInAppBilling() - sku: " + androidUniqueId);

        ContentResolver contentResolver = getApplicationContext().getContentResolver();

        UserProvider user2 = UserProvider.loadLocalUser(contentResolver);
        DeviceProvider deviceProvider = DeviceProvider.getDevice(contentResolver);
    }

    /**
     * Asks ScanService whether a scan is running and updates the quick-scan action from the
     * answer. When none is running, the spinner flag is cleared and the scan action is shown. When
     * a full or quick scan is running, the action switches to cancel; other scan types leave the
     * views unchanged.
     */
    private void queryScanInProgress() {
        Context appContext = getApplicationContext();
        Intent serviceIntent2 = new Intent(appContext, ScanService.class).setAction(
                "com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS");
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult( final int resultCode, Bundle resultData){
                logMessage(HomeFragmentActivity.class.getName(), "checkIfScanInProgressForMenuItems() onReceiveResult() - resultCode=" + ScanStatusNames.statusName(resultCode));
                // result code 2: a scan is running
                if (resultCode != 2) {
                    progressIndicatorShowing = false;
                    // Honeycomb and later use the real options menu items; earlier versions change
                    // the compat action-bar views.
                    if (DialogUtils.isHoneycombOrLater()) {
                        updateQuickScanMenuItem(true);
                        updateScanProgressVisibility(true);
                    } else {
                        updateQuickScanActionBar(true);
                        setScanViewsVisible(true);
                    }
                } else {
                    int scanType = resultData.getInt("com.caldabex.vipre.extra.scanType", 7);
                    // full (1) or quick (3) scan
                    if ((scanType == 1) || (scanType == 3)) {
                        if (DialogUtils.isHoneycombOrLater()) {
                            updateQuickScanMenuItem(false);
                        } else {
                            updateQuickScanActionBar(false);
                        }
                    }
                }
            }
        };
        serviceIntent2.putExtra("com.caldabex.vipre.extra.resultReceiver", receiver);
        startService(serviceIntent2);
    }

    /**
     * Registers for scan-progress broadcasts only when no receiver is held, so repeated resumes
     * add at most one.
     */
    private void registerScanProgressReceiver() {
        if (scanProgressReceiver == null)
        {
            scanProgressReceiver = new ActivityScanProgressReceiver(this);
            IntentFilter intentFilterSp5 = new IntentFilter();
            intentFilterSp5.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");

            logMessage(HomeFragmentActivity.class.getName(), "registerScanProgressReceiver() - registerReceiver");
            registerReceiver(scanProgressReceiver, intentFilterSp5);
        }
    }

    /**
     * Despite its name, it only unregisters the scan-progress receiver and clears the field so the
     * next registration can happen.
     */
    protected void toggleMenu() {
        if (this.scanProgressReceiver != null) {
            logMessage(HomeFragmentActivity.class.getName(), "unregisterScanProgressReceiver() - unregisterReceiver");
            unregisterReceiver(scanProgressReceiver);
            scanProgressReceiver = null;
        }
    }

    /**
     * true shows the scan-now title and icon; false shows the cancel title and icon. Nothing
     * changes when the menu or the item is missing.
     */
    final void updateQuickScanMenuItem(boolean enabled) {
        if (optionsMenu != null) {
            final MenuItem quickScanItem = optionsMenu.findItem(R.id.actionbar_action_quickscan);

            if (quickScanItem != null) {
                if (enabled) {
                    quickScanItem.setTitle(R.string.scan_now_short);
                    quickScanItem.setIcon(R.drawable.ic_action_scan);
                } else {
                    quickScanItem.setTitle(R.string.scan_now_cancel);
                    quickScanItem.setIcon(R.drawable.ic_action_cancel);
                }
            }
        }
    }

    /**
     * Pre-Honeycomb counterpart of updateQuickScanMenuItem. It swaps only the icon of the compat
     * action-bar button, with the same true means scan, false means cancel mapping.
     */
    final void updateQuickScanActionBar(boolean enabled) {
        final int quickScanItemImage = enabled ? R.drawable.ic_action_scan : R.drawable.ic_action_cancel;

        ActionBarCompat actionBarCompat = getMenuHelper();

        if (actionBarCompat != null) {
            actionBarCompat.setButtonIcon(getApplicationContext(), R.id.actionbar_action_quickscan, quickScanItemImage);
        }
    }

    /**
     * The quick-scan item and the indeterminate spinner are kept opposite: true shows the item and
     * hides the spinner, false does the reverse.
     */
    final void updateScanProgressVisibility(boolean enabled) {
        if (optionsMenu != null) {
            final MenuItem simpleMenuItem = optionsMenu.findItem (R.id.actionbar_action_quickscan);

            if (simpleMenuItem != null) {
                simpleMenuItem.setVisible(enabled);
            }
        }

        setProgressBarIndeterminateVisibility(!enabled);
    }

    /**
     * Pre-Honeycomb counterpart of updateScanProgressVisibility. It uses view visibility, with
     * GONE so a hidden view takes no space.
     */
    final void setScanViewsVisible(boolean visible) {
        View quickScan = findViewById(R.id.actionbar_action_quickscan);

        if (quickScan != null) {
            quickScan.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        View progressView = findViewById(R.id.menu_refresh_progress);

        if (progressView != null) {
            progressView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected boolean keepsOnSwitch() {
        return true;
    }

    /**
     * Method used to calculate days until expiry.
     */
    private long daysUntilExpiry(DeviceProvider device, SubscriptionDataProvider subscriptionDataProvider) {
        String renewalDate;
        // Stays 0 when the duration is 48 months or more, or when the date cannot be parsed.
        long countDownDays = 0;

        //If premium
        if (isPremium(device) && subscriptionDataProvider.getExpiresAt() != null) {
            try {
                if (subscriptionDataProvider.getDurationMonths() < 48) {
                    // The pattern expects literal T and Z characters. Integer division truncates
                    // toward zero: an expiry 10.5 days ahead gives 10, and any expiry already past
                    // gives zero or a negative count.
                    long millisecondsPerDay = 1000L * 60 * 60 * 24;
                    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(subscriptionDataProvider.getExpiresAt());
                    countDownDays = (date.getTime() - (new Date()).getTime()) / millisecondsPerDay;
                }
            } catch (ParseException e) {
                renewalDate = subscriptionDataProvider.getExpiresAt();

                Log.d(MyAccountPreferences.class.getName(),
                        "could not parse renewal date: " + renewalDate);
            }
        } else {
            //user is not premium
            countDownDays = 16L;
        }

        return countDownDays;
    }

    /**
     * Case-insensitive, so PREMIUM and Premium both match. A null license type gives false.
     */
    private boolean isPremium(DeviceProvider device ) {
        String licenseType = device.getLicenseType();
        return "premium".equalsIgnoreCase(licenseType);
    }

    /**
     * Shows a non-cancelable dialog, so only its two buttons close it. The three spinner labels
     * map by index onto scanTypes: Full Scan is 1, Quick Scan is 3, AP Scan is 7.
     */
    private void populateTableDialog(){

        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.populate_table, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);

        final Spinner spinner = (Spinner) dialogLayout.findViewById(R.id.spinnerScanType);
        final EditText editTextScanDetail = (EditText) dialogLayout.findViewById(R.id.editTextScanDetail);
        final EditText editTextScanLog = (EditText) dialogLayout.findViewById(R.id.editTextScanLog);

        final int[] scanTypes = new int[]{1, 3, 7};

        String[] scanTypesText = new String[]{"Full Scan", "Quick Scan", "AP Scan"};

        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, scanTypesText);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        // The spinner listener and the OK listener receive the same scanTypes array and spinner,
        // so both resolve the selected type the same way.
        spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, spinner, scanTypes, editTextScanLog));

        builder.setTitle("Populate Table")
                .setCancelable(false)
                .setPositiveButton("OK", new StartScanDialogClickListener(this, editTextScanDetail, editTextScanLog, scanTypes, spinner))
                .setNegativeButton("Cancel", new CancelDialogClickListener(this));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Writes synthetic scan history. Each of the scanLogCount rounds logs numRecords clean file
     * entries (temp0.apk up to temp(numRecords-1).apk) and then one scan-detail row. For example,
     * counts 2 and 3 give 6 file rows and 2 detail rows. A count of 0 writes nothing and shows a
     * message instead.
     */
    final void populateTable2(int scanType, int scanLogCount, int numRecords){
        if (scanLogCount == 0){
            String message = "Nothing to populate";
            showFinishedDialog2(message);
        } else {

            ActivityLogStore activityLogStore = new ActivityLogScanEvents(AppContext.getAppContext());

            for(int k = 0; k < scanLogCount; k++){
                // The id of the event returned for this scan type is what gets passed as the
                // device id to both loggers.
                long deviceId = activityLogStore.getEvent(scanType).getId();
                // One timestamp per round is shared by that round's file rows and its detail row.
                long scanLogDate = System.currentTimeMillis();
                ScanResultLogger scanResultLogger = ScanLogManager.getInstance();
                for (int j = 0; j < numRecords; j++){
                    String fileName = "/data/app/com.temp.apk.path/temp" + j + ".apk";
                    scanResultLogger.logFile(deviceId, fileName, scanLogDate, 0,
                            new ScanResultBuilder().setPackageName(fileName).setStatus(ScanStatus.CLEAN).build(),
                            "7.12345");
                }
                ScanDetailsRecorder scanDetailsRecorder = new ScanDetailsRecorder(AppContext.getAppContext());
                scanDetailsRecorder.logScan(deviceId, scanLogDate, scanType, numRecords, 0L, false, "7.12345", new Date());
                // A debug line is logged on rounds 0, 1000, 2000 and so on.
                if (k % 1000 == 0) {
                    String message = "Inserted " + k + "rows.";
                    DebugLog.debug(HomeFragmentActivity.class.getName(), "populateTable() - " + message);
                }

            }

            String message = "Populating Tables: DONE";
            // The result dialog is posted to the main looper, so this method can run on a worker
            // thread.
            showFinishedDialog2(message);
        }

    }

    /**
     * Builds the dialog on the calling thread and shows it through a main-looper Handler, since
     * dialogs must be shown on the UI thread.
     */
    public void showFinishedDialog2(String message) {

        DebugLog.debug(HomeFragmentActivity.class.getName(), "showFinishedDialog() - enter");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.ic_dialog_vipre);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.alert_dialog_ok, new HomeDialogClickListener(this));

        builder.setCancelable(false);

        new Handler(Looper.getMainLooper()).post(new ShowDialogRunnable(this, builder));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionDenied = false;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                permissionDenied = true;
                break;
            }
        }
        if (permissionDenied) {
            Toast.makeText(this, "Required permissions not granted. Unable to continue.", Toast.LENGTH_SHORT).show();
            closeActivity();
        }
    }

    private void closeActivity() {
        finish();
    }
}
