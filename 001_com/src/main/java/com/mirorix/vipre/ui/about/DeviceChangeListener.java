/*
 * Observer callback for the device record: on any change it reloads the device and rebuilds both
 * version strings on the activity before calling toggleMenu, which reads those fields, so this
 * order matters.
 */
package com.mirorix.vipre.ui.about;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.utils.ContentChangeListener;

class DeviceChangeListener implements ContentChangeListener {
    final AboutAppPreferences activity;

    DeviceChangeListener(AboutAppPreferences activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see com.mirorix.vipre.ui.utils.ContentChangeListener#onContentChanged(boolean)
     */
    @Override
    public void onContentChanged(boolean selfChange) {
        final DeviceProvider device = DeviceProvider.getDevice(activity.getContentResolver());
        activity.defVersion = activity.buildDefVersion(device);
        activity.engineVersion = activity.buildEngineVersion(device);
        activity.toggleMenu();
    }
}
