package com.mirorix.vipre.ui.home;

/**
 * Told the product (sku) that a purchase screen ended with.
 */
public interface ResultCallback {
    void onResult(String sku);
}
