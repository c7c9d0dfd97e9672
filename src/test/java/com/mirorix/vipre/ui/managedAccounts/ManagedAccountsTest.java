/*
 * Checks the managed accounts screen end to end. Two accounts are put into the shadow
 * AccountManager, and the screen's accounts text must name them. Then the remove button and the
 * dialog's positive button must empty the manager and report a summary toast, which the test polls
 * for instead of expecting at once.
 */
package com.mirorix.vipre.ui.managedAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.widget.TextView;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.WithAccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The managed accounts tool lists the device's accounts and removes them after a warning.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagedAccountsTest {
	@Test
	public void listsTheAccountsAndRemovesThemAfterTheWarning() throws Exception {
		AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(manager).addAccount(new Account("ann@example.com", "com.google"));
		// The second name, "ann", is contained in the first, so the listing check looks for this
		// account's type instead of its name.
		shadowOf(manager).addAccount(new Account("ann", "com.example.chat"));

		ManagedAccountsActivity activity = Robolectric.buildActivity(ManagedAccountsActivity.class).setup().get();
		String listed = ((TextView) activity.findViewById(R.id.accounts)).getText().toString();
		assertTrue(listed, listed.contains("ann@example.com") && listed.contains("com.example.chat"));

		activity.findViewById(R.id.remove_accounts).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for any toast; the summary's count of 2 must match both added accounts.
		WithAccountServer.await("the removal's summary", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("2 accounts were removed from this device.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, manager.getAccounts().length);
	}
}
