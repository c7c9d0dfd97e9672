package com.caldabex.vipre.common;

import com.mirorix.vipre.utils.FileHelper;
import com.mirorix.vipre.utils.HexCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests, as lower-case hex, that the backup records carry to the server.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/** A file that can't be read gives the digest of the bytes read before the error. */
	public static String generateSHA256StringFromFile(File file) {
		MessageDigest md = sha256();
		byte[] buffer = new byte[8192];
		try (InputStream in = new FileInputStream(file)) {
			for (int n; (n = in.read(buffer)) > 0;) {
				md.update(buffer, 0, n);
			}
		} catch (IOException e) {
			// NOP: digest of what was read
		}
		return FileHelper.toHex(md.digest(), HexCase.LOWER);
	}

	public static String generateSHA256FromByteArrayAsString(byte[] data) {
		return FileHelper.toHex(sha256().digest(data), HexCase.LOWER);
	}

	private static MessageDigest sha256() {
		try {
			return MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
