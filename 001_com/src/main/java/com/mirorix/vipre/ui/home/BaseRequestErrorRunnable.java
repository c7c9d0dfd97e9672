/*
 * Handles a checkout request error on the UI thread for BaseRequestListener. It follows the same
 * retry rule as the other purchase-error runnables, but only response code 6 with a pending
 * product leads to a retry through buyPremium2, at most twice. The third such error shows the
 * purchase error dialog, and every path that does not retry resets the counter.
 */
package com.mirorix.vipre.ui.home;

import android.view.ContextThemeWrapper;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.utils.DialogUtils;

class BaseRequestErrorRunnable implements Runnable {

	final BaseRequestListener listener;
	final int responseCode;

	BaseRequestErrorRunnable( BaseRequestListener listener, int responseCode ){
		this.listener = listener;
		this.responseCode = responseCode;
	}

	@Override
	public void run() {
		if(responseCode ==6) { // billing error response
			if (this.listener.upsaleFragment.pendingProductJson != null) {
				// Counts 1 and 2 retry. Count 3 falls through to the dialog and then to the reset
				// at the end of run.
				if (++this.listener.upsaleFragment.purchaseRetryCount <= 2) {
					this.listener.upsaleFragment.logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "BaseRequestListener::onError() - buyPremium retry "
					                        + this.listener.upsaleFragment.purchaseRetryCount);
					this.listener.upsaleFragment.buyPremium2(this.listener.upsaleFragment.pendingProductJson);
					return;
				}
				DialogUtils.showOkDialog(new ContextThemeWrapper(this.listener.upsaleFragment.activity,
				                                                 R.style.AlertDialog),
				                         android.R.drawable.ic_dialog_alert, R.string.req_purchase_err_title,
				                         R.string.req_purchase_err_text, null)
						.show();
			}
		}
		listener.upsaleFragment.purchaseRetryCount = 0;
	}
}
