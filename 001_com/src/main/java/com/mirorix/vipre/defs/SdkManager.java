/*
 * Holds the active antimalware scanner pool, replaces it when new definitions arrive, and runs
 * single-file scans against it. applyDefs builds a pool from a definitions folder and checks it by
 * scanning the app's own package file. If the check passes, it keeps the pool and stores its
 * versions in the device record; if not, it rebuilds the pool from the previously accepted folder
 * and throws. scanPath uses a scanner outside the lock while the pool's activeCount marks the pool
 * busy, and closeScannerPool waits for that count to reach zero before destroying the pool.
 */
package com.mirorix.vipre.defs;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVScanner;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.utils.AppContext;
import com.mirorix.vipre.utils.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SdkManager {

    private static final String TAG = "com.mirorix.vipre.bdShim.SdkManager";
    /**
     * Guards scannerPool and defsPath; every read or swap of the pool reference happens inside it.
     */
    private final Object lock = new Object();
    private ScannerPool scannerPool = null;
    /**
     * Folder of the last definitions that passed verification; it is assigned only after
     * verifyDefs succeeds and is used to rebuild the pool when a newer set is rejected.
     */
    private String defsPath = null;

    public SdkManager() {
    }

    public void applyDefs(String defsPath) throws Exception {
        DebugLog.debug(TAG, "Applying new defs from " + defsPath);
        synchronized (lock) {
            // The old pool is drained and destroyed before the new one is built, so two pools
            // never exist at once; Java monitors are reentrant, so the nested synchronized block
            // in closeScannerPool does not block here.
            closeScannerPool();
            this.scannerPool = ScannerPoolFactory.createPool(defsPath);

            if (!verifyDefs()) {
                closeScannerPool();
                // Restores a pool for the last accepted folder before throwing, so scans keep
                // working on the previous definitions.
                this.scannerPool = ScannerPoolFactory.createPool(this.defsPath);

                throw new Exception("Definitions cannot be verified.");
            }

            this.defsPath = defsPath;
            saveVersion(this.scannerPool.getSdkVersion(),
                    this.scannerPool.getDefsVersion(),
                    this.scannerPool.getDefsDate());
        }
    }

    private void closeScannerPool() {
        synchronized (lock) {
            if (this.scannerPool != null) {
                // Scans increment activeCount under this same lock, so while the lock is held no
                // new scan can join this pool; the loop only waits for scans already running,
                // polling every 100 ms.
                while (this.scannerPool.activeCount.get() > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (java.lang.InterruptedException e) {
                    }
                }

                this.scannerPool.destroy();
                this.scannerPool = null;
            }
        }
    }

    private boolean verifyDefs() {
        DebugLog.debug(TAG, "Verifying defs");
        boolean verified = false;
        // Definitions are accepted only when the app's own installed package scans as CLEAN; a
        // FAILED result, including the case with no pool, counts as unverified.
        String path = AppContext.getAppContext().getPackageCodePath();
        ScanResult result = scanPath(path);
        if (result.getStatus() == ScanStatus.CLEAN) {
            verified = true;
        }
        DebugLog.debug(TAG, "isVerified = " + verified);
        return verified;
    }

    public ScanResult scanPath(String path) {
        DebugLog.debug(TAG, "Scanning path: " + path);
        final ScanResultBuilder builder = new ScanResultBuilder()
                .setPackageName(path);
        ScannerPool scannerPool = null;

        // Takes a local reference and marks it busy in one locked step, so a concurrent
        // closeScannerPool cannot destroy this pool until the finally block releases it.
        synchronized (lock) {
            if (this.scannerPool != null) {
                this.scannerPool.activeCount.incrementAndGet();
            }
            scannerPool = this.scannerPool;
        }

        if (scannerPool != null) {
            // The scan runs outside the lock so concurrent scans are not serialized; the finally
            // block returns the scanner and lowers activeCount, which lets closeScannerPool
            // proceed.
            final BDAVScanner scanner = scannerPool.acquireScanner();
            try {
                int status = scanner.scanFile(path, 0);
                builder.setStatus(ScanStatus.fromCode(status));

                // Only statuses 2 and 3 get the threat name, signature and severity details; other
                // codes are logged as clean.
                if ((status == 2) || (status == 3)) {
                    builder.setThreatName(scanner.getThreatName());
                    // An unrecognized type id maps to THREAT_TYPE_MISC, giving signature "Unknown"
                    // and details "Unknown".
                    ThreatType threatType = ThreatType.fromTypeId(scanner.getThreatType());
                    builder.setSignature(threatType.getDisplayName());
                    builder.setDetails(threatType.getSeverityLabel());
                    DebugLog.debug(TAG, "<" + path + "> is malicious.");
                } else {
                    DebugLog.debug(TAG, "<" + path + "> is clean.");
                }
            } catch (BDAVException e) {
                builder.setStatus(ScanStatus.FAILED);
                DebugLog.warn(TAG, "An exception occurs while scanning <" + path + ">");
                DebugLog.warn(TAG, "Error: " + e.getCode());
            } finally {
                scannerPool.releaseScanner(scanner);
                scannerPool.activeCount.decrementAndGet();
            }
        } else {
            builder.setStatus(ScanStatus.FAILED);
            DebugLog.warn(TAG, "Unable to scan. There is no scanner pool available.");
        }

        return builder.build();
    }

    public String getVersion() {
        synchronized (lock) {
            // Returns an empty string while no pool is loaded.
            String defsVersion = "";

            if (scannerPool != null) {
                defsVersion = scannerPool.getDefsVersion();
            }

            return defsVersion;
        }
    }

    public Date getUpdateDate() {
        synchronized (lock) {
            // Falls back to the current time while no pool is loaded.
            Date updateDate = new Date();

            if (scannerPool != null) {
                updateDate = scannerPool.getDefsDate();
            }

            return updateDate;
        }
    }

    private void saveVersion(String sdkVersion, String defsVersion, Date updateDate) {
        ContentResolver cr = AppContext.getAppContext().getContentResolver();
        DeviceProvider device = DeviceProvider.getDevice(cr);
        // Skips the write only when the stored version is non-empty and equal to the new one, so
        // an empty stored version always triggers a write.
        if (!TextUtils.isEmpty(device.getBdefsVersion()) && device.getBdefsVersion().equals(defsVersion)) {
            DebugLog.debug(TAG, "NOT saving defs version (no change): " + defsVersion);
        } else {
            Date currentDate = new Date();
            DebugLog.debug(TAG, "saving defs version: " + defsVersion
                    + ", updated at: " + currentDate);
            device.setBdefsVersion(defsVersion);
            device.setEngineVersion(sdkVersion);
            // Both timestamps use this pattern; defsUpdatedAt records when this write happened,
            // and defsDate records the pool's own definitions date.
            final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            device.setDefsUpdatedAt(isoFormat.format(currentDate));
            device.setDefsDate(isoFormat.format(updateDate));
            device.pushUpdate(cr);
        }
    }
}
