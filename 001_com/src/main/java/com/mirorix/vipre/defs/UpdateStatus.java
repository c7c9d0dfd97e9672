/*
 * States reported to the scan listener during a definitions update.
 */
package com.mirorix.vipre.defs;

public enum UpdateStatus {
    IN_PROGRESS,
    FAILED,
    SUCCEEDED
}
