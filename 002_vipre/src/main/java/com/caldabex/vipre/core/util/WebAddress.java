package com.caldabex.vipre.core.util;

import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a web address, read leniently: the scheme, user info, port and path may be left
 * out, so "Example.com/a" and "http://user@example.com:80/" both have the host "example.com".
 */
public class WebAddress {
	private static final Pattern ADDRESS = Pattern.compile(
			"^(?:[a-zA-Z][a-zA-Z0-9+.-]*://)?(?:[^@/]*@)?([^/:?#]+)(?::\\d*)?(?:[/?#].*)?$");

	private final String host;

	public WebAddress(String address) throws ParseException {
		Matcher matcher = ADDRESS.matcher(address);
		if (!matcher.matches()) {
			throw new ParseException("Not a web address: " + address, 0);
		}
		host = matcher.group(1).toLowerCase(Locale.ROOT);
	}

	public String getHost() {
		return host;
	}
}
