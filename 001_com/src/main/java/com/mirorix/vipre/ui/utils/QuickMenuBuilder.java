package com.mirorix.vipre.ui.utils;

import android.content.Context;

import com.android.internal.view.menu.MenuBuilder;

/**
 * A detached options menu that the activity fills through its usual menu callbacks, so that the
 * compat action bar can build its buttons from the items.
 */
class QuickMenuBuilder extends MenuBuilder {

	QuickMenuBuilder(Context context) {
		super(context);
	}
}
