package com.mirorix.vipre.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher: hands on to the startup stub once it is shown, then closes.
 */
public class SplashScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Handler().post(new SplashStartRunnable(this));
	}
}
