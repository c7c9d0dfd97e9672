package com.caldabex.vipre.core.mime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The MimeTyper class provides routines for getting the MIME type of various file types.
 */

public class MimeTyper {

	/**
	 * All state is static, so every call overwrites it and concurrent calls share the same fields.
	 */
	private static File file = null;
	private static byte[] bytes = null;
	private static InputStream inputstream = null;
	private static long inputstreamLength = 0;
	private static String inputstreamfileName = null;
    /**
     * byte[] keys use identity equality, so this map is only iterated, never queried with get.
     */
    private static HashMap<byte[], Integer> _magicnumMap;

	private final static byte[] magicNumZip = new byte[] { 	(byte) 80,	(byte) 75,	(byte) 3,	(byte) 4};
	private final static byte[] magicNumDex = new byte[] 	{ 	(byte) 100, (byte) 101, (byte) 120, (byte) 10, 
																		(byte) 48,  (byte) 51,  (byte) 53,  (byte) 0};
	private final static byte[] magicNumPng = new byte[] 	{ 	(byte) 0x89, (byte) 0x50, (byte) 0X4E, (byte) 0x47, 
																		(byte) 0x0D, (byte) 0x0A,  (byte) 0x1A,  (byte) 0x0A};
	private final static byte[] magicNumElf = new byte[] 	{ 	(byte) 0x7F, (byte) 0x45, (byte) 0X4C, (byte) 0x46};
	private final static byte[] magicNumEicar = new byte[] 	{ 	(byte) 0x58, (byte) 0x35, (byte) 0X4F, (byte) 0x21,
			(byte) 0x50, (byte) 0x25,  (byte) 0x40,  (byte) 0x41, (byte) 0x50, (byte) 0x5B, (byte) 0x34, (byte) 0x5C,
			(byte) 0x50, (byte) 0x5A,  (byte) 0x58,  (byte) 0x35, (byte) 0x34, (byte) 0x28, (byte) 0x50, (byte) 0x5E,
			(byte) 0x29, (byte) 0x37,  (byte) 0x43,  (byte) 0x43, (byte) 0x29, (byte) 0x37, (byte) 0x7D, (byte) 0x24,
			(byte) 0x45, (byte) 0x49,  (byte) 0x43,  (byte) 0x41, (byte) 0x52, (byte) 0x2D, (byte) 0x53, (byte) 0x54,
			(byte) 0x41, (byte) 0x4E,  (byte) 0x44,  (byte) 0x41, (byte) 0x52, (byte) 0x44, (byte) 0x2D, (byte) 0x41,
			(byte) 0x4E, (byte) 0x54,  (byte) 0x49,  (byte) 0x56, (byte) 0x49, (byte) 0x52, (byte) 0x55, (byte) 0x53,
			(byte) 0x2D, (byte) 0x54,  (byte) 0x45,  (byte) 0x53, (byte) 0x54, (byte) 0x2D, (byte) 0x46, (byte) 0x49,
			(byte) 0x4C, (byte) 0x45,  (byte) 0x21,  (byte) 0x24, (byte) 0x48, (byte) 0x2B, (byte) 0x48, (byte) 0x2A};


	/**
	 * This is 68 bytes, the longest signature. Files and known-length streams shorter than this
	 * return -1 even if they start with a shorter signature such as the 4-byte zip one.
	 */
	private final static int maxMagicSize = magicNumEicar.length;

	/**
	 * Returns the maximum buffer size needed by the MimeTyper.getMimeType function.
	 * 
	 * @return the number of bytes to pass to getMimeType
	 */
	public static int getBytesRequired()
	{
		return maxMagicSize;
	}
	private static void loadMagicNumbers()
	{
		_magicnumMap = new HashMap<byte[], Integer>();
		_magicnumMap.put(magicNumZip, 10004);
		_magicnumMap.put(magicNumDex, 1657);
		_magicnumMap.put(magicNumElf, 10003);
		_magicnumMap.put(magicNumEicar, 10005);
	}
	/**
	 * Returns MIME type of the file.
	 * 
	 * @param mimeFile
	 *            - the given file
	 * @return an integer identifying the MIME type
	 */
	public static int getMimeType(File mimeFile) throws IOException{
		file = mimeFile;
		bytes = null;
		inputstream = null;
		loadMagicNumbers();
		readBytes(getBytesRequired());
		return retrieveMimeType();
	}
	/**
	 * Returns MIME type of the file.
	 * 
	 * @param is
	 *            - Attachment inputstream of the file.
	 * @param fileName
	 *            - Attachment filename.
	 * @param fileLength
	 * 			  - Attachment file size in bytes.          
	 * 
	 * @return an integer identifying the MIME type
	 */

	public static int getMimeType (InputStream is,String fileName, long fileLength)throws IOException 

	{   
		inputstream =  is ;
		inputstreamLength = fileLength;
		inputstreamfileName = fileName;
		file = null;
		bytes = null;
		loadMagicNumbers();
		readBytes(getBytesRequired());
		return retrieveMimeType();

	}

	/**
	 * Returns MIME type of the bytes.
	 *
	 * @param mimeBytes
	 *           - the given bytes, only the leading bytes are compared against the magic numbers
	 * @return an integer identifying the MIME type
	*/
	public static int getMimeType(byte[] mimeBytes) {
		// Here any array length works; a 4-byte array can still match the 4-byte signatures.
		inputstream = null;	inputstreamLength = 0; inputstreamfileName = null;
		file = null;
		bytes = mimeBytes;
		loadMagicNumbers();
		return retrieveMimeType();
	}
	
	/**
	 * Compares only the leading bytes against each signature. A signature longer than the input is
	 * skipped. The first match in map iteration order wins.
	 */
	private static int retrieveMimeType() {
		int size = getBytesRequired();
		int mime = -1;
		loadMagicNumbers();
		if ((bytes != null) && (bytes.length > 0)) {
			byte[] bs = new byte[size];
			for (Map.Entry<byte[], Integer> entry : _magicnumMap.entrySet()){
				  byte[] magicnumBytes = bytes.clone();
				  int magicnumSize = entry.getKey().length;
				  if (magicnumBytes.length >= magicnumSize){
					  if (magicnumBytes.length > magicnumSize){
						  magicnumBytes = new byte[magicnumSize];
						  System.arraycopy(bytes, 0, magicnumBytes, 0, magicnumSize);
					  }
					  if (Arrays.equals(magicnumBytes, entry.getKey())){
						  mime = entry.getValue();
						  break;
					  }
				  }
			}
		}
		return mime;
		
	}
	/**
	 * reads the given bytes needed to identify the mime type
	*/
	private static boolean readBytes(int size) throws IOException {
		boolean result = false;
				
		if (file != null){
			InputStream is = new FileInputStream(file);
			try {
			long length = file.length();
			// A too-short file leaves bytes null, so retrieveMimeType returns -1.
			if (length < size) {
				is.close();
				return result; // file has fewer bytes than required for mime type detection
			}
			bytes = new byte[size];
			int offset = 0;
			int numRead = 0;
			while (offset < size && (numRead = is.read(bytes, offset, size - offset)) >= 0) {
				offset += numRead;
			}
			if (offset != size) {
				throw new IOException("Could not read file "+file.getName());
			}
			} finally {
				is.close();
			}
			
		}else{
			// With mark support the stream is reset after reading, so the caller's position is
			// unchanged; without it the 68 bytes stay consumed.
			if(inputstream.markSupported())//Checking whether mark is supported or not 
				inputstream.mark(size);
			
			InputStream is = inputstream;
			long length = inputstreamLength;
			// A length of -1 means an unknown-length stream; that one is read anyway and throws if
			// it ends before size bytes.
			if (length != -1 && length < size) // NOT an unknown length stream AND file has fewer bytes than required for mime type detection
				return result;
			bytes = new byte[size];
			int offset = 0;
			int numRead = 0;
			while (offset < size && (numRead = is.read(bytes, offset, size - offset)) >= 0) {
				offset += numRead;
			}
			if (offset != size) {
				throw new IOException("Could not read file"+ inputstreamfileName);
			}
			if (inputstream.markSupported())//Checking whether mark is supported or not 
			{
				inputstream.reset();
			}
		}
		return true;
	}
}
