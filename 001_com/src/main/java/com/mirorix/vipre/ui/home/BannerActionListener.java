package com.mirorix.vipre.ui.home;

/**
 * Implemented by the activity that hosts the BannerFragment: receives the ticker's action URL when
 * the banner's button is clicked and no update is pending.
 */
public interface BannerActionListener {
	void onBannerActionClicked3(String url);
}
