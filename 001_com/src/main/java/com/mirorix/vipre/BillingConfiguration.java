/*
 * Supplies the billing controller's configuration, a salt array and a public key string, with the
 * salt chosen from the application's debug flag.
 */
package com.mirorix.vipre;

import net.robotmedia.billing.BillingController.IConfiguration;

class BillingConfiguration implements IConfiguration {

    final VipreApplication application;

    BillingConfiguration(final VipreApplication application) {
        this.application = application;
    }

    @Override
    public byte[] getObfuscationSalt() {
        // In debug mode null is returned in place of the 20-byte array.
        return this.application.debugMode ?
                null :
                new byte[] {
                        0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
                };
    }

    @Override
    public String getPublicKey() {
        return "YOUR_LICENSE_PUBLIC_KEY";
    }
}
