/*
 * Maps numeric scan status and progress-type codes to readable names for debug logging;
 * ScanNotifier.sendResult uses statusName. Both methods are plain switches that share no state.
 */
package com.mirorix.vipre.scan;

public class ScanStatusNames
{

	public static String statusName(final int statusno) {
		String statusname;

		// Codes 1 through 8 have names. Any other value, including 0 or a negative number, returns
		// "Unknown Status".
		switch (statusno) {
		case 1:
			statusname = "SCAN_STARTED";
			break;

		case 2:
			statusname = "SCAN_IN_PROGRESS";
			break;

		case 3:
			statusname = "SCAN_NOT_IN_PROGRESS";
			break;

		case 4:
			statusname = "SCAN_CANCELLED";
			break;

		case 5:
			statusname = "ENGINE_SETUP_ERROR";
			break;

		case 6:
			statusname = "UPDATE_DEFS_STARTED";
			break;

		case 7:
			statusname = "UPDATE_DEFS_IN_PROGRESS";
			break;

		case 8:
			statusname = "RESULT_SCAN_FILE_DOES_NOT_EXIST";
			break;

		default:
			statusname = "Unknown Status";
			break;
		}

		return statusname;
	}


	public static String progressTypeName(final int progtype) {
		String progname;

		// These codes match the progress types SystemScan sends: 1 started, 2 completed, 3
		// canceled, 4 per-file progress, 5 malware found, 7 starting and 8 canceling. Code 9 has
		// no case and returns "Unknown Progress Type", as does any value above 18.
		switch (progtype) {
		case 1:
			progname = "SCAN_STARTED";
			break;

		case 2:
			progname = "SCAN_COMPLETED";
			break;

		case 3:
			progname = "SCAN_CANCELLED";
			break;

		case 4:
			progname = "SCAN_PROGRESS";
			break;

		case 5:
			progname = "MALWARE_DETECTED";
			break;

		case 6:
			progname = "PROGRESS_TYPE_SCANSERVICE_SHUTDOWN";
			break;

		case 7:
			progname = "PROGRESS_TYPE_SCAN_STARTING";
			break;

		case 8:
			progname = "PROGRESS_TYPE_SCAN_CANCELING";
			break;

		case 10:
			progname = "INSTALLING_ENGINE";
			break;

		case 11:
			progname = "ENGINE_STARTED";
			break;

		case 12:
			progname = "ENGINE_INIT_FAILED";
			break;

		case 13:
			progname = "ENGINE_STOPPED";
			break;

		case 14:
			progname = "DOWNLOADING_DEFS";
			break;

		case 15:
			progname = "DEFS_DOWNLOADED";
			break;

		case 16:
			progname = "DEFS_DOWNLOAD_FAILED";
			break;

		case 17:
			progname = "DEFS_DOWNLOAD_INIT_FAILED";
			break;

		case 18:
			progname = "DEFS_DOWNLOAD_TIMEOUT";
			break;

		default:
			progname = "Unknown Progress Type";
			break;
		}
		return progname;
	}


}
