/*
 * Hosts an UpsaleToPremiumFragment as its single pane, built with the application's
 * billing-readiness flags. As a ResultCallback it closes itself once a purchase result with a SKU
 * arrives, and it forwards activity results to the fragment.
 */
package com.mirorix.vipre.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mirorix.vipre.VipreApplication;
import com.mirorix.vipre.ui.BaseFragmentActivity;

public class UpsaleToPremiumActivity extends BaseFragmentActivity
implements ResultCallback {

  /**
   * Held so onActivityResult can pass results on; it stays null until createSinglePaneFragment has
   * run.
   */
  private Fragment upsaleFragment;

  @Override
  protected Fragment createSinglePaneFragment() {
    logMessage(UpsaleToPremiumActivity.class.getCanonicalName(), "onCreateSinglePane()");
    VipreApplication app = (VipreApplication)getApplication();
    // The flags are read from the application at the moment the pane is created, so later changes
    // to billing readiness do not reach this fragment.
    upsaleFragment = new UpsaleToPremiumFragment(app.isBillingReady(), app.isAmazonBillingReady());
    return upsaleFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logMessage(UpsaleToPremiumActivity.class.getCanonicalName(), "onCreate() - enter (after super.onCreate)");
    getMenuHelper().setTitle(null, 0);
    logMessage(UpsaleToPremiumActivity.class.getCanonicalName(), "onCreate() - exit");
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    logMessage(UpsaleToPremiumActivity.class.getCanonicalName(), "onPostCreate() - enter");
    super.onPostCreate(savedInstanceState);
    // The menu helper is started only after super.onPostCreate has finished.
    getMenuHelper().onStart();
    logMessage(UpsaleToPremiumActivity.class.getCanonicalName(), "onPostCreate() - exit");
  }

  @Override
  public void onResult(String sku) {
    logMessage(UpsaleToPremiumActivity.class.getCanonicalName(), "onStartInAppBilling() - sku: "+ sku);
    // Any reported SKU ends the screen; the SKU itself is only logged.
    finish();
  }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logMessage(UpsaleToPremiumActivity.class.getCanonicalName(), "UpsaleToPremiumActivity::onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
	    if (upsaleFragment != null) {
		    // Results are passed on explicitly after the activity's own handling, and only when a
		    // pane fragment was created.
		    upsaleFragment.onActivityResult(requestCode, resultCode, data);
	    }
    }
}
