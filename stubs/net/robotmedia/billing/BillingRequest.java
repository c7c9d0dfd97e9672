package net.robotmedia.billing;

/**
 * Stand-in for AndroidBillingLibrary's BillingRequest: only its response codes are used.
 */
public class BillingRequest {

	public enum ResponseCode {
		RESULT_ERROR
	}
}
