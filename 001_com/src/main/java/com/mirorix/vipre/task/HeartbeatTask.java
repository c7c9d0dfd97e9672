package com.mirorix.vipre.task;

import android.content.ContentResolver;
import android.content.Context;

import com.mirorix.vipre.provider.DeviceProvider;

/**
 * Tells the account server the device is alive: the stored device record (app and definitions
 * versions, push id) is sent again with a PUT. Without a registered device nothing is sent.
 */
public class HeartbeatTask extends AbstractTask {

	public HeartbeatTask(Context context) {
		super(context.getApplicationContext(), HeartbeatTask.class.getName());
	}

	@Override
	public Task runTask() {
		ContentResolver resolver = getContext().getContentResolver();
		int rows = DeviceProvider.getDevice(resolver).pushUpdate(resolver);
		logDebug("runTask() - device records sent: " + rows);
		return this;
	}
}
