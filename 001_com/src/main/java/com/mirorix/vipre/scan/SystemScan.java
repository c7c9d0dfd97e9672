/*
 * Runs one scan over package paths supplied by a subclass. The constructor obtains the
 * activity-log event and uses its id as the scan id. scanNow waits for a definitions update, then
 * scans each path and logs malware, per-file results and a summary. It publishes progress bundles
 * and finally updates the event. cancelScan only sets a flag that the loop checks. Until
 * onDefsUpdateFinished is called, scanNow stays blocked unless its thread is interrupted.
 */
package com.mirorix.vipre.scan;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.mirorix.vipre.db.ActivityLogEvent;
import com.mirorix.vipre.db.ActivityLogStore;
import com.mirorix.vipre.defs.ScanEngine;
import com.mirorix.vipre.defs.ScanResult;
import com.mirorix.vipre.defs.ScanStatus;
import com.mirorix.vipre.notification.ResultSender;
import com.mirorix.vipre.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class that manages the system scan and all related
 * activities
 *
 */
public abstract class SystemScan 
{
	private final ScanEngine engine;
	private final ResultSender notifier;
	protected final PackageFileFinder pathSource;
	private final ActivityLogStore activityLogHelper; 
	private final MalwareLog threatHandler;
	private final ScanLogger scanDetailsSink;
	private final ScanResultLogger scanLogSink;

	/**
	 * The flag is atomic so a cancel set from another thread is seen by the loop, which checks it
	 * before each file.
	 */
	private AtomicBoolean canceled = new AtomicBoolean();

	private long scanId;
	private long startTime;
	private long totalFiles = 0;
	private long scannedFiles = 0;
	private long infectedFiles = 0;
	
	private final Object progressLock = new Object();
	/**
	 * This initializer calls the abstract getScanType before the subclass constructor runs, so
	 * that method must not depend on subclass fields.
	 */
	private Bundle lastProgress = new ScanBundleBuilder()
										.setScanType(this.getScanType())
										.toBundle();
	
	private ActivityLogEvent logEvent = null;
	
	private String engineVersion;
	private java.util.Date defsDate;

	private final Object defsLock = new Object();
	private boolean defsUpdated = false;




	public SystemScan(ScanEngine engine, 
						ResultSender notifier,
						PackageFileFinder pathSource,
						ActivityLogStore activityLogHelper,
						MalwareLog threatHandler,
						ScanLogger scanDetailsSink,
						ScanResultLogger scanLogSink)
	{
		this.engine = engine;
		this.notifier = notifier;
		this.pathSource = pathSource;
		this.activityLogHelper = activityLogHelper;
		this.threatHandler = threatHandler;
		this.scanDetailsSink = scanDetailsSink;
		this.scanLogSink = scanLogSink;
		
		// With ActivityLogScanEvents, getting the event also saves it, so every instance leaves an
		// in-progress entry even if scanNow never runs.
		this.logEvent = activityLogHelper.getEvent(this.getScanType());
		this.scanId = this.logEvent.getId();
	}


	public void scanNow() {
		
		this.setProgress(new ScanBundleBuilder()
							.setScanId(this.scanId)
							.setScanType(this.getScanType())
							.setProgressType(7)
							.toBundle());
		
		// Waiting here means the engine version and date read next reflect the updated
		// definitions.
		this.waitForDefsUpdate();
		
		//Setup the engine version data and the def date data
		this.engineVersion = this.engine.getEngineVersion();
		this.defsDate = this.engine.getEngineDate();

		// create a list of file system targets.
		final List apkPaths = this.getScanPaths();
		final List validPaths = new ArrayList();
		this.startTime = System.currentTimeMillis();

		// This is the size of the whole list even when the scan is canceled early, and the summary
		// reports this figure as packages scanned.
		this.totalFiles = apkPaths.size(); 

		this.setProgress(new ScanBundleBuilder()
							.setScanId(this.scanId)
							.setScanType(this.getScanType())
							.setProgressType(1)
							.toBundle());

		// A cancel takes effect only after the current engine call returns. For example, canceling
		// during file 3 of 10 stops with scannedFiles at 3.
		for (Iterator iter = apkPaths.iterator(); iter.hasNext() && !this.canceled.get(); ) {
			final String apkpath = (String) iter.next();
			final File file  = new File(apkpath);
			this.scannedFiles ++;

			// Notify our GUI of the current progress.
			this.setProgress(this.createProgressBundle(this.pathSource.getFileHash(file)));

			// pass the full signed apk filename.
			final ScanResult scanResult = this.engine.scanPackage(apkpath);
			
			// Count and log infected or whitelisted packages.
			if (scanResult.getStatus() == ScanStatus.INFECTED || scanResult.getStatus() == ScanStatus.WHITELISTED) {
				// Whitelisted results are counted and logged as malware too, but only INFECTED
				// results send progress type 5.
				this.infectedFiles ++;
				
				//Store the malware event in the database
				final long pkgid = this.threatHandler.logMalware(this.scanId, this.startTime, file, scanResult);
				
				if (scanResult.getStatus() == ScanStatus.INFECTED) {
					this.setProgress(new ScanBundleBuilder()
										.setScanId(this.scanId)
										.setPackagePrimaryKey(pkgid)
										.setScanType(this.getScanType())
										.setProgressType(5)
										.toBundle());				
				}
			} else if (scanResult.getStatus() == ScanStatus.CLEAN) {
				validPaths.add(apkpath);
			}
			
			//Save the full scan information as well
			this.scanLogSink.logFile(this.scanId, apkpath, this.startTime, 0, scanResult, this.engine.getEngineVersion());
		}

		//Log the details of the scan
		this.scanDetailsSink.logScan(this.scanId, this.startTime, 
									this.getScanType(), this.totalFiles, this.infectedFiles, 
									this.canceled.get(), this.engineVersion, this.defsDate);		
		
		final boolean wasCanceled = this.canceled.get();
		if (wasCanceled) {
			this.setProgress(new ScanBundleBuilder()
								.setScanId(this.scanId)
								.setScanType(this.getScanType())
								.setProgressType(3)
								.toBundle());
			
			if (!this.activityLogHelper.matchesEvent(this.logEvent, 3)) {
				//Log cannot update details when cancelling scan
				DebugLog.warn("com.mirorix.vipre.scan.SystemScan", "scanNow() - cannot save cancel scan details in db");
			 }
		} else {
			this.setProgress(new ScanBundleBuilder()
								.setScanId(this.scanId)
								.setScanType(this.getScanType())
								.setProgressType(2)
								.toBundle());
		}

		//Mark all the clean paths as removed
		if (!validPaths.isEmpty()) {
			// This runs whether or not the scan was canceled, covering the clean paths scanned so
			// far.
			this.threatHandler.markRemoved(validPaths, this.notifier);
		}
		
	 	// update the event with the completed state
		if (!wasCanceled && !this.activityLogHelper.matchesEvent(this.logEvent, 2)) {
			//Log cannot update details when completing scan
			DebugLog.warn("com.mirorix.vipre.scan.SystemScan", "scanNow() - cannot save scan completed details in db");
		 }
	}
	
	
	public void cancelScan() {
		DebugLog.debug("com.mirorix.vipre.scan.SystemScan", "systemScanThread() - setting _isCanceled to true");
				
		this.setProgress(new ScanBundleBuilder()
							.setScanId(this.scanId)
							.setScanType(this.getScanType())
							.setProgressType(8)
							.toBundle());
		
		this.canceled.set(true);
	}
	
	
	/**
	 * Logs the summary with the cancel flag forced true and marks the event canceled.
	 * engineVersion and defsDate are still null if the failure came before they were read.
	 */
	public void handleScanException() {
		//Log the scan details
		this.scanDetailsSink.logScan(this.scanId, this.startTime,  
									this.getScanType(), this.totalFiles, this.infectedFiles, true,
									this.engineVersion, this.defsDate);
		
		// tell the caller that no progress will be made.
		this.setProgress(new ScanBundleBuilder()
							.setScanId(this.scanId)
							.setScanType(this.getScanType())
							.setProgressType(3)
							.toBundle());						
		
		if (!this.activityLogHelper.matchesEvent(this.logEvent, 3)) {
			//Log cannot update details when cancelling scan
			DebugLog.warn("com.mirorix.vipre.scan.SystemScan", "handleException() - cannot save cancel scan details in db");
		}
	}
	
	
	/**
	 * For example, file 3 of 10 with one infection gives currentCount 3, maxCount 10 and
	 * fileMalwareCount 1.
	 */
	private Bundle createProgressBundle(String currentPackage) {

		return new ScanBundleBuilder()
					.setScanId(this.scanId)
					.setScanType(this.getScanType())
					.setMaxCount(this.totalFiles)
					.setCurrentCount(this.scannedFiles)
					.setFileMalwareCount(this.infectedFiles)
					.setScanFilename(currentPackage)
					.setProgressType(4)
					.toBundle();
	}
	

	public void sendStartedStatus(ResultReceiver receiver) {
		this.notifier.sendResult(receiver, 
												1, 
												new ScanBundleBuilder()
														.setScanType(this.getScanType())
														.toBundle() );
	}
	
	
	public void sendCurrentProgress(ResultReceiver receiver) {
		synchronized(this.progressLock) {
			this.notifier.sendResult (receiver, 
														2, 
														lastProgress);
		}
	}
	
	
	/**
	 * Storing and broadcasting under the lock that sendCurrentProgress uses means a caller never
	 * receives a bundle while it is being replaced.
	 */
	private void setProgress(Bundle progress) {
		synchronized (this.progressLock) {
			this.lastProgress = progress;
			this.notifier.sendProgress(progress);
		}
	}
	
	
	public long getScanId() {
		return (scanId);
	}


	private void waitForDefsUpdate() {
		//Issue a defs update and wait for it to complete
		DebugLog.debug("com.mirorix.vipre.scan.SystemScan","Update defs and wait.");
		
		try {
			// The flag is cleared and the update is started while holding the lock, so a finish
			// signal from another thread cannot slip in before wait begins. The loop absorbs
			// spurious wakeups, and an interrupt lets the scan go on with whatever definitions the
			// engine has.
			synchronized(this.defsLock) {
				this.defsUpdated = false;
				this.engine.updateDefs();
				
				while (!this.defsUpdated) {
					this.defsLock.wait();
				}
			}
			
		} catch (InterruptedException e) {
			DebugLog.warn("com.mirorix.vipre.scan.SystemScan", "updateDefsAndWait()", e);
		}
		
	}


	public void onDefsUpdateFinished() {
		DebugLog.debug("com.mirorix.vipre.scan.SystemScan","onDefsUpdateFinished()");
		
		synchronized(this.defsLock) {
			this.defsUpdated = true;
			this.defsLock.notify();
		}
	}


	/**
	 * Each element is cast to String and used as a file path, and the list size becomes
	 * totalFiles.
	 */
	abstract protected List getScanPaths();

	abstract protected int getScanType(); 
	
}
