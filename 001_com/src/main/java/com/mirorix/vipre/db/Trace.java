/*
 * Maps rows of the trace table, declaring text columns for an email, a device id and the trace
 * itself.
 */
package com.mirorix.vipre.db;

public class Trace extends DbBase {
    private static final ColumnNameType emailColumn = ColumnNameType.textColumn("email");
    private static final ColumnNameType deviceIdColumn = ColumnNameType.textColumn("device_id");
    private static final ColumnNameType traceColumn = ColumnNameType.textColumn("trace");

    @Override
    public String getTableName() {
        return "trace";
    }
}
