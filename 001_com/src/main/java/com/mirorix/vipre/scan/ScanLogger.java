package com.mirorix.vipre.scan;

import java.util.Date;

/**
 * Records the summary of one scan; see ScanDetailsRecorder.
 */
public interface ScanLogger
{
	void logScan(long scanId, long timeStarted, int scanType, long packagesScanned, long packagesMalware,
					boolean scanCanceled, String engineDefsVersion, Date engineDate);
}
