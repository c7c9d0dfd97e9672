/*
 * Lists every account on the device as a name/type table and, when its button is pressed, asks for
 * confirmation before removing all of them. The account list is fetched again at click time, so
 * the dialog acts on the accounts present then rather than those shown at creation. Confirming
 * hands that array to RemoveAccountsClickListener, which runs AccountRemover off the main thread.
 */
package com.mirorix.vipre.ui.managedAccounts;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.utils.DialogUtils;

public class ManagedAccountsActivity extends Activity implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("ManagedAccountsActivity", "onCreate has been called.");
		
		setContentView(R.layout.activity_managed_accounts);
		TextView accounts = (TextView) findViewById(R.id.accounts);

        Button remButton = (Button) findViewById(R.id.remove_accounts);
        remButton.setOnClickListener(this);
        
        Account[] allAccounts = AccountRemover.getAccounts(this);
        // "%-20s" left-aligns the first column in 20 characters, so a 5-character name gets 15
        // spaces of padding; longer names are not cut and push the type rightward.
        accounts.append(String.format("%-20s %s\n\n", "Account", "Type"));
        
        // The text is built only here, so removed accounts stay listed until the activity is
        // recreated.
        for(Account account: allAccounts) {
        	String formatAccount = String.format("%-20s %s\n", account.name, account.type);
        	accounts.append(formatAccount);
        }
	}

	@Override
	public void onClick(View v) {
		// Listen for any click on the Button, we don't need to care which one ...
		Account[] allAccounts = AccountRemover.getAccounts(this);
		
		// Only prompt if there are accounts to delete ...
		if (allAccounts != null && allAccounts.length > 0) {
			// Warn the user as this action may have damaging repercussions ...
			AlertDialog dlg = DialogUtils.showIconOkDialog(
					new ContextThemeWrapper(this, R.style.AlertDialog),
					android.R.drawable.ic_dialog_info, 
					"Warning", 
					"You are about to remove all accounts from this device.  Do you want to continue?", 
					null);
			dlg.setCancelable(false);    // keep the dialog from disappearing on the return key.
	        dlg.setIcon(R.drawable.ic_dialog_vipre);
	        // A null listener leaves the negative button simply dismissing the dialog.
	        dlg.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.alert_dialog_cancel), (DialogInterface.OnClickListener) null);
	        dlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_dialog_ok), new RemoveAccountsClickListener(this, allAccounts));
	        dlg.show();
		} else {
			Toast.makeText(this, "There are no accounts on this device to remove.", Toast.LENGTH_SHORT).show();
		}			
	}
}
