package com.mirorix.vipre.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.mirorix.vipre.utils.DebugLog;
import com.mirorix.vipre.utils.DeviceUtils;
import com.mirorix.vipre.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Scanner;

/**
 * Finds APK paths to scan: installed non-system apps, APKs on primary or secondary storage, or
 * APKs under a given file or directory.
 */
public class ScanPathManager implements PackageFileFinder
{

	private PackageManager packageManager = null;


	public ScanPathManager(Context context) {
		this.packageManager = context.getPackageManager();
	}

	

	@Override
	public List listInstalledPackages() {
		// Returns each app's sourceDir. Apps with FLAG_SYSTEM are skipped, and a null package
		// manager gives an empty list.
		List installedPackages = new ArrayList();

		if (this.packageManager != null) {
			List<ApplicationInfo> packages = this.packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

			for (ApplicationInfo app : packages) {
				//Skip system apps
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					installedPackages.add(app.sourceDir);
				}
			}
		}

		return installedPackages;
	}

	
	@Override
	public List listAllFiles() {
		// Returns an empty list when external storage is not mounted. Secondary storage roots come
		// from SECONDARY_STORAGE, split on File.pathSeparator. /proc/mounts is parsed only when
		// that variable is unset. An exception stops the search but keeps the paths already added.
		List results = new ArrayList();
		
		if (DeviceUtils.isExternalStorageMounted()) {
			try {
				//Attempt to read the android storage environment variables
				//to locate secondary storage directories, falling back to
				//the mount table.
				String secondaryStorageDirectories = System.getenv("SECONDARY_STORAGE");
				
				if (secondaryStorageDirectories != null) {
					String[] paths = secondaryStorageDirectories.split(File.pathSeparator);
					
					for (String path : paths) {
						results.addAll(this.findApkFiles(new File(path)));
					}
				} else {
					List<String> paths = this.getMountedStoragePaths();
					
					for (String path : paths) {
						results.addAll(this.findApkFiles(new File(path)));
					}
				}
			} catch (Exception e) {
				DebugLog.debug("com.mirorix.vipre.scan.ScanPathManager", "getExternalStorageApkPaths()", e);
			}			
		}
		
		return results;
	}
	

	@Override
	public List listSdCardFiles() {
		List results = new ArrayList();

		try {

			// EXTERNAL_STORAGE takes precedence over Environment's directory. Unlike listAllFiles,
			// this does not check the mount state, and an exception leaves the list empty.
			String externalStorageDirectory = System.getenv("EXTERNAL_STORAGE");

			if (externalStorageDirectory != null) {
				results = this.findApkFiles(new File(externalStorageDirectory));
			} else {
				results = this.findApkFiles(Environment.getExternalStorageDirectory());
			}
		} catch (Exception e) {
			DebugLog.debug("com.mirorix.vipre.scan.ScanPathManager", "getInternalStorageApkPaths()", e);
		}

		return results;
	}
	

	/**
	 * Use a BFS (breath-first-search) mechanism to traverse the filesystem
	 * tree to compile a list of APK files from the given root.
	 *
	 * @param root directory to start the search from
	 * @return list of all APK files found from this root and down
	 */
	private List findApkFiles(File root) {
		// Queue order visits one directory level before the next. A directory whose listFiles
		// returns null or throws is skipped, so unreadable branches are simply absent from the
		// result.
		List results = new ArrayList();
		Queue<File> queue = new LinkedList<File>();
		queue.add(root);

		while (!queue.isEmpty()) {
			File file = queue.poll();
			
			if (file != null) {
				File[] files = null;
				
				try {
					files = file.listFiles();
				} catch (Exception e) {
					DebugLog.debug("com.mirorix.vipre.scan.ScanPathManager", "An exception occur while listing files of <" + file + ">");
				}
				
				if (files != null) {
					for (File f : files) {
						if (f.isDirectory()) {
							queue.add(f);
						} else if (f.isFile() && FileHelper.isApkFileName(f.getName())) {
							results.add(f.getAbsolutePath());
						}
					}
				}
			}
		}

		return results;
	}

	@Override
	public List listPackagesIn(File file) {
		// A directory is searched through all its subdirectories. A single file is accepted by its
		// name alone. A null file or a non-APK name gives an empty list.
		List results = new ArrayList();
		
		if (file != null) {
			//Determine if the passed in file is a file or a directory
			//if it is a directory we need to search it for APK files
			//if it is a file we can just return it to be scanned
			if (file.isDirectory()) {
				results = this.findApkFiles(file);
			} else if (FileHelper.isApkFileName(file.getName())) {
				results.add(file.getAbsolutePath()); 
			}
		}
		
		return results;
	}


	@Override
	public String getFileHash(File file) {
		// Returns a display name, not a digest: the file name, or the installed app's label when
		// the archive's package is installed. A package that is not installed keeps the file name.
		String hash = file.getName();

		try {
			PackageInfo packageInfo = this.packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);

			if (packageInfo != null) {
				ApplicationInfo applicationInfo = this.packageManager.getApplicationInfo(packageInfo.packageName, 0);
				
				if (applicationInfo != null) {
					hash = (String)this.packageManager.getApplicationLabel(applicationInfo);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.debug("com.mirorix.vipre.scan.ScanPathManager", "Cannot find package name of <" + file.getAbsolutePath() + ">");
		}

		return hash;
	}

	
	@Override
	public ApplicationInfo getApplicationInfo(File file) {
		// Returns the installed app's info for the archive's package. Returns null when the
		// archive cannot be parsed, the package is not installed, or anything at all is thrown.
		ApplicationInfo applicationInfo = null;
		
		try {
			try {
				PackageInfo packageInfo = this.packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
				
				if (packageInfo != null) {
					applicationInfo = this.packageManager.getApplicationInfo(packageInfo.packageName, 0);
				}
			} catch (PackageManager.NameNotFoundException e) {
				DebugLog.debug("com.mirorix.vipre.scan.ScanPathManager", "Cannot find package name of <" + file.getAbsolutePath() + ">");
			}
		} catch (Throwable t) {}

		return applicationInfo;
	}
	
	
	/**
	 * Use an unsupported platform API to get the list of mount points.
	 * @return list of mount points
	 */
	private List getMountedStoragePaths() {
		// Lines mentioning asec are skipped. A kept line must contain vold, one of the listed
		// filesystems and rw, in that order, in any case. Example: "/dev/block/vold/x
		// /storage/sdcard1 vfat rw 0 0" yields "/storage/sdcard1". The device field is dropped
		// because it contains vold. /mnt/sdcard and /storage/sdcard0 are excluded only by exact
		// match.
		List results = new ArrayList();

		// Split /proc/mounts by lines
		String[] procmountslines = this.readProcMounts();

		if (procmountslines == null) {
			DebugLog.debug("com.mirorix.vipre.scan.ScanPathManager", "Cannot get mounts by reading /proc/mounts"); 
		} else {
			for (String line : procmountslines) {
				String lowercaseline = line.toLowerCase(Locale.US);
				
				if (!lowercaseline.contains("asec") &&
					line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {

					String[] pieces = line.split(" ");

					for (String pieceline : pieces) {
						//Perform some filtering on likely candidates
						if (pieceline.startsWith("/") &&
							!pieceline.toLowerCase(Locale.US).contains("vold") &&
							!pieceline.equals("/mnt/sdcard") &&
							!pieceline.equals("/storage/sdcard0")) {
							results.add(pieceline);
						}
					}
				}
			}
		}

		return results;
	}

	
	/**
	 * This is reading the /proc/mounts file to try to get the list of storage locations.
	 * This is not a supported method so use with caution.
	 * @return the lines of /proc/mounts, or null if it could not be read
	 */
	private String[] readProcMounts() {
		// Returns an empty array when /proc/mounts is missing, and null only after an exception.
		String[] mounts = null;
		List<String> results = new ArrayList<String>();
		
		try {
			File mountFile = new File("/proc/mounts");
			
			if (mountFile.exists()) {
				Scanner scanner = new Scanner(mountFile);
				
				try {
					while (scanner.hasNext()) {
						results.add(scanner.nextLine());
					}
				} finally {
					scanner.close();
				}
			}

			mounts = results.toArray(new String[0]);
		} catch (Exception e) {
			DebugLog.debug("com.mirorix.vipre.scan.ScanPathManager", "An exception occurs while reading /proc/mount. " + e.getMessage());
		}
		
		return mounts;
	}

}
