package com.mirorix.vipre.ui.antivirus;

/**
 * Items of the threats and attention list that are not threats.
 */
public enum AttentionType {
    SCAN, PASSWORD, DEVICE_ADMIN
}
