/*
 * Keeps one app's firewall entry for the firewall table, where three boolean columns mark it as
 * firewalled, blocked or whitelisted. On the JSON side those flags become a single type string:
 * parseValue sets the matching flag from it and formatValue rebuilds it from the flags. updated_at
 * moves between the server's timestamp text and epoch milliseconds. A missing icon file name is
 * filled from the Backup stored under the app's full name.
 */
package com.mirorix.vipre.db;

import com.mirorix.vipre.utils.HttpRequestHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Firewall extends DbBase
{

    public Firewall()
    {
    }

    @Override
    public String getTableName()
    {
        return "firewall";
    }

    /**
     * An unknown type string sets no flag, and the type value is returned unchanged either way. A
     * String updated_at becomes epoch milliseconds through parseTimestampToCalendar.
     */
    @Override
    protected Object parseValue(String name, Object value)
    {
        if(type.name.equals(name))
        {
            if("FirewalledApp".equals(value))
                setFirewallApp(true);
            else
            if("BlockedApp".equals(value))
                setBlockApp(true);
            else
            if("WhitelistedApp".equals(value))
                setMovingWhiteList(true);
        }
        if(updatedAt.name.equals(name) && (value instanceof String))
            value = Long.valueOf(HttpRequestHelper.parseTimestampToCalendar((String)value).getTimeInMillis());
        return value;
    }

    @Override
    protected ColumnNameType[] getColumns()
    {
        return ALL_COLUMNS;
    }

    @Override
    public long getId()
    {
        return getLongValue(idColumn);
    }

    public String getFullName()
    {
        return getStringValue(fullName);
    }

    @Override
    protected String getJsonKey()
    {
        return "app";
    }

    /**
     * Sends LIST_COLUMNS with no "app" wrapper, so neither the flags nor the type appear in this
     * output.
     */
    @Override
    public JSONObject toJsonObject()
    {
        return toJson(false, LIST_COLUMNS);
    }

    public boolean isBlockApp()
    {
        return getBooleanValue(blockApp);
    }

    public Firewall setBlockApp(boolean isBlocked)
    {
        setBooleanValue(blockApp, isBlocked);
        return this;
    }

    public boolean isFirewallApp()
    {
        return getBooleanValue(firewallApp);
    }

    public boolean isMovingWhiteList()
    {
        return getBooleanValue(movingWhiteList);
    }

    public Firewall setFirewallApp(boolean isFirewalled)
    {
        setBooleanValue(firewallApp, isFirewalled);
        return this;
    }

    /**
     * Returning null makes toJson skip the field, so firewall_app and block_app never reach JSON
     * even when listed.
     */
    @Override
    protected String toJsonName(String localName)
    {
        if(firewallApp.name.equals(localName) || blockApp.name.equals(localName)) //these flags are not sent as JSON fields
            return null;
        else
            return localName;
    }

    /**
     * The flags are checked in order firewalled, blocked, whitelisted. With none set the type is
     * null and toJson drops it.
     */
    @Override
    protected Object formatValue(String localName, Object value)
    {
        if(type.name.equals(localName))
        {
            String firewallType = null;
            if(isFirewallApp())
                firewallType = "FirewalledApp";
            else
            if(isBlockApp())
                firewallType = "BlockedApp";
            else
            if(isMovingWhiteList())
                firewallType = "WhitelistedApp";
            return firewallType;
        }
        // A null icon name falls back to the Backup found with getFullName() as alias; if there is
        // none, null is returned and the field is left out.
        if(iconFilename.name.equals(localName) && value == null)
        {
            Backup backups = DatabaseHelper.getInstance(getContext()).getBackupByAlias(getFullName());
            if(backups != null)
                return backups.getIconFilename();
        }
        if(updatedAt.name.equals(localName) && (value instanceof Long))
        {
            if(_jsonDateFormat == null)
                _jsonDateFormat = HttpRequestHelper.createDateFormat(getContext());
            value = _jsonDateFormat.format(new Date(((Long)value).longValue()));
        }
        return value;
    }

    public Firewall setMovingWhiteList(boolean isWhiteListed)
    {
        setBooleanValue(movingWhiteList, isWhiteListed);
        return this;
    }

    @Override
    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("Firewall");
        stringbuilder.append("{_jsonDateFormat=").append(_jsonDateFormat);
        stringbuilder.append('}');
        return stringbuilder.toString();
    }

    static final ColumnNameType appPackage;
    static final ColumnNameType fullName;
    static final ColumnNameType appName;
    static final ColumnNameType firewallApp;
    static final ColumnNameType blockApp;
    static final ColumnNameType movingWhiteList;
    static final ColumnNameType iconFilename;
    static final ColumnNameType appVersion;
    static final ColumnNameType updatedAt;
    static final ColumnNameType type;
    /**
     * ALL_COLUMNS, used for database writes, holds the three flags but not type; LIST_COLUMNS,
     * used for JSON, holds neither.
     */
    static final ColumnNameType ALL_COLUMNS[];
    static final ColumnNameType LIST_COLUMNS[];
    private SimpleDateFormat _jsonDateFormat;

    /**
     * The columns are assigned before the two arrays, which read those fields and would otherwise
     * hold nulls.
     */
    static 
    {
        appPackage = ColumnNameType.textColumn("app_package");
        fullName = ColumnNameType.textColumn("fullname");
        appName = ColumnNameType.labelColumn("name");
        firewallApp = ColumnNameType.booleanColumnWithDefault("firewall_app", false);
        blockApp = ColumnNameType.booleanColumnWithDefault("block_app", false);
        movingWhiteList = ColumnNameType.booleanColumnWithDefault("moving_white_list", false);
        iconFilename = ColumnNameType.textColumn("icon_filename");
        appVersion = ColumnNameType.textColumn("app_version");
        updatedAt = ColumnNameType.longColumn("updated_at");
        type = ColumnNameType.textColumn("type");
        ALL_COLUMNS = (new ColumnNameType[] {
            appPackage, fullName, appName, blockApp, firewallApp, movingWhiteList, iconFilename, appVersion, updatedAt
        });
        LIST_COLUMNS = (new ColumnNameType[] {
            updatedAt, appPackage, appName, fullName, iconFilename, appVersion
        });
    }
}
