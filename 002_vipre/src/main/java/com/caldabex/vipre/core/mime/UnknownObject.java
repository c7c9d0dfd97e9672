package com.caldabex.vipre.core.mime;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.core.VCore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fallback for any id the factory does not map; its mime id is always -1.
 */
public class UnknownObject extends ScannableObject {

	/**
	 * create object from File
	 * @param file File
	 * @param ed EngineDetails
	 * @throws IOException
	 */
	UnknownObject(File file, EngineDetails ed, VCore core) throws IOException {
		super(file, ed, core);
		this.ed.setMimeID(-1);
	}

	/**
	 * create object from InputStream
	 * @param stream InputStream
	 * @param ed EngineDetails
	 * @throws IOException
	 */
	UnknownObject(InputStream stream, long fileLength, EngineDetails ed, VCore core) throws IOException {
		super(stream, fileLength, ed, core);
		this.ed.setMimeID(-1);
	}

	/**
	 * get mime type
	 * @return integer representing mime type
	 * @throws IOException 
	 */
	@Override
	public int getMimeType() throws IOException {
		return -1;
	}

	/**
	 * determine if this represent this type
	 * @return true if the mime type is unknown
	 * @throws IOException
	 */
	@Override
	public boolean isThisMimeType() throws IOException {
		return mime == -1;
	}

	/**
	 * scan object; an unknown type is never reported as malware
	 * @throws IOException
	 */
	@Override
	public void scan() throws IOException {
		// threatId is forced to 0 first, so the next line always sets isMalware to false.
		ed.setThreatId(0);
		ed.setIsMalware(ed.threatId() != 0);
	}

}
