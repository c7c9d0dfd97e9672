/*
 * Empty interface; GoogleBillingObserver implements it alongside its billing callbacks.
 */
package com.mirorix.vipre;

public interface BillingListener {
}
