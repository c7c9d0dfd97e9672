/*
 * Builds the premium upsell delegate at attach time from the application's two billing-ready
 * flags, then, once the activity exists, sets up its view and posts it the ticker panel URL
 * carrying the local user's access token and device id. A host application that is not a
 * VipreApplication gets both flags as false. The delegate is created in onAttach, so every later
 * callback depends on that call having run first.
 */
package com.mirorix.vipre.ui.myaccount;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirorix.vipre.R;
import com.mirorix.vipre.VipreApplication;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.ui.home.UpsaleToPremiumFragment2;

/**
 * Hosts an UpsaleToPremiumFragment2 and forwards lifecycle calls and state saving to it.
 */
public class MyAccountUpsaleToPremiumFragmentHC extends Fragment {

    private UpsaleToPremiumFragment2 delegate;

    /**
     * False until onAttach reads the debug resource, so earlier log calls print nothing.
     */
    private boolean debugLogging;
    private void log(String tag, String message) {
        if (debugLogging) {
            Log.d(tag, message);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Resources r = activity.getResources();
        debugLogging = r.getBoolean(R.bool.debug);

        Application app = getActivity().getApplication();
        if (app instanceof VipreApplication) {
            // The readiness flags are sampled once here; later changes in the application are not
            // passed to this delegate.
            delegate = new UpsaleToPremiumFragment2(activity, ((VipreApplication) app).isBillingReady(), ((VipreApplication) app).isAmazonBillingReady());
        }
        else {
            delegate = new UpsaleToPremiumFragment2(activity, false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("com.mirorix.vipre.ui.myaccount.MyAccountUpsaleToPremiumFragmentHC", "onCreateView() - enter");

        View view = delegate.createView(inflater, container, savedInstanceState);

        log("com.mirorix.vipre.ui.myaccount.MyAccountUpsaleToPremiumFragmentHC", "onCreateView() - exit");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log("com.mirorix.vipre.ui.myaccount.MyAccountUpsaleToPremiumFragmentHC", "onActivityCreated() - enter");

        // Initial arguments are passed only on a fresh start; when savedInstanceState is non-null,
        // arguments stays null and the delegate works from the saved bundle instead.
        Bundle arguments = null;
        if (savedInstanceState == null) {
            arguments = getArguments();
        }
        delegate.setupView(savedInstanceState, getView(), arguments);

        // The URL is rebuilt and posted on every activity creation, including after a restore, so
        // it uses the token and device id stored at that moment.
        ContentResolver cr = getActivity().getContentResolver();
        UserProvider u = UserProvider.loadLocalUser(cr);
        DeviceProvider d = DeviceProvider.getDevice(cr);
        String url = d.getTickerPanelUrl() + "?access_token=" + u.getAccessToken() + "&device_id=" + d.getDeviceId();
        delegate.postUrl2(url);

        log("com.mirorix.vipre.ui.myaccount.MyAccountUpsaleToPremiumFragmentHC", "onActivityCreated() - exit");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the delegate's state into the same bundle that onActivityCreated later hands back
        // to setupView.
        delegate.saveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        log("com.mirorix.vipre.ui.myaccount.MyAccountUpsaleToPremiumFragmentHC", "onResume() - enter");
        delegate.resumeBilling();
        log("com.mirorix.vipre.ui.myaccount.MyAccountUpsaleToPremiumFragmentHC", "onResume() - exit");
    }

    @Override
    public void onPause() {
        super.onPause();
        log("com.mirorix.vipre.ui.myaccount.MyAccountUpsaleToPremiumFragmentHC", "onPause() - enter");
        // Balances the resumeBilling call made in onResume.
        delegate.pause();
        log("com.mirorix.vipre.ui.myaccount.MyAccountUpsaleToPremiumFragmentHC", "onPause() - exit");
    }

}
