/*
 * Maps names to int identifiers as public static final fields, one group per name prefix. Most are
 * initialized in place, so they are compile-time constants that the Java compiler copies into each
 * class that uses them. db_names is assigned in the static block instead, so it is read at
 * runtime.
 */
package com.mirorix.vipre.resources;

public final class ArrayResources {

    /**
     * Sits at 2131623977, between the consecutive block that ends at 2131623975 and db_names at
     * 2131623978; 2131623976 is not used here.
     */
    public static final int clean_malware_actions_array = 2131623977;
    /**
     * A blank final with no initializer, so it must be assigned exactly once in the static block.
     * Because of that it is not a constant variable and cannot serve as a switch case label or an
     * annotation value.
     */
    public static final int db_names;

    /**
     * Backup_33 through User_76 take the forty consecutive values 2131623936 to 2131623975 in
     * ASCII name order, so Device_34 follows DeviceStats_33 because the underscore sorts after
     * capital letters.
     */
    public static final int Backup_33 = 2131623936;
    public static final int Backup_36 = 2131623937;
    public static final int Backup_74 = 2131623938;
    public static final int Backup_75 = 2131623939;

    public static final int BrowserHistorySyncProvider_81 = 2131623940;

    public static final int ContactsSyncProvider_78 = 2131623941;
    public static final int ContactsSyncProvider_82 = 2131623942;

    public static final int DeviceConfigurationProvider_79 = 2131623943;

    public static final int DeviceConfigurationProvider_89 = 2131623944;

    public static final int DeviceConfigurationProvider_90 = 2131623945;

    public static final int DeviceConfigurationProvider_92 = 2131623946;

    public static final int DeviceProvider_80 = 2131623947;
    public static final int DeviceProvider_83 = 2131623948;
    public static final int DeviceProvider_84 = 2131623949;

    public static final int DeviceProvider_86 = 2131623950;
    public static final int DeviceProvider_89 = 2131623951;

    public static final int DeviceProvider_93 = 2131623952;
    public static final int DeviceStats_33 = 2131623953;

    public static final int Device_34 = 2131623954;
    public static final int Device_50 = 2131623955;
    public static final int Device_64 = 2131623956;

    public static final int Device_76 = 2131623957;

    public static final int Firewall_48 = 2131623958;
    public static final int Firewall_66 = 2131623959;

    public static final int Firewall_71 = 2131623960;

    public static final int LocationProvider_91 = 2131623961;

    public static final int Package_73 = 2131623962;

    public static final int Package_77 = 2131623963;

    public static final int Package_87 = 2131623964;
    public static final int ScanDetails_61 = 2131623965;
    public static final int ScanDetails_62 = 2131623966;

    public static final int ScanDetails_63 = 2131623967;

    public static final int ScanDetails_72 = 2131623968;

    public static final int ScanDetails_93 = 2131623969;

    public static final int ScanLogProvider_88 = 2131623970;

    public static final int ScanLogProvider_94 = 2131623971;

    public static final int UserProvider_86 = 2131623972;

    public static final int User_57 = 2131623973;

    public static final int User_65 = 2131623974;

    public static final int User_76 = 2131623975;

    /**
     * This field and preferences_product_values hold the adjacent values 2131623983 and
     * 2131623984, after a gap above db_names.
     */
    public static final int preferences_product_labels = 2131623983;

    public static final int preferences_product_values = 2131623984;

    static {
        db_names = 2131623978;
    }

}
