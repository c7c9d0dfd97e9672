package com.mirorix.vipre.tracking;

import android.app.Activity;
import android.content.Context;

/**
 * The app's usage tracking. Its reports go to an outside analytics service, which this build has
 * none of: the calls that set up or feed that service do nothing; only the session is kept.
 */
public class Analytics {

	private static final Analytics instance = new Analytics();

	private Long session;

	public static Analytics getInstance() {
		return instance;
	}

	public void setContext(Context context) {
	}

	public void init(Context context) {
	}

	/**
	 * The start time of the running session, or null before startSession.
	 */
	public Long getSession() {
		return session;
	}

	public void startSession() {
		session = System.currentTimeMillis();
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	public void activityRetained() {
	}

	public void setCustomVariable(int slot, String name, String value, int scope) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}
}
