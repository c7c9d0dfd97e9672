package com.mirorix.vipre.resources;

import com.mirorix.vipre.R;

/**
 * Menu resource IDs, the generated R.menu ids of the same names.
 */
public final class MenuResources {
    public static final int default_menu_items = R.menu.default_menu_items;
    public static final int moreoverflow_menu_item = R.menu.moreoverflow_menu_item;
}
