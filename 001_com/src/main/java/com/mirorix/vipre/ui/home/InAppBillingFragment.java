/*
 * Hands the billing screen to a BillingView. The view is built when the fragment attaches to its
 * activity and supplies the fragment's layout. It is then resumed and stopped along with the
 * fragment's own lifecycle.
 */
package com.mirorix.vipre.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirorix.vipre.ui.BaseFragment;

public class InAppBillingFragment 
extends BaseFragment {
	private BillingView billingView;
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		
		// Built in onAttach so it already exists when onCreateView asks it for a layout. Each new
		// attach replaces the previous instance.
		billingView = new BillingView(activity);
	}	// onAttach(Activity)


	@Override
	public View onCreateView(final LayoutInflater inflater, 
							 final ViewGroup container,
							 final Bundle savedInstanceState) {
		
		logMessage("com.mirorix.vipre.ui.home.InAppBillingFragment", "onCreateView() - enter");
		
		final View v = billingView.createView(inflater, container);
				
		logMessage("com.mirorix.vipre.ui.home.InAppBillingFragment", "onCreateView() - exit");
		return v;
	}	// onCreateView(LayoutInflater, ViewGroup, Bundle)


	@Override
	public void onResume() {
		super.onResume();
		logMessage("com.mirorix.vipre.ui.home.InAppBillingFragment", "onResume() - enter");
		billingView.resume();
		logMessage("com.mirorix.vipre.ui.home.InAppBillingFragment", "onResume() - exit");
	}


	@Override
	public void onStop() {
		super.onStop();
		logMessage("com.mirorix.vipre.ui.home.InAppBillingFragment", "onStop() - enter");
		// Stop is passed on after the base onStop has run, in the same way that resume is passed
		// on after the base onResume.
		billingView.stop();
		logMessage("com.mirorix.vipre.ui.home.InAppBillingFragment", "onStop() - exit");
	}


	@Override
	public void onDestroyView() {
		logMessage("com.mirorix.vipre.ui.home.InAppBillingFragment", "onDestroyView()");
		super.onDestroyView();
	}

}
