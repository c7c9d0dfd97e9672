package com.mirorix.vipre.ui.home;

import android.preference.PreferenceManager;
import android.view.View;

import com.mirorix.vipre.R;

/**
 * Shows the banner while the device's ticker is on or an app update is available, and hides it
 * otherwise.
 */
class BannerVisibilityRunnable implements Runnable {
    final HomeFragmentActivity activity;
    final boolean tickerEnabled;

    BannerVisibilityRunnable(HomeFragmentActivity activity, boolean tickerEnabled) {
        this.activity = activity;
        this.tickerEnabled = tickerEnabled;
    }

    @Override
    public void run() {
        View banner = activity.findViewById(R.id.banner_fragment);
        if (banner != null) {
            boolean updateAvailable = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                    .getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false);
            banner.setVisibility(tickerEnabled || updateAvailable ? View.VISIBLE : View.GONE);
        }
    }
}
