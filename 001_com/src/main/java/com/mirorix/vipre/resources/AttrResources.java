/*
 * Holds named int identifiers. Most are initialized in place as compile-time constants, while the
 * five actionbarCompat fields are assigned in the static block, so their values are looked up at
 * runtime rather than copied into callers.
 */
package com.mirorix.vipre.resources;

public final class AttrResources {

    public static final int buttonSize = 2130772016;
    public static final int circleCrop = 2130772011;
    public static final int colorScheme = 2130772017;
    public static final int font = 2130771992;
    /**
     * The six fontProvider fields take 2130771985 to 2130771990 in the order Authority, Package,
     * Query, Certs, FetchStrategy, FetchTimeout, which is not the order in which they are
     * declared.
     */
    public static final int fontProviderAuthority = 2130771985;
    public static final int fontProviderCerts = 2130771988;
    public static final int fontProviderFetchStrategy = 2130771989;
    public static final int fontProviderFetchTimeout = 2130771990;
    public static final int fontProviderPackage = 2130771986;
    public static final int fontProviderQuery = 2130771987;
    public static final int fontStyle = 2130771991;
    public static final int fontWeight = 2130771993;
    public static final int icon = 2130772006;
    public static final int imageAspectRatio = 2130772010;
    public static final int imageAspectRatioAdjust = 2130772009;
    public static final int scopeUris = 2130772018;

    public static final int actionbarCompatButtonStyle;
    public static final int actionbarCompatLogoStyle;
    public static final int actionbarCompatProgressIndicatorStyle;
    public static final int actionbarCompatSeparatorStyle;
    public static final int actionbarCompatTextStyle;

    static {
        // The five values form the consecutive range 2130771972 to 2130771976, but in value order
        // they run Button, ProgressIndicator, Text, Logo, Separator, unlike the declaration order.
        actionbarCompatButtonStyle = 2130771972;
        actionbarCompatLogoStyle = 2130771975;
        actionbarCompatProgressIndicatorStyle = 2130771973;
        actionbarCompatSeparatorStyle = 2130771976;
        actionbarCompatTextStyle = 2130771974;
    }

}
