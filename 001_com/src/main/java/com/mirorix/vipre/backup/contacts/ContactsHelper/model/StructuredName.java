/*
 * Models a contact's structured name ("name" table) with given, family, prefix, middle and suffix
 * parts. getDisplayName joins the non-null parts into one string. That composed string fills slot
 * 0 of the row values and is the only basis for equals and hashCode, so two names with parts split
 * differently but the same joined text count as equal.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.provider.ContactsContract.CommonDataKinds;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import org.json.JSONObject;

public class StructuredName extends CommonData {
    static final ColumnNameType givenName = ColumnNameType.textColumn("given_name");
    static final ColumnNameType familyName = ColumnNameType.textColumn("family_name");
    static final ColumnNameType prefix = ColumnNameType.textColumn("prefix");
    static final ColumnNameType middleName = ColumnNameType.textColumn("middle_name");
    static final ColumnNameType suffix = ColumnNameType.textColumn("suffix");

    @Override
    public Object[] getValues2() {
        return getRowValues();
    }

    public static StructuredName create(String givenName, String familyName, String prefix, String middleName, String suffix)
    {
        return new StructuredName(givenName, familyName, prefix, middleName, suffix);
    }

    /**
     * The overload without an id uses row id 0.
     */
    public static StructuredName create(long id, String givenName, String familyName, String prefix, String middleName, String suffix)
    {
        return new StructuredName(id, givenName, familyName, prefix, middleName, suffix);
    }

    public static StructuredName fromJson(JSONObject obj) {
        return new StructuredName(obj);
    }

    private StructuredName(JSONObject obj) {
        super(obj, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
    }

    private StructuredName(long id, String givenName, String familyName, String prefix, String middleName, String suffix)
    {
        this(id);
        setColumnText(StructuredName.givenName, givenName);
        setColumnText(StructuredName.familyName, familyName);
        setColumnText(StructuredName.prefix, prefix);
        setColumnText(StructuredName.middleName, middleName);
        setColumnText(StructuredName.suffix, suffix);
    }

    private StructuredName(long rowId) {
        super(rowId, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
    }

    private StructuredName(String givenName, String familyName, String prefix, String middleName, String suffix) {
        this(0L, givenName, familyName, prefix, middleName, suffix);
    }

    public String getGivenName()
    {
        return getStringValue(givenName);
    }

    public String getFamilyName()
    {
        return getStringValue(familyName);
    }

    public String getPrefix()
    {
        return getStringValue(prefix);
    }

    public String getMiddleName()
    {
        return getStringValue(middleName);
    }

    public String getSuffix()
    {
        return getStringValue(suffix);
    }

    public String getDisplayName() {
        StringBuilder name = new StringBuilder();
        String prefix = getPrefix();
        String first = getGivenName();
        String middle = getMiddleName();
        String last = getFamilyName();
        String suffix = getSuffix();

        // Null parts are skipped, but empty strings are still appended with their separator. For
        // example, prefix "Dr", given "Ann", middle null, family "Lee" and suffix "Jr" give "Dr
        // Ann Lee, Jr".
        if (prefix != null)
            name.append(prefix);

        if (first != null)
            name.append(' ').append(first);

        if (middle != null)
            name.append(' ').append(middle);

        if (last != null)
            name.append(' ').append(last);

        if (suffix != null)
            name.append(", ").append(suffix);

        // trim removes the leading space left when the prefix is null; with all parts null the
        // result is "".
        return  name.toString().trim();
    }

    public String[] getRowValues()
    {
        // Slot 0 holds the composed name and slots 1 to 5 hold given, family, prefix, middle and
        // suffix, in that order rather than the order of the create arguments. The other 9 of the
        // 15 slots stay null.
        String[] r = new String[15];

        r[0] = getDisplayName();
        r[1] = getGivenName();
        r[2] = getFamilyName();
        r[3] = getPrefix();
        r[4] = getMiddleName();
        r[5] = getSuffix();

        return r;
    }

    @Override
    public String getTableName() {
        return "name";
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof StructuredName)) return false;

        final StructuredName name = (StructuredName)o;
        // getDisplayName never returns null, so this comparison cannot throw.
        return getDisplayName().equals(name.getDisplayName());
    }

    @Override
    public int hashCode() {
        // Hashes the composed display name, the same text that equals compares.
        int result = 23;
        String prefix = getPrefix();
        String first = getGivenName();
        String middle = getMiddleName();
        String last = getFamilyName();
        String suffix = getSuffix();

        if (prefix != null)
            result = HashBuilder.combineObject(result, prefix);

        if (first != null)
            result = HashBuilder.combineObject(result, first);

        if (middle != null)
            result = HashBuilder.combineObject(result, middle);

        if (last != null)
            result = HashBuilder.combineObject(result, last);

        if (suffix != null)
            result = HashBuilder.combineObject(result, suffix);

        // Starts again from 23 and hashes only the composed name, so the per-part values computed
        // above do not change the result.
        return  HashBuilder.combineObject(23, getDisplayName());
    }
}
