/*
 * Keeps on-disk antimalware definitions current and hands them to SdkManager. Each definitions set
 * lives in its own timestamp-named folder under avdb. When no definitions are active, updateDefs
 * first loads existing or embedded ones. Then, if the network policy allows, it copies the active
 * folder to a pending one, runs the Updater on it, applies the result and deletes every other
 * folder. The listener hears IN_PROGRESS at the start and the final status from the finally block.
 */
package com.mirorix.vipre.defs;

import com.bitdefender.antimalware.DebuggingLogInterface;
import com.bitdefender.antimalware.UpdateException;
import com.bitdefender.antimalware.Updater;
import com.mirorix.vipre.utils.AppContext;
import com.mirorix.vipre.utils.AssetsUtils;
import com.mirorix.vipre.utils.DebugLog;
import com.mirorix.vipre.utils.FileOperations;
import com.mirorix.vipre.utils.HttpRequestHelper;
import com.mirorix.vipre.utils.NetworkPolicy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class UpdateDownloader implements DebuggingLogInterface {

    private static final String TAG = "com.mirorix.vipre.bdShim.UpdateDownloader";
    private final String defsRoot = AppContext.getAppContext().getFilesDir().getPath() + "/avdb";
    private final String updateUrl = HttpRequestHelper.getBdCoreUrl();
    private final SdkManager sdkManager;
    private final NetworkPolicy networkGuard;
    private final ScanListener listener;
    /**
     * Reset to SUCCEEDED at the start of each updateDefs run and set to FAILED by any failing
     * step, including runUpdater.
     */
    private UpdateStatus status;
    private String currentDefsPath = null;
    /**
     * Folder being prepared for the next update; it becomes currentDefsPath only after SdkManager
     * accepts it.
     */
    private String pendingDefsPath = null;

    public UpdateDownloader(SdkManager sdkManager, ScanListener listener, NetworkPolicy networkGuard) {
        if (sdkManager == null) {
            throw new IllegalArgumentException("sdkManager is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("updateStatusListener is null");
        }

        if (networkGuard == null) {
            throw new IllegalArgumentException("networkGuard is null");
        }

        this.sdkManager = sdkManager;
        this.listener = listener;
        this.networkGuard = networkGuard;
    }

    private void loadExistingDefs() {
        try {
            final List<String> defsList = FileOperations.listSubdirectories(defsRoot);

            // Zero folders means a first run, so the embedded assets are copied out; a single
            // folder is reused only if its name has the timestamp form.
            switch (defsList.size()) {
                // Apply embedded defs.
                case 0:
                    currentDefsPath = extractEmbeddedDefs();
                    break;

                // Apply the only defs available.
                case 1:
                    DebugLog.debug(TAG, "Existing defs found.");
                    currentDefsPath = defsList.get(0);

                    if (!isValidDefsName(currentDefsPath)) {
                        DebugLog.debug(TAG, "Defs folder name is incorrect.");
                        currentDefsPath = extractEmbeddedDefs();
                    }
                    break;

                // Folder paths compare as strings, so pendingDefsPath ends as the smallest and
                // currentDefsPath as the next smallest; for A, C, B the loop ends with pending A
                // and current B.
                default:
                    pendingDefsPath = defsList.get(0);
                    for (String path : defsList) {
                        if (pendingDefsPath.compareTo(path) > 0) {
                            currentDefsPath = pendingDefsPath;
                            pendingDefsPath = path;
                        } else if (!path.equals(pendingDefsPath)
                                && (currentDefsPath == null || currentDefsPath.compareTo(path) > 0)) {
                            currentDefsPath = path;
                        }
                    }
            }
            // If this throws, both paths are cleared so the next updateDefs call tries loading
            // again.
            sdkManager.applyDefs(currentDefsPath);
        } catch (Exception e) {
            DebugLog.debug(TAG, "got an exception while initializing current defs. ", e);
            currentDefsPath = null;
            pendingDefsPath = null;
        }
    }

    private boolean isValidDefsName(final String name) {
        // Matches names from newDefsDir, such as 4-2-2-2-2-2-3 digit groups; any prefix is
        // allowed, so a full path also matches.
        return name.matches("^.*\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{3}$");
    }

    public void updateDefs() {
        DebugLog.debug(TAG, "Updating defs.");
        status = UpdateStatus.SUCCEEDED;
        try {
            listener.onEngineReady(UpdateStatus.IN_PROGRESS);

            if (currentDefsPath == null) {
                loadExistingDefs();
            }

            // When there are active defs (either embedded or previously downloaded)
            // check if we have permission to download/update defs.
            if ( (currentDefsPath != null)  &&  (!networkGuard.isPermitted()) ) {
                status = UpdateStatus.FAILED;
                return;
            }

            // A false result leaves status unchanged: SUCCEEDED unless runUpdater already set
            // FAILED.
            if (downloadDefs()) {
                DebugLog.debug(TAG, "A new defs is available. Applying now.");

                try {
                    sdkManager.applyDefs(pendingDefsPath);
                    currentDefsPath = pendingDefsPath;
                    pendingDefsPath = null;
                } catch (Exception e) {
                    status = UpdateStatus.FAILED;
                    DebugLog.debug(TAG, "got an exception while applying defs", e);
                }

                // This also runs after a failed apply, when currentDefsPath is still the old
                // folder; the pending folder is then deleted while pendingDefsPath still names it,
                // and the next downloadDefs recreates it from the active copy.
                cleanOldDefs();
            }
        } catch (Exception e) {
            status = UpdateStatus.FAILED;
            DebugLog.debug(TAG, "Definitions Update failed.", e);
        } finally {
            try {
                listener.onEngineReady(status);
            } catch (Exception e) {
                DebugLog.debug(TAG, "Failed to broadcast final update status.", e);
            }
        }
    }

    private String extractEmbeddedDefs() {
        DebugLog.debug(TAG, "Getting embedded defs.");
        // Any prefix other than "ARM" selects the x86 asset folder.
        final String assetPath = HttpRequestHelper.cpuArchPrefix.equals("ARM") ?
                "apkDefsARM" : "apkDefsx86";

        final String dstDir = newDefsDir();
        AssetsUtils.copyAssetDirectory(assetPath, dstDir);

        return dstDir;
    }


    private void cleanOldDefs() {
        File[] list = new File(defsRoot).listFiles();

        for (File file : list) {
            // Matching is an exact string comparison, so currentDefsPath must be in the same
            // absolute form as getAbsolutePath.
            if (!file.getAbsolutePath().equals(currentDefsPath)) {
                FileOperations.deleteRecursive(file);
            }
        }
    }

    private boolean downloadDefs() {
        boolean success = false;

        // Reuses a pending folder left by loadExistingDefs or a failed apply before creating a new
        // one.
        if (pendingDefsPath == null) {
            pendingDefsPath = newDefsDir();
        }

        // A new pending folder starts as a copy of the active definitions, or empty when none are
        // active, and the Updater works on that folder.
        if (!FileOperations.isDirectory(pendingDefsPath)) {
            if (currentDefsPath != null) {
                FileOperations.copyRecursive(currentDefsPath, pendingDefsPath);
            } else {
                new File(pendingDefsPath).mkdirs();
            }
        }

        success = runUpdater();
        return success;
    }

    private String newDefsDir() {
        // Fixed-width, year-first UTC timestamps down to milliseconds, so string order follows
        // creation time and the names match isValidDefsName.
        final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String defsName = isoFormat.format(new Date());
        return FileOperations.joinPath(defsRoot, defsName);
    }

    private boolean runUpdater() {
        boolean success = false;

        try {
            Updater updater = new Updater();
            updater.setDebugListener(this);
            updater.setPath(pendingDefsPath);
            updater.setURL(updateUrl, null);
            updater.setTempPath(AppContext.getAppContext().getCacheDir().getAbsolutePath());
            // Returns whatever execute reports; an UpdateException instead marks status FAILED and
            // returns false.
            success = updater.execute();
        } catch (UpdateException e) {
            DebugLog.debug(TAG, "Definitions Update failed. Got an exception while downloading.", e);
            status = UpdateStatus.FAILED;
        }
        return success;
    }

    @Override
    public void addLog(String log) {
        // Forwards the Updater's debug messages to the app log under a separate tag.
        DebugLog.debug("BitDefenderUpdate", log);
    }
}
