package com.caldabex.vipre.core.mime;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.core.VCore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PngObject extends ScannableObject   
{
	private static final byte[] magicNum = new byte[] 
				  { (byte) 0x89, (byte) 0x50, (byte) 0X4E, (byte) 0x47, 
					(byte) 0x0D, (byte) 0x0A,  (byte) 0x1A,  (byte) 0x0A};
 	
	/**
	 * Unlike the other types, no digest is computed here, since scan never looks one up.
	 */
	PngObject(File file, EngineDetails engineDetails, VCore vipreCore)throws IOException 
	{
		super(file,engineDetails, vipreCore);
		ed.setMimeID(10002);

	}
	PngObject (InputStream is,long fileLength,EngineDetails engineDetails,VCore vipreCore)throws IOException
	{
		super(is,fileLength,engineDetails,vipreCore);
		ed.setMimeID(10002);

	}
/**
* Returns MIME type of the file.
* 
* @return an integer identifying the MIME type
*/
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
				for(int ii=0; ii<8; ++ii)
				{
					// Only bytes 0-3 and 7 are compared against the signature.
					if((ii<4) || (ii == 7))
					{
						if(bytes[ii] != magicNum[ii])
							return mime;
					}
				}
			}
			else //Not a Validate PNG file
				return mime;

			mime = 10002;
		}
		return mime;
	}
/**
* Returns true if the MIME type of this file is PNG.
* 
* @return true if this file is of PNG type
*/
	@Override
	public boolean isThisMimeType() throws IOException
	{
		if(!checked)
			getMimeType();
		return mime == 10002;
	}

	
	/**
	 * Leaves the malware flag untouched; only the threat id is reset.
	 */
	@Override
	public void scan() throws IOException
	{
		ed.setThreatId(0);//PNG files are never reported as threats
	}
}
