/*
 * The two update preferences stored as ints: 0 is Wi-Fi only, 1 is Wi-Fi or cellular data.
 */
package com.mirorix.vipre.utils;

public enum UpdateMode {
    UPDATE_VIA_WIFI_ONLY(0),
    UPDATE_VIA_WIFI_OR_CELLULAR_DATA(1);
    private int value;
    UpdateMode(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
    /**
     * Any other int, such as 2, throws IllegalArgumentException.
     */
    public static UpdateMode fromValue(int value) {
        for (UpdateMode mode : UpdateMode.values()) {
            if (mode.getValue() == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException();
    }
}
