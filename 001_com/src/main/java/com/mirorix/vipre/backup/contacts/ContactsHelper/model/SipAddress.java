/*
 * Models a SIP address data row of a contact ("sip_address" table): the address, a label type and
 * a label text. For types other than custom, the label comes from the app's string resources.
 * getRowValues gives all three values positionally. equals and hashCode work on the address alone
 * and ignore case.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.content.Context;
import android.content.res.Resources;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import org.json.JSONObject;

public class SipAddress extends CommonData {
    static final ColumnNameType address = ColumnNameType.textColumn("address");
    static final ColumnNameType labelType = ColumnNameType.integerColumn("label_type");
    static final ColumnNameType label = ColumnNameType.textColumn("label");

    /**
     * Used only by the constructor to look up label strings from resources.
     */
    private final Context context;

    @Override
    public Object[] getValues2() {
        return getRowValues();
    }

    public static SipAddress create(Context context, long rowId, String address, int labelType, String label)
    {
        return new SipAddress(context, rowId, address, labelType, label);
    }

    public static SipAddress fromJson(Context context, JSONObject obj)
    {
        return new SipAddress(context, obj);
    }

    private SipAddress(Context context, JSONObject obj)
    {
        super(obj, CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
        this.context = context;
    }

    private SipAddress(Context context, long rowId)
    {
        super(rowId, CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
        this. context = context;
    }

    private SipAddress(Context context, long rowId, String address, int labelType, String label)
    {
        this(context, rowId);

        setColumnText(SipAddress.address, address);
        setIntValue(SipAddress.labelType, labelType);
        setColumnText(SipAddress.label, label);

        // Type 0 keeps a caller label. Otherwise home, work and other map to their own strings,
        // and anything else, including type 0 with a null label, falls back to custom_sip.
        if (labelType == 0 && label != null)
        {
            setColumnText(SipAddress.label, label);
        }
        else
        {
            Resources res = context.getResources();
            int resourceId = R.string.custom_sip;
            switch (labelType)
            {
                case CommonDataKinds.SipAddress.TYPE_HOME:      resourceId = R.string.home_sip; break;
                case CommonDataKinds.SipAddress.TYPE_WORK:      resourceId = R.string.work_sip; break;
                case CommonDataKinds.SipAddress.TYPE_OTHER:     resourceId = R.string.other_sip; break;
            }

            setColumnText(SipAddress.label, res.getString(resourceId));
        }

    }

    public String[] getRowValues()
    {
        // Slots 0 to 2 hold the address, the label type read back as a string, and the label, even
        // when the type is not custom. The other 13 of the 16 slots stay null.
        String[] r = new String[16];

        r[0] = getStringValue(address);
        r[1] = getStringValue(labelType);
        r[2] = getStringValue(label);

        return r;
    }

    public String getAddress()
    {
        return getStringValue(SipAddress.address);
    }

    @Override
    public String getTableName() {
        return "sip_address";
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof SipAddress)) return false;

        final SipAddress sipAddress = (SipAddress)o;

        String address = getAddress();
        // Addresses are compared ignoring case; an empty or null address equals only another empty
        // or null one.
        if (!TextUtils.isEmpty(address))
            return address.equalsIgnoreCase(sipAddress.getAddress());

        return TextUtils.isEmpty(sipAddress.getAddress());
    }

    @Override
    public int hashCode() {
        int result = 23;

        String address = getAddress();
        if (TextUtils.isEmpty(address))
            return result;

        // The address is passed through foldCase before hashing, to line up with the
        // case-insensitive equals.
        return HashBuilder.combineObject(result, foldCase(address));
    }
}
