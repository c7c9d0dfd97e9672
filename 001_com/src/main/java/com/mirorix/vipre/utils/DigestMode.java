/*
 * Selects whether a file digest covers every byte or stops at 1 MiB.
 */
package com.mirorix.vipre.utils;

public enum DigestMode {
    WHOLE, PARTIAL
}
