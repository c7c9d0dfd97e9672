package com.mirorix.vipre.ui.utils;

import android.app.Activity;
import android.content.Context;

/**
 * What the premium footer of a settings screen shows and does.
 */
public interface FooterContent {

	boolean isFooterVisible(Context context);

	CharSequence getFooterText(Context context);

	void onFooterClicked(Activity activity);
}
