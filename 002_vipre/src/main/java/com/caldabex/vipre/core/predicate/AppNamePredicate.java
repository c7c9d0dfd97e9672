/*
 * Matches a colon-separated line when any of its fields exactly equals the stored package name or
 * component.
 */
package com.caldabex.vipre.core.predicate;

import com.caldabex.vipre.common.Predicate;

public class AppNamePredicate implements Predicate<String> {
	private String _component;
	private String _packageName;

	public AppNamePredicate(String compoenent, String packageName) {
		if (compoenent != null)
			_component = compoenent;

		if (packageName != null)
			_packageName = packageName;

	}

	@Override
	public boolean apply(String input) {
		final String[] lineElements = input.split(":");
		if (lineElements != null) {
			for (String lineElement : lineElements) {
				// A null constructor argument leaves its field null, and equals never matches
				// null, so that name never matches.
				if (lineElement.equals(_packageName) || lineElement.equals(_component)) {
					return true;
				}
			}
		}

		return false;
	}
}
