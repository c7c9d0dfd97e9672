/*
 * Serves the GCM base service. It supplies the sender id from resources, forwards intent extras to
 * a C2DMessageTask together with the DeviceAdmin component, and saves a new registration id on the
 * stored device record. The error and unregistration paths only write debug logs.
 */
package com.mirorix.vipre;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.mirorix.vipre.push.C2DMessageTask;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;

public class GCMIntentService extends GCMBaseIntentService {
  private static final String TAG = GCMIntentService.class.getName();
  /**
   * Stays false until onCreate reads the debug resource, so logDebug prints nothing before then.
   */
  private boolean debugEnabled = false;

  @Override
  protected String[] a(Context context) {
    String senderId = getString(R.string.gcm_sender_id);
    logDebug("getSenderIds() - senderId=" + senderId);
    return new String[]{senderId};
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    debugEnabled = getApplicationContext().getResources().getBoolean(R.bool.debug);
  }

  @Override
  protected void a(Context context, Intent intent) {
    Log.d(TAG, "onMessage - enter");
    // An intent without extras gives the task nothing to act on, so it is skipped.
    if ((intent != null) && (intent.getExtras() != null)) {
      final ComponentName compName = new ComponentName(this.getApplicationContext(), DeviceAdmin.class);
      final C2DMessageTask messageTask = new C2DMessageTask(this.getApplicationContext(), intent.getExtras(), compName);
      messageTask.execute2();
    }
    Log.d(TAG, "onMessage - exit");
  }

  @Override
  protected void b(Context context, String errorId) {
    logDebug("onError() - errorId = " + errorId);
  }

  @Override
  protected void c(Context context, String registrationId) {
    logDebug("onRegistered() - registrationId = " + registrationId);
    ContentResolver cr = this.getContentResolver();
    DeviceProvider device = DeviceProvider.getDevice(cr);
    // The push id is saved only for a device that already has a device id. The provider update
    // runs only when the id has changed, so a repeated registration writes nothing.
    if (device.hasDeviceId()) {
      if (!registrationId.equals(device.getPushId())) {
        device.setPushId(registrationId);
        cr.update(DeviceProvider.DETAIL_URI, device.getValues(), null, null);
      }
    }
  }

  @Override
  protected void d(Context context, String registrationId) {
    logDebug("onUnregistered() - registrationId = " + registrationId);
  }

  private void logDebug(String message) {
    if (debugEnabled) {
      Log.d(TAG, message);
    }
  }


}
