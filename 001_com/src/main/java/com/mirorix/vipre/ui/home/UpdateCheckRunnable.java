package com.mirorix.vipre.ui.home;

import android.preference.PreferenceManager;

/**
 * Reads whether an app update is available and refreshes the banner's texts with it.
 */
class UpdateCheckRunnable implements Runnable {
	final BannerFragment fragment;

	UpdateCheckRunnable(BannerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.getActivity() != null) {
			fragment.updateAvailable = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity().getApplicationContext())
					.getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false);
			fragment.updateBannerText();
		}
	}
}
