/*
 * Models one website entry of a contact for backup, created either from a URL, label type and
 * label or from JSON, and stored through CommonData under the website MIME type. The Context
 * passed in is kept, and its resources supply the app's label strings when a standard label type
 * is given. Equality and hashing depend only on the URL, ignoring case.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.mirorix.vipre.R;
import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.utils.HashBuilder;

import org.json.JSONObject;

public class Website extends CommonData {
    static final ColumnNameType url2;
    static final ColumnNameType labelType2;
    static final ColumnNameType label2;
    /**
     * Set by both constructors; the field-wise constructor uses its resources to look up label
     * strings.
     */
    private final Context context;

    @Override
    public Object[] getValues2() {
        return getValueArray();
    }

    static {
        url2 = ColumnNameType.textColumn("url");
        labelType2 = ColumnNameType.integerColumn("label_type");
        label2 = ColumnNameType.textColumn("label");
    }

    public static Website create(Context context, long mimeRowId, String url, int labelType, String label) {
        return new Website(context, mimeRowId, url, labelType, label);
    }

    public static Website fromJson(Context context, JSONObject data) {
        return new Website(context, data);
    }

    private Website(Context context, JSONObject data) {
        super(data, "vnd.android.cursor.item/website");
        this.context = context;
    }

    private Website(Context context, long mimeRowId) {
        super(mimeRowId, "vnd.android.cursor.item/website");
        this.context = context;
    }

    private Website(Context context, long mimeRowId, String url, int labelType, String label) {
        this(context, mimeRowId);
        setColumnText(url2, url);
        setIntValue(labelType2, labelType);
        // Type 0 with a non-null label keeps the caller's text; every other case stores an app
        // string chosen by type. Types 1 to 7 map to homepage, blog, profile, home, work, FTP and
        // other, and any other value, including 0 with a null label, falls back to
        // custom_relation. For example, type 2 stores the website_blog text.
        if (labelType == 0 && label != null) {
            setColumnText(label2, label);
        } else {
            int labelValue;
            Resources resources = context.getResources();
            switch (labelType) {
                case 1:
                    labelValue = R.string.website_homepage;
                    break;
                case 2:
                    labelValue = R.string.website_blog;
                    break;
                case 3:
                    labelValue = R.string.website_profile;
                    break;
                case 4:
                    labelValue = R.string.website_home;
                    break;
                case 5:
                    labelValue = R.string.website_work;
                    break;
                case 6:
                    labelValue = R.string.website_ftp;
                    break;
                case 7:
                    labelValue = R.string.website_other;
                    break;
                default:
                    labelValue = R.string.custom_relation;
                    break;
            }
            setColumnText(label2, resources.getString(labelValue));
        }
    }

    /**
     * Only indices 0 to 2 are filled: the URL, the label type as text, and the label when the type
     * is 0. The other slots of the 16-element array stay null.
     */
    public String[] getValueArray() {
        String[] array = new String[16];
        array[0] = getUrl();
        array[1] = String.valueOf(getLabelType());
        if (getLabelType() == 0) {
            array[2] = getLabel();
        }
        return array;
    }

    public String getUrl() {
        return getStringValue(url2);
    }

    public int getLabelType() {
        return getIntValue(labelType2);
    }

    public String getLabel() {
        return getStringValue(label2);
    }

    @Override
    public String getTableName() {
        return "website";
    }

    /**
     * Two websites are equal when their URLs match ignoring case, or when both URLs are null or
     * empty; labels are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Website)) {
            return false;
        }
        Website other = (Website) o;
        String myUrl = getUrl();
        if (!TextUtils.isEmpty(myUrl)) {
            return myUrl.equalsIgnoreCase(other.getUrl());
        }
        return TextUtils.isEmpty(other.getUrl());
    }

    /**
     * Only a non-empty URL is folded into the hash, so null and empty URLs share the start value
     * 23, matching how equals treats them.
     */
    @Override
    public int hashCode() {
        int hash = 23;
        String myUrl = getUrl();
        if (!TextUtils.isEmpty(myUrl)) {
            hash = HashBuilder.combineObject(23, foldCase(myUrl));
        }
        return hash;
    }
}
