/*
 * Finishes the splash activity held by its parent runnable, which posts this after starting the
 * next activity.
 */
package com.mirorix.vipre.ui;

import android.util.Log;

class SplashFinishRunnable implements Runnable {

	final SplashStartRunnable parent;

	SplashFinishRunnable(SplashStartRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		Log.d("com.mirorix.vipre.ui.SplashScreenActivity", "call finish()");
		parent.activity.finish();
	}

}
