/*
 * Handles a billing-controller purchase response on the UI thread, posted by the fragment's
 * a(String, ResponseCode). On RESULT_ERROR with a pending product it retries buyPremium2 at most
 * twice and shows the purchase error dialog on the third error. Any other code, a null pending
 * product, or the dialog path resets the shared retry counter.
 */
package com.mirorix.vipre.ui.home;

import android.view.ContextThemeWrapper;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.utils.DialogUtils;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;

class RequestPurchaseErrorRunnable implements Runnable {

	final UpsaleToPremiumFragment2 upsaleFragment;
	final BillingRequest.ResponseCode responseCode;

	RequestPurchaseErrorRunnable(UpsaleToPremiumFragment2 upsaleFragment, BillingRequest.ResponseCode responseCode){
		this.upsaleFragment = upsaleFragment;
		this.responseCode = responseCode;
	}

	@Override
	public void run() {
		if(responseCode == BillingRequest.ResponseCode.RESULT_ERROR) {
			// Runs before the pending-product check, so it happens on every RESULT_ERROR, even
			// when there is nothing to retry.
			BillingController.a(this.upsaleFragment.getActivity().getApplicationContext());
			if (upsaleFragment.pendingProductJson != null) {
				if (++upsaleFragment.purchaseRetryCount <= 2) {
					upsaleFragment.logDebug("com.mirorix.vipre.ui.home.UpsaleToPremiumFragmentImpl", "onRequestPurchaseResponse() - buyPremium retry "
					                        + upsaleFragment.purchaseRetryCount);
					upsaleFragment.buyPremium2(upsaleFragment.pendingProductJson);
					return;
				}
				DialogUtils.showOkDialog(new ContextThemeWrapper(upsaleFragment.getActivity(),
				                                                 R.style.AlertDialog),
				                         android.R.drawable.ic_dialog_alert, R.string.req_purchase_err_title,
				                         R.string.req_purchase_err_text, null)
						.show();
			}
		}
		upsaleFragment.purchaseRetryCount = 0;
	}
}
