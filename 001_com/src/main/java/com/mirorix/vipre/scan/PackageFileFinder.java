package com.mirorix.vipre.scan;

import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.List;

/**
 * Finds the paths a scan covers; see ScanPathManager.
 */
public interface PackageFileFinder
{
	List listInstalledPackages();

	List listAllFiles();

	List listSdCardFiles();

	List listPackagesIn(File file);

	String getFileHash(File file);

	ApplicationInfo getApplicationInfo(File file);
}
