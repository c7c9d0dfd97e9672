/*
 * Lists every account the AccountManager holds and removes a given set one at a time, waiting on
 * each result. It counts successes and each failure type, logs the totals and optionally posts a
 * summary toast to the main thread. Because it blocks, the dialog listener calls removeAccounts on
 * a new thread.
 */
package com.mirorix.vipre.ui.managedAccounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class AccountRemover {

	private static String logTag = "ManagedAccounts";
	
	public static Account[] getAccounts(Context contex) {
	    AccountManager accountManager = (AccountManager) contex.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccounts();
        return accounts;
	}
	
	public static void removeAccounts(Context context, Account[] accounts, boolean toastSummary) {
		// Only a getResult of true counts as a removal; a false result is counted nowhere, so the
		// totals can sum to less than accounts.length.
		int accountsRemoved = 0;
		int operationCancelledExceptions = 0;
		int authenticatorExceptions = 0;
		int ioExceptions = 0;
		
	    AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // An empty array skips the loop and reports 0 accounts removed.
        for(Account account: accounts) {
        	// With no callback or handler, getResult below blocks until each removal finishes, so
        	// this must not run on the main thread.
        	AccountManagerFuture<Boolean> removeFuture = accountManager.removeAccount(account, null, null);
        	try {
        		boolean removed = removeFuture.getResult();
        		if(removed) {
        			accountsRemoved++;
        		}
        	} catch(OperationCanceledException operEx1) {
        		operationCancelledExceptions++;
        	} catch(IOException io1) {
        		ioExceptions++;
        	} catch(AuthenticatorException authEx1) {
        		authenticatorExceptions++;
        	}
        }
        
        // Only show the toast if the caller asks for a summary.
        if (toastSummary && operationCancelledExceptions == 0 && authenticatorExceptions == 0 && ioExceptions == 0) {
        	String removed = String.format("%d accounts were removed from this device.", accountsRemoved);
	        toast(context, removed);
        } else if (toastSummary) {
        	// For example, 5 removed, 1 IO failure, 1 authenticator failure and 0 cancelled gives
        	// "5 accounts removed, 2 exceptions, 0 operations cancelled."
        	String removed = String.format("%d accounts removed, %d exceptions, %d operations cancelled.", accountsRemoved, (authenticatorExceptions + ioExceptions), operationCancelledExceptions);
	        toast(context, removed);
        }
        // Logged whether or not a toast was requested.
        Log.d(logTag, String.format("%d accounts were removed from device, %d exceptions, %d operations cancelled.", accountsRemoved, (authenticatorExceptions + ioExceptions), operationCancelledExceptions));
	}

	/**
	 * Shows the summary on the main thread, since removeAccounts runs off it.
	 */
	private static void toast(final Context context, final String text) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
