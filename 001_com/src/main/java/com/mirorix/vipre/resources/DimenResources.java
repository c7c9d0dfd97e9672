/*
 * Holds named int identifiers grouped under the section comments. Most are compile-time constants
 * that are copied into callers, so changing one means recompiling every class that reads it.
 * actionbar_compat_height and the three step_pager fields are assigned in the static block instead
 * and are read at runtime.
 */
package com.mirorix.vipre.resources;

public final class DimenResources {

    /**
     * Values run against the size names: small is 2131230772, medium 2131230771 and large
     * 2131230770, so sorting by value does not sort from small to large.
     */
    public static final int text_size_small = 2131230772;
    public static final int text_size_medium = 2131230771;
    public static final int text_size_large = 2131230770;
    public static final int widget_margin = 2131230774;

    // Button dimens
    public static final int compat_button_padding_horizontal_material = 2131230732;
    /**
     * The button group spans 2131230730 to 2131230734: the two insets come first, then the two
     * paddings, then the corner.
     */
    public static final int compat_button_padding_vertical_material = 2131230733;
    public static final int compat_control_corner_material = 2131230734;
    public static final int compat_button_inset_horizontal_material = 2131230730;
    public static final int compat_button_inset_vertical_material = 2131230731;

    // Preference dimens
    public static final int preference_icon_minWidth = 2131230762;
    public static final int preference_widget_width = 2131230765;
    public static final int preference_child_padding_side = 2131230761;
    public static final int preference_item_padding_side = 2131230764;
    public static final int preference_item_padding_inner = 2131230763;

    // Notification dimens
    public static final int notification_large_icon_height = 2131230753;
    public static final int notification_large_icon_width = 2131230754;
    public static final int notification_subtext_size = 2131230758;
    public static final int notification_small_icon_size_as_large = 2131230757;
    public static final int notification_small_icon_background_padding = 2131230756;
    public static final int notification_right_icon_size = 2131230755;
    /**
     * These four notification fields take 2131230725 to 2131230728, well below the rest of the
     * notification group at 2131230750 to 2131230760.
     */
    public static final int notification_right_side_padding_top = 2131230725;
    public static final int notification_media_narrow_margin = 2131230728;
    public static final int notification_big_circle_margin = 2131230752;
    public static final int notification_content_margin_start = 2131230726;
    public static final int notification_main_column_padding_top = 2131230727;
    public static final int notification_top_pad = 2131230759;
    public static final int notification_top_pad_large_text = 2131230760;
    public static final int notification_action_text_size = 2131230751;
    public static final int notification_action_icon_size = 2131230750;

    // Actionbar Compat dimens
    public static final int actionbar_compat_height;

    // Step pager compat dimens
    public static final int step_pager_tab_width;
    /**
     * step_pager_tab_width, spacing and height are declared in that order but assigned 2131230769,
     * 2131230768 and 2131230767. 2131230766 is left unused between them and the preference group.
     */
    public static final int step_pager_tab_spacing;
    public static final int step_pager_tab_height;

    // Colorstrip dimen
    public static final int colorstrip_height = 2131230724;

    // Title dimen
    public static final int title_height = 2131230773;

    static {
        actionbar_compat_height = 2131230729;
        step_pager_tab_height = 2131230767;
        step_pager_tab_spacing = 2131230768;
        step_pager_tab_width = 2131230769;
    }

}
