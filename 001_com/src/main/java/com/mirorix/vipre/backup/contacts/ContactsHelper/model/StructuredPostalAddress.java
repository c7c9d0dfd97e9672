/*
 * Models one postal-address row of a contact for backup. It is built either from separate address
 * parts or from a JSON object, and is stored through CommonData's column setters under the
 * postal-address MIME type. Getters read the columns back, and getValueArray flattens them into
 * the array that getValues2 returns, computing a formatted address on the fly. Equality and
 * hashing look only at street, PO box, neighborhood, city, region and postcode, ignoring case and
 * treating null and empty text alike.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.content.res.Resources;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import org.json.JSONObject;

public class StructuredPostalAddress extends CommonData {
    /**
     * Column descriptors shared by every instance; their names are the keys passed to CommonData's
     * typed setters and getters.
     */
    final static ColumnNameType formattedAddress = ColumnNameType.textColumn("formatted_address");
    final static ColumnNameType labelType2 = ColumnNameType.integerColumn("label_type");
    final static ColumnNameType label2 = ColumnNameType.textColumn("label");
    final static ColumnNameType street2 = ColumnNameType.textColumn("street");
    final static ColumnNameType pobox2 = ColumnNameType.textColumn("pobox");
    final static ColumnNameType neighborhood2 = ColumnNameType.textColumn("neighborhood");
    final static ColumnNameType city2 = ColumnNameType.textColumn("city");
    final static ColumnNameType region2 = ColumnNameType.textColumn("region");
    final static ColumnNameType postcode2 = ColumnNameType.textColumn("postcode");
    final static ColumnNameType country2 = ColumnNameType.textColumn("country");
    final static ColumnNameType isPrimary2 = ColumnNameType.booleanColumn("is_primary");

    @Override
    public Object[] getValues2() {
        return getValueArray();
    }

    /**
     * Factory for an address given field by field; mimeRowId goes to the CommonData constructor
     * together with the postal-address MIME type.
     */
    public static StructuredPostalAddress create(long mimeRowId, int labelType, String label, String street, String pobox, String neighborhood, String city, String region, String postcode, String country, boolean isPrimary) {
        return new StructuredPostalAddress(mimeRowId, labelType, label, street, pobox, neighborhood, city, region, postcode, country, isPrimary);
    }

    /**
     * The JSON object is handed, with the postal-address MIME type, to the CommonData constructor.
     */
    public static StructuredPostalAddress fromJson(JSONObject data) {
        return new StructuredPostalAddress(data);
    }

    private StructuredPostalAddress(long mimeRowId, int labelType, String label, String street, String pobox, String neighborhood, String city, String region, String postcode, String country, boolean isPrimary) {
        this(mimeRowId);
        setIntValue(labelType2, labelType);
        setColumnText(label2, label);
        setColumnText(street2, street);
        setColumnText(pobox2, pobox);
        setColumnText(neighborhood2, neighborhood);
        setColumnText(city2, city);
        setColumnText(region2, region);
        setColumnText(postcode2, postcode);
        setColumnText(country2, country);
        // This replaces the label written above unless the type is 0 and a label is given. For
        // example, type 0 with label "Cabin" keeps "Cabin", while any other type stores the
        // system's string for that postal type, taken from ContactsContract.
        if (labelType == 0 && label != null) {
            setColumnText(label2, label);
        } else {
            setColumnText(label2, Resources.getSystem().getString(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(labelType)));
        }
        setBooleanValue(isPrimary2, isPrimary);
    }

    private StructuredPostalAddress(JSONObject data) {
        super(data, "vnd.android.cursor.item/postal-address_v2");
    }

    private StructuredPostalAddress(long mimeRowId) {
        super(mimeRowId, "vnd.android.cursor.item/postal-address_v2");
    }

    public int getLabelType() {
        return getIntValue(labelType2);
    }

    public String getLabel() {
        return getStringValue(label2);
    }

    public String getStreet() {
        return getStringValue(street2);
    }

    public String getPobox() {
        return getStringValue(pobox2);
    }

    public String getNeighborhood() {
        return getStringValue(neighborhood2);
    }

    public String getCity() {
        return getStringValue(city2);
    }

    public String getRegion() {
        return getStringValue(region2);
    }

    public String getPostcode() {
        return getStringValue(postcode2);
    }

    public String getCountry() {
        return getStringValue(country2);
    }

    /**
     * Joins the non-null parts and leaves out country: street, PO box and neighborhood each get
     * their own line, and the last line combines city, region and postcode. For example, city
     * "Springfield", region "IL" and postcode "62701" give "Springfield, IL 62701", while with
     * city null the same data gives "IL 62701".
     */
    public String getFormattedAddress() {
        StringBuilder address = new StringBuilder();
        String street = getStreet();
        String pobox = getPobox();
        String neighborhood = getNeighborhood();
        String city = getCity();
        String region = getRegion();
        String postcode = getPostcode();
        if (street != null) {
            address.append(street).append('\n');
        }
        if (pobox != null) {
            address.append(pobox).append('\n');
        }
        if (neighborhood != null) {
            address.append(neighborhood).append('\n');
        }
        if (city != null) {
            address.append(city);
            if (region != null) {
                address.append(", ").append(region);
            }
            if (postcode != null) {
                address.append(' ').append(postcode);
            }
        } else if (region != null) {
            address.append(region);
            if (postcode != null) {
                address.append(' ').append(postcode);
            }
        } else if (postcode != null) {
            address.append(postcode);
        }
        return address.toString();
    }

    /**
     * Positions follow the declaration order of the column fields: the computed formatted address
     * is at 0 and the label type, as text, is at 1. The label is written to 2 only for type 0, so
     * other types leave it null; isPrimary is not included, and indices 10 to 14 stay null.
     */
    public String[] getValueArray() {
        String[] array = new String[15];
        array[0] = getFormattedAddress();
        array[1] = String.valueOf(getLabelType());
        if (getLabelType() == 0) {
            array[2] = getLabel();
        }
        array[3] = getStreet();
        array[4] = getPobox();
        array[5] = getNeighborhood();
        array[6] = getCity();
        array[7] = getRegion();
        array[8] = getPostcode();
        array[9] = getCountry();
        return array;
    }

    @Override
    public String getTableName() {
        return "address";
    }

    /**
     * Compares six parts in a fixed order and stops at the first mismatch. A part matches when
     * both sides are null or empty, or when the non-empty side equals the other ignoring case; for
     * example "Main St" matches "MAIN ST", and "" matches null. Label, type, country and primary
     * flag are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StructuredPostalAddress)) {
            return false;
        }
        StructuredPostalAddress other = (StructuredPostalAddress) o;
        String street = getStreet();
        String pobox = getPobox();
        String neighborhood = getNeighborhood();
        String city = getCity();
        String region = getRegion();
        String postcode = getPostcode();
        boolean matches = true;
        if (!TextUtils.isEmpty(street)) {
            matches = street.equalsIgnoreCase(other.getStreet());
        } else if (!TextUtils.isEmpty(other.getStreet())) {
            matches = false;
        }
        if (matches) {
            if (!TextUtils.isEmpty(pobox)) {
                matches = pobox.equalsIgnoreCase(other.getPobox());
            } else if (!TextUtils.isEmpty(other.getPobox())) {
                matches = false;
            }
        }
        if (matches) {
            if (!TextUtils.isEmpty(neighborhood)) {
                matches = neighborhood.equalsIgnoreCase(other.getNeighborhood());
            } else if (!TextUtils.isEmpty(other.getNeighborhood())) {
                matches = false;
            }
        }
        if (matches) {
            if (!TextUtils.isEmpty(city)) {
                matches = city.equalsIgnoreCase(other.getCity());
            } else if (!TextUtils.isEmpty(other.getCity())) {
                matches = false;
            }
        }
        if (matches) {
            if (!TextUtils.isEmpty(region)) {
                matches = region.equalsIgnoreCase(other.getRegion());
            } else if (!TextUtils.isEmpty(other.getRegion())) {
                matches = false;
            }
        }
        if (!matches) {
            return matches;
        }
        // Postcode is checked last: a non-empty postcode must match ignoring case, and an empty
        // one matches only an empty or null postcode.
        if (!TextUtils.isEmpty(postcode)) {
            return postcode.equalsIgnoreCase(other.getPostcode());
        }
        if (TextUtils.isEmpty(other.getPostcode())) {
            return matches;
        }
        return false;
    }

    /**
     * Mixes in, after foldCase, only the non-empty parts that equals compares, so null and empty
     * fields leave the hash unchanged, just as equals treats them alike.
     */
    @Override
    public int hashCode() {
        int hash = 23;
        String street = getStreet();
        String pobox = getPobox();
        String neighborhood = getNeighborhood();
        String city = getCity();
        String region = getRegion();
        String postcode = getPostcode();
        if (!TextUtils.isEmpty(street)) {
            // Seeding with the literal 23 gives the same result as using hash, which still holds
            // its start value here.
            hash = HashBuilder.combineObject(23, foldCase(street));
        }
        if (!TextUtils.isEmpty(pobox)) {
            hash = HashBuilder.combineObject(hash, foldCase(pobox));
        }
        if (!TextUtils.isEmpty(neighborhood)) {
            hash = HashBuilder.combineObject(hash, foldCase(neighborhood));
        }
        if (!TextUtils.isEmpty(city)) {
            hash = HashBuilder.combineObject(hash, foldCase(city));
        }
        if (!TextUtils.isEmpty(region)) {
            hash = HashBuilder.combineObject(hash, foldCase(region));
        }
        if (!TextUtils.isEmpty(postcode)) {
            return HashBuilder.combineObject(hash, foldCase(postcode));
        }
        return hash;
    }
}
