/*
 * Forwards every content-change notification to its activity so the premium logo is redrawn; the
 * updated flag is ignored.
 */
package com.mirorix.vipre.tracking;

import com.mirorix.vipre.ui.utils.ContentChangeListener;

class PremiumLogoListener implements ContentChangeListener {
    final TrackedPreferenceActivity activity;
    PremiumLogoListener(TrackedPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContentChanged(boolean updated) {
        activity.updatePremiumLogo();
    }
}
