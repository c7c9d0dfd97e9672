package com.mirorix.vipre.ui.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirorix.vipre.VipreApplication;

/**
 * The in-app billing page: the upgrade page with the store that the application is ready with,
 * set up as soon as its view is made. Its host hears of a completed purchase as the upgrade
 * page's ResultCallback (a BillingListener or My Account).
 */
public class BillingView extends UpsaleToPremiumFragment2 {

	private boolean started;

	public BillingView(Activity activity) {
		super(activity, ((VipreApplication) activity.getApplication()).isBillingReady(),
				((VipreApplication) activity.getApplication()).isAmazonBillingReady());
	}

	public View createView(LayoutInflater inflater, ViewGroup container) {
		View view = createView(inflater, container, null);
		setupView(null, view, null);
		return view;
	}

	/** The store's listener is added once until stop(), then billing resumes. */
	public void resume() {
		if (!started) {
			startBilling();
			started = true;
		}
		resumeBilling();
	}

	public void stop() {
		stopBilling();
		started = false;
	}
}
