/*
 * Links a contact's data to one group by the group's row id and source id. The factories build it
 * from arguments or from JSON, with the mime type fixed to the group membership kind. buildValues
 * places the row id as text at position 0 and the source id at position 1 for getValues2. Two
 * memberships are equal when their group row ids match exactly and their source ids match ignoring
 * case, with null and empty alike.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import org.json.JSONObject;

// This class will represent the Group membership type, and holding the group members
// Recall, this links a RawContacts id to a given Group row
public class GroupMembership extends CommonData {
  static final ColumnNameType groupRowIdKey = ColumnNameType.longColumn("group_row_id");
  static final ColumnNameType groupSourceIdKey = ColumnNameType.textColumn("group_source_id");

  @Override
  public Object[] getValues2() {
    return buildValues();
  }

  public static GroupMembership create(long rowId, long groupRowId, String sourceId) {
    return new GroupMembership(rowId, groupRowId, sourceId);
  }

  public static GroupMembership create(JSONObject json) {
    return new GroupMembership(json);
  }

  private GroupMembership(JSONObject json) {
    super(json, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
  }

  //constructor to initialize GroupMembership with its row id
  private GroupMembership(long rowId) {
    super(rowId, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
  }

  /**
   * The contact row id goes to the base class; the group row id and source id are the only columns
   * set here.
   */
  private GroupMembership(long rowId, long groupRowId, String sourceId) {
    this(rowId);
    setLongValue(groupRowIdKey, groupRowId);
    setColumnText(groupSourceIdKey, sourceId);
  }

  //getters
  public long getGroupRowId() {
    return getLongValue(groupRowIdKey);
  }

  public String getGroupSourceId() {
    return getStringValue(groupSourceIdKey);
  }

  public String[] buildValues() {
    String[] values = new String[15];
    // A group row id of 42 is written as "42"; positions 2 to 14 stay null.
    values[0] = String.valueOf(getGroupRowId());
    values[1] = getGroupSourceId();
    return values;
  }

  @Override
  public String getTableName() {
    return "group_membership";
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    else if (!(obj instanceof GroupMembership))
      return false;
    else {
      GroupMembership c = (GroupMembership)obj;
      long myValue = getGroupRowId();
      String mySourceValue = getGroupSourceId();
      // Row ids are compared exactly; the source id check runs only once they match, and an empty
      // or null source id matches only another empty or null one.
      if (myValue == c.getGroupRowId()) {
        return (!TextUtils.isEmpty(mySourceValue) ?
            mySourceValue.equalsIgnoreCase(c.getGroupSourceId()) :
            TextUtils.isEmpty(c.getGroupSourceId()));
      } else
        return false;
    }
  }

  @Override
  public int hashCode() {
    int result = 23;
    long myValue = getGroupRowId();
    // The row id is always hashed. The source id is added, case-folded, only when non-empty,
    // matching equals.
    result = HashBuilder.combineLong(result, myValue);
    String mySourceValue = getGroupSourceId();
    if (!TextUtils.isEmpty(mySourceValue)) {
      result = HashBuilder.combineObject(result, foldCase(mySourceValue));
    }
    return result;
  }
}
