package com.mirorix.vipre.defs;

/**
 * The verdict on one scanned file. The scanner reports 0 for a clean file and 2 or 3 for a threat;
 * any other code is a failed scan. WHITELISTED is a threat the user chose to keep (see ScanEngine).
 */
public enum ScanStatus {
    CLEAN,
    INFECTED,
    WHITELISTED,
    FAILED;

    public static ScanStatus fromCode(int code) {
        switch (code) {
            case 0:
                return CLEAN;
            case 2:
            case 3:
                return INFECTED;
            default:
                return FAILED;
        }
    }
}
