/*
 * Names the app's style ids as constants, each copied from the R.style field of the same name.
 */
package com.mirorix.vipre.resources;

import com.mirorix.vipre.R;

/**
 * Style resource IDs, the generated R.style ids of the same names.
 */
public final class Styles {
    public static final int AlertDialog = R.style.AlertDialog;
    /**
     * The pop-up animations come in Left, Right and Center for both PopUp and PopDown, six in all.
     */
    public static final int Animations_PopUpMenu_Left = R.style.Animations_PopUpMenu_Left;
    public static final int Animations_PopUpMenu_Right = R.style.Animations_PopUpMenu_Right;
    public static final int Animations_PopUpMenu_Center = R.style.Animations_PopUpMenu_Center;
    public static final int Animations_PopDownMenu_Left = R.style.Animations_PopDownMenu_Left;
    public static final int Animations_PopDownMenu_Right = R.style.Animations_PopDownMenu_Right;
    public static final int Animations_PopDownMenu_Center = R.style.Animations_PopDownMenu_Center;
}
