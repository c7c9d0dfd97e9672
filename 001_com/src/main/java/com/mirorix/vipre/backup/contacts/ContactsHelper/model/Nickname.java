/*
 * Holds one nickname of a contact with a label type and label. Unlike the other data kinds here,
 * its factories take a Context, which the argument constructor uses to look up label text in the
 * app's own string resources through a switch on the nickname type. buildValues supplies the
 * positional array for getValues2. Equality and hashing use only the name, ignoring case, with
 * null and empty treated alike.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.content.Context;
import android.content.res.Resources;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import org.json.JSONObject;

public class Nickname extends CommonData {
  static final ColumnNameType nameKey = ColumnNameType.textColumn("name");
  static final ColumnNameType labelTypeKey = ColumnNameType.integerColumn("label_type");
  static final ColumnNameType labelKey = ColumnNameType.textColumn("label");

  @Override
  public Object[] getValues2() {
    return buildValues();
  }

  public static Nickname create(Context context, long rowId, String name, int labelType, String label) {
    return new Nickname(context, rowId, name, labelType, label);
  }

  public static Nickname create(Context context, JSONObject json) {
    return new Nickname(context, json);
  }

  /**
   * Set by both constructors; only the argument constructor reads it, to reach the app's
   * resources.
   */
  private Context context;
  private Nickname(Context context, JSONObject json) {
    super(json, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
    this.context = context;
  }

  //constructor to initialize Nickname with its row id
  private Nickname(Context context, long rowId) {
    super(rowId, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
    this.context = context;
  }

  private Nickname(Context context, long rowId, String name, int labelType, String label) {
    this(context, rowId);
    setColumnText(nameKey, name);
    setIntValue(labelTypeKey, labelType);
    // The label written here survives only when the next check takes the custom branch; otherwise
    // resource text overwrites it.
    setColumnText(labelKey, label);
    // Reaching the switch with TYPE_CUSTOM means the label was null, so it falls back to the
    // custom_name string.
    if (labelType == ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM && label != null) {
      setColumnText(labelKey, label);
    } else {
      Resources r = context.getResources();
      int rID;

      switch(labelType) {
        case ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM:
          rID = R.string.custom_name;
          break;
        case ContactsContract.CommonDataKinds.Nickname.TYPE_OTHER_NAME:
          rID = R.string.other_name;
          break;
        case ContactsContract.CommonDataKinds.Nickname.TYPE_MAIDEN_NAME:
          rID = R.string.maiden_name;
          break;
        case ContactsContract.CommonDataKinds.Nickname.TYPE_SHORT_NAME:
          rID = R.string.short_name;
          break;
        case ContactsContract.CommonDataKinds.Nickname.TYPE_INITIALS:
          rID = R.string.initials_name;
          break;
        // The default type and any unknown type value share the default_name string.
        default:
          rID = R.string.default_name;
          break;
      }

      setColumnText(labelKey, r.getString(rID));
    }
  }

  public String [] buildValues() {
    String[] values = new String[15];
    values[0] = this.getName();
    // The label type goes in as text at position 1; position 2 holds the label only for the custom
    // type, and positions 3 to 14 stay null.
    values[1] = String.valueOf(this.getLabelType());
    if (this.getLabelType() == ContactsContract.CommonDataKinds.Nickname.TYPE_CUSTOM)
      values[2] = this.getLabel();
    return values;
  }

  public String getName() {
    return getStringValue(nameKey);
  }

  public int getLabelType() {
    return getIntValue(labelTypeKey);
  }

  public String getLabel() {
    return getStringValue(labelKey);
  }

  @Override
  public String getTableName() {
    return "nickname";
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    else if (!(obj instanceof Nickname))
      return false;
    else {
      Nickname c = (Nickname)obj;
      String myValue = getName();
      String otherValue = c.getName();
      // Only the name decides equality; a differing label or label type does not.
      if (!TextUtils.isEmpty(myValue)) {
        return myValue.equalsIgnoreCase(otherValue);
      } else
        return TextUtils.isEmpty(otherValue);
    }
  }

  @Override
  public int hashCode() {
    int result = 23;
    String myValue = getName();
    // Empty names all hash to 23; otherwise the case-folded name is combined so case variants such
    // as "Bo" and "BO" hash alike.
    if (TextUtils.isEmpty(myValue))
      return result;
    else {
      result = HashBuilder.combineObject(result, foldCase(myValue));
      return result;
    }

  }
}
