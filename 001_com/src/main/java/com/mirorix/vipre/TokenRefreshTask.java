/*
 * Fetches the current FCM token for the app's configured sender id and, when it differs from the
 * stored push id, writes the updated device values back through the device detail URI.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mirorix.vipre.provider.DeviceProvider;

class TokenRefreshTask implements Runnable {
    final Context service;
    final DeviceProvider provider;
    final ContentResolver resolver;

    TokenRefreshTask(Context service, DeviceProvider provider, ContentResolver resolver) {
        this.service = service;
        this.provider = provider;
        this.resolver = resolver;
    }

    @Override
    public void run() {
        try {
            FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
            String gcmSenderId = service.getString(R.string.gcm_sender_id);
            String token = instanceID.getToken(gcmSenderId, "FCM");

            // If our token is different, let's refresh
            if (!token.equals(provider.getPushId())) {
                // Updates the in-memory provider first, then pushes all of its values, not just
                // the push id, to the content resolver.
                provider.setPushId(token);

                Uri updateUri = DeviceProvider.DETAIL_URI;
                ContentValues values = provider.getValues();
                resolver.update(updateUri, values, null, null);
            }
        } catch (Exception e) {
            // Any exception, such as a failed token fetch, is only logged as a warning, and the
            // task then ends without retrying.
            Log.w(FCMInstanceIdService.TAG, e.toString());
        }
    }
}
