/*
 * Parses a dex stream of known length with DexParser and returns its raw string data bytes, or
 * null.
 */
package com.caldabex.vipre.core.dex;

import java.io.IOException;
import java.io.InputStream;

public class DexLib {
	
	public static byte[] decodeString(InputStream is, int fileLength) throws IOException{
			byte[] decodedStringBlock;
			DexParser dexParser = new DexParser(is,fileLength);
			decodedStringBlock = dexParser.getStringDataSection();
			return decodedStringBlock;	
	}
	
}
