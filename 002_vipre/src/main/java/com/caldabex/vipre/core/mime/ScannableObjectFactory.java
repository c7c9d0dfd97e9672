package com.caldabex.vipre.core.mime;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.core.VCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Chooses a ScannableObject subclass from the type id MimeTyper reports; any id without a case
 * becomes an UnknownObject.
 */
public class ScannableObjectFactory {

	/**
	 * get type of file
	 * @param file File
	 * @return File type
	 * @throws IOException
	 */
	private static int getType(File file) throws IOException {
		return MimeTyper.getMimeType(file);
	}

	/**
	 * get file type from stream
	 * @param inputStream InputStream
	 * @param fileName String
	 * @param fileLength long
	 * @return int
	 * @throws IOException
	 */
	private static int getType(InputStream inputStream,String fileName, long fileLength) throws IOException {
		return MimeTyper.getMimeType(inputStream,fileName, fileLength);
	}
	
	/**
	 * get instance of file for examination
	 * @param file File
	 * @param ed EngineDetails
	 * @return ScannableObject
	 * @throws IOException
	 */
	public static ScannableObject getInstance(File file, EngineDetails ed, VCore core) throws IOException {
		// Returns null if typing or a constructor throws IOException: the exception is printed and
		// not rethrown, so callers must check for null.
		ScannableObject instance = null;
		try {
			switch (getType(file)) {
				// A 10001 or 10004 id first tries ApkObject and keeps it only when isThisMimeType
				// confirms; otherwise it becomes a ZipObject.
				case (10001) : {
					//ApkObject
					instance = new ApkObject(file, ed, core);
					if (!instance.isThisMimeType()) {
						instance.close();
						instance = new ZipObject(file, ed, core);
					}
					break;
				}
				case (10004) : {
					//ZipObject, possibly an apk
					instance = new ApkObject(file, ed, core);
					if (!instance.isThisMimeType()) {
						instance.close();
						instance = new ZipObject(file, ed, core);
					}
					break;
				}
				case (1657): {
					instance = new DexObject(file, ed, core);
					break;
				}
				case (10002) : {
					//PngObject
					instance = new PngObject(file, ed, core);
					break;
				}
				case (10003) : {
					//ElfObject
					instance = new ElfObject(file, ed, core);
					break;
				}
				case (10005) : {
					//EicarObject
					instance = new EicarObject(file, ed, core);
					break;
				}
				default: {
					//Unknown
					instance = new UnknownObject(file, ed, core);
					break;
				}
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return instance;
		
	}

	/**
	 * get a scannable stream from open stream
	 * @param inputStream InputStream
	 * @param fileName String
	 * @param ed EngineDetails
	 * @return ScannableObject
	 * @throws IOException
	 */
	public static ScannableObject getInstance(InputStream inputStream,String fileName, long fileLength, EngineDetails ed, VCore core) throws IOException {
		ScannableObject instance = null;
		try {
			switch (getType(inputStream,fileName, fileLength)) {
				case (10004) : {
					//ZipObject
					instance = new ZipObject(inputStream, fileLength, ed, core);
					break;
				}
				case (1657): {
					instance = new DexObject(inputStream, fileLength, ed, core);
					break;
				}
				case (10002) : {
					//PngObject
					instance = new PngObject(inputStream, fileLength, ed, core);
					break;
				}
				case (10003) : {
					//ElfObject
					instance = new ElfObject(inputStream, fileLength, ed, core);
					break;
				}
				case (10005) : {
					//EicarObject
					instance = new EicarObject(inputStream, fileLength, ed, core);
					break;
				}
				default: {
					//Unknown
					instance = new UnknownObject(inputStream, fileLength, ed, core);
					break;
				}
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return instance;
	}
}
