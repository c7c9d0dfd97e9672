/*
 * Copies a directory tree from the app's bundled assets, reached through AppContext, into a
 * filesystem directory. Subdirectories are copied recursively. isAssetDirectory decides whether to
 * recurse by checking whether listing a path returns entries, and copyAssetFile streams each
 * file's bytes.
 */
package com.mirorix.vipre.utils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {
	
	public static boolean copyAssetDirectory(String inDirectory, String outDirectory) {
		
		boolean bCopyOk = true;
		
		File outDir = new File(outDirectory);
		// mkdirs also creates missing parents; its result is not checked.
		if(!outDir.exists())
			outDir.mkdirs();
		
		AssetManager amgr = AppContext.getAppContext().getAssets();

		try {
			// An IOException from listing or from copying any single file ends the loop and makes
			// the call return false.
			String filenames[] = amgr.list(inDirectory);
			for(String file : filenames) {
				String fromFileName = inDirectory + "/" + file;
				String toFileName = outDirectory + "/" + file;
				// An empty asset folder lists no entries, so it is treated as a file here.
				if(isAssetDirectory(amgr, fromFileName)) {
					if(bCopyOk && copyAssetDirectory(fromFileName, toFileName)) {
						bCopyOk = true;
					} else {
						bCopyOk = false;
					}
				} else {
					copyAssetFile(fromFileName, toFileName, amgr);
				}
			}
		} catch (IOException e) {
			DebugLog.debug(AssetsUtils.class.getName(), "Cannot copy assets to storage", e);
			bCopyOk = false;
		}
		
		return bCopyOk;
	}

	public static boolean isAssetDirectory(AssetManager am, String filename) {
	    try {
	        boolean bRet = (am.list(filename).length != 0);
	        return bRet;
	    } catch (IOException e) {
	    	DebugLog.debug(AssetsUtils.class.getName(), "could not find the asset", e);
	   } 
	    return false;
	}

	public static void copyAssetFile(String fromFile, String toFile, AssetManager am) throws IOException {
	    InputStream in = am.open(fromFile);
	    try {
	        FileOutputStream out = new FileOutputStream(toFile);
	        try {
	            FileOperations.copyStream(in, out);
	        } finally {
	            out.close();
	        }
	    } finally {
	        in.close();
	    }
	}
}
