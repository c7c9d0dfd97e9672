package com.mirorix.vipre.defs;

/**
 * One file's scan result, made by ScanResultBuilder. The threat fields are empty for a clean file.
 */
public class ScanResult {
    String packageName;
    ScanStatus status = ScanStatus.FAILED;
    String threatName = "";
    String threatType = "";
    String threatLevel = "";

    ScanResult() {
    }

    public String getPackageName() {
        return packageName;
    }

    public ScanStatus getStatus() {
        return status;
    }

    public String getThreatName() {
        return threatName;
    }

    public String getThreatType() {
        return threatType;
    }

    public String getThreatLevel() {
        return threatLevel;
    }
}
