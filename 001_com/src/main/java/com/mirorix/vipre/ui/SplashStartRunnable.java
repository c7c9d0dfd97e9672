/*
 * Starts StartupStubFragmentActivity from the splash screen, then posts a SplashFinishRunnable to
 * the UI thread so the splash finishes after the start request.
 */
package com.mirorix.vipre.ui;

import android.content.Intent;

class SplashStartRunnable implements Runnable {

	final SplashScreenActivity activity;

	SplashStartRunnable(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity.getApplicationContext(), StartupStubFragmentActivity.class);
		activity.startActivity(intent);
		activity.runOnUiThread(new SplashFinishRunnable(this));
	}

}
