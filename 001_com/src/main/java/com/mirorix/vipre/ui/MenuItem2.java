/*
 * Holds one menu entry: a title string resource, an optional icon resource, and the class or
 * intent to open.
 */
package com.mirorix.vipre.ui;

import android.content.Intent;

public class MenuItem2 {

	public int titleResource;

	/**
	 * Integer.MIN_VALUE is the no-icon marker that hasIcon tests; both constructors overwrite this
	 * default with the caller's value.
	 */
	public int iconResource = Integer.MIN_VALUE;

	public Class targetClass;

	public Intent intent;

	public MenuItem2(int titleResource, int iconResource, Intent intent, Class targetClass) {
		super();
		this.titleResource = titleResource;
		this.iconResource = iconResource;
		this.intent = intent;
		this.targetClass = targetClass;
	}

	public MenuItem2(int titleResource, int iconResource, Class targetClass) {
		this(titleResource, iconResource, null, targetClass);
	}

	public boolean hasIcon() {
		return iconResource != Integer.MIN_VALUE;
	}

}
