/*
 * Unpacks an APK, which is a zip archive, into a folder and packs a folder back into an APK, next
 * to native patch routines from the rtpatch library. getAPK extracts each entry under the
 * destination and aborts with -1 if an entry's canonical path falls outside it. putAPK collects
 * the folder's files with getAllFiles and writes META-INF/MANIFEST.MF first. It then writes the
 * other files, storing extensions found by CompExt uncompressed, and calls the native
 * setAPKPermissions. deleteDirectory can remove the unpacked folder afterwards.
 */
package com.milavan.rtpatch.apply;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class RTPatchInterface {
	public native int allowUnload();
	public native int doEntireFile(String readFileName, String patchFileName, String writeFileName, String memtype, String logPrefix, int verbose, int listener, RTPatchCallback callback);
	public native int setAPKPermissions(String APKFileName);

	/**
	 * Returns 0 once every entry is written, or -1 if the destination is a non-directory, cannot
	 * be created, or any entry fails; files extracted before a failure stay on disk.
	 */
	public int getAPK(String srcAPK, String dstPath)
	{
		int returnValue = 0;
		String tmpDestPath;

		if(dstPath.endsWith("/"))
			tmpDestPath = new String(dstPath);
		else
			tmpDestPath = dstPath + "/";
		
		// Together with the branch above this drops one trailing slash: "/sd/out/" becomes
		// "/sd/out", and "/sd/out" becomes "/sd/out/" and then "/sd/out" again.
		tmpDestPath = tmpDestPath.substring(0, tmpDestPath.length()-1);
		File targetDir = new File(tmpDestPath);
		
		if(targetDir.exists())
		{
			if(!targetDir.isDirectory())
			{
				// The "destination" path is not a directory.
				return -1;
			}
		}
		else
		{
			if(!targetDir.mkdirs())
				return -1; 
		}
	    
		ZipFile zipFile = null;
		
		try
		{
			zipFile = new ZipFile(srcAPK);
			Enumeration<?> e = zipFile.entries();
			// Canonical form resolves ".." segments, so the prefix test below compares real
			// locations.
			String canonicalTarget = targetDir.getCanonicalPath();

			byte[] buffer = new byte[2048];

			while (e.hasMoreElements()) 
			{
				ZipEntry entry = (ZipEntry)e.nextElement();
				BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry)); 
				try
				{
				
				String entryName = entry.getName();
				// Directory entries end in '/', which is trimmed so the name maps to the folder
				// itself.
				if(entryName.charAt(entryName.length()-1) == '/')
				{
					entryName = entryName.substring(0, entryName.length()-1);
				}
				
				File destFile = new File(targetDir, entryName);
				String canonicalDest = destFile.getCanonicalPath();
				// An entry such as "../x" resolves outside the target and aborts the whole
				// extraction; the added separator stops "/sd/out2" passing as inside "/sd/out".
				if (!canonicalDest.equals(canonicalTarget) && !canonicalDest.startsWith(canonicalTarget + File.separator))
				{
					is.close();
					throw new IOException("Entry is outside of the destination directory: " + entry.getName());
				}
				
				if (!entry.isDirectory()) 
				{
					File destParent = destFile.getParentFile();
					// Parent folders are created here because an entry may arrive before, or
					// without, its directory entry.
					if (destParent != null && !destParent.exists()) 
						destParent.mkdirs(); 					
					
					int length;
					FileOutputStream fos = new FileOutputStream(destFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos, 2048); 

					try
					{
					while ((length = is.read(buffer, 0, 2048)) != -1) 
						dest.write(buffer, 0, length); 

					dest.flush();
					}
					finally
					{
						dest.close();
					}
					destFile.setLastModified(entry.getTime());
				}
				else
				{
					destFile.mkdirs();
				}
				}
				finally
				{
					is.close();
				}
			}
		} 
		catch (Exception exception) 
		{ 
			Log.e("RTPatchInterface", "getAPK error", exception);
			returnValue = -1;
		}
		finally 
		{
			try 
			{ 
				if(zipFile != null)
					zipFile.close();
			} 
			catch (Exception streamException) 
			{ 
				// Don't worry we at least tried to close the stream.
			}
		}
		
		return returnValue;
	}

	/**
	 * Recursively gathers every non-directory path under path; directories are never added, and a
	 * plain file yields a one-element list.
	 */
	private ArrayList getAllFiles(File path, ArrayList files)
	{
		if(files == null)
			files = new ArrayList();
		
		if(path.isDirectory())
		{
			String[] children = path.list();
			
			for(int i=0; i<children.length; i++)
			{
				getAllFiles(new File(path.getPath() + "/" + children[i]), files);
			}
		}
        else
        	files.add(path);
		
		return files;
	}

	
	private final String[] exts = {".jpg", ".jpeg", ".png", ".gif", ".wav", ".mp2", ".mp3", ".ogg", ".aac", ".mpg", ".mpeg", ".mid", ".midi", ".smf", ".jet", ".rtttl", ".imy", ".xmf", ".mp4", ".m4a", ".m4v", ".3gp", ".3gpp", ".3g2", ".3gpp2", ".amr", ".awb", ".wma", ".wmv"};

	/**
	 * Takes the text from the last dot onward and compares it exactly, so "res/b.png" matches
	 * while "b.PNG" and dotless names do not.
	 */
	private boolean CompExt(String s)
	{
		int pos = s.lastIndexOf('.');
		if (-1 != pos)
		{
			String e = s.substring(pos);
			for (int c = 0; c < exts.length; c++)
				if(e.compareTo(exts[c]) == 0)
					return true;
		}
		return false;
	}
	
	/**
	 * Deletes children depth first, then path; the result tells only whether path itself was
	 * removed.
	 */
	public boolean deleteDirectory(File path)
	{
	    if (path.exists())
	    {
	        File[] files = path.listFiles();
	        for(int c=0; c<files.length; c++)
	        {
	            if(files[c].isDirectory())
	                deleteDirectory(files[c]);
	            else
	                files[c].delete();
	        }
	    }
	    return (path.delete());
	}

	
	/**
	 * Entry names are paths relative to srcPath, and compressedFolderMask goes straight to
	 * setLevel. Returns -1 if the manifest is absent or any write fails, otherwise 0.
	 */
	public int putAPK(String srcPath, String dstAPK, boolean deleteSrc, int compressedFolderMask)
	{
		String tmpSrcPath;
		
		if(srcPath.endsWith("/"))
			tmpSrcPath = new String(srcPath);
		else
			tmpSrcPath = srcPath + "/";
		
		tmpSrcPath = tmpSrcPath.substring(0, tmpSrcPath.length()-1);
		
		File targetDir = new File(tmpSrcPath);
		ArrayList allFiles = getAllFiles(targetDir, new ArrayList());

		File[] files = (File[]) allFiles.toArray(new File[allFiles.size()]);
		
		File manifestFile = new File(targetDir, "META-INF/MANIFEST.MF");

		FileOutputStream os = null;
		ZipOutputStream zos = null;
		BufferedInputStream in = null;

		// The manifest is written as the first entry in the file.
		try
		{
			int api = 3;
			
			try 
			{
				// Read by reflection, with API level 3 assumed if the field cannot be read.
				api = android.os.Build.VERSION.class.getField("SDK_INT").getInt(null);
			} 
			catch (Exception e1) 
			{ 
				api = 3; 
			}
			
			// Older platforms store large files uncompressed.
			boolean split = (api <= 9);
			
			os = new FileOutputStream(new File(dstAPK));
			zos = new ZipOutputStream(os);
			zos.setLevel(compressedFolderMask);
			CRC32 crc = new CRC32();	
			byte[] data = new byte[2048];
			
			ZipEntry entry = new ZipEntry("META-INF/MANIFEST.MF");
			
			in = new BufferedInputStream(new FileInputStream(manifestFile), 2048);
			
		    entry.setMethod(ZipEntry.DEFLATED);
			
			// Write the manifest.
		    zos.putNextEntry(entry);
			int count;
			
			while((count = in.read(data, 0, data.length)) > 0)
			{
				zos.write(data, 0, count);
			}
			
			in.close();
			
			for(int i=0; i<files.length; i++)
			{
				// Cuts the folder and its separator: with tmpSrcPath "/sd/app",
				// "/sd/app/res/a.png" becomes "res/a.png".
				String zipEntryPath = files[i].getPath().substring(tmpSrcPath.length()+1);
				
				// The manifest was already written as the first entry, so it is skipped here.
				if(zipEntryPath.compareTo("META-INF/MANIFEST.MF")!=0)
				{
					if(files[i].exists() && !files[i].isDirectory())
					{
						ZipEntry newEntry = new ZipEntry(zipEntryPath);
						
						newEntry.setTime(files[i].lastModified());
						
						in = new BufferedInputStream(new FileInputStream(files[i]), 2048);
		
						// With split set, files over 1048576 bytes are stored: a 2 MB .dat file is
						// stored on API 8 but deflated on API 10.
						if((split && (files[i].length() > (1024*1024))) || (CompExt(zipEntryPath)))
						{
							newEntry.setMethod(ZipEntry.STORED);
							newEntry.setSize(files[i].length());
							newEntry.setCompressedSize(files[i].length());
							// ZipOutputStream needs size and CRC of a STORED entry before
							// putNextEntry, so the file is read once for the CRC and reopened for
							// the copy.
							crc.reset();
							
							while((count = in.read(data, 0, data.length)) > 0)
								crc.update(data, 0, count);
							
							newEntry.setCrc(crc.getValue());
							in.close();						
							in = new BufferedInputStream(new FileInputStream(files[i]), 2048);
						}
						else
							newEntry.setMethod(ZipEntry.DEFLATED);
						
						zos.putNextEntry(newEntry);

						while((count = in.read(data, 0, data.length)) > 0)
							zos.write(data, 0, count);
						
						in.close();
					}
				}
			}
			
			zos.close();
			os.close();
		}
		catch(Exception e)
		{
			Log.e("RTPatchInterface", "putAPK error", e);
			return -1;
		}
		finally
		{
			try
			{
				if(in != null)
					in.close();
			}
			catch (Exception streamException)
			{
				// Don't worry we at least tried to close the stream.
			}
			try
			{
				if(zos != null)
					zos.close();
			}
			catch (Exception streamException)
			{
				// Don't worry we at least tried to close the stream.
			}
			try
			{
				if(os != null)
					os.close();
			}
			catch (Exception streamException)
			{
				// Don't worry we at least tried to close the stream.
			}
		}
		
		// Runs only after the archive is closed; its return value is not checked.
		setAPKPermissions(dstAPK);
		
		// Delete the old folder.
		if(deleteSrc)
			deleteDirectory(targetDir);
		
		return 0;
	}
	
	/**
	 * Loads the rtpatch native library when the class is initialised, before any native method
	 * here can run.
	 */
	static
	{
		System.loadLibrary( "rtpatch" );
	}
}
