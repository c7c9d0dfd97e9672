/*
 * Forwards each FooterContent call unchanged to the wrapped instance, so a subclass can override
 * only the calls it changes and inherit the rest.
 */
package com.mirorix.vipre.ui.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Passes every call on to the footer content it wraps.
 */
public class FooterContentAdapter implements FooterContent {

	/**
	 * Set once in the constructor; a null here fails only at the first forwarded call.
	 */
	private final FooterContent content;

	public FooterContentAdapter(FooterContent content) {
		this.content = content;
	}

	@Override
	public boolean isFooterVisible(Context context) {
		return content.isFooterVisible(context);
	}

	@Override
	public CharSequence getFooterText(Context context) {
		return content.getFooterText(context);
	}

	@Override
	public void onFooterClicked(Activity activity) {
		content.onFooterClicked(activity);
	}
}
