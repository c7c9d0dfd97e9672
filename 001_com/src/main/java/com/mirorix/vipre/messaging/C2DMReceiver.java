/*
 * Forwards incoming push broadcasts to C2DMService, but only once the content providers report a
 * user record, a device record and a device configuration. Otherwise the broadcast is dropped and
 * only a debug line is logged. Debug logging is switched on or off from a boolean resource each
 * time a broadcast arrives.
 */
package com.mirorix.vipre.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirorix.vipre.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;

public class C2DMReceiver
extends BroadcastReceiver {

private boolean debugEnabled = false;

@Override
public final void onReceive(final Context context, final Intent intent) {
	// Read at the start of each broadcast, before any logDebug call, so a change to the resource
	// applies from the next broadcast on.
	debugEnabled = context.getResources().getBoolean(R.bool.debug);
	logDebug("onReceive() - enter");
	
	final boolean isUserRecordCreated = UserProvider.hasUser(context.getContentResolver());
	final boolean canProcessC2Dm = DeviceProvider.hasDevice(context.getContentResolver()) 
									&& DeviceConfigurationProvider.hasConfiguration(context.getContentResolver());  
	
	if (isUserRecordCreated && canProcessC2Dm) {
		// Reusing the received intent keeps its action and extras, so the service still sees the
		// original push payload. Only the target component changes.
		intent.setClass(context, C2DMService.class);
		context.startService(intent);	
	} else {
		logDebug("run() - ignored c2dm: user and/or device record(s) not yet successfully created");
	}

	logDebug("onReceive() - exit");
}

private void logDebug(final String message) {
	if (debugEnabled) {
		Log.d("com.mirorix.vipre.messaging.C2DMReceiver", message);
	}
}	// logDebug(String)
}
