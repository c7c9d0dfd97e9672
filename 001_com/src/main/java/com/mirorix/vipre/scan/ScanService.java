package com.mirorix.vipre.scan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.ActivityLogStore;
import com.mirorix.vipre.defs.ScanEngine;
import com.mirorix.vipre.defs.ScanListener;
import com.mirorix.vipre.defs.UpdateStatus;
import com.mirorix.vipre.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the scans and definition updates the app asks for. Each start command (SCAN,
 * IS_SCAN_IN_PROGRESS, CANCEL_SCAN, UPDATE_DEFS, DUMP_SCANLOG) is handled in turn on one worker
 * thread, and a scan runs on a thread of its own, so status and cancel requests are answered while
 * it runs. A SCAN that comes during a scan waits for it. Answers go to the caller's
 * ResultReceiver (extra resultReceiver); progress goes out as SCAN_PROGRESS broadcasts.
 */
public class ScanService extends Service implements ScanListener
{
	private static final String TAG = "com.mirorix.vipre.scan.ScanService";

	// The ongoing notification's own id (VipreNotifier's threat and result notifications keep
	// 206173613), on VipreNotifier's channel.
	private static final int NOTIFICATION_ID = 206173614;
	private static final String CHANNEL_ID = "VNOT_1";

	private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
	private final Queue<Intent> pendingScans = new LinkedList<Intent>();
	private ScanEngine engine;
	private ScanNotifier notifier;
	private volatile SystemScan systemScan = null;
	private int lastStartId;


	/**
	 * Starts the service with this intent from any state of the app: from Android O on, only a
	 * foreground service may be started from the background.
	 */
	public static void enqueueScan(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT < 26) {
			context.startService(intent);
		} else {
			context.startForegroundService(intent);
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();
		this.engine = new ScanEngine(this, this);
		this.notifier = new ScanNotifier(this, 0);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A service started with startForegroundService must show its notification at once.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Vipre Notifications", NotificationManager.IMPORTANCE_LOW));
			startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
												.setSmallIcon(R.drawable.notification_icon, 1)
												.setContentTitle(getText(R.string.vipre_service_label))
												.setContentText(getText(R.string.event_vipre_scan_inprogress))
												.build());
		}

		this.commandExecutor.execute(new ScanServiceIntentTask(this, intent, startId, flags));
		return START_NOT_STICKY;
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onDestroy() {
		this.commandExecutor.shutdown();
		super.onDestroy();
	}


	void processStartCommand(Intent intent, int startId, int flags) {
		if (intent != null) {
			this.handleCommand(intent);
		}

		// Set only now, so a scan ending meanwhile cannot stop the service before this command
		// has started its scan.
		synchronized (this.pendingScans) {
			this.lastStartId = startId;
			this.stopIfIdle();
		}
	}


	void handleCommand(Intent intent) {
		final String action = intent.getAction();
		final ResultReceiver receiver = intent.getParcelableExtra("com.caldabex.vipre.extra.resultReceiver");
		final SystemScan scan = this.systemScan;
		DebugLog.debug(TAG, "handleCommand() - " + action);

		if ("com.caldabex.vipre.action.SCAN".equals(action)) {
			this.startScan(intent, receiver);
		} else if ("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS".equals(action)) {
			if (scan != null) {
				scan.sendCurrentProgress(receiver);
			} else {
				this.notifier.sendResult(receiver, 3, new Bundle());
			}
		} else if ("com.caldabex.vipre.action.CANCEL_SCAN".equals(action)) {
			if (scan != null) {
				scan.cancelScan();
				this.notifier.sendResult(receiver, 4, new Bundle());
			} else {
				this.notifier.sendResult(receiver, 3, new Bundle());
			}
		} else if ("com.caldabex.vipre.action.UPDATE_DEFS".equals(action)) {
			// A scan updates the definitions before it starts, so none is run beside one.
			if (scan == null) {
				this.notifier.sendResult(receiver, 6, new Bundle());
				this.engine.updateDefs();
			} else {
				this.notifier.sendResult(receiver, 7, new Bundle());
			}
		} else if ("com.caldabex.vipre.action.DUMP_SCANLOG".equals(action)) {
			ScanLogManager.getInstance().dumpScanLog();
		}
	}


	private void startScan(Intent intent, ResultReceiver receiver) {
		final String path = intent.getStringExtra("com.caldabex.vipre.extra.singlePackageFullFilename");
		if (path != null && !new File(path).exists()) {
			synchronized (this.pendingScans) {
				this.pendingScans.remove(intent);
			}
			this.notifier.sendResult(receiver, 8, new Bundle());
			return;
		}

		synchronized (this.pendingScans) {
			this.pendingScans.remove(intent);
			if (this.systemScan != null) {
				this.pendingScans.add(intent);
				this.systemScan.sendCurrentProgress(receiver);
				return;
			}
			this.systemScan = this.createScan(intent);
		}

		this.systemScan.sendStartedStatus(receiver);
		new Thread(new ScanServiceTask(this)).start();
	}


	/**
	 * Runs the current scan, then hands the next waiting SCAN to the command thread.
	 */
	void runSystemScanLoop() {
		final SystemScan scan = this.systemScan;
		try {
			scan.scanNow();
		} catch (RuntimeException e) {
			DebugLog.warn(TAG, "runSystemScanLoop()", e);
			scan.handleScanException();
		}

		synchronized (this.pendingScans) {
			this.systemScan = null;
			final Intent next = this.pendingScans.peek();
			if (next != null) {
				this.commandExecutor.execute(new ScanServiceIntentRelay(this, next));
			} else {
				this.stopIfIdle();
			}
		}
	}


	private void stopIfIdle() {
		if (this.systemScan == null && this.pendingScans.isEmpty()) {
			stopSelf(this.lastStartId);
		}
	}


	/**
	 * Definition updates end in SUCCEEDED or FAILED; either way the waiting scan may go on.
	 */
	@Override
	public void onEngineReady(UpdateStatus status) {
		final SystemScan scan = this.systemScan;
		if (status != UpdateStatus.IN_PROGRESS && scan != null) {
			scan.onDefsUpdateFinished();
		}
	}


	/**
	 * Scan types: 1 full (installed apps and storage), 2 SD card (storage), 3 quick (installed
	 * apps), 6 and 7 one package or file (singlePackageFullFilename). Progress names the
	 * originator (scanOriginatorId) when the intent does.
	 */
	private SystemScan createScan(Intent intent) {
		final int scanType = intent.getIntExtra("com.caldabex.vipre.extra.scanType", 1);
		final String path = intent.getStringExtra("com.caldabex.vipre.extra.singlePackageFullFilename");
		final ScanNotifier scanNotifier = new ScanNotifier(this, intent.getIntExtra("com.caldabex.vipre.extra.scanOriginatorId", 0));
		final PackageFileFinder finder = new ScanPathManager(this);
		final ActivityLogStore activityLog = new ActivityLogScanEvents(this);
		final MalwareLog malwareLog = new MalwareLog(this, finder);
		final ScanLogger scanDetails = new ScanDetailsRecorder(this);
		final ScanResultLogger scanLog = ScanLogManager.getInstance();

		switch (scanType) {
		case 2:
			return new SystemScan(this.engine, scanNotifier, finder, activityLog, malwareLog, scanDetails, scanLog) {
				protected List getScanPaths() { return storageFiles(this.pathSource); }
				protected int getScanType() { return 2; }
			};
		case 3:
			return new SystemScan(this.engine, scanNotifier, finder, activityLog, malwareLog, scanDetails, scanLog) {
				protected List getScanPaths() { return this.pathSource.listInstalledPackages(); }
				protected int getScanType() { return 3; }
			};
		case 6:
			return new SystemScan(this.engine, scanNotifier, finder, activityLog, malwareLog, scanDetails, scanLog) {
				protected List getScanPaths() { return this.pathSource.listPackagesIn(new File(path)); }
				protected int getScanType() { return 6; }
			};
		case 7:
			return new SystemScan(this.engine, scanNotifier, finder, activityLog, malwareLog, scanDetails, scanLog) {
				protected List getScanPaths() { return this.pathSource.listPackagesIn(new File(path)); }
				protected int getScanType() { return 7; }
			};
		default:
			return new SystemScan(this.engine, scanNotifier, finder, activityLog, malwareLog, scanDetails, scanLog) {
				protected List getScanPaths() {
					final List paths = new ArrayList(this.pathSource.listInstalledPackages());
					paths.addAll(storageFiles(this.pathSource));
					return paths;
				}
				protected int getScanType() { return 1; }
			};
		}
	}


	private static List storageFiles(PackageFileFinder finder) {
		final List paths = new ArrayList(finder.listSdCardFiles());
		paths.addAll(finder.listAllFiles());
		return paths;
	}
}
