package com.mirorix.vipre.utils;

import android.util.Patterns;

/**
 * Checks the form of an e-mail address before it is sent to the account server.
 */
public class EmailValidator {

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
}
