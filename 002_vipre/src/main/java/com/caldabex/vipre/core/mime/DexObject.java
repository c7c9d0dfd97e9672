/*
 * Recognises a file by its 8-byte header and scans it by CRC digest. Both constructors set mime id
 * 1657, compute the digest over the stream, and then reset it. scan skips whitelisted digests and
 * otherwise stores the dex list's answer as the threat id; a non-zero answer marks the file as
 * malware.
 */
package com.caldabex.vipre.core.mime;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.core.VCore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DexObject extends ScannableObject {
	/**
	 * Header signature; only positions 0-3 and 7 are compared, so bytes 4-6 may hold any value.
	 */
	private static final byte[] magicNum = new byte[] 
				  { (byte) 100, (byte) 101, (byte) 120, (byte) 10, (byte) 48, (byte) 51, (byte) 53, (byte) 0};
	
	
	DexObject(File file, EngineDetails engineDetails, VCore vipreCore)throws IOException 
	{
		super(file,engineDetails,vipreCore);
		ed.setMimeID(1657);
		// The digest is computed by reading the stream, so the reset below lets getMimeType read
		// the header from byte 0.
		ed.setDigest(core.calcCrc8(new BufferedInputStream(inputStream), false));
		resetStream();//reset to beginning of file

	}
	DexObject(InputStream is,long fileLength,EngineDetails engineDetails, VCore vipreCore)throws IOException
	{
		super(is,fileLength,engineDetails,vipreCore);
		ed.setMimeID(1657);
		ed.setDigest(core.calcCrc8(new BufferedInputStream(inputStream), false));
		resetStream();

	}

	@Override
	public int getMimeType()throws IOException 
	{
		if(!checked)
		{	
			mime = -1;
			checked = true;
			readBytes(8);
			if(bytes.length > 0)
			{	
			
				for (int ii=0;ii<8;++ii)
				{
					// For example, a header that differs from the signature only at index 5 still
					// yields 1657.
					if ((ii<4) || (ii ==7))
					{
						if (bytes[ii] != magicNum[ii]) 
							return mime;
					}
				}
			}
			else //Not a Valid DEX file
				return mime;

			mime = 1657;
		}
		return mime;
	}

	@Override
	public boolean isThisMimeType() throws IOException 
	{
		if(!checked)
			getMimeType();
		return mime == 1657;
	}


    @Override
	public void scan() throws IOException
	{
		// A whitelisted digest skips the lookup and leaves the threat id and malware flag
		// unchanged.
		if (!(core.getWhiteList().inList(ed.digest())))
		{
			ed.setThreatId(core.getDexList().inList(ed.digest()));
			ed.setIsMalware((ed.threatId() != 0)? true : false);

		}//else not malware whitelisted
	}
	
	/**
	 * Copies in 1024-byte chunks until end of stream, returns the total byte count, and closes
	 * neither stream.
	 */
	private static int copyInputStream(	InputStream input, OutputStream output)throws  IOException
	{
		int DEFAULT_BUFFER_SIZE = 1024;
	    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

	    int n = 0;
	    int count=0;
	    while (-1 != (n = input.read(buffer)))
	    {
	    	output.write(buffer, 0, n);
	        count += n;
	    } 
	    
	    return count;	
	    
	}

}
