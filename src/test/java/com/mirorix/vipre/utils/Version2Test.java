/*
 * Checks that Version2 compares dotted versions part by part as numbers, major first, so 1.10.0
 * ranks above 1.9.9.
 */
package com.mirorix.vipre.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Version2Test {

	@Test
	public void comparesThePartsAsNumbersMajorFirst() throws Exception {
		assertTrue(Version2.parse("1.10.0").compareTo(Version2.parse("1.9.9")) > 0);
		assertTrue(Version2.parse("2.0.0").compareTo(Version2.parse("1.99.99")) > 0);
		assertTrue(Version2.parse("1.2.3").compareTo(Version2.parse("1.2.14")) < 0);
	}
}
