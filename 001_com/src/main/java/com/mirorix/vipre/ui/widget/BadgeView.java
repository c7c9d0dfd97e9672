package com.mirorix.vipre.ui.widget;

import android.content.Context;
import android.view.View;

/**
 * The app's own badge: ViewBadger's BadgeView that can hide (a()), show (a(boolean animate)) and
 * let go of its target.
 */
public class BadgeView extends com.readystatesoftware.viewbadger.BadgeView {

	public BadgeView(Context context, View target) {
		super(context, target);
	}

	/** hide() */
	public void a() {
		setVisibility(GONE);
	}

	/** show(animate) */
	public void a(boolean animate) {
		show();
	}

	public void setTarget(View target) {
		this.target = target;
	}
}
