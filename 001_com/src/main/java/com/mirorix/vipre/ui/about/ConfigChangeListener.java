/*
 * Observer callback for the configuration record: on any change it reloads the configuration,
 * copies its restricted flag into the activity and redraws the preference summaries through
 * toggleMenu.
 */
package com.mirorix.vipre.ui.about;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.ui.utils.ContentChangeListener;

class ConfigChangeListener implements ContentChangeListener {
    final AboutAppPreferences activity;

    ConfigChangeListener(AboutAppPreferences activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see com.mirorix.vipre.ui.utils.ContentChangeListener#onContentChanged(boolean)
     */
    @Override
    public void onContentChanged(boolean selfChange) {
        DeviceConfigurationProvider config = DeviceConfigurationProvider.load(activity.getContentResolver());

        activity.restricted = config.isRestrictedFlag();
        activity.toggleMenu();
    }
}
