/*
 * Shows the premium upsell screen from the account area, reusing the parent activity's single-pane
 * fragment and loading into it the device's ticker panel URL with the local user's access token
 * and the device id appended.
 */
package com.mirorix.vipre.ui.myaccount;

import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.ui.home.UpsaleToPremiumActivity;
import com.mirorix.vipre.ui.home.UpsaleToPremiumFragment;

public class MyAccountUpsaleToPremiumActivity extends UpsaleToPremiumActivity {

    /**
     * Set only when createSinglePaneFragment runs; if it never does, onPostCreate loads no URL.
     */
    private UpsaleToPremiumFragment fragment;

    @Override
    protected final Fragment createSinglePaneFragment() {
        logMessage("com.mirorix.vipre.ui.home.MyAccountUpsaleToPremiumActivity", "onCreateSinglePane()");
        // The cast requires the parent to return an UpsaleToPremiumFragment; any other type throws
        // ClassCastException here.
        fragment = (UpsaleToPremiumFragment) super.createSinglePaneFragment();
        return fragment;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        logMessage("com.mirorix.vipre.ui.home.MyAccountUpsaleToPremiumActivity", "onPostCreate() - enter");
        super.onPostCreate(savedInstanceState);

        if (fragment != null) {
            // The user and device records are both read through the content resolver each time
            // post-create runs.
            ContentResolver cr = getContentResolver();
            UserProvider u = UserProvider.loadLocalUser(cr);
            DeviceProvider d = DeviceProvider.getDevice(cr);
            // The query string begins with '?', so getTickerPanelUrl() must return a URL without its
            // own query string.
            fragment.loadUrl(d.getTickerPanelUrl() + "?access_token=" + u.getAccessToken() + "&device_id=" + d.getDeviceId());
        }
        logMessage("com.mirorix.vipre.ui.home.MyAccountUpsaleToPremiumActivity", "onPostCreate() - exit");
    }

}
