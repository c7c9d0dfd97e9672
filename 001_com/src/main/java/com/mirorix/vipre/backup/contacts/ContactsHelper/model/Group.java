/*
 * Reads one contact group row from a database cursor into a column-backed record. The only way to
 * build one is loadFromCursor, which passes the cursor to the base constructor; getColumns hands
 * back the fixed column list and getTableName names the table. Only the title and visibility are
 * exposed through getters.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.database.Cursor;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;

public class Group extends DbBase {
  //DB Column Names for Group
  static final ColumnNameType titleKey = ColumnNameType.textColumn("title");
  static final ColumnNameType notesKey = ColumnNameType.textColumn("notes");
  static final ColumnNameType systemIdKey = ColumnNameType.textColumn("system_id");
  static final ColumnNameType summCountKey = ColumnNameType.integerColumn("summ_count");
  static final ColumnNameType summPhonesKey = ColumnNameType.integerColumn("summ_phones");
  static final ColumnNameType groupVisibleKey = ColumnNameType.integerColumn("group_visible");
  static final ColumnNameType deletedKey = ColumnNameType.integerColumn("deleted");
  static final ColumnNameType shouldSyncKey = ColumnNameType.integerColumn("should_sync");
  static final ColumnNameType accountNameKey = ColumnNameType.textColumn("account_name");
  static final ColumnNameType accountTypeKey = ColumnNameType.textColumn("account_type");
  static final ColumnNameType sync1Key = ColumnNameType.textColumn("sync1");
  static final ColumnNameType sync2Key = ColumnNameType.textColumn("sync2");
  static final ColumnNameType sync3Key = ColumnNameType.textColumn("sync3");
  static final ColumnNameType sync4Key = ColumnNameType.textColumn("sync4");

  /**
   * Lists all fourteen columns in a fixed order; the base class receives them through getColumns.
   */
  static final ColumnNameType [] COLUMNS = new ColumnNameType[] {
    titleKey, notesKey, systemIdKey, summCountKey, summPhonesKey, groupVisibleKey, deletedKey, shouldSyncKey,
    accountNameKey, accountTypeKey, sync1Key, sync2Key, sync3Key, sync4Key};

  public static Group loadFromCursor(Cursor cursor) {
    return new Group(cursor);
  }

  private Group(Cursor cursor) {
    super(cursor);
  }

  public String getTitle() {
    return getStringValue(titleKey);
  }

  public boolean isGroupVisible() {
    // Visible only when the stored value is exactly 1; 0 or any other number reads as hidden.
    return getIntValue(groupVisibleKey) == 1;
  }

  @Override
  public String getTableName() {
    return "groups";
  }

  @Override
  public ColumnNameType [] getColumns() {
    return COLUMNS;
  }
}
