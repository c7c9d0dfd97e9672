/*
 * Holds one dated event of a contact, with start date text, a label type and a label, as a
 * column-backed record. The factories build it from arguments or from JSON, and the argument path
 * resolves a display label for non-custom types. buildValues gives a positional array that
 * getValues2 returns. Two events are equal when their label types match and both their start dates
 * and labels match ignoring case, with null and empty treated alike; hashCode draws on the same
 * three fields.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.content.res.Resources;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import org.json.JSONObject;

// holds anniversary, other, birthday, etc. for a specific rawcontactID
public class Event extends CommonData {
  static final ColumnNameType startDateKey = ColumnNameType.textColumn("start_date");
  static final ColumnNameType labelTypeKey = ColumnNameType.integerColumn("label_type");
  static final ColumnNameType labelKey = ColumnNameType.textColumn("label");

  @Override
  public Object[] getValues2() {
    return buildValues();
  }

  public static Event create(long rowId, String startDate, int labelType, String label) {
    return new Event(rowId, startDate, labelType, label);
  }

  public static Event create(JSONObject json) {
    return new Event(json);
  }

  private Event(JSONObject json) {
    super(json, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
  }

  //constructor to initialize Event with its row id
  private Event(long rowId) {
    super(rowId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
  }

  private Event(long rowId, String startDate, int labelType, String label) {
    this(rowId);
    setColumnText(startDateKey, startDate);
    setIntValue(labelTypeKey, labelType);
    // A non-null label is kept only for the custom type; otherwise the label column gets the
    // system's text for the type's resource, so it is never left unset by this constructor.
    if (labelType == ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM && label != null) {
      setColumnText(labelKey, label);
    } else {
      Resources r = android.content.res.Resources.getSystem();
      setColumnText(labelKey, r.getString(ContactsContract.CommonDataKinds.Event.getTypeResource(labelType)));
    }
  }

  public String[] buildValues() {
    String[] values = new String[16];
    values[0] = this.getStartDate();
    // The label type goes in as decimal text, for example 3 becomes "3"; the label fills position
    // 2 only for the custom type and positions 3 to 15 stay null.
    values[1] = String.valueOf(this.getLabelType());
    if (this.getLabelType() == ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM)
      values[2] = this.getLabel();
    return values;
  }

  /*getters*/
  public String getStartDate() {
    return getStringValue(startDateKey);
  }

  public int getLabelType() {
    return getIntValue(labelTypeKey);
  }

  public String getLabel() {
    return getStringValue(labelKey);
  }


  @Override
  public String getTableName() {
    return "event";
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    else if (!(obj instanceof Event))
      return false;
    else {
      Event c = (Event)obj;
      // Different label types are never equal; control then falls to the final return false.
      if (getLabelType() == c.getLabelType()) {
        String myValue = getStartDate();
        String myLabelValue = getLabel();
        String otherValue = c.getStartDate();

        // Each field matches when both sides are empty or null, or when the non-empty one equals
        // the other ignoring case; both the start date and the label must match.
        if ((!TextUtils.isEmpty(myValue) ?
            myValue.equalsIgnoreCase(otherValue) :
            TextUtils.isEmpty(otherValue)) &&
            (!TextUtils.isEmpty(myLabelValue) ?
                myLabelValue.equalsIgnoreCase(c.getLabel()) :
                TextUtils.isEmpty(c.getLabel()))) {
          return true;
        } else
          return false;
      }
    }

    return false;
  }

  @Override
  public int hashCode() {
    int result = 23;
    int labelType = getLabelType();
    // The label type always enters the hash; each string field is added case-folded only when
    // non-empty, so objects that equals treats as the same hash alike.
    result = HashBuilder.combineInt(result, labelType);
    String myValue = getStartDate();
    String myLabelValue = getLabel();
    if (!TextUtils.isEmpty(myValue))
      result = HashBuilder.combineObject(result, foldCase(myValue));
    if (!TextUtils.isEmpty(myLabelValue))
      result = HashBuilder.combineObject(result, foldCase(myLabelValue));
    return result;

  }
}
