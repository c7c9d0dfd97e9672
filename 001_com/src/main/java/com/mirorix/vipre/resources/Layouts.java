package com.mirorix.vipre.resources;

import com.mirorix.vipre.R;

/**
 * Layout resource IDs, the generated R.layout ids of the same names.
 */
public final class Layouts {
    public static final int activity_singlepane_empty = R.layout.activity_singlepane_empty;
    public static final int popup = R.layout.popup;
    public static final int action_item = R.layout.action_item;
}
