/*
 * Holds one organization entry of a contact: company, label type and label, plus title,
 * department, job description, symbol, phonetic name, office location and phonetic name style. The
 * argument factory sets every text column and resolves system display text for non-custom label
 * types; the JSON factory restores stored columns. buildValues lays ten fields into a fifteen-slot
 * array for getValues2. Equality requires the same label type and a case-insensitive match on all
 * nine strings, and hashCode combines the same fields so equal objects hash alike.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.content.res.Resources;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import org.json.JSONObject;

public class Organization  extends CommonData {
  static final ColumnNameType companyKey = ColumnNameType.textColumn("company");
  static final ColumnNameType labelTypeKey = ColumnNameType.integerColumn("label_type");
  static final ColumnNameType labelKey = ColumnNameType.textColumn("label");
  static final ColumnNameType titleKey = ColumnNameType.textColumn("title");
  static final ColumnNameType departmentKey = ColumnNameType.textColumn("department");
  static final ColumnNameType jobDescriptionKey = ColumnNameType.textColumn("job_description");
  static final ColumnNameType symbolKey = ColumnNameType.textColumn("symbol");
  static final ColumnNameType phoneticNameKey = ColumnNameType.textColumn("phonetic_name");
  static final ColumnNameType officeLocationKey = ColumnNameType.textColumn("office_location");
  static final ColumnNameType phoneticNameStyleKey = ColumnNameType.textColumn("phonetic_name_style");

  @Override
  public Object[] getValues2() {
    return buildValues();
  }

  /**
   * Arguments map one to one onto columns, except that label is used only when the type is custom.
   */
  public static Organization create(long rowId, String company, int labelType, String label, String title, String department,
                                    String jobDescription, String symbol, String phoneticName, String officeLocation, String phoneticNameStyle) {
    return new Organization(rowId, company, labelType, label, title, department, jobDescription, symbol, phoneticName,
        officeLocation, phoneticNameStyle);
  }

  public static Organization create(JSONObject json) {
    return new Organization(json);
  }

  private Organization(JSONObject json) {
    super(json, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
  }

  //constructor to initialize Organization with its row id
  private Organization(long rowId) {
    super(rowId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
  }

  //constructor to initialize the column values;
  private Organization(long rowId, String company, int labelType, String label, String title, String department,
                      String jobDescription, String symbol, String phoneticName, String officeLocation, String phoneticNameStyle) {
    this(rowId);
    setColumnText(companyKey, company);
    setIntValue(labelTypeKey, labelType);
    setColumnText(titleKey, title);
    setColumnText(departmentKey, department);
    setColumnText(jobDescriptionKey, jobDescription);
    setColumnText(symbolKey, symbol);
    setColumnText(phoneticNameKey, phoneticName);
    setColumnText(officeLocationKey, officeLocation);
    setColumnText(phoneticNameStyleKey, phoneticNameStyle);
    // The label is written last; a custom type with a non-null label keeps it, and any other case
    // stores the system's text for the type, so a label passed with a non-custom type is dropped.
    if (labelType == ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM && label != null) {
      setColumnText(labelKey, label);
    } else {
      Resources r = Resources.getSystem();
      setColumnText(labelKey, r.getString(ContactsContract.CommonDataKinds.Organization.getTypeLabelResource(labelType)));
    }

  }

  /*getters*/
  public String getCompany() {
    return getStringValue(companyKey);
  }

  public int getLabelType() {
    return getIntValue(labelTypeKey);
  }

  public String getLabel() {
    return getStringValue(labelKey);
  }


  public String getTitle() {
    return getStringValue(titleKey);
  }

  public String getDepartment() {
    return getStringValue(departmentKey);
  }


  public String getJobDescription() {
    return getStringValue(jobDescriptionKey);
  }

  public String getSymbol() {
    return getStringValue(symbolKey);
  }

  public String getPhoneticName() {
    return getStringValue(phoneticNameKey);
  }

  public String getOfficeLocation() {
    return getStringValue(officeLocationKey);
  }

  public String getPhoneticNameStyle() {
    return getStringValue(phoneticNameStyleKey);
  }

  public String[] buildValues() {
    // Positions 0 to 9 follow the getter order, with position 2 left null unless the type is
    // custom; positions 10 to 14 stay null.
    String[] values = new String[15];
    values[0] = this.getCompany();
    // The label type goes in as decimal text, for example 1 becomes "1".
    values[1] = String.valueOf(this.getLabelType());
    if (this.getLabelType() == ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM)
      values[2] = this.getLabel();
    values[3] = this.getTitle();
    values[4] = this.getDepartment();
    values[5] = this.getJobDescription();
    values[6] = this.getSymbol();
    values[7] = this.getPhoneticName();
    values[8] = this.getOfficeLocation();
    values[9] = this.getPhoneticNameStyle();
    return values;
  }

  @Override
  public String getTableName() {
    return "organization";
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    else if (!(obj instanceof Organization))
      return false;
    else {
      Organization c = (Organization)obj;
      // A label type mismatch skips every string check and returns false.
      if (getLabelType() == c.getLabelType()) {

        String myValue = getCompany();
        String myLabelValue = getLabel();
        String myTitle = getTitle();
        String myDepartment = getDepartment();
        String myJobDescription = getJobDescription();
        String mySymbol = getSymbol();
        String myPhoneticName = getPhoneticName();
        String myOfficeLocation = getOfficeLocation();
        String myPhoneticNameStyle = getPhoneticNameStyle();

        // Each of the nine strings must match: empty or null on this side requires empty or null
        // on the other, otherwise equalsIgnoreCase decides. For example company "Abc" against
        // "ABC" passes, but "Abc" against null fails.
        if ((!TextUtils.isEmpty(myValue) ?
            myValue.equalsIgnoreCase(c.getCompany()) :
            TextUtils.isEmpty(c.getCompany())) &&
            (!TextUtils.isEmpty(myLabelValue) ?
                myLabelValue.equalsIgnoreCase(c.getLabel()) :
                TextUtils.isEmpty(c.getLabel())) &&
            (!TextUtils.isEmpty(myTitle) ?
                myTitle.equalsIgnoreCase(c.getTitle()) :
                TextUtils.isEmpty(c.getTitle())) &&
            (!TextUtils.isEmpty(myDepartment) ?
                myDepartment.equalsIgnoreCase(c.getDepartment()) :
                TextUtils.isEmpty(c.getDepartment())) &&
            (!TextUtils.isEmpty(myJobDescription) ?
                myJobDescription.equalsIgnoreCase(c.getJobDescription()) :
                TextUtils.isEmpty(c.getJobDescription())) &&
            (!TextUtils.isEmpty(mySymbol) ?
                mySymbol.equalsIgnoreCase(c.getSymbol()) :
                TextUtils.isEmpty(c.getSymbol())) &&
            (!TextUtils.isEmpty(myPhoneticName) ?
                myPhoneticName.equalsIgnoreCase(c.getPhoneticName()) :
                TextUtils.isEmpty(c.getPhoneticName())) &&
            (!TextUtils.isEmpty(myOfficeLocation) ?
                myOfficeLocation.equalsIgnoreCase(c.getOfficeLocation()) :
                TextUtils.isEmpty(c.getOfficeLocation())) &&
            (!TextUtils.isEmpty(myPhoneticNameStyle) ?
                myPhoneticNameStyle.equalsIgnoreCase(c.getPhoneticNameStyle()) :
                TextUtils.isEmpty(c.getPhoneticNameStyle())))
          return true;
      }
      // Reached when the label types differ or any of the nine fields fails to match.
      return false;
    }
  }

  @Override
  public int hashCode() {
    int result = 23;
    int labelType = getLabelType();
    // The label type always enters the hash first, as it gates equals.
    result = HashBuilder.combineInt(result, labelType);
    String myValue = getCompany();
    String myLabelValue = getLabel();
    String myTitle = getTitle();
    String myDepartment = getDepartment();
    String myJobDescription = getJobDescription();
    String mySymbol = getSymbol();
    String myPhoneticName = getPhoneticName();
    String myOfficeLocation = getOfficeLocation();
    String myPhoneticNameStyle = getPhoneticNameStyle();
    // Each string is added only when non-empty and in a fixed order, so null and "" hash alike as
    // equals treats them; foldCase maps each char through upper then lower case, the mapping
    // equalsIgnoreCase uses, so "ABC" and "abc" give the same hash.
    if (!TextUtils.isEmpty(myValue))
      result = HashBuilder.combineObject(result, foldCase(myValue));
    if (!TextUtils.isEmpty(myLabelValue))
      result = HashBuilder.combineObject(result, foldCase(myLabelValue));
    if (!TextUtils.isEmpty(myTitle))
      result = HashBuilder.combineObject(result, foldCase(myTitle));
    if (!TextUtils.isEmpty(myDepartment))
      result = HashBuilder.combineObject(result, foldCase(myDepartment));
    if (!TextUtils.isEmpty(myJobDescription))
      result = HashBuilder.combineObject(result, foldCase(myJobDescription));
    if (!TextUtils.isEmpty(mySymbol))
      result = HashBuilder.combineObject(result, foldCase(mySymbol));
    if (!TextUtils.isEmpty(myPhoneticName))
      result = HashBuilder.combineObject(result, foldCase(myPhoneticName));
    if (!TextUtils.isEmpty(myOfficeLocation))
      result = HashBuilder.combineObject(result, foldCase(myOfficeLocation));
    if (!TextUtils.isEmpty(myPhoneticNameStyle))
      result = HashBuilder.combineObject(result, foldCase(myPhoneticNameStyle));
    return result;
  }
}
