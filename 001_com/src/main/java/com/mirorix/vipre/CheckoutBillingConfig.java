/*
 * Configures the Checkout billing base class: a() returns a fixed string, and the two-argument a()
 * builds a cl from the request and executor only when ck.a accepts the application's
 * billingCheckout value, otherwise it returns null.
 */
package com.mirorix.vipre;

import java.util.concurrent.Executor;

import org.solovyev.android.checkout.bh;
import org.solovyev.android.checkout.ck;
import org.solovyev.android.checkout.cl;

class CheckoutBillingConfig extends org.solovyev.android.checkout.o {
  final VipreApplication application;

  CheckoutBillingConfig(VipreApplication application) {
    super();
    this.application = application;
  }

  @Override
  public String a() {
    // PUBLIC KEY HERE!!
    return "BASE64_PUBLIC_KEY_PLACEHOLDER";
  }

  @Override
  public bh a(org.solovyev.android.checkout.aj request, Executor onLoadExecutor) {
    cl result = null;
    if (ck.a(application.billingCheckout.a())) {
      application.logMessage("RobotmediaDatabase.exists()");
      result = new cl(request, onLoadExecutor);
    }
    return result;
  }
}
