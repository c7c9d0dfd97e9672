/*
 * Shows InAppBillingFragment as the single-pane content of a base fragment activity and closes
 * itself when billing reports completion. onCreate clears the menu helper's title after the base
 * setup has run. onPostCreate starts the menu helper once the base post-create step is done.
 * onBillingCompleted ends the activity.
 */
package com.mirorix.vipre.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mirorix.vipre.ui.BaseFragmentActivity;

public class InAppBillingActivity
extends BaseFragmentActivity 
implements BillingListener {

@Override
protected final Fragment createSinglePaneFragment() {
	logMessage("com.mirorix.vipre.ui.home.InAppBillingActivity", "onCreateSinglePane()");
	return new InAppBillingFragment();
}	// createSinglePaneFragment()


@Override
public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	logMessage("com.mirorix.vipre.ui.home.InAppBillingActivity", "onCreate() - enter (after super.onCreate)");
	
	getMenuHelper().setTitle(null, 0);
	
	logMessage("com.mirorix.vipre.ui.home.InAppBillingActivity", "onCreate() - exit");
}	// onCreate(Bundle)


@Override
protected void onPostCreate(final Bundle savedInstanceState) {
	logMessage("com.mirorix.vipre.ui.home.InAppBillingActivity", "onPostCreate() - enter");
	
	super.onPostCreate(savedInstanceState);
	
	getMenuHelper().onStart();
	
	logMessage("com.mirorix.vipre.ui.home.InAppBillingActivity", "onPostCreate() - exit");
}	// onPostCreate(Bundle)


@Override
public final void onBillingCompleted() {
	logMessage("com.mirorix.vipre.ui.home.InAppBillingActivity", "inAppBillingCompleted()");
	// No result is set before finishing, so a caller that started this activity for a result gets
	// the default canceled result.
	finish();
}	// onBillingCompleted()
}	// End InAppBillingActivity
