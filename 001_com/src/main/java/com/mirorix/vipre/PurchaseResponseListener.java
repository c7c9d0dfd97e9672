/*
 * Callback that receives an Amazon in-app purchase response.
 */
package com.mirorix.vipre;

import com.amazon.inapp.purchasing.PurchaseResponse;

public interface PurchaseResponseListener {
    public void onPurchaseResponse2(PurchaseResponse response);
}
