/*
 * Receives a request to buy the product described by a JSON string.
 */
package com.mirorix.vipre.ui.home;

public interface BuyPremiumCallback {
    void onPurchaseRequested(String productJson);
}
