/*
 * Matches when the input equals one of the stored message's words.
 */
package com.caldabex.vipre.core.predicate;

import android.text.TextUtils;

import com.caldabex.vipre.common.Predicate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class WordComparePredicate implements Predicate<String> {
	private String _message;
	private Set<String> _set = new HashSet<String>();

	public WordComparePredicate(final String message) {
		if (message != null) {
			_message = message;

			// Words are lowercased, stripped of punctuation and split on whitespace, so "Hi,
			// there!" yields hi and there.
			final String[] split = message.toLowerCase().replaceAll("\\p{Punct}", "").split("\\s+");
			if (split != null)
				_set.addAll(Arrays.asList(split));
		}
	}

	@Override
	public boolean apply(String line) {
		// The input is compared exactly, without that normalizing.
		return (TextUtils.isEmpty(line)) ? false : _set.contains(line);
	}
}
