/*
 * Selects uppercase or lowercase digits for FileHelper.toHex output.
 */
package com.mirorix.vipre.utils;

public enum HexCase {
  UPPER, LOWER
}
