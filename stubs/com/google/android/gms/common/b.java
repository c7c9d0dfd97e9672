package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' obfuscated availability check (GoogleApiAvailability), which
 * is served only as an Android archive. This machine has no Play services, so it answers as a
 * device without them does: 1, "service missing" (0 would mean available).
 */
public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public int a(Context context) {
        return 1;
    }
}
