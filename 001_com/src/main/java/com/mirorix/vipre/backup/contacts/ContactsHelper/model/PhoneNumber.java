/*
 * Models one phone-number data row ("phoneNumber" table) of a contact: the number, a label type, a
 * label text and a primary flag. Instances come from create or fromJson. getRowValues/getValues2
 * give the values as a positional array. equals matches numbers with the platform's loose phone
 * comparison, and hashCode keys on the trailing dialable digits so that matching numbers land in
 * the same bucket.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.content.res.Resources;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import org.json.JSONObject;

public class PhoneNumber extends CommonData {
    static final ColumnNameType number = ColumnNameType.textColumn("number");
    static final ColumnNameType labelType = ColumnNameType.integerColumn("label_type");
    static final ColumnNameType label = ColumnNameType.textColumn("label");
    static final ColumnNameType primary = ColumnNameType.booleanColumn("is_primary");

    @Override
    public Object[] getValues2() {
        // Row layout: slot 0 holds the number, slot 1 the label type as text, and slot 2 the label
        // only for type 0. The other 13 of the 16 slots stay null.
        return getRowValues();
    }

    public static PhoneNumber create(long rowId, String number, int labelType, String label, boolean primary)
    {
        return new PhoneNumber(rowId, number, labelType, label, primary);
    }

    public static PhoneNumber fromJson(JSONObject obj)
    {
        return new PhoneNumber(obj);
    }

    private PhoneNumber(JSONObject obj) {
        super(obj, Phone.CONTENT_ITEM_TYPE);
    }

    private PhoneNumber(long rowId) {
        super(rowId, Phone.CONTENT_ITEM_TYPE);
    }

    private PhoneNumber(long rowId, String number, int labelType, String label, boolean primary) {
        this(rowId);

        setColumnText(PhoneNumber.number, number);
        setIntValue(PhoneNumber.labelType, labelType);

        // A caller's own text is kept only for type 0 (custom). Every other case takes the
        // platform's label for the type; for example, type 0 with a null label gets the platform's
        // text for type 0.
        if (labelType == 0 && label != null)
        {
            setColumnText(PhoneNumber.label, label);
        }
        else
        {
            // System resources are used, so the label follows the device locale and not the app's
            // resources.
            Resources res = Resources.getSystem();
            setColumnText(PhoneNumber.label, res.getString(Phone.getTypeLabelResource(labelType)));
        }

        // The label is always set, either from the argument or from resources, so
        // getStringValue(label) is non-null after create.
        setBooleanValue(PhoneNumber.primary, primary);
    }

    public String[] getRowValues()
    {
        String[] r = new String[16];

        r[0] = getNumber();
        r[1] = String.valueOf(getLabelType());

        if (getLabelType() == 0)
            r[2] = getStringValue(label);

        return r;
    }

    public String getNumber() {
        return getStringValue(number);
    }

    public int getLabelType() {
        return getIntValue(labelType);
    }

    public boolean isPrimary() {
        return getBooleanValue(primary);
    }

    @Override
    public String getTableName() {
        return "phoneNumber";
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof PhoneNumber)) return false;

        final PhoneNumber phoneNumber = (PhoneNumber)o;

        String num = getNumber();
        // A non-empty number is matched loosely with PhoneNumberUtils.compare, so differently
        // formatted forms of the same number can count as equal. An empty or null number equals
        // only another empty or null number.
        return !TextUtils.isEmpty(num) ? PhoneNumberUtils.compare(num, phoneNumber.getNumber()) : TextUtils.isEmpty(phoneNumber.getNumber());
    }

    @Override
    public int hashCode() {
        int result = 23;
        String num =  getNumber();
        // Other numbers hash only their trailing dialable characters, which equal numbers share.
        return !TextUtils.isEmpty(num) ? HashBuilder.combineObject(result, trailingDialable(num)) : result;
    }

    // Up to the last 7 dialable characters before any pause or wait, the span compare matches on.
    private static String trailingDialable(String num) {
        // The scan stops at the first pause or wait; for example, "5551234567" followed by a pause
        // and an extension hashes like the bare number.
        int end = num.length();
        int p = num.indexOf(PhoneNumberUtils.PAUSE);
        int w = num.indexOf(PhoneNumberUtils.WAIT);
        if (p >= 0) end = p;
        if (w >= 0 && w < end) end = w;
        StringBuilder key = new StringBuilder();
        // Walks backwards, keeping dialable characters and skipping spaces and hyphens. For
        // example, "555-123-4567" gives "7654321", the last seven digits in reverse order.
        for (int i = end - 1; i >= 0 && key.length() < 7; i--) {
            char c = num.charAt(i);
            if (PhoneNumberUtils.isDialable(c)) key.append(c);
        }
        return key.toString();
    }
}
