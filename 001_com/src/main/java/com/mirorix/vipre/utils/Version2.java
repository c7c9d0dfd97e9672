/*
 * Parses and compares version strings of the form major.minor.patch followed by an optional
 * free-text suffix.
 */
package com.mirorix.vipre.utils;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Version2 {
	private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(.*)");
	
	private final int major;
	private final int minor;
	private final int patch;
	private final String suffix;
	
	public Version2(final int major, final int minor, final int patch, final String suffix) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.suffix = suffix;
	}
	
	/**
	 * Example: "1.2.3-beta" gives 1, 2, 3 and suffix "-beta", while "1.2" fails to match and
	 * throws ParseException at offset 0. A digit group beyond int range makes parseInt throw
	 * NumberFormatException.
	 */
	public static Version2 parse(final String version) throws ParseException {
		final Matcher matcher = VERSION_PATTERN.matcher(version);
		
		if(!matcher.matches()) {
			throw new ParseException("incorrectly formatted version number: " + version, 0);
		}
		
		final int major = Integer.parseInt(matcher.group(1));
		final int minor = Integer.parseInt(matcher.group(2));
		final int patch = Integer.parseInt(matcher.group(3));
		final String suffix = matcher.group(4);
		
		return new Version2(major, minor, patch, suffix);
	}
	
	/**
	 * The sign gives the order and the size names the first differing part: 3 for major, 2 for
	 * minor, 1 for patch. The suffix is ignored, so 1.4.0 against 1.2.9 gives 2.
	 */
	public int compareTo(final Version2 other) {
		return ((major < other.major) ? -3 :
				((major > other.major) ? 3 :
						((minor < other.minor) ? -2 :
								((minor > other.minor) ? 2 :
										((patch < other.patch) ? -1 :
												((patch > other.patch) ? 1 : 0))))));
	}
	
	public String format() {
		return this.major + "." + this.minor + "." + this.patch;
	}
}
