package com.caldabex.vipre.core.util;

public class PackUnpack {
	/**
	 * Byte 0 is kept as is; {1,2,3} packs to {1,3,0}.
	 */
	public static byte[] Pack(byte[] byteInput) {
		byte[] byteOutput = byteInput.clone();
		
		// Chain each byte with the previous packed byte by XOR
		for (int i = 1; i < byteInput.length; i++) {				
			byteOutput[i] = (byte)(byteOutput[i - 1] ^ byteInput[i]);
		}
		
		return byteOutput;
	}

	public static byte[] Unpack(byte[] byteInput) {
		byte[] byteOutput = byteInput.clone();
		
		// Undo the chaining by XORing each byte with its packed predecessor
		for (int i = 1; i < byteInput.length; i++) {				
			// Must read the packed input, not byteOutput, whose earlier bytes are already
			// unpacked.
			byteOutput[i] = (byte)(byteInput[i - 1] ^ byteInput[i]);
		}
		
		return byteOutput;
	}

}
