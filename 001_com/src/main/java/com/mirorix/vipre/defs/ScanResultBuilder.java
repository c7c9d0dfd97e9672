/*
 * Fills in one ScanResult field by field through chained setters. Every setter writes into the
 * same instance, so build returns that object itself, and a setter called after build still
 * changes the result already returned.
 */
package com.mirorix.vipre.defs;

public class ScanResultBuilder {
    private final ScanResult result = new ScanResult();

    public ScanResultBuilder setPackageName(String packageName) {
        result.packageName = packageName;
        return this;
    }

    /**
     * If this is never called, the status stays FAILED, which is ScanResult's default.
     */
    public ScanResultBuilder setStatus(ScanStatus status) {
        result.status = status;
        return this;
    }

    public ScanResultBuilder setThreatName(String threatName) {
        result.threatName = threatName;
        return this;
    }

    /**
     * The threat type's name, read back as ScanResult.getThreatType.
     */
    public ScanResultBuilder setSignature(String threatType) {
        result.threatType = threatType;
        return this;
    }

    /**
     * The threat's severity, read back as ScanResult.getThreatLevel.
     */
    public ScanResultBuilder setDetails(String threatLevel) {
        result.threatLevel = threatLevel;
        return this;
    }

    /**
     * A builder makes one result only, so calling build twice returns the same object.
     */
    public ScanResult build() {
        return result;
    }
}
