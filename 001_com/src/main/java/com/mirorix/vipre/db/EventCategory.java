/*
 * Classifies events with an alerting and a logging flag; constants declared without arguments get
 * both flags, and shouldPersist returns only the logging flag, so Alert and Unknown are not
 * persisted.
 */
package com.mirorix.vipre.db;

public enum EventCategory {
    Alert(true, false),
    Activity(false, true),
    Firewall,
    Monitoring,
    Bullying,
    AntiSexting,
    Unknown(false, false);

    private boolean alerting = true;
    private boolean logging = true;

    private EventCategory(boolean alerting, boolean logging) {
        this.alerting = alerting;
        this.logging = logging;
    }

    private EventCategory() {
        this(true, true);
    }

    public boolean shouldPersist() {
        return logging;
    }
}
