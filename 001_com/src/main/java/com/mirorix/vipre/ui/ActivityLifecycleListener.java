package com.mirorix.vipre.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Listener for lifecycle events of an activity.
 */
public interface ActivityLifecycleListener {

	/**
	 * Each callback receives the activity whose lifecycle event occurred.
	 */
	public void onStart(Activity activity);

	public void onCreate(Activity activity, Bundle savedInstanceState);

	public void onStop(Activity activity);

	public void onDestroy(Activity activity);
}
