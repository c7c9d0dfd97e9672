/*
 * Reloads the privacy preferences state on every content change notification, ignoring the
 * selfChange flag.
 */
package com.mirorix.vipre.ui.privacy;

import com.mirorix.vipre.ui.utils.ContentChangeListener;

class PrivacySettingsListener implements ContentChangeListener {

    final PrivacyPreferencesImpl preferences;

    PrivacySettingsListener(final PrivacyPreferencesImpl preferences) {
        super();
        this.preferences = preferences;
    }

    @Override
    public void onContentChanged(boolean selfChange) {
        preferences.refreshState();
    }
}
