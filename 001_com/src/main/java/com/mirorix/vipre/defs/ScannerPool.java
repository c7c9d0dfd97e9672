package com.mirorix.vipre.defs;

import com.bitdefender.antimalware.BDAVScanner;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scanners over one definitions folder. A scanner serves one scan at a time: each scan takes an
 * idle scanner, or a new one when all are busy, and gives it back. activeCount is the number of
 * scans running on the pool, kept by SdkManager.
 */
public class ScannerPool {
    final AtomicInteger activeCount = new AtomicInteger();
    private final String defsPath;
    private final BDAVScanner firstScanner;
    private final Queue<BDAVScanner> idleScanners = new ConcurrentLinkedQueue<BDAVScanner>();

    ScannerPool(String defsPath) {
        this.defsPath = defsPath;
        this.firstScanner = new BDAVScanner(defsPath);
        idleScanners.add(firstScanner);
    }

    BDAVScanner acquireScanner() {
        final BDAVScanner scanner = idleScanners.poll();
        return scanner != null ? scanner : new BDAVScanner(defsPath);
    }

    void releaseScanner(BDAVScanner scanner) {
        idleScanners.add(scanner);
    }

    void destroy() {
        idleScanners.clear();
    }

    String getSdkVersion() {
        return firstScanner.getEngineVersion();
    }

    String getDefsVersion() {
        return firstScanner.getDefsVersion();
    }

    Date getDefsDate() {
        return firstScanner.getDefsDate();
    }
}
