package com.mirorix.vipre.ui.privacy;

/**
 * Posted to the UI thread to switch the progress indicator on.
 */
class ShowBusyRunnable implements Runnable {
	final PreferencesMessageHandler handler;
	
	ShowBusyRunnable(PreferencesMessageHandler preferencesMessageHandler) {
		this.handler = preferencesMessageHandler;
	}
	
	@Override
	public void run() {
		// Show the indeterminate progress indicator while the scan runs.

		this.handler.owner.setBusy(true);
	}
}
