/*
 * Models an installed application as a DbBase record whose permgroups member is serialized as a
 * JSON array built from the values of its permission groups; the database write methods are
 * overridden to write nothing.
 */
package com.mirorix.vipre.ui.av.util;

import android.database.sqlite.SQLiteDatabase;

import com.mirorix.vipre.db.DbBase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class Application extends DbBase {
    private Map permissionGroups = new HashMap();

    @Override
    public String getTableName() {
        return "app";
    }

    @Override
    public long insert(SQLiteDatabase database) {
        return -1L;
    }

    @Override
    public boolean insertOrUpdate(SQLiteDatabase database) {
        return true;
    }

    @Override
    protected Object formatValue(String memberName, Object memberValue) {
        if(memberName.equals("permgroups")) {
            JSONArray jsonPermgroups = new JSONArray();
            memberValue = jsonPermgroups;
            // Each map value is cast to PermissionGroup, so a value of any other type throws
            // ClassCastException; an empty map yields an empty array.
            for (Map.Entry next : (Set<Map.Entry>) permissionGroups.entrySet()) jsonPermgroups.put(((PermissionGroup) next.getValue()).valuesToJson(false));
        }
        return memberValue;
    }

    @Override
    public String toString() {
        return "Application{_permissionGroups=" + this.permissionGroups + "}";
    }
}
