/*
 * Holds the free-text note of a contact as a single column. It is built from a row id and text or
 * from JSON, and buildValues puts the text at position 0 of a fifteen-slot array for getValues2.
 * Two notes are equal when their texts match ignoring case, with null and empty treated alike, and
 * hashCode folds case the same way.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import org.json.JSONObject;

public class Note extends CommonData {
  static final ColumnNameType noteKey = ColumnNameType.textColumn("note");

  @Override
  public Object[] getValues2() {
    return buildValues();
  }

  public static Note create(long rowId, String note) {
    return new Note(rowId, note);
  }

  public static Note create(JSONObject json) {
    return new Note(json);
  }

  private Note(JSONObject json) {
    super(json, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
  }

  //constructor to initialize Note with its row id
  private Note(long rowId) {
    super(rowId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
  }

  private Note (long rowId, String note) {
    this(rowId);
    setColumnText(noteKey, note);
  }

  public String getNote() {
    return getStringValue(noteKey);
  }

  public String [] buildValues() {
    String[] values = new String[15];
    values[0] = this.getNote();
    return values;
  }

  @Override
  public String getTableName() {
    return "note";
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    else if (!(obj instanceof Note))
      return false;
    else {
      Note c = (Note)obj;
      String myValue = getNote();
      String otherValue = c.getNote();
      if (!TextUtils.isEmpty(myValue)) {
        return myValue.equalsIgnoreCase(otherValue);
      } else
        return TextUtils.isEmpty(otherValue);
    }
  }

  @Override
  public int hashCode() {
    int result = 23;
    // A null or empty note hashes to 23, matching equals, which treats both as the same.
    String myValue = getNote();
    if (TextUtils.isEmpty(myValue))
      return result;
    else {
      result = HashBuilder.combineObject(result, foldCase(myValue));
      return result;
    }
  }
}
