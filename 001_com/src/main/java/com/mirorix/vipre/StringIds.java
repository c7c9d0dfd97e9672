package com.mirorix.vipre;

/**
 * String resource ids under the names VipreService reads.
 */
public final class StringIds {
	public static final int PREFERENCE_KEY = R.string.preference_key;

	private StringIds() {
	}
}
