/*
 * Models a relation data row of a contact ("relation" table): a related person's name, a label
 * type and a label text. When the type is not custom, the constructor turns it into a display
 * label from the app's string resources. getRowValues gives the values positionally. equals and
 * hashCode work on the name alone and ignore case, so the label does not affect matching.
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

public class Relation extends CommonData{
    static final ColumnNameType name = ColumnNameType.textColumn("name");
    static final ColumnNameType labelType = ColumnNameType.integerColumn("label_type");
    static final ColumnNameType label = ColumnNameType.textColumn("label");

    /**
     * Kept so the constructor can resolve label strings from the app resources; a JSON-built
     * relation only stores it.
     */
    private Context context;

    @Override
    public Object[] getValues2() {
        return getRowValues();
    }

    public static Relation create(Context context, long rowId, String name, int labelType, String label)
    {
        return new Relation(context, rowId, name, labelType, label);
    }

    public static Relation fromJson(Context context, JSONObject obj)
    {
        return new Relation(context, obj);
    }

    private Relation(Context context, JSONObject obj) {
        super(obj, CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
        this.context = context;
    }

    private Relation(Context context, long rowId) {
        super(rowId, CommonDataKinds.Relation.CONTENT_ITEM_TYPE);
        this.context = context;
    }

    private Relation(Context context, long rowId, String name, int labelType, String label) {
        this(context, rowId);

        setColumnText(Relation.name, name);
        setIntValue(Relation.labelType, labelType);

        // Caller text is kept only for type 0 with a label. Type 0 with a null label falls through
        // to the switch, matches no case, and gets the custom_relation string.
        if (labelType == 0 && label != null)
        {
            setColumnText(Relation.label, label);
        }
        else
        {
            Resources res = context.getResources();
            int resourceId = R.string.custom_relation;
            // Any type not listed, including unknown numbers, keeps the custom_relation default.
            switch (labelType)
            {
                case CommonDataKinds.Relation.TYPE_ASSISTANT:   resourceId = R.string.assistant_relation;           break;
                case CommonDataKinds.Relation.TYPE_BROTHER:     resourceId = R.string.brother_relation;             break;
                case CommonDataKinds.Relation.TYPE_CHILD:       resourceId = R.string.child_relation;               break;
                case CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER: resourceId = R.string.domestic_partner_relation;    break;
                case CommonDataKinds.Relation.TYPE_FATHER:      resourceId = R.string.father_relation;      break;
                case CommonDataKinds.Relation.TYPE_FRIEND:      resourceId = R.string.friend_relation;      break;
                case CommonDataKinds.Relation.TYPE_MANAGER:     resourceId = R.string.manager_relation;     break;
                case CommonDataKinds.Relation.TYPE_MOTHER:      resourceId = R.string.mother_relation;      break;
                case CommonDataKinds.Relation.TYPE_PARENT:      resourceId = R.string.parent_relation;      break;
                case CommonDataKinds.Relation.TYPE_PARTNER:     resourceId = R.string.partner_relation;     break;
                case CommonDataKinds.Relation.TYPE_REFERRED_BY: resourceId = R.string.referred_by_relation;    break;
                case CommonDataKinds.Relation.TYPE_RELATIVE:    resourceId = R.string.relative_relation;    break;
                case CommonDataKinds.Relation.TYPE_SISTER:      resourceId = R.string.sister_relation;      break;
                case CommonDataKinds.Relation.TYPE_SPOUSE:      resourceId = R.string.spouse_relation;      break;
            }

            setColumnText(Relation.label, res.getString(resourceId));
        }
    }

    /**
     * Slot 0 holds the name, slot 1 the label type as text, and slot 2 the label only for type 0.
     * The other 13 of the 16 slots stay null.
     */
    public String[] getRowValues()
    {
        String[] r = new String[16];

        r[0] = getName();
        r[1] = String.valueOf(getLabelType());

        if (getLabelType() == 0)
            r[2] = getStringValue(label);

        return r;
    }

    public String getName() {
        return getStringValue(name);
    }

    public int getLabelType() {
        return getIntValue(labelType);
    }

    @Override
    public String getTableName() {
        return "relation";
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Relation)) return false;

        final Relation relation = (Relation)o;

        String value = getName();
        // Names are compared ignoring case; for example, "Mom" equals "mom".
        if (!TextUtils.isEmpty(value))
            return value.equalsIgnoreCase(relation.getName());

        // An empty or null name matches only another empty or null name.
        return TextUtils.isEmpty(relation.getName());
    }

    @Override
    public int hashCode() {
        int result = 23;

        String value = getName();
        if (TextUtils.isEmpty(value))
            return result;

        // The name is passed through foldCase before hashing, to line up with the case-insensitive
        // equals.
        return HashBuilder.combineObject(result, foldCase(value));
    }
}
