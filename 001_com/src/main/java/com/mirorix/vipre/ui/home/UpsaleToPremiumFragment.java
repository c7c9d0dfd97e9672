/*
 * Keeps the upsell screen's view and billing in UpsaleToPremiumFragment2 and forwards each
 * lifecycle step to it: view creation and setup, state saving, starting, resuming, pausing and
 * stopping billing, release, activity results and URL loading. The delegate exists only from
 * onAttach to onDestroy, so every forwarding method needs it set. The billing flags come either
 * from the two-argument constructor or, with the no-argument constructor, from VipreApplication
 * when the fragment is attached.
 */
package com.mirorix.vipre.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirorix.vipre.VipreApplication;
import com.mirorix.vipre.ui.BaseFragment;

public final class UpsaleToPremiumFragment extends BaseFragment {

	private UpsaleToPremiumFragment2 viewDelegate;
	private boolean 						inAppBillingSupported;
	private boolean 						amazonBilling;
  /**
   * True only for the no-argument constructor, until the flags have been read from the
   * application.
   */
  private boolean useApplicationFlags = false;

  /**
   * The framework recreates fragments through the no-argument constructor, so this path defers the
   * billing flags to onAttach.
   */
  public UpsaleToPremiumFragment() {
    // Without explicit flags, both start as false and are read from the
    // application when the fragment is attached.
    inAppBillingSupported = false;
    amazonBilling = false;
    useApplicationFlags = true;
  }

	public UpsaleToPremiumFragment(boolean inAppBillingSupported, boolean amazonBilling) {
		this.inAppBillingSupported = inAppBillingSupported;
		this.amazonBilling = amazonBilling;
	}

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The flags are read once. The marker is cleared only when an application object is found;
    // otherwise the read is retried on the next attach. The log line runs whenever the marker was
    // set on entry.
    if (this.useApplicationFlags) {
      if (activity != null) {
        VipreApplication app = ((VipreApplication)activity.getApplication());
        if (app != null) {
          this.amazonBilling = app.isAmazonBillingReady();
          this.inAppBillingSupported = app.isBillingReady();
          this.useApplicationFlags = false;
        }
      }
      logMessage(UpsaleToPremiumFragment.class.getCanonicalName(),"onAttach() : _amazonBilling = <" + this.amazonBilling + "> _inAppBillingSupported = <" + this.inAppBillingSupported + ">");
    }
    // A new delegate is built on each attach with the current flags and activity; it must exist
    // before onCreateView calls createView.
    this.viewDelegate = new UpsaleToPremiumFragment2(activity, this.inAppBillingSupported, this.amazonBilling);
  }

  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		logMessage(UpsaleToPremiumFragment.class.getCanonicalName(),"onCreateView() - enter");
    View view = viewDelegate.createView(inflater, container, savedInstanceState);
		logMessage(UpsaleToPremiumFragment.class.getCanonicalName(), "onCreateView() - exit");

    return view;
	}

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle in = null;
    // Arguments are handed over only on a first creation. On recreation, in stays null and the
    // delegate restores from savedInstanceState instead.
    if (savedInstanceState == null) {
       in = getArguments();
    }
    viewDelegate.setupView(savedInstanceState, getView(), in);
  }

  @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

    viewDelegate.saveState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		logMessage(UpsaleToPremiumFragment.class.getCanonicalName(),"onStart() - enter");
		// Billing start and stop follow onStart and onStop, and resume and pause follow onResume
		// and onPause, each after the superclass call.
		viewDelegate.startBilling();
		logMessage(UpsaleToPremiumFragment.class.getCanonicalName(),"onStart() - exit");
	}

	@Override
	public void onResume() {
		super.onResume();
		logMessage(UpsaleToPremiumFragment.class.getCanonicalName(),"onResume() - enter");
		viewDelegate.resumeBilling();
		logMessage(UpsaleToPremiumFragment.class.getCanonicalName(),"onResume() - exit");
	}

	@Override
	public void onPause() {
		super.onPause();
		logMessage(UpsaleToPremiumFragment.class.getCanonicalName(),"onPause() - enter");

		viewDelegate.pause();
		logMessage(UpsaleToPremiumFragment.class.getCanonicalName(),"onPause() - exit");
  }

	@Override
	public void onStop() {
		super.onStop();
		logMessage(UpsaleToPremiumFragment.class.getCanonicalName(),"onStop() - enter");
		viewDelegate.stopBilling();
		logMessage(UpsaleToPremiumFragment.class.getCanonicalName(),"onStop() - exit");
	}

	@Override
	public void onDestroy() {
		logMessage(UpsaleToPremiumFragment.class.getCanonicalName(), "onDestroy() - enter");

		// The delegate is released and dropped before super.onDestroy. Any forwarding call after
		// this point needs a new onAttach to rebuild it.
		viewDelegate.release();
    viewDelegate = null;
		super.onDestroy();

		logMessage(UpsaleToPremiumFragment.class.getCanonicalName(), "onDestroy() - exit");
	}

	@Override
	public void finalize() {
		// Object.finalize declares Throwable, which this override does not, so the superclass call
		// must catch it.
		Log.d(UpsaleToPremiumFragment.class.getCanonicalName(), "finalize()");
		try {
			super.finalize();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

  /**
   * Loads url in the page once the view is set up.
   */
  public void loadUrl(String url) {
    // Forwards to postUrl2 and needs the delegate, so it is valid only between onAttach and
    // onDestroy.
    viewDelegate.postUrl2(url);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    logMessage(UpsaleToPremiumFragment.class.getCanonicalName(), "UpsaleToPremiumFragment::onActivityResult");
    // UpsaleToPremiumActivity calls this directly, so results reach the delegate even when the
    // activity itself handled the request.
    viewDelegate.handleActivityResult(requestCode, resultCode, data);
  }

}
