/*
 * Builds a permission group record from a PermissionGroupInfo and collects the group's permissions
 * as Permission objects keyed by permission name. The constructor resolves name, label and desc
 * text from the declaring package's resources. It falls back to the localized uncategorized label
 * whenever the info, a resource id or a lookup is missing. When the record's permissions member is
 * formatted, it becomes a JSON array of each collected permission's values, so the output shows
 * the addPermission calls made before formatting.
 */
package com.mirorix.vipre.ui.av.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.collect.Maps;
import com.mirorix.vipre.R;
import com.mirorix.vipre.db.DbBase;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class PermissionGroup extends DbBase {
    private final Context context;
    private final Map permissions;

    public PermissionGroup(Context context, PermissionGroupInfo permissionGroupInfo) {
        this.context = context;
        PackageManager packageManager = context.getPackageManager();
        String uncategorizedPermissionGroupLabel = context.getString(R.string.uncategorized_permission_group);
        try {
            // A null info means permissions with no group; name and label both become the
            // uncategorized label, and desc becomes a fixed English sentence.
            if (permissionGroupInfo != null) {
                Resources res = packageManager.getResourcesForApplication(permissionGroupInfo.packageName == null ? context.getPackageName() : permissionGroupInfo.packageName);
                this.setTextValue("name", permissionGroupInfo.name);
                if (permissionGroupInfo.labelRes == 0) this.setTextValue("label", uncategorizedPermissionGroupLabel);
                else this.setTextValue("label", getStringOrDefault(res, permissionGroupInfo.labelRes, uncategorizedPermissionGroupLabel));
                // A zero resource id means none was declared; a declared id that fails to resolve
                // also yields the uncategorized label via getStringOrDefault.
                if (permissionGroupInfo.descriptionRes == 0) {
                    this.setTextValue("desc", uncategorizedPermissionGroupLabel);
                } else this.setTextValue("desc", getStringOrDefault(res, permissionGroupInfo.descriptionRes, uncategorizedPermissionGroupLabel));
            } else {
                this.setTextValue("name", uncategorizedPermissionGroupLabel);
                this.setTextValue("label", uncategorizedPermissionGroupLabel);
                this.setTextValue("desc", "No permission group description.");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            setFallbackValues(permissionGroupInfo, uncategorizedPermissionGroupLabel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            setFallbackValues(permissionGroupInfo, uncategorizedPermissionGroupLabel);
        } catch (NullPointerException e) {
            e.printStackTrace();
            setFallbackValues(permissionGroupInfo, uncategorizedPermissionGroupLabel);
        }
        // The permissions map and its placeholder value are set after the try block, so they exist
        // whichever branch ran.
        this.permissions = Maps.newHashMap();
        this.setTextValue("permissions", "");
    }

    private static String getStringOrDefault(Resources res, int resId, String fallback) {
        try {
            return res.getString(resId);
        } catch (Resources.NotFoundException e) {
            return fallback;
        }
    }

    private void setFallbackValues(PermissionGroupInfo permissionGroupInfo, String uncategorizedPermissionGroupLabel) {
        // Keeps the group's own name when one is known and uses the uncategorized label otherwise.
        this.setTextValue("name", permissionGroupInfo != null && permissionGroupInfo.name != null ? permissionGroupInfo.name : uncategorizedPermissionGroupLabel);
        this.setTextValue("label", uncategorizedPermissionGroupLabel);
        this.setTextValue("desc", uncategorizedPermissionGroupLabel);
    }

    @Override
    public String getTableName() {
        return "permissiongroup";
    }

    @Override
    public long insert(SQLiteDatabase database) {
        return -1L;
    }

    @Override
    public boolean insertOrUpdate(SQLiteDatabase database) {
        return true;
    }

    public void addPermission(PermissionInfo permissionInfo) {
        String key = permissionInfo.name;
        // The first Permission added for a name wins; later infos with the same name are ignored.
        if (!this.permissions.containsKey(key)) this.permissions.put(key, new Permission(this.context, permissionInfo));
    }

    public final String getLabel() {
        return this.getAsString("label");
    }

    @Override
    protected Object formatValue(String key, Object value) {
        if (key.equals("permissions")) {
            JSONArray jsonPermissions = new JSONArray();
            value = jsonPermissions;
            for (Map.Entry next : (Set<Map.Entry>) this.permissions.entrySet()) jsonPermissions.put(((Permission) next.getValue()).valuesToJson(false));
        }
        return value;
    }

    /**
     * Returns the live map, so changes made by callers show up in this group's formatted
     * permissions.
     */
    public final Map getPermissions() {
        return this.permissions;
    }

    @Override
    public String toString() {
        return "PermissionGroup{_permissions=" + this.permissions + "}";
    }
}
