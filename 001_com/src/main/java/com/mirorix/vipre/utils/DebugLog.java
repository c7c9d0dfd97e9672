/*
 * Gates Android debug logging behind a boolean resource flag, while warnings always go to Log.
 */
package com.mirorix.vipre.utils;

import android.util.Log;

import com.mirorix.vipre.resources.BoolResources;

public class DebugLog {
	/**
	 * Read once at class load through AppContext, so the app context must be set before DebugLog
	 * is first used.
	 */
	public static boolean debugEnabled =
            AppContext.getAppContext().getResources().getBoolean(BoolResources.debug);

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg, Throwable tr) {
		if (debugEnabled) {
			Log.d(tag, msg, tr);
		}
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warn(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}
}
