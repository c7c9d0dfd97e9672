/*
 * Stores one life-cycle event for ErrorReports: its message, a shortened class name and its time,
 * formatted with millisecond precision in the device's default time zone.
 */
package com.mirorix.vipre.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

class LifeCycleEntry {
    
    public String timestamp;
    public String className;
    public String message;

    public LifeCycleEntry(final String message, final String className, final Date dt) {
        this.message = message;
        // Strips every occurrence of the package prefix. Example: "com.mirorix.vipre.utils.Foo"
        // becomes ".utils.Foo".
        this.className = className.replace("com.mirorix.vipre", "");
        this.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(dt);
    }
}
