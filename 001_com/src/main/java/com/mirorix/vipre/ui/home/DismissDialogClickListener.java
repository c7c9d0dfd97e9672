/*
 * Button handler for the outdated-webview dialog built in showUpgradeChromeDialog. Any click calls
 * dismissUpgradeDialog, which also clears the fragment's reference to the dialog.
 */
package com.mirorix.vipre.ui.home;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {

	final UpsaleToPremiumFragment2 upsaleFragment;

	DismissDialogClickListener(UpsaleToPremiumFragment2 upsaleFragment) {
		this.upsaleFragment = upsaleFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		upsaleFragment.dismissUpgradeDialog();
	}
}
