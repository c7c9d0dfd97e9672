/*
 * Abstract checkout listener whose method a logs the response code and posts a
 * BaseRequestErrorRunnable to the activity's UI thread. Retry and dialog handling therefore touch
 * the fragment only there.
 */
package com.mirorix.vipre.ui.home;

import org.solovyev.android.checkout.cg;

// Google IAB callback.
abstract class BaseRequestListener implements cg {

	final UpsaleToPremiumFragment2 upsaleFragment;

	BaseRequestListener(UpsaleToPremiumFragment2 upsaleFragment) {
		this.upsaleFragment = upsaleFragment;
	}

	@Override
	public void a(int response, Exception e) {
		upsaleFragment.logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "BaseRequestListener::onError() - ResponseCode = " + response);
        upsaleFragment.getActivity().runOnUiThread(new BaseRequestErrorRunnable(this, response));
	}
}
