package com.mirorix.vipre;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.UserDictionary;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.google.android.collect.Lists;
import com.mirorix.vipre.backup.calls.CallLogObserver;
import com.mirorix.vipre.backup.contacts.ContactsObserver;
import com.mirorix.vipre.backup.dictionary.UserDictionaryObserver;
import com.mirorix.vipre.backup.media.ImageMediaObserver;
import com.mirorix.vipre.backup.service.BackupAndRestoreService;
import com.mirorix.vipre.backup.sms.SmsContentObserver;
import com.mirorix.vipre.cloud.DeaconManager;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.engine.VipreNotifier;
import com.mirorix.vipre.provider.BuildInformationProvider;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.receiver.ScanWebServiceReceiver;
import com.mirorix.vipre.receiver.ScreenReceiver;
import com.mirorix.vipre.receiver.UserPresentActionReceiver;
import com.mirorix.vipre.receiver.VipreAlarmReceiver;
import com.mirorix.vipre.receiver.VipreJobReceiver;
import com.mirorix.vipre.receiver.VipreMediaActionReciever;
import com.mirorix.vipre.receiver.ViprePackageActionReceiver;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.tracking.Analytics;
import com.mirorix.vipre.ui.intruderAlert.IntruderAlertService;
import com.mirorix.vipre.ui.utils.DialogUtils;
import com.mirorix.vipre.utils.AppContext;
import com.mirorix.vipre.utils.ErrorReports;
import com.mirorix.vipre.utils.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import net.robotmedia.billing.BillingController;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.solovyev.android.checkout.bh;
import org.solovyev.android.checkout.bt;
import org.solovyev.android.checkout.f;

@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.TOAST,
forceCloseDialogAfterToast = false,
resToastText = R.string.crash_toast_text,
customReportContent = { ReportField.REPORT_ID, ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,ReportField.PACKAGE_NAME,
		ReportField.PHONE_MODEL, ReportField.BRAND, ReportField.ANDROID_VERSION, ReportField.BUILD,
		ReportField.TOTAL_MEM_SIZE, ReportField.AVAILABLE_MEM_SIZE, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE,
		ReportField.INITIAL_CONFIGURATION, ReportField.CRASH_CONFIGURATION, ReportField.DISPLAY,
		ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE, ReportField.DUMPSYS_MEMINFO, ReportField.LOGCAT,
		ReportField.EVENTSLOG, ReportField.INSTALLATION_ID, ReportField.DEVICE_FEATURES, ReportField.ENVIRONMENT,
		ReportField.SHARED_PREFERENCES, ReportField.SETTINGS_SYSTEM, ReportField.SETTINGS_SECURE }

)
public class VipreApplication extends AppContext implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**************************************************************************************************************************
	 * Defines
	 **************************************************************************************************************************/

	static final String logTag = VipreApplication.class.getName();
	private static RecursiveFileObserver storageFileObserver = null;
	private static BroadcastReceiver storageReceiver = null;
	private VipreMediaActionReciever mediaActionReceiver;
	private ViprePackageActionReceiver packageActionReceiver;
	private UserPresentActionReceiver userPresentReceiver;
	private ScreenReceiver screenReceiver;
	private ScanWebServiceReceiver scanProgressReceiver;

	/**
	 * Deacon cloud messaging client
	 */
	private DeaconManager cloudMessagingClient;

	/**
	 * Google play billing checkout
	 */
	private org.solovyev.android.checkout.aj checkout;

	private bt inventory;

	f billingCheckout;

	private bh billingRequests;

	private GoogleBillingObserver billingListener;

	private VipreNotifier appDataHelper;

	/**
	 * Private database adapter
	 */
	private DatabaseHelper database = null;

	/**
	 * Bool value indicating if the object has been initialized
	 */
	private boolean initialized = false;

	/**
	 * Bool value indicating that the app's key services are started
	 */
	private boolean applicationServicesStarted;

	/**
	 * Bool value indicating that the premium services are started
	 */
	private boolean premiumServicesStarted;

	/**
	 * Shared Preferences object for the app
	 */
	private SharedPreferences prefs = null;

	/**
	 * The app's running version name.
	 */
	private String versionName;

	/**
	 * Bool values indicating external storage read/write ability.
	 */
	private boolean externalStorageReadable = false;
	private boolean externalStorageWritable = false;

	/**
	 * Bool value indicating debug logging mode
	 */
	boolean debugMode = false;

	private final List listeners = Collections.synchronizedList(Lists.newArrayList());

	private boolean updateAvailable = false;

	/*
	 * Content observers
	 */
	private ContactsObserver contactsObserver;
	private ImageMediaObserver mediaObserver;
	private UserDictionaryObserver userDictionaryObserver;
	private CallLogObserver callLogObserver;
	private SmsContentObserver smsObserver;
	private UserChangeObserver userObserver;
	private DeviceObserver deviceObserver;
	private DeviceConfigurationObserver configObserver;

	/**************************************************************************************************************************
	 * Public Methods
	 **************************************************************************************************************************/

	public final boolean checkMainProcess() {
		return debugMode;
	}

	/**
	 * Billing observer (Amazon or Google)
	 */
	private BillingListener billingService;

	/**
	 * Current scan pool size and object
	 */
	private final int maxPermits = 3;
	private Semaphore scanPermits = new Semaphore(maxPermits);

	/**
	 * Billing type and factory switch
	 */
	private boolean amazonBilling = false;

	/**************************************************************************************************************************
	 * Global Application Methods
	 **************************************************************************************************************************/

	/**
	 * Create the Application level Application object.
	 */
	public VipreApplication() {
		super();
	} /* END - Application() */

	final void startFileObserver2() {
		if (storageFileObserver != null) {
			logMessage("startFileObserver() - enter");
			storageFileObserver.startWatching();
			logMessage("startFileObserver() - exit");
		}
	} /* END - startFileObserver() */

	final void stopFileObserver2() {
		if (storageFileObserver != null) {
			logMessage("stopFileObserver() - enter");
			storageFileObserver.stopWatching();
			scanPermits.release(maxPermits); // clear up permits
			logMessage("stopFileObserver() - exit");
		}
	} /* END - stopFileObserver() */

	@SuppressWarnings("resource")
	private void configureCrashReporting() {
		final ErrorReporter acra = ACRA.getErrorReporter();

		// remove any existing senders (to prevent duplicates).
		acra.removeAllReportSenders();

		String crashReportKey = getString(R.string.acra_crash_report_key);
		if (TextUtils.isEmpty(crashReportKey) != true) {
		}

		// support https post
		String httpRecipient = getString(R.string.acra_crash_report_uri);
		if(TextUtils.isEmpty(httpRecipient) != true){
			ACRA.getConfig().setFormUriBasicAuthLogin(getString(R.string.acra_crash_report_auth_login));
			ACRA.getConfig().setFormUriBasicAuthPassword(getString(R.string.acra_crash_report_auth_password));
			acra.addReportSender(new HttpSender(HttpSender.Method.POST, HttpSender.Type.JSON, httpRecipient, null));
		}
	} /* END - configureCrashReporting() */

	/*
	 * (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public final void onCreate() {
		Log.d(logTag, "onCreate() - enter");

		// Always call super class for necessary
		// initialization/implementation and base class version calls.
		super.onCreate();
		com.github.droidfu.a.a_2.a();
		com.github.droidfu.a.a_2.a(getApplicationContext());

		if (getMissingPermissions().size() == 0 || Build.VERSION.SDK_INT < 23) {
			initializeApp();
		}

		logMessage(String.format("MAIN THREAD ID: %d", Thread.currentThread().getId()));

		Log.d(logTag, "onCreate() - exit");
	} /* END - onCreate() */

	public void initializeApp() {
		if (!started) {
			// Set debug mode.
			debugMode = getResources().getBoolean(R.bool.debug);
			logMessage("onCreate - enter");

			// Register Broadcast Receiver Actions
			if (AppContext.isMainProcess()) {
				progressReceiver = new ScanProgressReceiver(this);
				storageReceiver = new MediaMountReceiver(this);
			}

			// configure crash reporting and ACRA.
			ACRA.init(this);
			configureCrashReporting();

			// obtain the default shared preferences object for the application.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			// make sure the database instance has been initialized.
			try {
				database = DatabaseHelper.getInstance(this);
			} catch (SQLiteException ex) {
				logError("failed to open DB.", ex);
			}

			// extract the version name from our package info.
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
			} catch (PackageManager.NameNotFoundException ex) {
				versionName = "Unknown";
				logError("onCreate()", ex);
			}

			// Refresh the external storage state.
			refreshExternalStorageState();

			if (AppContext.isMainProcess()) {
				// start our application services.
				startApplicationServices2();

				// Register the services receiver
				registerServicesReceiver();

				// register the scan progress receiver
				registerScanProgressReceiver();

				appDataHelper = new VipreNotifier(this.getApplicationContext());
			}
			// Register for preference change callbacks.
			prefs.registerOnSharedPreferenceChangeListener(this);

			if (AppContext.isMainProcess()) {

				if (!amazonBilling) {
					Log.v(this.logTag, "configured for google billing");
					BillingController.b(debugMode);
					BillingConfiguration billingConfiguration = new BillingConfiguration(this);
					BillingController.a(billingConfiguration);
					billingCheckout = new f(this, new CheckoutBillingConfig(this));
					inventory = bt.a().a("subs", Arrays.asList("ecrdu", "exvag", "furwt", "jsypm", "juzet", "ruvck", "smufr", "tkisr", "uhrbq", "wtdqu", "cgshx", "hdjpn", "hjnts", "jrvuz", "kztbm", "mzvgf", "rdwbg", "tenrp", "trmwp", "vxqhd"));
					checkout = org.solovyev.android.checkout.aj.a(billingCheckout, inventory);
					billingCheckout.d();
				}
				else
				{
					Log.v(this.logTag, "configured for amazon billing");
				}

				registerBillingListener();

				billingListener = new GoogleBillingObserver(this);

				if (!amazonBilling) {
					checkout.a(billingListener);
					billingRequests = checkout.g();
					billingRequests.a(billingListener);
				}

			}

			started = true;
		}
	} /* END - initializeApp() */

	private void registerServicesReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.caldabex.vipre.action.START_APPLICATION_SERVICES");
		intentFilter.addAction("com.caldabex.vipre.action.STOP_APPLICATION_SERVICES");
		intentFilter.addAction("com.caldabex.vipre.action.START_PREMIUM_SERVICES");
		intentFilter.addAction("com.caldabex.vipre.action.STOP_STOP_SERVICES");
		getApplicationContext().registerReceiver(servicesReceiver, intentFilter);
	}

	private void registerScanProgressReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
		getApplicationContext().registerReceiver(progressReceiver, intentFilter);
	}

	void startApplicationServices2Placeholder() {
	}

	final void startApplicationServices2()
	{
		logMessage("startApplicationServices() - enter");
		Context appContext = getApplicationContext();
		// Save a handle to our content resolver.
		ContentResolver contentResolver = appContext
				.getContentResolver();
		UserProvider localUser = UserProvider
				.loadLocalUser(contentResolver);
		if (localUser.hasEmail()) {

			boolean registrationChanged = false;
			UserProvider user = UserProvider.loadUser(
					contentResolver, localUser);
			if (this.userObserver == null) {
				// Register for changes...
				this.userObserver = new UserChangeObserver(
						this, new Handler()
				);
				contentResolver
						.registerContentObserver(
								UserProvider.CONTENT_URI
										.buildUpon()
										.appendPath(
												Long.toString(user.getId()))
										.build(), false, this.userObserver);
			}

			// get the device for the user.
			DeviceProvider userDevice = DeviceProvider
					.getDevice(contentResolver);
			if (userDevice.hasDeviceId()
					&& (applicationServicesStarted==false)) {

				// Register for changes...
				this.deviceObserver = new DeviceObserver(this, new Handler()
				);
				contentResolver
						.registerContentObserver(
								DeviceProvider.DETAIL_URI
										.buildUpon()
										.appendPath(
												Long.toString(userDevice.getId())).build(),
								false, this.deviceObserver);

				/*
				 * Register for configuration changes...
				 */
				// Fetch the configuration object.
				DeviceConfigurationProvider deviceConfiguration = DeviceConfigurationProvider.load(contentResolver);
				if (deviceConfiguration.isValid()) {

					// Get a new configuration observer.
					this.configObserver = new DeviceConfigurationObserver(this, new Handler()
					);

					deviceConfiguration.registerObserver(contentResolver, configObserver);
					DeviceConfigurationProvider.fetchConfiguration(contentResolver, deviceConfiguration);
				}
				else
				{
					logMessage("startApplicationServices() - did not start configuration observer due to invalid configuration");
				}

				// fetch the latest device record.
				userDevice = DeviceProvider.fetchDevice(
						contentResolver, userDevice);

				//Fetch the initial subscription.
				SubscriptionDataProvider.fetchSubscription(contentResolver);

				// If app updated.
				if (this.versionName.equals(userDevice.getAppVersion()) != true) {

					// update the version information.
					userDevice.setAppVersion(this.versionName);
					userDevice.pushUpdate(contentResolver);

					// check for updates...
					checkForUpdates2();

					// flag the registration as changed.
					registrationChanged = true;
				} else {
					// Get Build info and see if it changed...
					BuildInformationProvider buildInformation = BuildInformationProvider.load(contentResolver);

					if (buildInformation == null
							|| Build.VERSION.RELEASE.equals(buildInformation.getRelease()) == false) {
						// OS version changed.
						registrationChanged = true;
					}
				}

				// now register with the cloud Messaging API
				registerCloudMessaging(registrationChanged);

				// Update the stored system information
				updateSystemInformation(contentResolver);

				// register to receive media state change events.
				registerMediaActionReceiver(appContext);

				// register to receive package change events.
				registerPackageReceiver(appContext);

				// register to receive user present events.
				registerUserPresentReceiver(appContext);

				// Register the External Storage Receiver.
				registerStorageReceiver(appContext);

				// create and start the real time storage file event system.
				storageFileObserver = new RecursiveFileObserver(Environment.getExternalStorageDirectory().getAbsolutePath(), FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE);
				storageFileObserver.addListener(new ScanDelayListener(this));
				if (this.isExternalStorageReadable() == true) {
					startFileObserver2();
				}

				// Register the Screen Event Receivers if this is Honeycomb or later.
				if (DialogUtils.isHoneycombOrLater() == true) {
					registerScreenReceiver(appContext);
				}

				// Register a receiver for scan web service cloud events.
				registerScanWebServiceReceiver(appContext);

				startContactsMonitoring();
				if (userDevice.isPremium()) {
					startPremiumServices2();
				}

				if (hasPendingRestore()) {
                    Intent restore = new Intent(getApplicationContext(), BackupAndRestoreService.class).setAction("com.caldabex.vipre.action.RESTORE");
                    BackupAndRestoreService.enqueue(appContext, restore);
				}

				if (TextUtils.isEmpty(userDevice.getBdefsVersion()) == false) {
					scheduleDefsUpdate();
				}

				scheduleUpdateCheck();

				startIntruderAlertService();

				// Schedule the Purge DB Alarm for the application.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

					VipreAlarmReceiver.schedulePurge(getApplicationContext());
					String initialPurgeDbFlag = VipreApplication.this.getString(R.string.preference_initial_purge_db_key);
					if (this.prefs.contains(initialPurgeDbFlag) == false) {
						this.logMessage("Purging DB upon install");
						appContext.sendBroadcast(new Intent("com.caldabex.vipre.purge.db"));
					}
				} else {
					VipreJobReceiver.scheduleDbPurgeJob(appContext, 0L);
				}

				SharedPreferences.Editor prefsEditor = this.prefs.edit();
				prefsEditor.putBoolean(VipreApplication.this.getString(R.string.preference_initial_purge_db_key), true);
				prefsEditor.commit();

				applicationServicesStarted = true;
			}

			logMessage("startApplicationServices() - exit");
		}
	}

	public void startContactsMonitoring()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (this.checkSelfPermission("android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED)) {

			registerContactsObserver();

			registerContactsRegistrationReceiver();
		}

	}
	public void startIntruderAlertService()
	{
		// Only start the service if no instance is running yet.
		Log.d(logTag, "startIntruderAlertService - enter");
		if (IntruderAlertService.getInstance() == null) {
			final Intent IntruderAlertServiceIntent = new Intent(getApplicationContext(), IntruderAlertService.class);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
				startService(IntruderAlertServiceIntent);
			}
			else{
				startForegroundService(IntruderAlertServiceIntent);
			}

		}
		Log.d(logTag, "startIntruderAlertService - exit");
	}


	void scanSingleFile(final String filePath) {
		Log.d(logTag, "singleFileScan - start");
		logMessage("Scan File: " + filePath);
		final Intent fileScanIntent = new Intent(this, ScanService.class).setAction("com.caldabex.vipre.action.SCAN").putExtra("com.caldabex.vipre.extra.scanType", 7).putExtra("com.caldabex.vipre.extra.scanOriginatorId", 1).putExtra("com.caldabex.vipre.extra.singlePackageFullFilename", filePath);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			startService(fileScanIntent);
		}
		else{
			startForegroundService(fileScanIntent);
		}
		Log.d(logTag, "singleFileScan - end");
	}

	final void stopApplicationServices2() {
		logMessage("stopApplicationServices() - enter");
		if (applicationServicesStarted==false){
			logMessage("startApplicationServices() - application services not started");
		}
		else {
			Context applicationContext = getApplicationContext();
			// Save a handle to our content resolver.
			ContentResolver contentResolver = applicationContext.getContentResolver();
			if (configObserver != null) {
				contentResolver.unregisterContentObserver(configObserver);
			}
			if (deviceObserver != null) {
				contentResolver.unregisterContentObserver(deviceObserver);
			}
			if (userObserver != null) {
				contentResolver.unregisterContentObserver(userObserver);
				userObserver = null;
			}
			unregisterContactsRegistrationReceiver();
			unregisterContactsObserver();
			// Make sure we unregister any receivers and stop any periodic service calls.
			unregisterStorageReceiver(applicationContext);
			if (storageFileObserver != null) {
				storageFileObserver.stopWatching();
			}
			if (mediaActionReceiver != null) {
				applicationContext.unregisterReceiver(mediaActionReceiver);
			}

			if (packageActionReceiver != null) {
				applicationContext.unregisterReceiver(packageActionReceiver);
			}

			if (userPresentReceiver != null) {
				applicationContext.unregisterReceiver(userPresentReceiver);
			}

			if (screenReceiver != null) {
				applicationContext.unregisterReceiver(screenReceiver);
			}

			if (scanProgressReceiver != null) {
				applicationContext.unregisterReceiver(scanProgressReceiver);
			}

			cancelAlarms();

			if (this.premiumServicesStarted) {
				stopPremiumServices2();
			}
			applicationServicesStarted = false;
			logMessage("stopApplicationServices() - exit");
		}
	}

	final void startPremiumServices2() {
		logMessage("startPremiumServices() - enter");
		if (this.premiumServicesStarted) {
			logMessage("startPremiumServices() - exit: premium services already started.");
		} else {
			this.premiumServicesStarted = true;

			/*
			 * Register the media file observer on the images directory.
			 */
			registerMediaObserver();
			registerMediaRegistrationReceiver();
			registerUserDictionaryObserver();
			registerPremiumReceiver();

			logMessage("startPremiumServices() - exit");
		}
	}

	final void stopPremiumServices2() {
		logMessage("stopPremiumServices() - enter");
		if (this.premiumServicesStarted) {
			this.premiumServicesStarted = false;
			// make sure we stop the media observers if they are running.
			unregisterMediaObserver();
			unregisterMediaRegistrationReceiver();
			// Make sure the dictionary is not being monitored.
			unregisterUserDictionaryObserver();
			// Stop/unregister the premium only receiver
			unregisterPremiumReceiver();
			if (isSmsObserverRegistered()) {
				logMessage("Unregistered sms observer.");
				unregisterSmsObserver();
			}
			if (isCallLogObserverRegistered()) {
				logMessage("Unregistered call log observer.");
				unregisterCallLogObserver();
			}
			logMessage("stopPremiumServices() - exit");
		} else {
			logMessage("stopPremiumServices() - exit: premium services have not been started.");
		}
	}

	/**
	 * Helper method to update base "always collected" data for the instance of the application.
	 *
	 * @param contentResolver The ContentResolver to use for the update.
	 */
	private void updateSystemInformation(ContentResolver contentResolver) {
		// Update Build Information
		BuildInformationProvider buildInformationProvider = BuildInformationProvider.load(contentResolver);

		// If no build information exists.
		if (buildInformationProvider == null) {
			buildInformationProvider = BuildInformationProvider.create();
			contentResolver.insert(BuildInformationProvider.CONTENT_URI, buildInformationProvider.getValues());
		} else {
			// Update the object.
			contentResolver.update(BuildInformationProvider.CONTENT_URI.buildUpon()
					.appendPath(Long.toString(buildInformationProvider.getId())).build(), BuildInformationProvider.create().getValues(), null, null);
		}

		// Now update the system information
		SystemInformationProvider systemInformationProvider = SystemInformationProvider.load(contentResolver);

		// If no information exists.
		if (systemInformationProvider == null) {
			// Create a new object.
			systemInformationProvider = SystemInformationProvider.create();
			contentResolver.insert(SystemInformationProvider.CONTENT_URI, systemInformationProvider.getValues());
		} else {
			// Update the object.
			contentResolver.update(SystemInformationProvider.CONTENT_URI.buildUpon()
					.appendPath(Long.toString(systemInformationProvider.getId())).build(), SystemInformationProvider.create().getValues(), null, null);
		}
	}

	/**
	 * Method to control SMS observer registration.
	 *
	 * @return The value indicating that an observer is registered.
	 */
	public Boolean isSmsObserverRegistered() {
		return this.smsObserver != null;
	}

	/**
	 * Method to unregister the SMS observer.
	 */
	private void unregisterSmsObserver() {
		if (this.isSmsObserverRegistered()) {
			getContentResolver().unregisterContentObserver(this.smsObserver);
		}
	}

	/**
	 * Method to control CallLog observer registration.
	 *
	 * @return The value indicating that an observer is registered.
	 */
	public Boolean isCallLogObserverRegistered() {
		return this.callLogObserver != null;
	}

	/**
	 * Method to unregister the CallLog observer.
	 */
	private void unregisterCallLogObserver() {
		if (this.isCallLogObserverRegistered()) {
			getContentResolver().unregisterContentObserver(this.callLogObserver);
		}
	}

	private void registerBillingListener()
	{
		if (this.billingService == null) {
			if (amazonBilling) {
				this.billingService = new AmazonBillingObserver(this);
				PurchasingManager.registerObserver((AmazonBillingObserver) this.billingService);
			} else {
				this.billingService = new GoogleBillingObserver(this);
				BillingController.a((GoogleBillingObserver) this.billingService);
			}
		}
	}

	private void unregisterBillingListener()
	{
		if (this.billingService != null) {
			if (this.billingService instanceof GoogleBillingObserver) {
				BillingController.b((GoogleBillingObserver) this.billingService);
			}
			this.billingService = null;
		}
	}

	/**
	 * Register the premium functions receiver for the dictionary observer register/unregister actions.
	 */
	private void registerPremiumReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.caldabex.vipre.action.dictionary.register");
		intentFilter.addAction("com.caldabex.vipre.action.dictionary.unregister");
		getApplicationContext().registerReceiver(premiumReceiver, intentFilter);
	}

	/**
	 * Unregister the premium functions receiver.
	 */
	private void unregisterPremiumReceiver() {
		getApplicationContext().unregisterReceiver(premiumReceiver);
	}

	/**
	 * Method to register the user dictionary observer if device sync is enabled.
	 */
	final void registerUserDictionaryObserver() {
		if (isDeviceSyncEnabled() == true) {

			if (userDictionaryObserver == null) {
				// Register for user dictionary content changes.
				userDictionaryObserver = new UserDictionaryObserver(this,new Handler()
				);
			}
			getContentResolver().registerContentObserver(UserDictionary.Words.CONTENT_URI, true,userDictionaryObserver);
		}
	}

	/**
	 * Method to unregister the user dictionary observer if it exists.
	 */
	final void unregisterUserDictionaryObserver() {
		if (this.userDictionaryObserver != null) {
			getContentResolver().unregisterContentObserver(userDictionaryObserver);
		}
	}

	/**
	 * Register a receiver for the media observer register/unregister actions.
	 */
	private void registerMediaRegistrationReceiver() {

		IntentFilter intentFilter = new IntentFilter();
		// Add the media register/unregister actions.
		intentFilter.addAction("com.caldabex.vipre.action.media.register");
		intentFilter.addAction("com.caldabex.vipre.action.media.unregister");

		// Now register a receiver for the event.
		getApplicationContext().registerReceiver(mediaRegistrationReceiver,
				intentFilter);

	}

	/**
	 * Unregister the media registration receiver.
	 */
	private void unregisterMediaRegistrationReceiver() {
		getApplicationContext().unregisterReceiver(mediaRegistrationReceiver);
	}

	/**
	 * Method to control MediaObserver registration.
	 *
	 * @return The value indicating that an observer is registered.
	 */
	public Boolean isMediaObserverRegistered() {
		return this.mediaObserver != null;
	}

	/**
	 * Method to register the Media Observer to respond to picture content changes.
	 */
	final void registerMediaObserver() {
		if (isDeviceSyncEnabled() == true) {

			if (isMediaObserverRegistered() == false) {
				// Register for media file content changes.
				mediaObserver = new ImageMediaObserver(this,new Handler()
				);
			}
			getContentResolver().registerContentObserver(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);

		}
	}

	/**
	 * Method to unregister the Media Observer.
	 */
	final void unregisterMediaObserver() {
		if (isMediaObserverRegistered()) {
			getContentResolver().unregisterContentObserver(this.mediaObserver);
		}
	}

	/**
	 * Create and register a receiver for the contacts observer register/unregister actions.
	 */
	private void registerContactsRegistrationReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Add the contacts register/unregister actions.
		intentFilter.addAction("com.caldabex.vipre.action.contacts.register");
		intentFilter.addAction("com.caldabex.vipre.action.contacts.unregister");
		// Now register a receiver for the event.
		getApplicationContext().registerReceiver(this.contactsRegistrationReceiver, intentFilter);
	} //END - registerContactsRegistrationReceiver()

	/**
	 * Un-register the contacts observer registration receiver, which is registered with the contacts
	 * observer only.
	 */
	private void unregisterContactsRegistrationReceiver() {
		if (isContactsObserverRegistered()) {
			getApplicationContext().unregisterReceiver(this.contactsRegistrationReceiver);
		}
	} //END - unregisterContactsRegistrationReceiver()

	/**
	 * Method to control ContactsObserver registration.
	 *
	 * @return The value indicating that an observer is registered.
	 */
	public Boolean isContactsObserverRegistered() {
		return this.contactsObserver != null;
	} //END - isContactsObserverRegistered()

	/**
	 * Method to register the Contact Observer to respond to contacts content changes.
	 */
	@SuppressWarnings("unused")
	final void registerContactsObserver() {
		if (isContactsObserverRegistered() == false) {
			if (hasPermission(Manifest.permission.READ_CONTACTS)) {
				logMessage("Registering contacts observer.");
				// Register for contacts content changes.
				this.contactsObserver = new ContactsObserver(this, new Handler()
				);
				getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, this.contactsObserver);
			}
		}
	} //END - registerContactsObserver()

	/**
	 * Method to unregister the contact observer.
	 */
	final void unregisterContactsObserver() {
		if (isContactsObserverRegistered()) {
			logMessage("Unregistering contacts observer.");
			getContentResolver().unregisterContentObserver(this.contactsObserver);
			this.contactsObserver = null;
		}
	} //END - unregisterContactsObserver()

	/**
	 * Create and register the user present intent receiver to receive user present notifications.
	 *
	 * @param appContext The application Context object to perform receiver registration.
	 */
	private void registerUserPresentReceiver(Context appContext) {
		// Now create an Intent Filter to register to receive user present
		// messages.
		@SuppressWarnings("deprecation")
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);

		// Create the receiver intance.
		this.userPresentReceiver = new UserPresentActionReceiver();

		// Now register for the user present events.
		appContext.registerReceiver(this.userPresentReceiver, intentFilter);
	}

	/**
	 * Register the receiver for the screen on and off events.
	 *
	 * @param appContext The application Context object to perform receiver registration.
	 */
	@SuppressWarnings("deprecation")
	private void registerScreenReceiver(Context appContext) {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// Create the screen receiver.
		this.screenReceiver = new ScreenReceiver();

		// Now register for the screen on events.
		appContext.registerReceiver(this.screenReceiver, intentFilter);
		// Add the second screen off event.
		intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// Now register for the screen off events.
		appContext.registerReceiver(this.screenReceiver, intentFilter);
	}

	/**
	 * Registers the receiver for scan progress broadcasts.
	 */
	private void registerScanWebServiceReceiver(Context appContext) {

		IntentFilter intentFilter = new IntentFilter();

		// Add the scan progress action.
		intentFilter.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");

		// Create the scan web service receiver.
		this.scanProgressReceiver = new ScanWebServiceReceiver(appContext);

		// Now register a receiver for the event.
		appContext.registerReceiver(this.scanProgressReceiver, intentFilter);

	} //END - registerScanWebServiceReceiver()

	/**
	 * Registers VIPRE application package lifecycle events, such as adding, removing , replacing, etc.
	 */
	private void registerPackageReceiver(Context appContext) {

		//package installation intent filter
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);

		// Add the specific package actions.
		intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);

		//Add the data scheme.
		intentFilter.addDataScheme("package");

		// Create the package action receiver
		this.packageActionReceiver = new ViprePackageActionReceiver(appContext);

		// Now register a receiver for the event.
		appContext.registerReceiver(this.packageActionReceiver, intentFilter);

	} //END - registerPackageReceiver()

	/**
	 * Registers a receiver for external media state events.
	 */
	@SuppressWarnings("deprecation")
	private void registerMediaActionReceiver(Context theContext) {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);

		// Now create our receiver and register for the events remaining events.
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);

		intentFilter.addDataScheme("file");

		this.mediaActionReceiver = new VipreMediaActionReciever(getApplicationContext());

		theContext.registerReceiver(this.mediaActionReceiver, intentFilter);
	}

	/**
	 * Registers the storage receiver for external media mount/unmount events.
	 */
	@SuppressWarnings("deprecation")
	private void registerStorageReceiver(Context theContext) {
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);

		// Now create our receiver and register for the events remaining events.
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");
		theContext.registerReceiver(storageReceiver, intentFilter);
	}

	/**
	 * Unregisters the storage receiver.
	 */
	private void unregisterStorageReceiver(Context theContext) {
		theContext.unregisterReceiver(storageReceiver);
	}

	/**
	 * @return True if any restore is pending.
	 */
	private boolean hasPendingRestore() {

		return this.hasPendingPicturesRestore() || this.hasPendingContactsRestore() || this.hasPendingDictionaryRestore();
	}

	/**
	 * @return True if a pictures restore is pending.
	 */
	private boolean hasPendingPicturesRestore() {
		return this.getBooleanPref("restore_pending_pictures");
	}

	/**
	 * @return True if a contacts restore is pending.
	 */
	private boolean hasPendingContactsRestore() {
		return this.getBooleanPref("restore_pending_contacts");
	}

	/**
	 * @return True if a dictionary restore is pending.
	 */
	private boolean hasPendingDictionaryRestore() {
		return this.getBooleanPref("restore_pending_dictionary");
	}

	/**
	 * Schedules the update check.
	 */
	private void scheduleUpdateCheck() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			VipreAlarmReceiver.scheduleUpdateCheck(this.getApplicationContext());
		} else {
			VipreJobReceiver.scheduleCheckApplicationUpdateJob(this.getApplicationContext());
		}
	} //END - scheduleUpdateCheck()

	/**
	 * Cancels the update check alarm.
	 */
	private void cancelAlarms() {
		VipreAlarmReceiver.cancelUpdateCheck(this.getApplicationContext());
	}

	/**
	 * Registers the device for cloud messaging.
	 */
	private void registerCloudMessaging(boolean forceRegistrationChange) {
		// Save a handle to our content resolver and fetch our user device
		// record.
		ContentResolver contentResolver = getContentResolver();
		DeviceProvider userDevice = DeviceProvider.getDevice(contentResolver);
		// make sure we have a valid device before proceeding
		if (userDevice.hasDeviceId() != true) {
			logMessage("cloudMessagingRegistration() - device record NOT valid");
			return;
		}

		if (userDevice.isPushViaDeacon() != true) {
			Thread pushRegistrationThread = new Thread(new TokenRefreshTask(this, userDevice, contentResolver));
			pushRegistrationThread.start();
		} else {
			logMessage("cloudMessagingRegistration() - registering with Deacon...");

			this.cloudMessagingClient = new DeaconManager(this.getApplicationContext());

			// Re-register.
			this.cloudMessagingClient.registerReceiver(userDevice);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public final void onTerminate() {
		logMessage("onTerminate - enter");
		stopApplicationServices2();
		unregisterBillingListener();

		// make sure our Database is closed before exiting.
		if (database != null) {
			database.close();
		}

		// now call super to finish our termination.
		super.onTerminate();

		logMessage("onTerminate - exit");
	} /* END - onTerminate() */

	/*
	 * (non-Javadoc)
	 * @see android.app.Application#onLowMemory()
	 */
	@Override
	public final void onLowMemory() {
		logMessage("onLowMemory - enter");
		ErrorReports.recordLowMemory(this);
		super.onLowMemory();
		logMessage("onLowMemory - exit");
	} /* END - onLowMemory() */

	/*
	 * (non-Javadoc)
	 * @see android.app.Application#onConfigurationChanged(android.content.res .Configuration)
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		logMessage("onConfigurationChanged - enter");
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			logMessage("onConfigurationChanged() - ORENTATION_PROTRAIT");
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			logMessage("onConfigurationChanged() - ORENTATION_LANDSCAPE");
		}

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			logMessage("onConfigurationChanged() - HARDKEYBOARDHIDDEN_NO");
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			logMessage("onConfigurationChanged() - HARDKEYBOARDHIDDEN_YES");
		}

		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			logMessage("onConfigurationChanged() - KEYBOARDHIDDEN_NO");
		} else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			logMessage("onConfigurationChanged() - KEYBOARDHIDDEN_YES");
		}
		logMessage("onConfigurationChanged - exit");
	} /* END - onConfigurationChanged() */

	/*
	 * (non-Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		logMessage("onSharedPreferenceChanged() - enter");
		if ("com.caldabex.vipre.UPDATE_AVAILABLE".equals(key)) {
			setUpdateAvailable(prefs.getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false));
		}
		logMessage("onSharedPreferenceChanged() - exit");
	} /* END - onSharedPreferenceChanged() */

	/**
	 * Refreshes the state and returns the bool value indicating if external storage is readable.
	 *
	 * @return A bool flag indicating if external storage is readable.
	 */
	private boolean isExternalStorageReadable() {
		this.refreshExternalStorageState();
		return this.externalStorageReadable;
	} /* END - isExternalStorageReadable() */

	/**
	 * Updates the bool value indicating that the external storage file system is readable.
	 *
	 * @param isReadable
	 */
	private void setExternalStorageReadable(boolean isReadable) {
		this.externalStorageReadable = isReadable;
	} /* END - setExternalStorageReadable() */

	/**
	 * Refreshes the state and returns the bool value indicating if external storage is writable.
	 *
	 * @return A bool flag indicating if the external storage is writable.
	 */
	private boolean isExternalStorageWritable() {
		this.refreshExternalStorageState();
		return this.externalStorageWritable;
	} /* END - isExternalStorageWritable() */

	/**
	 * Updates the bool value indicating that the external storage file system is writeable
	 *
	 * @param isWritable
	 */
	private void setExternalStorageWritable(boolean isWritable) {
		this.externalStorageWritable = isWritable;
	} /* END - setExternalStorageWritable() */


	/**
	 * Interrogates the device for the current external storage state.
	 */
	private void refreshExternalStorageState() {
		String externalStorageState = Environment.getExternalStorageState();

		// Check to see if we can write to storage.
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			// We can read and write the media
			this.setExternalStorageReadable(true);
			this.setExternalStorageWritable(true);
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
			// We can only read the media
			this.setExternalStorageReadable(true);
			this.setExternalStorageWritable(false);
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			this.setExternalStorageReadable(false);
			this.setExternalStorageWritable(false);
		}
	} /* END - refreshExternalStorageState() */

	private static File externalStorageDir() {
		return Environment.getExternalStorageDirectory();
	} /* END - externalStorageDir() */

	private boolean getBooleanPref(String key) {
		return this.prefs.getBoolean(key, false);
	} /* END - getBooleanPref() */

	/**
	 * Method to record context level logging information displayed while application is in debug mode.
	 *
	 * @param message Message string to record in the context log
	 */
	VipreApplication logMessage(String message) {
		if (this.checkMainProcess() == true) {
			Log.d(logTag, message);
		}
		return this;
	} /* END - logMessage() */

	/**
	 * Method to record context level logging errors displayed while application is in debug mode.
	 *
	 * @param message Message string to record in the context log
	 * @param error Exception object to record in the context error log
	 */
	private VipreApplication logError(String message, Throwable error) {
		if (this.checkMainProcess() == true) {
			Log.d(logTag, message, error);
		}
		return this;
	} /* END - logError() */

	/**
	 * Deletes the VIPRE directory on the SD Card when external storage is writable.
	 *
	 * @return The file helper's result, or false when external storage is not writable.
	 */
	public final boolean deleteVipreDirectory() {

		// return value.
		boolean deletedVipreDir = false;

		if (this.isExternalStorageWritable() == true) {
			deletedVipreDir = FileHelper.deleteDirectory(new File(externalStorageDir(), this.getString(R.string.vipre_relative_path)));
		}

		return deletedVipreDir;
	} 

	/**
	 * Exports the shim and billing databases to the sdcard.
	 */
	public final void copyVipreDbToSdCard() {

		// record starting message.
		this.logMessage("copyVipreDbFileToSDCard() - enter");

		// Now transfer the data from vipre database to the sdcard.
		File dataFile = new File(this.getApplicationInfo().dataDir + "/databases/shim.db");

		// export the shim database to the sd card.
		File copyDataFile = new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/shim-copy.db");
		try {
			if (dataFile.exists()) {

				FileHelper.transferStream(new FileInputStream(dataFile), new FileOutputStream(copyDataFile));
			}
		} catch (IOException ex) {
			this.logError("copyVipreDbFileToSDCard() - exception", ex);
		}

		// export the billing database to the sd card.
		dataFile = new File(this.getApplicationInfo().dataDir + "/databases/billing.db");
		copyDataFile = new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/billing-copy.db");
		try {
			if (dataFile.exists()) {

				FileHelper.transferStream(new FileInputStream(dataFile), new FileOutputStream(copyDataFile));
			}
		} catch (IOException ex) {
			this.logError("copyVipreDbFileToSDCard() - exception", ex);
		}

		// record ending message.
		this.logMessage("copyVipreDbFileToSDCard() - exit");
	} /* END - copyVipreDbFileToSDCard() */

	/**
	 * Imports the shim database copy from the sdcard over the existing database.
	 */
	public final void copyVipreDbFromSdCard() {

		// record starting message.
		this.logMessage("copyVipreDbFileFromSDCard() - enter");

		// import the shim database from the sd card.
		File dataFile = new File(this.getApplicationInfo().dataDir + "/databases/shim.db");
		File copyDataFile = new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/shim-copy.db");

		try {
			if (dataFile.exists()) {
				FileHelper.transferStream(new FileInputStream(copyDataFile), new FileOutputStream(dataFile));
			}
		} catch (IOException ex) {
			this.logError("copyVipreDbFileFromSDCard() - exception", ex);
		}

		// record ending message.
		this.logMessage("copyVipreDbFileFromSDCard() - exit");

	} /* END - copyVipreDbFileFromSDCard() */

	public final boolean isBillingReady() {
		return this.billingListener != null && this.billingListener.isBillingSupported();
	}

	public final boolean isAmazonBillingReady() {
		return isBillingReady() && this.billingService instanceof AmazonBillingObserver;
	}

	public final void addAmazonObserver(PurchaseResponseListener listener) {
		if (isAmazonBillingReady()) {
			((AmazonBillingObserver) this.billingService).addListener(listener);
		}
	}

	public final void removeAmazonObserver(PurchaseResponseListener listener) {
		if (isAmazonBillingReady()) {
			((AmazonBillingObserver) this.billingService).removeListener(listener);
		}
	}

	public final void restoreAmazonPurchases() {
		if (isAmazonBillingReady()) {
			((AmazonBillingObserver) this.billingService).sendUserIdRequest();
		}
	}

	/**
	 * Check to see if the user is configured for premium access.
	 *
	 * @return True if the device is premium.
	 */
	@SuppressWarnings("WeakerAccess")
	private boolean isDeviceSyncEnabled() {
		DeviceProvider device = DeviceProvider.getDevice(getContentResolver());
		return device.isPremium();
	}

	/**
	 * Method to update the flag and make the broadcast send
	 * @param updateAvailableFlag The bool value to set.
	 */
	private void setUpdateAvailable(boolean updateAvailableFlag) {
		boolean updateAvailableChanged = this.updateAvailable != updateAvailableFlag;
		this.updateAvailable = updateAvailableFlag;
		if(updateAvailableChanged == true && updateAvailableFlag == true) {
			sendBroadcast(new Intent("com.caldabex.vipre.NOTIFY_APP_UPDATE_AVAILABLE"));
		}
	}

	/**
	 * Method to schedule the application update check.
	 */
	public final void checkForUpdates2() {
		Log.d(logTag, "checkForUpdates() - enter");

		scheduleUpdateCheck();
		Log.d(logTag, "checkForUpdates() - exit");
	}

	/**
	 * Schedules a definitions update.
	 */
	private void scheduleDefsUpdate() {
		Log.d(logTag, "defsUpdate - enter");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			VipreAlarmReceiver.scheduleUpdateDefs(this.getApplicationContext(), 30);
		} else {
			VipreJobReceiver.scheduleUpdateDefinitionJob(this.getApplicationContext(),30L);
		}
		Log.d(logTag, "defsUpdate - exit");
	} /* END - defsUpdate() */

	/**
	 * Record a Google Analytics malware discovery tracking event.
	 *
	 * @param pkgPrimaryKey The primary key of the package to pull user and package data from to include in the GA event.
	 */
	void trackMalwareEvent2(long pkgPrimaryKey) {
		logMessage("trackMalwareEvent() - pkgPrimaryKey=" + pkgPrimaryKey);
		// fetch the local pkg object description of the offending file.
		Package pkg = Package.load(this.getApplicationContext(), pkgPrimaryKey);

		// make sure we found a valid local
		if (pkg != null) {
			// Record a malware threat event.
			// get the singleton analytics object.
			Analytics analytics = Analytics.getInstance();

			// if there's no Google Analytics session in progress...
			if (analytics.getSession() == null) {
				// start a new session analytics session.
				logMessage("trackMalwareEvent(): starting new Google Analytics session");
				analytics.init(this.getApplicationContext());
				analytics.startSession();
			}

			// now record the GA tracking event for this malware discovery.
			String threatName = pkg.getThreatName();
			if (TextUtils.isEmpty(threatName)) {
				threatName = "Engine Returned Null Threat Name";
			}

			// make sure we have usable file path.
			String threatFileName = pkg.getAbsolutePath();
			if (TextUtils.isEmpty(threatFileName)) {
				threatFileName = "Null/Unknown File Path";
			}

			// record the threat data.
			analytics.trackEvent("Malware Detected", threatName, threatFileName, pkg.getThreatId());
		}
	} /* END - trackMalwareEvent() */

	/**
	 * Method to store the last scan date in the preferences.
	 *
	 * @param scanId The scan ID.
	 */
	void updateLastScanPreferences2(Context context, long scanId) {

		logMessage("updateLastScanPreferences() - scanId=" + scanId);

		// grab the scan record.
		ScanDetails scanDetails = ScanDetails.getByScanId(context, scanId);

		// make sure we find the details.
		if (scanDetails != null) {
			// Save the value to the default shared preferences.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(this.getString(R.string.preference_last_scan_date_key), scanDetails.getTimestampString());
			editor.commit();
		}

	} /* END - updateLastScanPreferences() */

	/*
	SETTERS AND GETTERS
	 */

	public org.solovyev.android.checkout.aj getCheckout() {
		return this.checkout;
	}

	public bh getBillingRequests() {
		return this.billingRequests;
	}

	public GoogleBillingObserver getBillingListener() {
		return billingListener;
	}

	/**
	 * Prompt user for any missing or outdated Permissions.
	 *
	 * @param activity The activity context associated with the caller as this is required to present permission requests to the user.
	 * @param missingPermissions A List of String containing the permissions not currently granted to the application.
	 */
	public void requestPermissions(Activity activity, List missingPermissions) {

		if (missingPermissions.isEmpty() == false) {
			activity.requestPermissions((String[]) missingPermissions.toArray(new String[0]), 1);
		}
	}

	/**
	 * Query all of the permissions currently granted to the application and return a list of any missing or changed permissions.
	 *
	 * @return A list of permission strings not found or revoked.
	 */
	public List getMissingPermissions() {

		List missingPermissions = new ArrayList();

		//Add permissions if required.
		this.addPermissionIfMissing(missingPermissions, Manifest.permission.READ_CONTACTS);
		this.addPermissionIfMissing(missingPermissions, Manifest.permission.WRITE_CONTACTS);
		this.addPermissionIfMissing(missingPermissions, Manifest.permission.READ_EXTERNAL_STORAGE);
		this.addPermissionIfMissing(missingPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		this.addPermissionIfMissing(missingPermissions, Manifest.permission.GET_ACCOUNTS);
		this.addPermissionIfMissing(missingPermissions, Manifest.permission.ACCESS_FINE_LOCATION);
		this.addPermissionIfMissing(missingPermissions, Manifest.permission.ACCESS_COARSE_LOCATION);
		this.addPermissionIfMissing(missingPermissions, Manifest.permission.ACCESS_NETWORK_STATE);
		this.addPermissionIfMissing(missingPermissions, Manifest.permission.CAMERA);

		return missingPermissions;
	}

	/**
	 * Add the permission to the list of missing permissions if not already granted or revoked.
	 * @param permissions The List of String permissions to which the missing permission is added.
	 * @param permissionToCheck The String permission
	 */
	public void addPermissionIfMissing(List permissions, String permissionToCheck)
	{
		if(this.hasPermission(permissionToCheck) != true)
		{
			permissions.add(permissionToCheck);
		}
	}

	/**
	 * Check to see if the provided permission is currently available to the application.
	 * @param permissionToCheck The string name of the permission to check.
	 * @return True if the permission is currently granted.
	 */
	public Boolean hasPermission(String permissionToCheck)
	{
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (this.checkSelfPermission(permissionToCheck) == PackageManager.PERMISSION_GRANTED);
	}

	@SuppressWarnings("WeakerAccess")
	public boolean started;

	private BroadcastReceiver progressReceiver = null;

	private final BroadcastReceiver servicesReceiver = new ServiceControlReceiver(this);

	private final BroadcastReceiver premiumReceiver = new DictionaryObserverReceiver(this);

	private final BroadcastReceiver mediaRegistrationReceiver = new MediaObserverReceiver(this);

	private final BroadcastReceiver contactsRegistrationReceiver = new ContactsObserverReceiver(this);
}
