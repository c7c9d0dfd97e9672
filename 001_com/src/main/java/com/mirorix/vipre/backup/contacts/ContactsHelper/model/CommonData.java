package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;

import org.json.JSONObject;

// base class for the various contact data columns
public abstract class CommonData extends DbBase {

  /**
   * Contact row this data belongs to. It is a plain field, not a column, so data loaded from JSON
   * keeps 0 until setId2 is called.
   */
  private long rowId;

  //common identifier column, reset to 0 for new data
  static final ColumnNameType identifierKey = ColumnNameType.longColumnWithDefault("identifier", 0L);
  private String mimeType;

  //constructor that accepts the RowId to be used with this section of data
  public CommonData(long rawId, String mt) {
    // New data always starts with identifier 0.
    setLongValue(identifierKey, 0);
    rowId = rawId;
    mimeType = mt;
  }

  // used by subclasses when loading from json
  public CommonData(JSONObject json, String mt) {
    super(json);
    mimeType = mt;
  }

  /**
   * Maps each char the way equalsIgnoreCase compares it, so values equal ignoring case hash alike.
   */
  static String foldCase(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
      sb.append(Character.toLowerCase(Character.toUpperCase(s.charAt(i))));
    return sb.toString();
  }

  /**
   * Both methods only read or write the identifier column.
   */
  public long findCutoffTime() {
    return getLongValue(identifierKey);
  }

  public void setDataId(long dataId) {
    setLongValue(identifierKey, dataId);
  }

  public abstract Object[] getValues2();

  public long getRawContactId() {
    return rowId;
  }

  public void setId2(long rowId) {
    this.rowId = rowId;
  }

  public String getMimeType() {
    return mimeType;
  }
}
