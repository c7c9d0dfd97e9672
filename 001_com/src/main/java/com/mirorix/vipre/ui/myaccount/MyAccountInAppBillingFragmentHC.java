/*
 * Shows a billing screen in a platform fragment by handing view creation, resume and stop to a
 * BillingView that is built when the fragment attaches to its activity. The delegate only exists
 * after onAttach, so onAttach must run before onCreateView, onResume and onStop, or those calls
 * reach a null field.
 */
package com.mirorix.vipre.ui.myaccount;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirorix.vipre.R;
import com.mirorix.vipre.ui.home.BillingView;

public class MyAccountInAppBillingFragmentHC extends Fragment {

    private BillingView delegate;

    /**
     * Read from the debug boolean resource in onAttach; until then it is false and log drops every
     * message.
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
        // A fresh BillingView is made on every attach, so a reattached fragment replaces the
        // previous delegate.
        delegate = new BillingView(activity);
        Resources r = activity.getResources();
        debugLogging = r.getBoolean(R.bool.debug);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("com.mirorix.vipre.ui.myaccount.MyAccountInAppBillingFragmentHC", "onCreateView() - enter");

        View view = delegate.createView(inflater, container);

        log("com.mirorix.vipre.ui.myaccount.MyAccountInAppBillingFragmentHC", "onCreateView() - exit");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        log("com.mirorix.vipre.ui.myaccount.MyAccountInAppBillingFragmentHC", "onResume() - enter");
        delegate.resume();
        log("com.mirorix.vipre.ui.myaccount.MyAccountInAppBillingFragmentHC", "onResume() - exit");
    }

    @Override
    public void onStop() {
        super.onStop();
        log("com.mirorix.vipre.ui.myaccount.MyAccountInAppBillingFragmentHC", "onStop() - enter");
        delegate.stop();
        log("com.mirorix.vipre.ui.myaccount.MyAccountInAppBillingFragmentHC", "onStop() - exit");
    }

    @Override
    public void onDestroyView() {
        log("com.mirorix.vipre.ui.myaccount.MyAccountInAppBillingFragmentHC", "onDestroyView()");
        super.onDestroyView();
    }

}
