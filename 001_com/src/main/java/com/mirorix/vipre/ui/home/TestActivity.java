/*
 * A minimal activity that shows test_activity and implements BannerActionListener by only logging
 * banner clicks. Its lifecycle overrides add logging around the superclass calls.
 */
package com.mirorix.vipre.ui.home;

import android.os.Bundle;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.BaseFragmentActivity;

public class TestActivity extends BaseFragmentActivity implements BannerActionListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.d(TestActivity.class.getCanonicalName(), "onDestroy() - enter");
		super.onDestroy();

		Log.d(TestActivity.class.getCanonicalName(), "onDestroy() - exit");
	}


	/**
	 * Object.finalize declares Throwable, which this override does not, so the superclass call
	 * must catch it.
	 */
	@Override
	public void finalize() {
		Log.d(TestActivity.class.getCanonicalName(), "finalize()");
		try {
			super.finalize();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	@Override
	public void onBannerActionClicked3(String action) {
		Log.d(TestActivity.class.getCanonicalName(), "onBannerActionClicked()");
	}
}
