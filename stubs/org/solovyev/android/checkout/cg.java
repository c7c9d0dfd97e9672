package org.solovyev.android.checkout;

/**
 * Stand-in for the Checkout library's RequestListener (obfuscated name cg): hears how a request
 * ended.
 */
public interface cg<R> {

	/** onSuccess(result) */
	void a(R result);

	/** onError(response, e) */
	void a(int response, Exception e);
}
