/*
 * Fills the account screen's summaries from the local user, device and subscription rows and keeps
 * them current. onCreate2 requests the subscription data. onResume2 attaches the device-name
 * change listener, fills the summaries through getDeviceConfigUri and registers two content
 * observers, on the subscription table and on this device's row, whose listeners call back into
 * getDeviceConfigUri. onPause2 unregisters both. The license and renewal texts come from the
 * device's license type and the subscription's trial flag, duration and expiry.
 */
package com.mirorix.vipre.ui.myaccount;

import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.ui.BasePreferencesImpl;
import com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyAccountHelper extends BasePreferencesImpl {
    
    /**
     * Both observers are null whenever they are not registered: onPause2 clears them after
     * unregistering, and onResume2 registers only when they are null, so repeated resumes never
     * register twice.
     */
    private FragmentOrActivityContentObserver subscriptionObserver = null;
    private FragmentOrActivityContentObserver deviceObserver = null; 

    public MyAccountHelper(PreferenceActivity activity) {
        super(activity);
    }

    public MyAccountHelper(PreferenceFragment fragment) {
        super(fragment);
        
    }

    
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        // Requests the subscription data when the screen is created; the summaries are built
        // later, on resume.
        SubscriptionDataProvider.fetchSubscription(this.refreshFooter());
            
    }

    
    
    @Override
    public void onResume2() {
        super.onResume2();
        
        DeviceProvider device = DeviceProvider.getDevice(this.refreshFooter());

        // device name
        Preference deviceNamePref = this.findPreference("device_name");
        // The listener holds this device snapshot, so name edits are compared with, and written
        // through, the row as read on this resume.
        deviceNamePref.setOnPreferenceChangeListener(new DeviceNameChangeListener(this, device));
        ((EditTextPreference) deviceNamePref).setText(device.getName());

        // summaries
        getDeviceConfigUri();

        if(null == subscriptionObserver) {
            //watch changes
            SubscriptionDataProvider.getSubscriptionData(this.refreshFooter());

            Uri localSubscriptionUri = SubscriptionDataProvider.CONTENT_URI;

            subscriptionObserver = FragmentOrActivityContentObserver.registerObserver3(
                    this.getActivity(), 
                    new AccountChangeListener(this), 
                    localSubscriptionUri);

        }

        if(null == deviceObserver) {
            //watch for device changes
            Uri uri = DeviceProvider.DETAIL_URI.buildUpon().appendPath(Long.toString(device.getId())).build();
            deviceObserver = FragmentOrActivityContentObserver.registerObserver3(
                    this.getActivity(), 
                    new DeviceRegistrationListener(this), 
                    uri);
        }

    }

    
    
    @Override
    public void onPause2() {
        super.onPause2();
        
        // unregister listener
        if(null != subscriptionObserver) {
            FragmentOrActivityContentObserver.unregisterObserver(subscriptionObserver);
            subscriptionObserver = null;
        }
        if(null != deviceObserver) {
            FragmentOrActivityContentObserver.unregisterObserver(deviceObserver);
            deviceObserver = null;
        }
        
    }

    
    
    /**
     * Reads the three rows afresh on each call and overwrites all five summaries, so it can run
     * repeatedly from resume and from both observer listeners. It is synchronized, so two change
     * notifications never run it at the same time on this instance.
     */
    final synchronized void getDeviceConfigUri() {
        
        // get content for summary
        UserProvider userProvider = UserProvider.loadLocalUser(this.refreshFooter());
        DeviceProvider deviceProvider = DeviceProvider.getDevice(this.refreshFooter());
        SubscriptionDataProvider subscriptionProvider = SubscriptionDataProvider.getSubscriptionData(this.refreshFooter());
        
        // set summary dynamically
        Preference accountNamePref = this.findPreference("account_name");
        accountNamePref.setSummary(userProvider.getEmail());
        Preference deviceNamePref = this.findPreference("device_name");
        deviceNamePref.setSummary(deviceProvider.getName());
        Preference deviceIdPref = this.findPreference("device_id");
        deviceIdPref.setSummary(deviceProvider.getDeviceId());
        Preference currentModePref = this.findPreference("current_mode");
        currentModePref.setSummary(buildLicenseText(deviceProvider, subscriptionProvider));
        Preference subscriptionPref = this.findPreference("subscription");
        subscriptionPref.setSummary(buildRenewalText(deviceProvider, subscriptionProvider));

    }
    
    /**
     * Premium devices get the premium text plus at most one qualifier: trial wins over duration,
     * then 1 month gives monthly and 12 gives annual. Any other duration, e.g. 6, leaves only the
     * premium text; non-premium devices get the free text.
     */
    private String buildLicenseText(DeviceProvider deviceProvider, SubscriptionDataProvider subscriptionProvider) {
        String licenseText = null;
        if (isPremium(deviceProvider)) {
            licenseText = getString2(R.string.premium_license_text);
            
            int durationMonths = subscriptionProvider.getDurationMonths();
            if(isTrial(subscriptionProvider)) {
                licenseText += " " + getString2(R.string.trial_license_text);
            } else if(durationMonths == 1) {
                licenseText += " " + getString2(R.string.monthly_license_text);
            } else if(durationMonths == 12) {
                licenseText += " " + getString2(R.string.annual_license_text);
            }
        } else {
            licenseText = getString2(R.string.free_license_text);
        }
        return licenseText;
    }
    
    /**
     * For premium devices the renewal format is chosen in this order: trial, then duration 0 as
     * expiring, otherwise renewing. Durations of 48 months or more show the lifetime text without
     * reading the expiry.
     */
    private String buildRenewalText(DeviceProvider deviceProvider, SubscriptionDataProvider subscriptionProvider) {
        String renewalText = null;
        if (isPremium(deviceProvider)) {

            try {
                String renewalFormat = null;
                if(isTrial(subscriptionProvider)) {
                    renewalFormat = getString2(R.string.trial_renewal_format);
                } else if(subscriptionProvider.getDurationMonths() == 0) {
                    renewalFormat = getString2(R.string.premium_expires_format);
                } else {
                    renewalFormat = getString2(R.string.premium_renewal_format);
                }

                if(renewalFormat == null || subscriptionProvider == null || subscriptionProvider.getExpiresAt() == null) {
                    renewalText = getString2(R.string.renewal_format_error);
                    
                } else {
                    if (subscriptionProvider.getDurationMonths() < 48) {
                        // The pattern expects year-month-day, a literal T, hours:minutes:seconds
                        // and a literal Z; any other shape throws ParseException, which is handled
                        // below.
                        Date expiresAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(subscriptionProvider.getExpiresAt());
                        Date now = new Date();
                        // Counts whole days remaining, truncated by integer division: 10.5 days
                        // ahead gives 10, and an expiry already passed gives a negative number,
                        // which is clamped to 0.
                        long diff = (expiresAt.getTime() - now.getTime()) / 1000 / 60 / 60 / 24;
                        if (diff <= 0) {
                            diff = 0;
                        }
                        
                        // The format receives the expiry Date as its first argument and the day
                        // count as its second.
                        renewalText = String.format(renewalFormat, expiresAt, diff);
                    } else {
                        renewalText = getString2(R.string.lifetime_renewal);
                    }
                }
                
            } catch (ParseException e) {

                // The unparsed expiry string is appended to the error text, so the raw value is
                // visible on screen.
                String expiresAt = subscriptionProvider.getExpiresAt();
                Log.d(MyAccountPreferences.class.getName(), "could not parse renewal date: " + expiresAt);
                renewalText = getString2(R.string.renewal_format_error) + ": " + expiresAt;
            }
        } else {
            renewalText = getString2(R.string.free_renewal_format);
        }
        return renewalText;
        
    }

    
    
    /**
     * Compares the device license type with "premium", ignoring case; any other value, including
     * null, counts as free.
     */
    private boolean isPremium(DeviceProvider deviceProvider) {
        return "premium".equalsIgnoreCase(deviceProvider.getLicenseType());
    }

    private boolean isTrial(SubscriptionDataProvider subscriptionProvider){
        return subscriptionProvider.isTrial();
    }
}
