/*
 * Matches when the input is a substring of the stored number with its punctuation removed.
 */
package com.caldabex.vipre.core.predicate;

import com.caldabex.vipre.common.Predicate;

import java.util.regex.Pattern;

public class PhoneNumberPredicate implements Predicate<String> {
	private final String _phoneNumber;

	public PhoneNumberPredicate(String phoneNumber) {
		final Pattern phoneNumberPattern = Pattern.compile("\\p{Punct}");
		_phoneNumber = phoneNumberPattern.matcher(phoneNumber).replaceAll("").toLowerCase();
	}

	@Override
	public boolean apply(String input) {
		// Inputs shorter than seven characters never match, and the input is neither stripped nor
		// lowercased.
		return input.length() >= 7 && _phoneNumber.contains(input);
	}
}
