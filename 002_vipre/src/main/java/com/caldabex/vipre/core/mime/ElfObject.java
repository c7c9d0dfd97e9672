package com.caldabex.vipre.core.mime;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.core.VCore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ElfObject extends ScannableObject  
{ 
	private static final byte[] magicNum = new byte[] 
			{   (byte) 0x7f, (byte) 'E', (byte) 'L', (byte) 'F' };
/**
* Creates a ELF object from a File.
* 
* @param file
*            - the given file
* @throws IOException
*/
    ElfObject(File file, EngineDetails engineDetails, VCore vipreCore)throws IOException 
    {
		super(file, engineDetails, vipreCore);
		ed.setMimeID(10003);
		// The digest is computed before any type check; the stream is then rewound for
		// getMimeType.
		ed.setDigest(core.calcCrc8(inputStream, false));
		resetStream(); //reset to beginning of file
    }
    
    ElfObject (InputStream is, long fileLength, EngineDetails engineDetails, VCore vipreCore) throws IOException
    {
		super(is,fileLength,engineDetails,vipreCore);
		ed.setMimeID(10003);
		ed.setDigest(core.calcCrc8(inputStream, false));
		resetStream(); 

    }


/**
* Returns MIME type of the file.
*@return an integer identifying the MIME type
*/
	@Override
	public int getMimeType()throws IOException 
	{
		// The result is computed once; later calls return the cached value even if the stream has
		// moved.
		if(!checked)
		{
				mime = -1;
			checked = true;
			readBytes(4);
			if(bytes.length > 0)
			{	
				// All four leading bytes must match.
				for(int ii = 0; ii<4; ++ii)
				{
					if(bytes[ii] != magicNum[ii])
						return mime;
				}
			}
			else //Not a Valid ELF file
				return mime;

			mime = 10003;
		}
		return mime;
	}

/**
* Returns true if this MIME type.
* 
* @return true if this file is of ELF type
*/

	@Override
	public boolean isThisMimeType() throws IOException
	{
		if(!checked)
			getMimeType();
		return (mime == 10003);
	}
	
    @Override
	public void scan() throws IOException
	{
		// Whitelisted digests bypass the threat lookup; otherwise a nonzero id from the list marks
		// the file as malware.
		if (!(core.getWhiteList().inList(ed.digest())))
		{
			ed.setThreatId(core.getElfList().inList(ed.digest()));
			ed.setIsMalware((ed.threatId() != 0)? true : false);
		}//else not malware whitelisted
	}	

}
