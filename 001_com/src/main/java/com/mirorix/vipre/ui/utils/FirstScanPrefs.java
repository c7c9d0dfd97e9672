/*
 * Tracks the first scan with a single key in the default shared preferences, where only the key's
 * presence counts, never its value. Once the key exists, completion is read from ScanDetails. This
 * gives three states: unmarked, marked but pending, and marked and completed.
 */
package com.mirorix.vipre.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirorix.vipre.db.ScanDetails;

/**
 * Determines apps first scan status.
 */
public class FirstScanPrefs 
{
	private static final String CLASS_NAME = FirstScanPrefs.class.getCanonicalName();
	private static final String FIRST_SCAN_KEY = CLASS_NAME+".FirstScan";
	
	public static boolean needsFirstScan(Context context)
	{
		return isFirstScanPending(context);
	}
	
	public static boolean isFirstScanPending(Context context)
	{
		// Without the flag this returns false even if no scan has ever run; isFirstScanUnmarked
		// covers that case.
		return hasFlag(context, FIRST_SCAN_KEY) && !hasCompletedFirstScan(context);
	}
	
	public static boolean hasCompletedFirstScan(Context context)
	{
		return hasFlag(context, FIRST_SCAN_KEY) ? ScanDetails.isFirstScanCompleted2(context) : false;
	}
	
	public static boolean isFirstScanUnmarked(Context context)
	{
		return !hasFlag(context, FIRST_SCAN_KEY);
	}
	
	/** 
	 * Mark that the first scan has been performed.  <b>Not the same as that the
	 * first scan actually finished.</b>
	 */
	public static void markFirstScanDone(Context context)
	{
		storeFlag(context, FIRST_SCAN_KEY);
	}
	
	private static void storeFlag(Context context, String key)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Writes only when the key is absent, so repeated calls change nothing. commit writes
		// synchronously.
		if (!sp.contains(key))
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(key, true);
			editor.commit();
		}
	}
	
	private static boolean hasFlag(Context context, String key)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.contains(key);
	}
}
