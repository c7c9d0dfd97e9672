/*
 * Integer file-type ids: ZIP, APK, PNG, ELF and EICAR take 10001 to 10005, DEX is 1657, and -1
 * marks an unknown type.
 */
package com.caldabex.vipre.common;

public final class VipreMimeTypeIds
{
	public static final int MIME_ZIP = 10000 + 4;
	public static final int MIME_APK = 10000 + 1;
	public static final int MIME_PNG = 10000 + 2;
	public static final int MIME_ELF = 10000 + 3;
	public static final int MIME_EICAR = 10000 + 5;


	public static final int MIME_DEX = 1650 + 7;
	public static final int MIME_UNKNOWN = -1;
}
