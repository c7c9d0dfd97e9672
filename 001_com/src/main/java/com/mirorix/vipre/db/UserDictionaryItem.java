/*
 * Maps rows of the dictionary table, declaring one text word column.
 */
package com.mirorix.vipre.db;

public class UserDictionaryItem extends DbBase {
    static final ColumnNameType wordColumn = ColumnNameType.textColumn("word");

    @Override
    public String getTableName() {
        return "dictionary";
    }
}
