/*
 * Matches when the lowercased stored message contains the input line, which is not lowercased
 * itself.
 */
package com.caldabex.vipre.core.predicate;

import android.text.TextUtils;

import com.caldabex.vipre.common.Predicate;

public class StringContainsPredicate implements Predicate<String> {
	private String _message;

	public StringContainsPredicate(String message) {
		if (message != null)
			_message = message.toLowerCase();
	}

	@Override
	public boolean apply(String line) {
		// A null or empty message or line yields false.
		return (TextUtils.isEmpty(_message) || TextUtils.isEmpty(line)) ? false : _message.contains(line);
	}
}
