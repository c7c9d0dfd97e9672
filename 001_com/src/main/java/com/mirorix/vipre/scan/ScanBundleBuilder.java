/*
 * Collects the values of a scan report into one Bundle under com.caldabex.vipre.extra keys. Each
 * setter writes a single key and returns the builder so calls can chain, and toBundle hands over
 * the result. Only the values that were set appear, so a reader of a missing key gets Bundle's
 * default, such as 0 from getLong.
 */
package com.mirorix.vipre.scan;

import android.os.Bundle;

/**
 * Builds the extras of a scan status or progress report.
 */
public class ScanBundleBuilder
{
	/**
	 * There is one bundle per builder, and setting the same key twice keeps the last value.
	 */
	private final Bundle bundle = new Bundle();

	public ScanBundleBuilder setScanType(int scanType) {
		this.bundle.putInt("com.caldabex.vipre.extra.scanType", scanType);
		return this;
	}

	public ScanBundleBuilder setScanId(long scanId) {
		this.bundle.putLong("com.caldabex.vipre.extra.scanId", scanId);
		return this;
	}

	public ScanBundleBuilder setProgressType(int progressType) {
		this.bundle.putInt("com.caldabex.vipre.extra.progressType", progressType);
		return this;
	}

	public ScanBundleBuilder setPackagePrimaryKey(long packagePrimaryKey) {
		this.bundle.putLong("com.caldabex.vipre.extra.packagePrimaryKey", packagePrimaryKey);
		return this;
	}

	public ScanBundleBuilder setMaxCount(long maxCount) {
		this.bundle.putLong("com.caldabex.vipre.extra.maxCount", maxCount);
		return this;
	}

	public ScanBundleBuilder setCurrentCount(long currentCount) {
		this.bundle.putLong("com.caldabex.vipre.extra.currentCount", currentCount);
		return this;
	}

	public ScanBundleBuilder setFileMalwareCount(long fileMalwareCount) {
		this.bundle.putLong("com.caldabex.vipre.extra.fileMalwareCount", fileMalwareCount);
		return this;
	}

	public ScanBundleBuilder setScanFilename(String scanFilename) {
		this.bundle.putString("com.caldabex.vipre.extra.scanFilename", scanFilename);
		return this;
	}

	/**
	 * This returns the same Bundle the setters fill, not a copy, so calling a setter after
	 * toBundle changes a bundle already handed out.
	 */
	public Bundle toBundle() {
		return this.bundle;
	}
}
