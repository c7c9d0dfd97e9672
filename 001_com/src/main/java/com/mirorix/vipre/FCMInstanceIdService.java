/*
 * Reads the current instance-id token, logs it and loads the stored device record, then hands the
 * device and the content resolver to a TokenRefreshTask running on a new thread, so that work
 * stays off the calling thread.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mirorix.vipre.provider.DeviceProvider;

public class FCMInstanceIdService extends FirebaseInstanceIdService {
  public static final String TAG = FirebaseInstanceIdService.class.getName();

  @Override
  public void a() {
    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.a().d();
    Log.d(TAG, "Refreshed token: " + refreshedToken);

    ContentResolver cr = this.getContentResolver();
    DeviceProvider device = DeviceProvider.getDevice(cr);

    final TokenRefreshTask refreshTask = new TokenRefreshTask(this, device, cr);

    new Thread(refreshTask).start();
  }
}
