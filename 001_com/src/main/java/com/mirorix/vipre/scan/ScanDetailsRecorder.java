/*
 * Stores one summary record per scan. logScan copies the counts, start time, cancel flag, scan
 * type and definitions version into a ScanDetails and saves it through the application-wide
 * DatabaseHelper.
 */
package com.mirorix.vipre.scan;

import android.content.Context;

import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.ScanDetails;

import java.util.Date;

/**
 * Records a scan that has occurred by storing the details of the scan from the scanner.
 */
public class ScanDetailsRecorder  implements ScanLogger 
{
	private final DatabaseHelper database;

	public ScanDetailsRecorder(Context context) 
	{
		this.database = DatabaseHelper.getInstance(context.getApplicationContext());
	}


	@Override
	public void logScan (long scanId, long timeStarted, int scanType, long packagesScanned, long packagesMalware,
							boolean scanCanceled, String engineDefsVersion, Date engineDate) 
	{
		ScanDetails scan = ScanDetails.newWithScanId(scanId)
									.setPackagesScanned(packagesScanned)
									.setPackagesMalware(packagesMalware)
									.setTimestamp(timeStarted)
									.setScanCanceled(scanCanceled)
									.setScanType(scanType)
									.setBdefsVersion(engineDefsVersion);
		
		// A missing engine date is stored as -1L so the record never holds a null date; otherwise
		// the date's epoch milliseconds are stored.
		if (engineDate != null)
			scan.setEngineDate(engineDate.getTime());
		else
			scan.setEngineDate(-1L);
		
		this.database.save(scan);
	}

}
