/*
 * Keeps the per-file scan log and exports it as a CSV file. logFile inserts one file's result
 * through the content resolver at ScanLogProvider.CONTENT_URI. dumpScanLog queries the same URI,
 * writes a header and one row per record to external storage, and posts a toast that reports the
 * outcome. The single instance is built lazily from the application context.
 */
package com.mirorix.vipre.scan;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.mirorix.vipre.defs.ScanResult;
import com.mirorix.vipre.provider.ScanLogProvider;
import com.mirorix.vipre.utils.AppContext;
import com.mirorix.vipre.utils.DebugLog;
import com.mirorix.vipre.utils.DeviceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Singleton that records scan results and exports the scan log.
 */
public class ScanLogManager implements ScanResultLogger
{
	final Context context;
	private static ScanLogManager instance;
	private static Object lock = new Object();

	/**
	* Constructor.
	*/
	private ScanLogManager(Context appContext) 
	{
		this.context = appContext;
	}


	/**
	 * The outer test skips locking once an instance exists. The inner test stops two threads that
	 * both saw null from each creating one.
	 */
	public static ScanLogManager getInstance() 
	{
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ScanLogManager(AppContext.getAppContext());
				}
			}
		}
		
		return (instance);
	}


	/**
	* Log the scan results for a single file.
	*/
	@Override
	public void logFile(long scanId, String scannedFileName,
							long dateScanned, int threatId,
							ScanResult scanResult, String engineVersion) 
	{
		// The threat id is passed through and the fifth value is always 0. The threat name, type
		// and level come from the engine's ScanResult.
		ScanLogProvider sl = ScanLogProvider.create(scanId,scannedFileName,
													dateScanned,threatId,
													0,
													scanResult.getThreatName(),
													scanResult.getThreatType(),
													scanResult.getThreatLevel(),
													engineVersion);

		this.context.getContentResolver().insert(ScanLogProvider.CONTENT_URI, sl.getValues());
	}

	
	@Override
	public void dumpScanLog() 
	{
		// Toasts have to be shown on the UI thread, so each outcome is posted through a handler
		// bound to the main looper.
		final Handler uiHandler = new Handler(context.getMainLooper());
		BufferedWriter out = null;
		
		if (!DeviceUtils.isExternalStorageMounted()) {
			uiHandler.post(new StorageUnavailableToast(this));
			return;
		}
		
		//find the export file directory
		final File exportFileDir = DeviceUtils.getExternalStorageDir();
		final File exportFile = new File(exportFileDir,"VIPRE_Scanlog.csv");
		
		Cursor cursor = this.context.getContentResolver().query(ScanLogProvider.CONTENT_URI, null,null,null,null);
		
		// A null cursor ends the method with no file written and no toast shown.
		if (cursor != null) {
			boolean exported = false;
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
				
				out = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(exportFile), "UTF8"));

				// The header is written only when there is at least one row, so an empty log
				// leaves an empty file that still counts as exported.
				boolean hasEntries = cursor.moveToNext();
				
				//Write a header row
				if (hasEntries) {
					out.write("Scan ID,Scanned At,Path,Engine Version,Threat Name,Threat ID,Threat Type,Threat Level"+System.getProperty("line.separator"));				}
				
				//Write out the scan log data
				while (hasEntries) {
					ScanLogProvider sl = ScanLogProvider.fromCursor(cursor);
					
					out.write(String.format("%d,%s,%s,%s,%s,%d,%s,%s%n",
							sl.getScanId(),
							dateFormat.format(new Date(sl.getScannedAt())),
							sl.getPath(), 
							sl.getEngineVersion(), 
							sl.getThreatName(),
							sl.getThreatId(),
							sl.getThreatType(),
							sl.getThreatLevel()));
					
					hasEntries = cursor.moveToNext();
				}
				exported = true;
			} catch (Exception e) {
				// Failures are logged. The completion toast below is posted only when every row
				// was written and the file was closed.
				DebugLog.debug("com.mirorix.vipre.scan.ScanLogManager", "dumpScanLog()", e);
			} finally {
				// Closing also flushes the buffered writer, so a failure here means the file may
				// be incomplete and the export is reported as failed.
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					exported = false;
					DebugLog.debug("com.mirorix.vipre.scan.ScanLogManager", "dumpScanLog()", e);
				}
				
				cursor.close();
			}
			
			if (exported) {
				uiHandler.post(new ExportCompletedToast(this, exportFile));
			} else {
				// A write or close failure gets the same storage-unavailable toast as unmounted
				// storage.
				uiHandler.post(new StorageUnavailableToast(this));
			}
		}
	}

}
