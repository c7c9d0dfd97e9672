/*
 * Links UpdateActivity to the update service's Messenger. On connect it stores the messenger on
 * the activity, registers the activity's reply messenger and asks for an update check. On
 * disconnect it clears the messenger, so startDownload then shows the failed dialog instead of
 * sending.
 */
package com.mirorix.vipre.ui.update;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class UpdateServiceConnection implements ServiceConnection
{
    final UpdateActivity activity;

    UpdateServiceConnection(final UpdateActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        // Stored before sending, so the activity can reach the service as soon as this method
        // returns.
        activity.serviceMessenger = new Messenger(service);

        activity.logMessage("com.mirorix.vipre.ui.update.UpdateActivity", "service connected");
        try
        {
            // register as client, then ask for an update check
            Message msg = Message.obtain(null, 1);
            // Only the registration carries replyTo. Both sends share one try, so if the first
            // throws, the check request is never sent.
            msg.replyTo = activity.replyMessenger;
            activity.serviceMessenger.send(msg);
            msg = Message.obtain(null, 7);
            activity.serviceMessenger.send(msg);
        }
        catch (RemoteException e)
        {
            activity.logMessageAndException("com.mirorix.vipre.ui.update.UpdateActivity", "onServiceConnected()", e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        activity.serviceMessenger = null;
        activity.logMessage("com.mirorix.vipre.ui.update.UpdateActivity", "service disconnected.");
    }
}
