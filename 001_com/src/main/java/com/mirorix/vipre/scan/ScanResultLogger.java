package com.mirorix.vipre.scan;

import com.mirorix.vipre.defs.ScanResult;

/**
 * Records each scanned file in the scan log and exports that log; see ScanLogManager.
 */
public interface ScanResultLogger
{
	void logFile(long scanId, String scannedFileName, long dateScanned, int threatId,
					ScanResult scanResult, String engineVersion);

	void dumpScanLog();
}
