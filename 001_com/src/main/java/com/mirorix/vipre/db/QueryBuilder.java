/*
 * Collects the parts of an SQLiteDatabase query for one table through chained setters and runs
 * them in a single query call. forTable is the only way to create an instance; each setter stores
 * its part and returns the same builder, and query() passes every stored part, with columns
 * defaulting to all, to SQLiteDatabase.query. equals and hashCode cover the same fields, so two
 * builders with identical settings compare equal.
 */
package com.mirorix.vipre.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirorix.vipre.utils.DebugLog;

import java.util.Arrays;

public class QueryBuilder {
    private final String logTag = getClass().getCanonicalName();
    private final String tableName;
    private final SQLiteDatabase db;
    /**
     * Defaults to every column of the table.
     */
    private String[] cols = {"*"};
    private String selection;
    private String groupBy;
    private String having;
    private String orderBy;
    private String limit;
    private boolean distinct;
    private String[] selectionArgs;

    private QueryBuilder(final String tableName, final SQLiteDatabase db) {
        this.tableName = tableName;
        this.db = db;
    }

    public static QueryBuilder forTable(final String tableName, final SQLiteDatabase db) {
        return new QueryBuilder(tableName, db);
    }

    public QueryBuilder setFilter(final WhereClause whereClause) {
        // The selection and the argument array are taken from the WhereClause as returned; calling
        // either selection setter again replaces both.
        this.selection = whereClause.getSelection();
        this.selectionArgs = whereClause.getSelectionArgs();
        return this;
    }

    public QueryBuilder setSelection(final String selection, final String[] selectionArgs) {
        this.selection = selection;
        // The arguments are copied, so later changes to the caller's array do not alter the query;
        // a null array throws NullPointerException at length, while an empty array is accepted.
        this.selectionArgs = new String[selectionArgs.length];
        System.arraycopy(selectionArgs, 0, this.selectionArgs, 0, selectionArgs.length);
        return this;
    }

    public QueryBuilder orderBy(final ColumnNameType col, final int direction) {
        // Each ordering setter replaces orderBy, so only the last one called takes effect.
        return setOrderBy(col.name, direction);
    }

    public QueryBuilder orderByAsc(final ColumnNameType col) {
        return setOrderBy(col.name, 0);
    }

    // direction 1 sorts descending, anything else ascending
    public QueryBuilder setOrderBy(final String col, final int direction) {
        // Example: setOrderBy with column name and direction 1 gives name desc, while direction 0
        // or 2 gives name asc.
        orderBy = String.format("%s %s", col, direction == 1 ? "desc" : "asc");
        return this;
    }

    public QueryBuilder orderByNoCase(final ColumnNameType col) {
        return setOrderByNoCase(col.name, 0);
    }

    public QueryBuilder setOrderByNoCase(final String col, final int direction) {
        // Example: column name with direction 0 gives name COLLATE NOCASE asc, which sorts letters
        // without regard to case.
        orderBy = String.format("%s COLLATE NOCASE %s", col, direction == 1 ? "desc" : "asc");
        return this;
    }

    public QueryBuilder setLimit(final int limitValue) {
        // The int 25 is stored as the string 25, because SQLiteDatabase.query takes the LIMIT
        // clause as text.
        limit = Integer.toString(limitValue);
        return this;
    }

    public Cursor query() {
        DebugLog.debug(logTag, String.format("DB TABLE: %s; THREAD ID: %d", tableName, Thread.currentThread().getId()));
        // Logs the table and the calling thread's id first; the returned Cursor belongs to the
        // caller, who must close it.
        return db.query(distinct, tableName, cols, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (null == other || getClass() != other.getClass()) {
            return false;
        }

        final QueryBuilder that = (QueryBuilder) other;

        // Arrays are compared by content and other fields by equals, with null matching only null;
        // logTag is left out because it depends only on the class, which is already checked.
        if (distinct != that.distinct) {
            return false;
        }
        if (!Arrays.equals(cols, that.cols)) {
            return false;
        }
        if (db != null ? !db.equals(that.db) : that.db != null) {
            return false;
        }
        if (groupBy != null ? !groupBy.equals(that.groupBy) : that.groupBy != null) {
            return false;
        }
        if (having != null ? !having.equals(that.having) : that.having != null) {
            return false;
        }
        if (orderBy != null ? !orderBy.equals(that.orderBy) : that.orderBy != null) {
            return false;
        }
        if (limit != null ? !limit.equals(that.limit) : that.limit != null) {
            return false;
        }
        if (selection != null ? !selection.equals(that.selection) : that.selection != null) {
            return false;
        }
        if (!Arrays.equals(selectionArgs, that.selectionArgs)) {
            return false;
        }
        return !(tableName != null ? !tableName.equals(that.tableName) : that.tableName != null);

    }

    @Override
    public int hashCode() {
        // Combines the fields that equals compares, using the usual multiply-by-31 scheme, so
        // equal builders hash equally.
        int result = tableName != null ? tableName.hashCode() : 0;
        result = 31 * result + (db != null ? db.hashCode() : 0);
        result = 31 * result + (cols != null ? Arrays.hashCode(cols) : 0);
        result = 31 * result + (selection != null ? selection.hashCode() : 0);
        result = 31 * result + (groupBy != null ? groupBy.hashCode() : 0);
        result = 31 * result + (having != null ? having.hashCode() : 0);
        result = 31 * result + (orderBy != null ? orderBy.hashCode() : 0);
        result = 31 * result + (limit != null ? limit.hashCode() : 0);
        result = 31 * result + (distinct ? 1 : 0);
        result = 31 * result + (selectionArgs != null ? Arrays.hashCode(selectionArgs) : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sbuf = new StringBuilder();
        sbuf.append("QueryBuilder");
        sbuf.append("{tableName='").append(tableName).append('\'');
        sbuf.append(", db=").append(db.toString());
        sbuf.append(", cols=").append(null == cols ? "null" : Arrays.asList(cols).toString());
        sbuf.append(", selection='").append(selection).append('\'');
        sbuf.append(", groupBy='").append(groupBy).append('\'');
        sbuf.append(", having='").append(having).append('\'');
        sbuf.append(", orderBy='").append(orderBy).append('\'');
        sbuf.append(", limit='").append(limit).append('\'');
        sbuf.append(", distinct=").append(distinct);
        sbuf.append(", selectionArgs=").append(null == selectionArgs ? "null" : Arrays.asList(selectionArgs).toString());
        sbuf.append('}');
        return sbuf.toString();
    }
}
