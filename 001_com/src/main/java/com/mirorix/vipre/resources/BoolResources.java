/*
 * Holds five named int identifiers, three of which are assigned in the static block and so are not
 * compile-time constants.
 */
package com.mirorix.vipre.resources;

public final class BoolResources {

    public static final int abc_action_bar_embed_tabs = 2131492865;

    public static final int debug;

    public static final int portrait_only;

    public static final int update_from_market;

    public static final int white_list_functionality = 2131492873;

    static {
        debug = 2131492866;
        // Smallest value in the class, 2131492864, one below abc_action_bar_embed_tabs.
        portrait_only = 2131492864;
        update_from_market = 2131492872;
    }
}
