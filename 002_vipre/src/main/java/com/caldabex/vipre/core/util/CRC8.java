package com.caldabex.vipre.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The 8-byte digest that the hash lists hold: a CRC-64 (ECMA-182 polynomial, reflected, as xz
 * uses it) over the whole stream, most significant byte first.
 */
public class CRC8 {
	private static final long POLYNOMIAL = 0xC96C5795D7870F42L;
	private static final long[] TABLE = new long[256];

	static {
		for (int i = 0; i < TABLE.length; i++) {
			long crc = i;
			for (int bit = 0; bit < 8; bit++) {
				crc = ((crc & 1) != 0) ? (crc >>> 1) ^ POLYNOMIAL : crc >>> 1;
			}
			TABLE[i] = crc;
		}
	}

	public static CRC8 getInstance() {
		return new CRC8();
	}

	/**
	 * Reads the stream to its end, unless the scan is cancelled. No format scanned here has a
	 * footer, so includeFooter changes nothing.
	 */
	public byte[] calculateAsBytes(InputStream is, boolean cancelFlag, boolean includeFooter) throws IOException {
		long crc = -1L;
		byte[] buffer = new byte[8192];
		int count;
		while (!cancelFlag && (count = is.read(buffer)) != -1) {
			for (int i = 0; i < count; i++) {
				crc = TABLE[(int) (crc ^ buffer[i]) & 0xFF] ^ (crc >>> 8);
			}
		}
		return ByteBuffer.allocate(8).putLong(~crc).array();
	}
}
