package com.mirorix.vipre.defs;

/**
 * Told when a definitions update starts (IN_PROGRESS) and how it ended.
 */
public interface ScanListener {
    void onEngineReady(UpdateStatus status);
}
