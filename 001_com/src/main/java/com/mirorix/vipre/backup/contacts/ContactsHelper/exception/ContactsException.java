/*
 * Checked exception that carries only a caller-supplied message string.
 */
package com.mirorix.vipre.backup.contacts.ContactsHelper.exception;

public class ContactsException extends Exception {
	public ContactsException(String message) {
		super(message);
	}
}
