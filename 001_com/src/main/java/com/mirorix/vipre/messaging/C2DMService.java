package com.mirorix.vipre.messaging;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.push.C2DMessageTask;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;

/**
 * Runs each started c2dm intent on its own thread through handleIntent. Binding hands out a
 * Messenger over RegistrationHandler.
 */
public class C2DMService 
extends Service {


private Messenger messenger = null;

private boolean debugEnabled = false;

private final Handler handler = new RegistrationHandler(this);

/**
 * Dispatches a c2dm intent: requests a registration, stores the returned
 * registration id, or processes a received message.
 * 
 * @param service the service handling the intent
 * @param intent the c2dm intent
 */
static void handleIntent(final C2DMService service, final Intent intent) {
	final String action = intent.getAction();

	if ("com.caldabex.vipre.action.C2DM_REGISTRATION".equals(action)) {
		final Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// The PendingIntent identifies this application to the registration service, and an empty
		// intent is enough for that.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(service, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", service.getString(R.string.authorized_c2dm_sender));
		service.startService(registrationIntent);
	} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
		String registrationId = intent.getStringExtra("registration_id");
		service.logDebug("registerResponse() - enter: registration = " + registrationId);
		final ContentResolver contentResolver = service.getContentResolver();
		final DeviceProvider device = DeviceProvider.getDevice(contentResolver);

		// Without a device record the registration response is discarded.
		if (device.hasDeviceId()) {
			// Each outcome is written back to the device record. An unregistered response stores
			// an empty id, and an error, which carries no registration_id, keeps the stored one.
			if (null != intent.getStringExtra("error")) {
				service.logDebug(intent.getStringExtra("error"));
				registrationId = device.getPushId();
			} else if (null != intent.getStringExtra("unregistered")) {
				// Device was unregistered, clear the stored id
				registrationId = "";
			}
			device.setPushId(registrationId);
			contentResolver.update(DeviceProvider.DETAIL_URI, device.getValues(), null, null);
		}

		service.logDebug("registerResponse() - exit");
	} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
		service.logDebug("c2dmMessageRecieved(intent) - enter");
		final Bundle extras = intent.getExtras();

		// A RECEIVE intent without extras carries no command and is ignored.
		if (null != extras) {
			service.logDebug("c2dmMessageRecieved(bundle) - enter");
			final ComponentName adminName = new ComponentName(service.getApplicationContext(), DeviceAdmin.class);
			new C2DMessageTask(service.getApplicationContext(), extras, adminName).execute2();
			service.logDebug("c2dmMessageRecieved(bundle) - enter");
		}

		service.logDebug("c2dmMessageRecieved(intent) - exit");
	}
}	// handleIntent(C2DMService, Intent)

@Override
public final IBinder onBind(final Intent intent) {
	logDebug("onBind() - enter");
	final IBinder binder = messenger.getBinder();
	logDebug("onBind() - exit");
	return binder;
}	// onBind(Intent)


@Override
public final boolean onUnbind(final Intent intent) {
	logDebug("onUnbind() - enter");
	logDebug("onUnbind() - exit");
	return true;
}	// onUnbind(Intent)

@Override
public final void onCreate() {
	debugEnabled = getApplicationContext().getResources().getBoolean(R.bool.debug);
	// onBind relies on the messenger being non-null. That holds because onCreate runs before any
	// bind.
	messenger = new Messenger(handler);
}	// onCreate()

/**
 * Handles all incoming c2dm events from the google cloud.<br><br>
 * 
 * {@inheritDoc}
 */
@Override
public final int onStartCommand(final Intent intent,final int flags,final int startId){
	logDebug("onStartCommand() - enter");

	// The system passes a null intent when it recreates the sticky service with no pending start,
	// so there is nothing to handle.
	if (null != intent) {
		// Handling runs off the main thread. Several intents may therefore be processed at the
		// same time.
		new Thread(new IntentTask(this, intent)).start();
	}

	logDebug("onStartCommand() - exit");
	
	// START_STICKY has the system recreate the service after it is killed, which is why the intent
	// above may be null.
	return START_STICKY;
}	// onStartCommand(Intent, int, int)

/**
 * Writes message to the Logcat.
 * 
 * @param message that will be written to Logcat
 */
final void logDebug(final String message) {
	if (debugEnabled) {
		Log.d("com.mirorix.vipre.messaging.C2DMService", message);
	}
}	// logDebug(String)
}
