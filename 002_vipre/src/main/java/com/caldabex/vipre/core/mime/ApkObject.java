/*
 * Recognises an archive as an APK when it is a zip holding an AndroidManifest.xml entry, and tags
 * the engine details with 10001. getMimeType computes the answer once, caches it through checked
 * and mime, and isThisMimeType reuses that cache.
 */
package com.caldabex.vipre.core.mime;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.core.VCore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ApkObject extends ZipObject   {
	
	ApkObject(File file, EngineDetails engineDetails, VCore vipreCore)throws IOException 
	{
		super(file, engineDetails, vipreCore);
		ed.setMimeID(10001);
	}
	ApkObject (InputStream is,long fileLength,EngineDetails engineDetails,VCore vipreCore)throws IOException
	{
		super(is,fileLength,engineDetails,vipreCore);
		ed.setMimeID(10001);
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
			// Resetting again after isZipFile makes the entry scan below start from the first byte
			// whatever that check read.
			resetStream();
			if(isZipFile())
			{
				ZipInputStream zis = null;
				ZipFile zi = null;
				resetStream();
				try
				{
					if(file == null)
					{
						zis = new ZipInputStream(inputStream);
						ZipEntry ze;
						// Stream path: names match case-insensitively but must be the whole entry
						// name, so "res/AndroidManifest.xml" does not count.
						while ((ze = zis.getNextEntry()) != null) {
							if (ze.getName().equalsIgnoreCase("AndroidManifest.xml")) {
								mime = 10001;
								break;
							}
						}
					}
					else
					{
						zi = new ZipFile(file);
						// ZipFile.getEntry matches the exact, case-sensitive name, unlike the
						// stream path.
						if(zi.getEntry("AndroidManifest.xml") != null)
							mime = 10001;
					}
				}finally
				{
					try 
					{
						// Closing the ZipInputStream also closes the wrapped inputStream.
						if(zis != null)
							zis.close();
						if(zi != null)
							zi.close();
					} 
					catch (IOException e){}
				}
			}
		}
		return mime;
	}	
	/**
	 * A file-only variant without stream resets; it shares checked and mime with getMimeType, so
	 * whichever runs first fixes the cached result.
	 */
	public int getMimeType_()throws IOException
	{
		if(!checked)
		{
			mime = -1;
			checked = true;

			if(isZipFile())
			{
				ZipFile zi = null;
				try
				{
						zi = new ZipFile(file);
						ZipEntry ze = zi.getEntry("AndroidManifest.xml");
						if(ze != null)
							mime = 10001;
				}finally
				{
					if(zi != null)
						try 
						{
							zi.close();
						} 
						catch (IOException e){}
				}
			}
		}
		return mime;
	}
	
	/**
	 * Returns true if this MIME type.
	 * 
	 * @return true if this file is an APK type
	*/

	@Override
	public boolean isThisMimeType() throws IOException
	{
		if(!checked)
			getMimeType();
		return (mime == 10001);
	}



}
