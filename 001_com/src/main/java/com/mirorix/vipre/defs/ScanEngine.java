package com.mirorix.vipre.defs;

import android.content.Context;

import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.utils.FileCrc;
import com.mirorix.vipre.utils.NetworkGuard;

import java.util.Date;

/**
 * The engine every scan runs on: SdkManager scans, UpdateDownloader keeps the definitions current
 * and tells the listener how each update went.
 */
public class ScanEngine {
    private final Context context;
    private final SdkManager sdkManager = new SdkManager();
    private final UpdateDownloader updateDownloader;

    public ScanEngine(Context context, ScanListener listener) {
        this.context = context;
        this.updateDownloader = new UpdateDownloader(sdkManager, listener, NetworkGuard.getInstance());
    }

    /**
     * The version of the definitions in use, empty before any are loaded.
     */
    public String getEngineVersion() {
        return sdkManager.getVersion();
    }

    public Date getEngineDate() {
        return sdkManager.getUpdateDate();
    }

    public void updateDefs() {
        updateDownloader.updateDefs();
    }

    /**
     * A threat in a file the user kept (a white-listed package row with the file's CRC-32) is
     * WHITELISTED rather than INFECTED.
     */
    public ScanResult scanPackage(String path) {
        final ScanResult result = sdkManager.scanPath(path);
        if (result.getStatus() == ScanStatus.INFECTED
                && Package.getWhiteListedIds(context).contains(FileCrc.computeCrc32(path))) {
            result.status = ScanStatus.WHITELISTED;
        }
        return result;
    }
}
