/*
 * Fetches the push token from Firebase Instance ID for the sender id in resources. When the token
 * differs from the one held by the device provider, it stores it there and writes the provider's
 * values to the device detail URI through the content resolver.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mirorix.vipre.provider.DeviceProvider;

class FcmTokenRefreshTask implements Runnable {

    final VipreApplication application;
    final DeviceProvider provider;
    final ContentResolver resolver;

    FcmTokenRefreshTask(final VipreApplication application,
                        final DeviceProvider provider, final ContentResolver resolver) {
        this.application = application;
        this.provider = provider;
        this.resolver = resolver;
    }

    @Override
    public void run() {
        // Fetches the FCM token and stores it only when it differs from the saved one
        try {
            String token = FirebaseInstanceId.getInstance().getToken(
                    application.getString(R.string.gcm_sender_id), "FCM");
            String tokenInDatabase = provider.getPushId();
            // A null token throws here and ends up in the catch below.
            if (!token.equals(tokenInDatabase)) {
                this.provider.setPushId(token);
                this.resolver.update(DeviceProvider.DETAIL_URI,
                        this.provider.getValues(), null, null);
            }
        }
        catch (Exception e) {
            // Any failure is only logged as a warning, and nothing is retried here.
            Log.w(VipreApplication.logTag, e.toString());
        }
    }
}
