/*
 * Listens for content changes and asks the BaseFragmentActivity it holds to refresh its premium
 * logo each time one arrives.
 */
package com.mirorix.vipre.ui;

import com.mirorix.vipre.ui.utils.ContentChangeListener;

class ActivityStatusListener implements ContentChangeListener {

    final BaseFragmentActivity activity;

    ActivityStatusListener(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContentChanged(boolean selfChange) {
        activity.updatePremiumLogo();
    }

}
