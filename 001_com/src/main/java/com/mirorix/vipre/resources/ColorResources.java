/*
 * Holds named int identifiers in one flat list, initialized in place except the four step_pager
 * fields, which the static block assigns. Names with a state suffix such as _disabled or _pressed
 * sit in runs of consecutive values. Several matching names without a suffix have values far above
 * those runs, so a value cannot be found by counting from a neighbour.
 */
package com.mirorix.vipre.resources;

public final class ColorResources {

    /**
     * The three action_menu_background fields are consecutive: focused 2131558403, normal
     * 2131558404, pressed 2131558405.
     */
    public static final int action_menu_background_focused = 2131558403;
    public static final int action_menu_background_normal = 2131558404;
    public static final int action_menu_background_pressed = 2131558405;
    public static final int black = 2131558408;
    public static final int button_disabled = 2131558412;
    public static final int button_focused = 2131558413;
    public static final int button_normal = 2131558414;
    public static final int button_pressed = 2131558415;
    public static final int cleaned_list_item_description = 2131558416;
    /**
     * The unsuffixed dark, light and tint fields take 2131558530 to 2131558532, away from their
     * suffixed variants at 2131558417 to 2131558424. The name common_google_signin_btn_text_dark
     * also appears in DrawableResources with 2130837552, so the qualifying class decides which
     * value is used.
     */
    public static final int common_google_signin_btn_text_dark = 2131558530;
    public static final int common_google_signin_btn_text_dark_default = 2131558417;
    public static final int common_google_signin_btn_text_dark_disabled = 2131558418;
    public static final int common_google_signin_btn_text_dark_focused = 2131558419;
    public static final int common_google_signin_btn_text_dark_pressed = 2131558420;
    public static final int common_google_signin_btn_text_light = 2131558531;
    public static final int common_google_signin_btn_text_light_default = 2131558421;
    public static final int common_google_signin_btn_text_light_disabled = 2131558422;
    public static final int common_google_signin_btn_text_light_focused = 2131558423;
    public static final int common_google_signin_btn_text_light_pressed = 2131558424;
    public static final int common_google_signin_btn_tint = 2131558532;
    /**
     * Lowest value in the class, 2131558401.
     */
    public static final int notification_action_color_filter = 2131558401;
    public static final int notification_icon_bg_color = 2131558452;
    public static final int notification_material_background_media_default_color = 2131558453;
    public static final int preference_catagory_background = 2131558454;
    public static final int primary_text_default_material_dark = 2131558459;
	public static final int red_button_disabled = 2131558461;
    public static final int red_button_focused = 2131558462;
    public static final int red_button_normal = 2131558463;
    public static final int red_button_pressed = 2131558464;
    public static final int ripple_material_light = 2131558469;
	/**
	 * Like tertiary_text_color at 2131558534 and text_color at 2131558535, this unsuffixed field
	 * sits in the 2131558530 range, while its disabled, normal and pressed variants are 2131558470
	 * to 2131558472.
	 */
	public static final int secondary_text_color = 2131558533;
    public static final int secondary_text_color_disabled = 2131558470;
    public static final int secondary_text_color_normal = 2131558471;
    public static final int secondary_text_color_pressed = 2131558472;
    public static final int secondary_text_default_material_dark = 2131558473;
    public static final int secondary_text_default_material_light = 2131558474;
    /**
     * The five sliding_list_item fields run 2131558475 to 2131558479 in name order, so focused_end
     * comes before focused_start.
     */
    public static final int sliding_list_item_focused_end = 2131558475;
    public static final int sliding_list_item_focused_start = 2131558476;
    public static final int sliding_list_item_normal = 2131558477;
    public static final int sliding_list_item_pressed_end = 2131558478;
    public static final int sliding_list_item_pressed_start = 2131558479;
    /**
     * Declared blank and assigned in the static block, so these four are read at runtime. They
     * cannot be used where Java requires a constant, such as a case label or an annotation value.
     */
    public static final int step_pager_next_tab_color;
    public static final int step_pager_previous_tab_color;
    public static final int step_pager_selected_last_tab_color;
    public static final int step_pager_selected_tab_color;
    /**
     * The twelve sys fields fill 2131558485 to 2131558496 in name order. sysTransparent at
     * 2131558494 is a separate value from transparent at 2131558509.
     */
    public static final int sysBlack = 2131558485;
    public static final int sysBlue = 2131558486;
    public static final int sysCyan = 2131558487;
    public static final int sysDkGray = 2131558488;
    public static final int sysGray = 2131558489;
    public static final int sysGreen = 2131558490;
    public static final int sysLtGray = 2131558491;
    public static final int sysMagenta = 2131558492;
    public static final int sysRed = 2131558493;
    public static final int sysTransparent = 2131558494;
    public static final int sysWhite = 2131558495;
    public static final int sysYellow = 2131558496;
    public static final int tertiary_text_color = 2131558534;
    public static final int tertiary_text_color_disabled = 2131558497;
    public static final int tertiary_text_color_normal = 2131558498;
    public static final int tertiary_text_color_pressed = 2131558499;
    public static final int text_color = 2131558535;
    public static final int text_color_disabled = 2131558500;
    public static final int text_color_normal = 2131558501;
    public static final int text_color_pressed = 2131558502;
    public static final int threat_list_item_description = 2131558503;
    public static final int threats_removed_text_color = 2131558504;
    public static final int threats_text_color = 2131558505;
    public static final int transparent = 2131558509;
    public static final int vipre_blue = 2131558512;
    public static final int vipre_default_background = 2131558513;
    public static final int vipre_grey_disabled = 2131558515;
    public static final int vipre_grey_focused = 2131558516;
    public static final int vipre_grey_normal = 2131558517;
    public static final int vipre_grey_pressed = 2131558518;
    public static final int white = 2131558529;

    static {
        // The step_pager values 2131558481 to 2131558484 fit between
        // sliding_list_item_pressed_start at 2131558479 and sysBlack at 2131558485, leaving
        // 2131558480 unused.
        step_pager_next_tab_color = 2131558481;
        step_pager_previous_tab_color = 2131558482;
        step_pager_selected_last_tab_color = 2131558483;
        step_pager_selected_tab_color = 2131558484;
    }

}
