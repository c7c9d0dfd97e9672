/*
 * Handles an Amazon purchase response on the UI thread after onPurchaseResponse2 posts it. A
 * FAILED status with a pending product retries buyPremium2 at most twice, then shows the purchase
 * error dialog; every path except a retry resets the shared retry counter.
 */
package com.mirorix.vipre.ui.home;

import android.view.ContextThemeWrapper;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.utils.DialogUtils;

class AmazonPurchaseResponseRunnable implements Runnable {

	final UpsaleToPremiumFragment2 upsaleFragment;
	final PurchaseResponse response;

	AmazonPurchaseResponseRunnable( UpsaleToPremiumFragment2 upsaleFragment, PurchaseResponse response ){
		this.upsaleFragment = upsaleFragment;
		this.response = response;
	}

	@Override
	public void run() {
		if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.FAILED
		    && upsaleFragment.pendingProductJson != null) {
			// Pre-increment: the first and second failures make the count 1 and 2 and are retried.
			// The third makes it 3, reaches the dialog and then the reset below.
			if (++upsaleFragment.purchaseRetryCount <= 2) {
				this.upsaleFragment.logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "Amazon onPurchaseResponse() - buyPremium retry "
				                        + upsaleFragment.purchaseRetryCount);
				upsaleFragment.buyPremium2( upsaleFragment.pendingProductJson);
				// Returns before the reset, so a failure of the retried request keeps counting.
				return;
			}
			DialogUtils.showOkDialog(new ContextThemeWrapper(upsaleFragment.getActivity(),
			                                                 R.style.AlertDialog),
			                         android.R.drawable.ic_dialog_alert, R.string.req_purchase_err_title,
			                         R.string.req_purchase_err_text, null).show();
		}
		upsaleFragment.purchaseRetryCount = 0;
	}
}
