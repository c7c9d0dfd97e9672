package com.caldabex.vipre.core.mime;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.core.VCore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
This is a common base scannable object class from which all supported scannable object classes are derived.
*/
public abstract class ScannableObject {

	File file;
	byte[] bytes;
	InputStream inputStream;
	boolean canReset;
	int mime;
	boolean checked;
	EngineDetails ed;
	VCore core;
	String fileName;
	long inputStreamLength;
	FileChannel channel;

	/**
	 * Starts unchecked with mime -1, so the first getMimeType call does the detection.
	 */
	ScannableObject(){

		file = null;
		inputStream = null;
		canReset = false;
		mime = -1;
		checked = false;
	}
	
	/**
	 * Creates scannable object from a File.
	 * 
	 * @throws FileNotFoundException
	 */
	ScannableObject(File file, EngineDetails engineDetails, VCore vipreCore) throws FileNotFoundException 
	{
		this();
		this.file = file ;
		ed = engineDetails;
		core = vipreCore;
		fileName = this.file.getName();
		inputStream = new FileInputStream(this.file); 
		// The channel shares its position with the FileInputStream, so resetStream can rewind file
		// input by seeking to 0.
		channel = ((FileInputStream)inputStream).getChannel();
		inputStreamLength = file.length();
		
	}
	
	
	/**
	 * Creates a scannable object from an InputStream.
	 *
	 * @param is
	 * @param fileLength
	 */
	ScannableObject(InputStream is, long fileLength, EngineDetails engineDetails, VCore vipreCore)
	{
		this();
		inputStream = is;
		inputStreamLength = fileLength;
		channel = null;
		ed = engineDetails;
		core = vipreCore;
		if (inputStream.markSupported() && inputStreamLength < Integer.MAX_VALUE){//only lengths that fit into an int can be used as read limit
			inputStream.mark((int)inputStreamLength);// mark the start so the stream can be reset later
		}
	}
	/**
	 * Closes the stream opened on the file. A stream handed in stays open for its owner.
	 */
	public void close() throws IOException {
		if (file != null)
			inputStream.close();
	}

	/**
	 * Resets the File Stream to the beginning of the file.
	 */
	void resetStream() throws IOException{
		// File input rewinds through the channel; stream input rewinds only when the constructor
		// marked it, otherwise the position stays where it is.
		if (channel != null)
			channel.position(0);
		else if (inputStream.markSupported() && inputStreamLength < Integer.MAX_VALUE){//stream was marked in the constructor
			inputStream.reset();
		}
	}
	
	/**
	 * 
	 * Reads the given bytes needed to identify the mime type.
	 * @param size
	 * @return true on completion
	 */
	boolean readBytes(int size) throws IOException
	{
		boolean result = false;
		final int DEFAULT_BUFSIZE = 8192;// 8K bytes default buffersize
		// The buffer may pull up to 8192 bytes from inputStream, not just size, so callers use
		// resetStream before reading again.
		BufferedInputStream is = new BufferedInputStream(inputStream, DEFAULT_BUFSIZE);
		long length = inputStreamLength;
		if (length != -1 && length < size) // NOT an unknown length stream AND file has fewer bytes than required for mime type detection
			return result;
		bytes = new byte[size];
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than asked, so the loop continues until size bytes arrive or
		// the stream ends.
		while (offset < size && (numRead = is.read(bytes, offset, size - offset)) >= 0) {
			offset += numRead;
		}
		if (offset != size) {
			throw new IOException("Could not read file "+fileName);
		}
		// the buffered stream is not closed, as that would close the original stream
		return true;
	}
	/**
	 * Returns MIME type of the file.
	 *
	 * @return an integer identifying the MIME type
	*/
	public abstract int getMimeType() throws IOException;
	
	/**
	 * Returns true if the object is of this class's MIME type.
	 *
	 * @return a boolean
	*/
	public abstract boolean isThisMimeType() throws IOException;
	
	/**
	 * Scan the file and set the details for engine detail object for the scanned object.
	*/
	public abstract void scan() throws IOException;
}
