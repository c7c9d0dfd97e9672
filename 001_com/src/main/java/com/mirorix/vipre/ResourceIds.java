/*
 * Gathers the action bar's resource ids into nested classes named after Android resource types
 * (attr, dimen, drawable, id, string), so callers write ResourceIds.id.colorstrip much as they
 * would write R.id.colorstrip. No class here has any behaviour or changing state.
 */
package com.mirorix.vipre;

import com.mirorix.vipre.resources.AttrResources;
import com.mirorix.vipre.resources.DimenResources;
import com.mirorix.vipre.resources.DrawableResources;
import com.mirorix.vipre.resources.IdResources;

/**
 * The resource ids the compat action bar uses, grouped by type; each is the number that
 * com.mirorix.vipre.resources gives it, or the generated R id where that has none.
 */
public final class ResourceIds {

    /**
     * Each field holds the same value as the AttrResources field of the same name.
     */
    public static final class attr {
        public static final int actionbarCompatButtonStyle = AttrResources.actionbarCompatButtonStyle;
        public static final int actionbarCompatLogoStyle = AttrResources.actionbarCompatLogoStyle;
        public static final int actionbarCompatProgressIndicatorStyle = AttrResources.actionbarCompatProgressIndicatorStyle;
        public static final int actionbarCompatSeparatorStyle = AttrResources.actionbarCompatSeparatorStyle;
        public static final int actionbarCompatTextStyle = AttrResources.actionbarCompatTextStyle;
    }

    /**
     * The height the compat action bar is laid out with, taken from DimenResources.
     */
    public static final class dimen {
        public static final int actionbar_compat_height = DimenResources.actionbar_compat_height;
    }

    public static final class drawable {
        public static final int ic_action_menu = DrawableResources.ic_action_menu;
        public static final int ic_title_home = DrawableResources.ic_title_home;
    }

    /**
     * Each field holds the same value as the IdResources field of the same name.
     */
    public static final class id {
        public static final int actionbar_compat = IdResources.actionbar_compat;
        public static final int actionbar_compat_logo = IdResources.actionbar_compat_logo;
        public static final int colorstrip = IdResources.colorstrip;
        public static final int menu_refresh = IdResources.menu_refresh;
        public static final int menu_refresh_progress = IdResources.menu_refresh_progress;
    }

    public static final class string {
        /**
         * This is the only group read from the generated R class.
         */
        public static final int description_home = R.string.description_home;
    }
}
