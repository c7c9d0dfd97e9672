/*
 * Represents one email entry of a contact as a column-backed record. Instances come only through
 * the two create factories: one fills the address, label type, label and primary flag from
 * arguments, the other rebuilds the columns from JSON. buildValues lays the fields out in a fixed
 * positional array, which getValues2 returns. Equality and hashing look only at the address,
 * compared ignoring case, so the same address with a different label or primary flag counts as a
 * duplicate.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.content.res.Resources;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import org.json.JSONObject;

public class EmailAddress extends CommonData {
  static final ColumnNameType addressKey = ColumnNameType.textColumn("address");
  static final ColumnNameType labelTypeKey = ColumnNameType.integerColumn("label_type");
  static final ColumnNameType labelKey = ColumnNameType.textColumn("label");
  static final ColumnNameType primaryKey = ColumnNameType.booleanColumn("is_primary");

  @Override
  public Object[] getValues2() {
    return buildValues();
  }

  public static EmailAddress create(long rowId, String address, int labelType, String label, boolean isPrimary) {
    return new EmailAddress(rowId, address, labelType, label, isPrimary);
  }

  public static EmailAddress create(JSONObject json) {
    return new EmailAddress(json);
  }

  private EmailAddress(JSONObject json) {
    super(json, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
  }

  //constructor to initialize EmailAddress with its row id
  private EmailAddress(long rowId) {
    super(rowId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
  }

  private EmailAddress(long rowId, String address, int labelType, String label, boolean isPrimary) {
    this(rowId);
    setColumnText(addressKey, address);
    setIntValue(labelTypeKey, labelType);
    // A custom type keeps the caller's label; every other case, including custom with a null
    // label, stores the system's display text for the type, so the label column is filled either
    // way.
    if (labelType == ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM && label != null) {
      setColumnText(labelKey, label);
    } else {
      Resources r = Resources.getSystem();
      setColumnText(labelKey, r.getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(labelType)));
    }
    setBooleanValue(primaryKey, isPrimary);
  }

  public String [] buildValues() {
    String[] values = new String[16];
    values[0] = this.getAddress();
    // The label type goes in as the column's text value; the label fills position 2 only for the
    // custom type, and positions 3 to 15 stay null.
    values[1] = getStringValue(labelTypeKey);
    if (this.getLabelType() == ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM)
      values[2] = this.getLabel();
    return values;
  }

  /*getters*/
  public String getAddress() {
    return getStringValue(addressKey);
  }

  public int getLabelType() {
    return getIntValue(labelTypeKey);
  }

  public String getLabel() {
    return getStringValue(labelKey);
  }

  public boolean isPrimary() {
    return getBooleanValue(primaryKey);
  }

  @Override
  public String getTableName() {
    return "email_address";
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    else if (!(obj instanceof EmailAddress))
      return false;
    else {
      EmailAddress c = (EmailAddress)obj;
      String myValue = getAddress();
      String otherValue = c.getAddress();
      // Null and empty addresses count as the same, so two entries lacking an address are equal.
      if (!TextUtils.isEmpty(myValue)) {
        return myValue.equalsIgnoreCase(otherValue);
      } else
        return TextUtils.isEmpty(otherValue);
    }
  }

  @Override
  public int hashCode() {
    int result = 23;
    String myValue = getAddress();
    if (TextUtils.isEmpty(myValue))
      return result;
    else {
      result = HashBuilder.combineObject(result, foldCase(myValue));
      return result;
    }

  }
}
