/*
 * Content-change callback that re-reads whether device admin is active and pushes that state into
 * the lost-device settings helper, so its preferences refresh.
 */
package com.mirorix.vipre.ui.lostdevice;

import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.ui.utils.ContentChangeListener;

class AdminStateListener implements ContentChangeListener {
	final LostDeviceSettingsHelper owner;
	
	AdminStateListener(LostDeviceSettingsHelper owner) {
		this.owner = owner;
	}
	
	@Override
	public void onContentChanged(boolean selfChange) {
		boolean adminEnabled = DeviceAdmin.isAdminActive2(owner.getActivity());
		owner.updatePreferences(adminEnabled);
	}
}
