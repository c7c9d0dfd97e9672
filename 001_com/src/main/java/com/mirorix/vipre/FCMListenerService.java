/*
 * Copies each entry of the map returned by message.a() into a Bundle as a string, then passes the
 * Bundle and the DeviceAdmin component to a C2DMessageTask.
 */
package com.mirorix.vipre;

import android.content.ComponentName;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mirorix.vipre.push.C2DMessageTask;
import com.mirorix.vipre.receiver.DeviceAdmin;

import java.util.Set;

public class FCMListenerService extends FirebaseMessagingService {
  public static final String TAG = FCMListenerService.class.getName();

  @Override
  public void a(RemoteMessage message) {
    Log.d(TAG, "onMessageReceived() - enter");

    Bundle extras = new Bundle();
    for (String key : (Set<String>) message.a().keySet()) {
      extras.putString(key, (String) message.a().get(key));
    }

    // An empty map skips the task, so such a message produces only the enter and exit log lines.
    if ((message != null) && (message.a() != null) && (!message.a().isEmpty())) {
      final ComponentName compName = new ComponentName(this.getApplicationContext(), DeviceAdmin.class);
      final C2DMessageTask messageTask = new C2DMessageTask(this.getApplicationContext(), extras, compName);
      messageTask.execute2();
    }

    Log.d(TAG, "onMessageReceived() - exit");
  }
}
