package com.mirorix.vipre.ui.managedAccounts;

import android.accounts.Account;
import android.content.DialogInterface;

/**
 * Click listener for the Remove Accounts dialog.
 */
class RemoveAccountsClickListener implements DialogInterface.OnClickListener {
	final ManagedAccountsActivity activity;
	final Account[] accounts;
	
	RemoveAccountsClickListener(ManagedAccountsActivity serviceL, Account[] accounts) {
		this.activity = serviceL;
		this.accounts = accounts;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean goForIt = false;

		// Check if user wants to delete all the Accounts ...
		if(which == DialogInterface.BUTTON_POSITIVE) {
			goForIt = true;
		}

		// Process the result ...
		if(goForIt) {
			// true asks AccountRemover to toast a summary when removal ends. It waits on each
			// removal, so it runs off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AccountRemover.removeAccounts(activity, accounts, true);
				}
			}).start();
		}
	}
}
