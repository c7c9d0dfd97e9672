package com.mirorix.vipre.defs;

public class ScannerPoolFactory {
    /**
     * No pool (null) when there is no definitions folder to scan with.
     */
    public static ScannerPool createPool(String defsPath) {
        return defsPath == null ? null : new ScannerPool(defsPath);
    }
}
