/*
 * Represents one instant-messaging handle of a contact: address, label type and label, and a
 * protocol with its label. The argument factory fills every column and takes display text from
 * system resources for non-custom label types and for non-custom protocols; the JSON factory
 * restores stored columns. buildValues fills a positional array for getValues2. Equality and
 * hashing use only the address, ignoring case, so the same handle under another protocol or label
 * counts as the same entry.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.content.res.Resources;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import org.json.JSONObject;

// this class represents an IM address
public class IMAddress extends CommonData {
  static final ColumnNameType addressKey = ColumnNameType.textColumn("address");
  static final ColumnNameType labelTypeKey = ColumnNameType.integerColumn("label_type");
  static final ColumnNameType labelKey = ColumnNameType.textColumn("label");
  static final ColumnNameType protocolKey = ColumnNameType.integerColumn("protocol");
  static final ColumnNameType protocolLabelKey = ColumnNameType.textColumn("protocol_label");

  @Override
  public Object[] getValues2() {
    return buildValues();
  }

  public static IMAddress create(long rowId, String address, int protocol, String protocolLabel, int labelType, String label) {
    return new IMAddress(rowId, address, protocol, protocolLabel, labelType, label);
  }

  public static IMAddress create(JSONObject json) {
    return new IMAddress(json);
  }

  private IMAddress(JSONObject json) {
    super(json, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
  }

  //constructor to initialize IM Address with its row id
  private IMAddress(long rowId) {
    super(rowId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
  }

  //constructor to set the values for the columns
  private IMAddress(long rowId, String address, int protocol, String protocolLabel, int labelType, String label) {
    this(rowId);
    setColumnText(addressKey, address);
    setIntValue(labelTypeKey, labelType);
    setIntValue(protocolKey, protocol);
    // This protocol label is replaced further down by whichever branch of the protocol check runs.
    setColumnText(protocolLabelKey, protocolLabel);
    // Custom types keep a non-null caller label; other types, and custom with a null label, take
    // the system text for the type.
    if (labelType == ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM && label != null) {
      setColumnText(labelKey, label);
    } else {
      Resources r = Resources.getSystem();
      setColumnText(labelKey, r.getString(ContactsContract.CommonDataKinds.Im.getTypeLabelResource(labelType)));
    }

    // -1 is the custom protocol value of ContactsContract.CommonDataKinds.Im; only then with a
    // non-null label is the caller's protocol label kept, otherwise the system's name for the
    // protocol overwrites it, so a label passed with a known protocol is dropped.
    if (protocol == -1 && protocolLabel != null) {
      setColumnText(protocolLabelKey, protocolLabel);
    } else {
      Resources r = Resources.getSystem();
      setColumnText(protocolLabelKey, r.getString(ContactsContract.CommonDataKinds.Im.getProtocolLabelResource(protocol)));
    }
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

  public int getProtocol() {
    return getIntValue(protocolKey);
  }

  public String getProtocolLabel() {
    return getStringValue(protocolLabelKey);
  }

  public String [] buildValues() {
    // The label type and protocol go in as decimal text; the label fills position 2 only for the
    // custom type, and position 3 and positions 6 to 14 stay null.
    String[] values = new String[15];
    values[0] = this.getAddress();
    values[1] = String.valueOf(getLabelType());
    if (this.getLabelType() == ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM)
      values[2] = this.getLabel();
    values[4] = String.valueOf(getProtocol());
    values[5] = getProtocolLabel();
    return values;
  }

  @Override
  public String getTableName() {
    return "im_address";
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    else if (!(obj instanceof IMAddress))
      return false;
    else {
      IMAddress c = (IMAddress)obj;
      String myValue = getAddress();
      String otherValue = c.getAddress();
      // Null and empty addresses match each other and nothing else.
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
    // Mirrors equals: no address gives the fixed 23, otherwise the case-folded address is combined
    // in.
    if (TextUtils.isEmpty(myValue))
      return result;
    else {
      result = HashBuilder.combineObject(result, foldCase(myValue));
      return result;
    }

  }
}
