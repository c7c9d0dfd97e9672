/*
 * Reads a REST service record from a cursor through DbBase, exposing only the inherited error and
 * details columns.
 */
package com.mirorix.vipre;

import android.database.Cursor;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;

class ServiceRecordTable extends DbBase {
    final VipreRESTService service;

    public ServiceRecordTable(VipreRESTService service, Cursor cursor) {
        super(cursor);
        this.service = service;
    }

    @Override
    public String getTableName() {
        // No table name is given; the rows come only from the cursor passed in.
        return null;
    }

    @Override
    protected ColumnNameType[] getColumns() {
        return new ColumnNameType[]{errorColumn, detailsColumn};
    }
}
