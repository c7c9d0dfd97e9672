/*
 * Builds a permission record from a PermissionInfo and exposes it as name, label and desc text
 * columns, resolving the label and description text through the declaring package's resources. The
 * database write methods are overridden to write nothing, and getLabel reads back the resolved
 * label.
 */
package com.mirorix.vipre.ui.av.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.db.DbBase;

public class Permission extends DbBase {
    static final ColumnNameType nameColumn = ColumnNameType.textColumn("name");
    static final ColumnNameType labelColumn = ColumnNameType.textColumn("label");
    static final ColumnNameType descColumn = ColumnNameType.textColumn("desc");
    private static final ColumnNameType[] columns = new ColumnNameType[]{nameColumn, labelColumn, descColumn};

    public Permission(Context context, PermissionInfo permissionInfo) {
        PackageManager packageManager = context.getPackageManager();
        // All three columns start as the permission name, so any column not reached when a lookup
        // throws keeps the name; for example, a missing label resource leaves both label and desc
        // as the name.
        this.setColumnText(nameColumn, permissionInfo.name);
        this.setColumnText(labelColumn, permissionInfo.name);
        this.setColumnText(descColumn, permissionInfo.name);
        try {
            // A null packageName falls back to this app's own package.
            Resources res = packageManager.getResourcesForApplication(permissionInfo.packageName == null ? context.getPackageName() : permissionInfo.packageName);
            this.setColumnText(nameColumn, permissionInfo.name);
            if (permissionInfo.labelRes == 0) this.setColumnText(labelColumn, permissionInfo.name);
            else this.setColumnText(labelColumn, res.getString(permissionInfo.labelRes));
            // With no description resource, the description falls back to the name and the
            // constructor returns early.
            if (permissionInfo.descriptionRes == 0) {
                this.setColumnText(descColumn, permissionInfo.name);
                return;
            }
            this.setColumnText(descColumn, res.getString(permissionInfo.descriptionRes));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ColumnNameType[] getColumns() {
        return columns;
    }

    @Override
    public String getTableName() {
        return "permission";
    }

    @Override
    public long insert(SQLiteDatabase database) {
        return -1L;
    }

    @Override
    public boolean insertOrUpdate(SQLiteDatabase database) {
        return true;
    }

    public final String getLabel() {
        return this.getStringValue(labelColumn);
    }
}
